// Stand-in for the licence-key library of the controller's maker (not available). It holds no
// key format and refuses every key: a licence check stays in force.
package com.hp.autopassj.exception.license;

public class InvalidLicenseException extends Exception {

    private static final long serialVersionUID = 1L;

    public InvalidLicenseException(String message) {
        super(message);
    }
}
