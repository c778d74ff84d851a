// Stand-in for the controller maker's util library (not available): only what this app calls.
package com.hp.api;

/** Splits an object into the part anyone may use and the part kept by its owner. */
public interface Restrictable<P, R> {

    P getPublic();

    R getRestricted();
}
