// Stand-in for the network controller's API (the host is not rebuilt): only what this app calls.
package com.hp.sdn.adm.system;

public class UnsafeConfigurationException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public UnsafeConfigurationException(String message) {
        super(message);
    }
}
