// Stand-in for the controller maker's util library (not available): only what this app calls.
package com.hp.util.dcord;

public interface Subscriber<T> {

    void onMessage(MessageEvent<T> messageEvent);
}
