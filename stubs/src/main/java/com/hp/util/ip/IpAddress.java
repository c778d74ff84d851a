// Stand-in for the controller maker's util library (not available): only what this app calls.
package com.hp.util.ip;

import java.io.Serializable;

/** An IP address as a value. */
public final class IpAddress implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String address;

    private IpAddress(String address) {
        this.address = address;
    }

    public static IpAddress valueOf(String address) {
        return new IpAddress(address);
    }

    @Override
    public String toString() {
        return address;
    }
}
