// Stand-in for the controller maker's util library (not available): only what this app calls.
package com.hp.util.dcord;

import java.util.Set;

public interface ClusterService {

    Set<Node> getConfiguredNodes();

    Set<Node> getActiveNodes();

    Node getLocalNode();
}
