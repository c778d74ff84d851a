// Stand-in for the licence-key library of the controller's maker (not available). It holds no
// key format and refuses every key: a licence check stays in force.
package com.hp.autopassj.core.license;

import com.hp.autopassj.exception.license.InvalidLicenseException;

/** A decoded licence key. No key decodes here, so no instance is ever made. */
public class License {

    private String clusterInfo;
    private int actualCapacity;
    private long extExpiryDate;
    private long extStartDate;

    public License(String key) throws InvalidLicenseException {
        throw new InvalidLicenseException("License key refused: no key can be decoded here");
    }

    public String getClusterInfo() {
        return clusterInfo;
    }

    public int getActualCapacity() {
        return actualCapacity;
    }

    public long getExtExpiryDate() {
        return extExpiryDate;
    }

    public long getExtStartDate() {
        return extStartDate;
    }
}
