// Stand-in for the network controller's API (the host is not rebuilt): only what this app calls.
package com.hp.sdn.adm.alert;

/** A topic that alerts are posted under. */
public final class AlertTopic {

    private final String name;

    public AlertTopic(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
