// Stand-in for the network controller's API (the host is not rebuilt): only what this app calls.
package com.hp.sdn.app;

/** The health a component reports to the controller. */
public final class Health {

    private static final Health HEALTHY = new Health("HEALTHY");

    private final String text;

    private Health(String text) {
        this.text = text;
    }

    public static Health healthy() {
        return HEALTHY;
    }

    public static Health critical(String reason) {
        return new Health("CRITICAL: " + reason);
    }

    @Override
    public String toString() {
        return text;
    }
}
