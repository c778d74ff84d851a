// Stand-in for the network controller's API (the host is not rebuilt): only what this app calls.
package com.hp.sdn.adm.system;

import com.hp.api.Id;
import com.hp.sdn.system.SystemInformation;
import com.hp.sdn.system.SystemRole;
import com.hp.sdn.system.SystemStatus;

import java.util.UUID;

public interface SystemInformationListener {

    void onRoleChange(Id<SystemInformation, UUID> id, SystemRole role);

    void onStatusChange(Id<SystemInformation, UUID> id, SystemStatus status);
}
