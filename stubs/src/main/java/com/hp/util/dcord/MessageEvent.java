// Stand-in for the controller maker's util library (not available): only what this app calls.
package com.hp.util.dcord;

/** A published message as one node received it. */
public final class MessageEvent<T> {

    private final Node source;
    private final T message;

    public MessageEvent(Node source, T message) {
        this.source = source;
        this.message = message;
    }

    public Node getSource() {
        return source;
    }

    public T getMessage() {
        return message;
    }
}
