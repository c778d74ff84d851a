// Stand-in for the network controller's API (the host is not rebuilt): only what this app calls.
package com.hp.sdn.adm.app;

import com.hp.sdn.app.Health;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Keeps the added monitors and reports the health of each, as the controller's monitor would. */
public class StandInHealthService implements HealthService {

    private final Map<String, HealthMonitorable> monitors = new ConcurrentHashMap<>();

    @Override
    public void addHealthMonitor(HealthMonitorable monitor) {
        monitors.put(monitor.id(), monitor);
    }

    @Override
    public void removeHealthMonitor(String id) {
        monitors.remove(id);
    }

    /** The health the monitor of that id reports now, or null when no such monitor is added. */
    public Health health(String id) {
        HealthMonitorable monitor = monitors.get(id);
        return monitor == null ? null : monitor.health();
    }
}
