// Stand-in for the controller maker's util library (not available): only what this app calls.
package com.hp.api;

public interface Stoppable {

    void stop();
}
