// Stand-in for the network controller's API (the host is not rebuilt): only what this app calls.
package com.hp.sdn.adm.license;

public interface LicenseMetric {

    short id();

    String name();

    MetricQtyFinder getMetricQtyFinder();
}
