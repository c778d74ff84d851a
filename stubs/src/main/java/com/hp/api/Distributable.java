// Stand-in for the controller maker's util library (not available): only what this app calls.
package com.hp.api;

/** Marks a value that may be sent to other nodes of a team. */
public interface Distributable {
}
