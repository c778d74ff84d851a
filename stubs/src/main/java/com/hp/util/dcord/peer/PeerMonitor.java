// Stand-in for the controller maker's util library (not available): only what this app calls.
package com.hp.util.dcord.peer;

import com.hp.util.dcord.Node;
import com.hp.util.tuple.Pair;

import java.util.Collection;

/** Shares one value per node with the team and keeps the last value heard from each node. */
public interface PeerMonitor<T> {

    void updateLocalPeer(T value);

    void register(PeerListener<T> listener);

    void unregister(PeerListener<T> listener);

    Collection<Pair<Node, T>> getKnownPeers();
}
