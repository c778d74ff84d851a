// Stand-in for the network controller's API (the host is not rebuilt): only what this app calls.
package com.hp.sdn.adm.app;

public interface HealthService {

    void addHealthMonitor(HealthMonitorable monitor);

    void removeHealthMonitor(String id);
}
