// Stand-in for the network controller's API (the host is not rebuilt): only what this app calls.
package com.hp.sdn.adm.system;

import com.hp.api.Id;
import com.hp.sdn.system.SystemInformation;
import com.hp.sdn.system.SystemRole;
import com.hp.sdn.system.SystemStatus;
import com.hp.util.ip.IpAddress;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The local system of one node. Its caller changes the role and status, as an election or the
 * end of start-up would, and the registered listeners are told.
 */
public class StandInSystemInformationService implements SystemInformationService {

    private final Id<SystemInformation, UUID> id = Id.valueOf(UUID.randomUUID());
    private final IpAddress address;
    private final List<SystemInformationListener> listeners = new CopyOnWriteArrayList<>();
    private volatile SystemRole role;
    private volatile SystemStatus status;

    public StandInSystemInformationService(IpAddress address, SystemRole role,
                                           SystemStatus status) {
        this.address = address;
        this.role = role;
        this.status = status;
    }

    @Override
    public SystemInformation getSystem() {
        return new SystemInformation(id, role, status, address);
    }

    @Override
    public void register(SystemInformationListener listener) {
        listeners.add(listener);
    }

    @Override
    public void unregister(SystemInformationListener listener) {
        listeners.remove(listener);
    }

    public void setRole(SystemRole role) {
        this.role = role;
        for (SystemInformationListener l : listeners) {
            l.onRoleChange(id, role);
        }
    }

    public void setStatus(SystemStatus status) {
        this.status = status;
        for (SystemInformationListener l : listeners) {
            l.onStatusChange(id, status);
        }
    }
}
