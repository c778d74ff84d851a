// Stand-in for the controller maker's util library (not available): only what this app calls.
package com.hp.util.dcord;

import java.io.Serializable;

/** A node of a team, as a value. */
public final class Node implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String id;

    public Node(String id) {
        this.id = id;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Node && id.equals(((Node) o).id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public String toString() {
        return "Node{" + id + "}";
    }
}
