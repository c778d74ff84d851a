// Stand-in for the network controller's API (the host is not rebuilt): only what this app calls.
package com.hp.sdn.adm.license;

public interface LicenseComplianceService {

    boolean isLicensed(short productId);

    int getLicensedQty(short productId, short metricId);

    LicenseComplianceInfo getComplianceLevel(short productId, short metricId);
}
