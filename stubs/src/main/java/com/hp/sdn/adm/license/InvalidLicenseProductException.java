// Stand-in for the network controller's API (the host is not rebuilt): only what this app calls.
package com.hp.sdn.adm.license;

public class InvalidLicenseProductException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public InvalidLicenseProductException(String message) {
        super(message);
    }
}
