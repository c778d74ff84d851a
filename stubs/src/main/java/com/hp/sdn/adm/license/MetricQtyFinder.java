// Stand-in for the network controller's API (the host is not rebuilt): only what this app calls.
package com.hp.sdn.adm.license;

/** Tells the controller how much of a metric the team uses now. */
public interface MetricQtyFinder {

    int getMetricQtyTeam();
}
