// Stand-in for the controller maker's util library (not available): only what this app calls.
package com.hp.util.dcord.peer;

import com.hp.util.dcord.Node;

public interface PeerListener<T> {

    void onUpdate(Node node, T currentStatus);

    void onBecomingUnknown(Node node, T lastKnownStatus);
}
