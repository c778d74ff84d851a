// Stand-in for the network controller's API (the host is not rebuilt): only what this app calls.
package com.hp.sdn.adm.license;

/** The controller's compliance service with no licence installed: nothing is licensed. */
public class StandInLicenseComplianceService implements LicenseComplianceService {

    @Override
    public boolean isLicensed(short productId) {
        return false;
    }

    @Override
    public int getLicensedQty(short productId, short metricId) {
        return 0;
    }

    @Override
    public LicenseComplianceInfo getComplianceLevel(short productId, short metricId) {
        return null;
    }
}
