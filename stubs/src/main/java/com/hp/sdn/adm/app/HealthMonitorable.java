// Stand-in for the network controller's API (the host is not rebuilt): only what this app calls.
package com.hp.sdn.adm.app;

import com.hp.sdn.app.Health;

public interface HealthMonitorable {

    String id();

    Health health();
}
