// Stand-in for the network controller's API (the host is not rebuilt): only what this app calls.
package com.hp.sdn.system;

import com.hp.api.Id;
import com.hp.util.ip.IpAddress;

import java.util.UUID;

/** What the controller knows of one system (node) at one moment. */
public final class SystemInformation {

    private final Id<SystemInformation, UUID> id;
    private final SystemRole role;
    private final SystemStatus status;
    private final IpAddress address;

    public SystemInformation(Id<SystemInformation, UUID> id, SystemRole role,
                             SystemStatus status, IpAddress address) {
        this.id = id;
        this.role = role;
        this.status = status;
        this.address = address;
    }

    public Id<SystemInformation, UUID> getId() {
        return id;
    }

    public SystemRole role() {
        return role;
    }

    public SystemStatus status() {
        return status;
    }

    public IpAddress address() {
        return address;
    }
}
