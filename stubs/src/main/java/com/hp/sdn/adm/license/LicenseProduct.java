// Stand-in for the network controller's API (the host is not rebuilt): only what this app calls.
package com.hp.sdn.adm.license;

import java.util.List;

/** A product that an app registers with the controller's licence service. */
public interface LicenseProduct {

    short id();

    String name();

    short getProductPreRequisite();

    List<LicenseMetric> getProductMetrics();

    LicenseChangeListener getLicenseChangeListener();
}
