// Stand-in for the network controller's API (the host is not rebuilt): only what this app calls.
package com.hp.sdn.adm.license;

public interface LicenseComplianceInfo {

    /** The use of a metric as a percentage of its licensed quantity. */
    int getCompPct();
}
