// Stand-in for the network controller's API (the host is not rebuilt): only what this app calls.
package com.hp.sdn;

public enum Severity {
    CRITICAL
}
