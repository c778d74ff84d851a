// Stand-in for the network controller's API (the host is not rebuilt): only what this app calls.
package com.hp.sdn.adm.alert;

import com.hp.sdn.Severity;

public interface AlertService {

    AlertTopic registerTopic(String name);

    void post(Severity severity, AlertTopic topic, String description);
}
