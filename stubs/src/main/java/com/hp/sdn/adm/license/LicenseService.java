// Stand-in for the network controller's API (the host is not rebuilt): only what this app calls.
package com.hp.sdn.adm.license;

import com.hp.sdn.license.AppLicense;

public interface LicenseService {

    String installId();

    void registerProduct(LicenseProduct product);

    void unRegisterProduct(LicenseProduct product);

    AppLicense addLicense(String key, String user);
}
