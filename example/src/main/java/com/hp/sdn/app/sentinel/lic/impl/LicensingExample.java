/*
 * Runs the licensing module once from the command line on a single node that is leader and active.
 * Every string system property is copied into one settings map, which both the notification
 * component and the keyspace provider read their mail and Cassandra options from. The controller
 * services and those two components are bound into a LicenseManagerComponent before it is
 * activated. The arguments are then registered as endpoints, one compliance check runs directly,
 * and what the manager, the health service and the alert service hold afterwards is printed. The
 * manager is deactivated before the keyspace provider.
 */
package com.hp.sdn.app.sentinel.lic.impl;

import com.hp.sdn.adm.alert.StandInAlertService;
import com.hp.sdn.adm.app.StandInHealthService;
import com.hp.sdn.adm.license.StandInLicenseComplianceService;
import com.hp.sdn.adm.license.StandInLicenseService;
import com.hp.sdn.adm.system.StandInSystemInformationService;
import com.hp.sdn.app.sentinel.model.LicenseComplianceData;
import com.hp.sdn.app.sentinel.model.dt.EndPointId;
import com.hp.sdn.app.sentinel.notif.NotificationComponent;
import com.hp.sdn.app.sentinel.svcs.app.KeyspaceProviderComponent;
import com.hp.sdn.system.SystemRole;
import com.hp.sdn.system.SystemStatus;
import com.hp.util.dcord.LocalCoordinationService;
import com.hp.util.dcord.Node;
import com.hp.util.ip.IpAddress;

import java.util.HashMap;
import java.util.Map;

/**
 * Does the controller's part for the licensing module on one standalone, active node: makes the
 * controller's services (stand-ins), activates the app's components with them, registers the
 * endpoint ids given as arguments, runs one compliance check and prints what the app and the
 * controller then know. Settings are read from the system properties cassandra.host,
 * cassandra.port, cassandra.keyspace, smtp.host, smtp.port, mail.from and mail.to; each defaults
 * to this machine.
 */
public final class LicensingExample {

    private LicensingExample() {
    }

    public static void main(String[] args) {
        Map<String, Object> settings = new HashMap<>();
        // stringPropertyNames only yields properties whose key and value are both strings, so the
        // map holds nothing else.
        for (String key : System.getProperties().stringPropertyNames()) {
            settings.put(key, System.getProperty(key));
        }
        // A team made of this one node makes the coordination service standalone.
        Node node = new Node("node-1");
        StandInLicenseService licSvc = new StandInLicenseService();
        StandInAlertService alertSvc = new StandInAlertService();
        StandInHealthService healthSvc = new StandInHealthService();

        NotificationComponent notif = new NotificationComponent();
        // getTopic and alertLog call the alert service directly, so it is bound before the manager
        // can post anything.
        notif.bindAlertSvc(alertSvc);
        notif.activate(settings);
        KeyspaceProviderComponent kspc = new KeyspaceProviderComponent();
        kspc.activate(settings);
        LicenseManagerComponent lmc = new LicenseManagerComponent();
        lmc.bindCtrlLicSvc(licSvc);
        lmc.bindCtrlLicCompSvc(new StandInLicenseComplianceService());
        lmc.bindNotifSvc(notif);
        lmc.bindKspc(kspc);
        // Loopback address, LEADER role and ACTIVE status, so the node both registers the product
        // and runs checks.
        lmc.bindSysInfoSvc(new StandInSystemInformationService(
                IpAddress.valueOf("127.0.0.1"), SystemRole.LEADER, SystemStatus.ACTIVE));
        lmc.bindCoordSvc(new LocalCoordinationService(new LocalCoordinationService.Team(node), node));
        lmc.bindHealthSvc(healthSvc);
        // Activation comes after every bind, so the manager starts with all its services already
        // present.
        lmc.activate();
        try {
            for (String id : args) {
                lmc.registerEndPoint(new EndPointId(id));
            }
            // What the 15-minute schedule does, once, now.
            new ComplianceChecker((LicenseManager) lmc.delegate).run();

            // The window runs back 3,600,000 ms from this instant, so only records stored in the
            // last hour are printed.
            long now = System.currentTimeMillis();
            System.out.println("User count       : " + lmc.getUserCount());
            System.out.println("Compliance info  : " + lmc.getComplianceInfo().getComplianceStatus()
                               .getString() + ", " + lmc.getComplianceInfo());
            System.out.println("Licensed         : " + lmc.isLicensed());
            System.out.println("Install id       : " + lmc.getInstallId());
            System.out.println("Compliance level : " + lmc.getComplianceLevelFromCtrl());
            System.out.println("Records of the last hour:");
            for (LicenseComplianceData data : lmc.getRange(now - 60 * 60 * 1000L, now)) {
                System.out.println("  " + data);
            }
            // The manager's health monitor id is the key under which the health service holds its
            // state.
            System.out.println("Health           : " + healthSvc.health(lmc.lhmonitor.id()));
            System.out.println("Alerts the controller received:");
            for (String alert : alertSvc.alerts()) {
                System.out.println("  " + alert);
            }
        } finally {
            // The manager stops first, while the keyspace connection it was bound to is still
            // open.
            lmc.deactivate();
            kspc.deactivate();
        }
    }
}
