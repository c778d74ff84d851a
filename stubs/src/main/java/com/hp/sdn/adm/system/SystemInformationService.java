// Stand-in for the network controller's API (the host is not rebuilt): only what this app calls.
package com.hp.sdn.adm.system;

import com.hp.sdn.system.SystemInformation;

public interface SystemInformationService {

    /** The local system. */
    SystemInformation getSystem();

    void register(SystemInformationListener listener);

    void unregister(SystemInformationListener listener);
}
