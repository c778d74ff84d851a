// Stand-in for the network controller's API (the host is not rebuilt): only what this app calls.
package com.hp.sdn.adm.license;

import com.hp.sdn.license.AppLicense;

/** Told by the controller of changes to the licences of a registered product. */
public interface LicenseChangeListener {

    void licenseAdded(AppLicense license);

    void licenseDeactivated(AppLicense license);

    void licenseExpired(AppLicense license);

    void licenseComplianceDataReady();
}
