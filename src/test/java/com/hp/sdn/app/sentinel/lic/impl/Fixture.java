/*
 * Builds one node's controller services for tests, with a NotificationComponent bound to its alert
 * service and activated. manager wires a LicenseManager from those parts plus the compliance
 * service the test chooses. Records stored through the in-memory DAO go to the records list, so
 * tests inspect them directly. licensed gives a compliance service with a fixed app quantity.
 */
package com.hp.sdn.app.sentinel.lic.impl;

import com.hp.sdn.adm.alert.StandInAlertService;
import com.hp.sdn.adm.license.LicenseComplianceService;
import com.hp.sdn.adm.license.StandInLicenseService;
import com.hp.sdn.adm.system.StandInSystemInformationService;
import com.hp.sdn.app.sentinel.lic.LicenseComplianceDao;
import com.hp.sdn.app.sentinel.model.LicenseComplianceData;
import com.hp.sdn.app.sentinel.notif.NotificationComponent;
import com.hp.sdn.system.SystemRole;
import com.hp.sdn.system.SystemStatus;
import com.hp.util.dcord.LocalCoordinationService;
import com.hp.util.dcord.Node;
import com.hp.util.ip.IpAddress;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

/** One node's controller stand-ins, with the app's notification component bound to them. */
class Fixture {

    final StandInLicenseService licSvc = new StandInLicenseService();
    final StandInAlertService alertSvc = new StandInAlertService();
    final NotificationComponent notif = new NotificationComponent();
    final StandInSystemInformationService sysSvc;
    final LocalCoordinationService coord;
    /**
     * One scheduler thread for the manager's work; tests shut it down.
     */
    final ScheduledExecutorService ses = Executors.newSingleThreadScheduledExecutor();
    final List<LicenseComplianceData> records = new ArrayList<>();
    final LicenseComplianceDao dao = new LicenseComplianceDao() {
        @Override
        public boolean store(LicenseComplianceData params) {
            return records.add(params);
        }

        @Override
        public List<LicenseComplianceData> getRange(long startTime, long endTime) {
            // Returns every stored record whatever the bounds, so tests read all checks made so
            // far.
            return records;
        }
    };

    Fixture(LocalCoordinationService.Team team, String node, SystemRole role,
            SystemStatus status, Map<String, ?> mailSettings) {
        sysSvc = new StandInSystemInformationService(IpAddress.valueOf("127.0.0.1"), role, status);
        coord = new LocalCoordinationService(team, new Node(node));
        notif.bindAlertSvc(alertSvc);
        // With an empty map the mail goes to localhost port 25; tests that read mail pass their
        // SMTP server's host and port.
        notif.activate(mailSettings);
    }

    /** A standalone, active node. */
    Fixture() {
        // A one-node team makes the node standalone.
        this(new LocalCoordinationService.Team(new Node("n1")), "n1", SystemRole.LEADER,
             SystemStatus.ACTIVE, Collections.<String, Object>emptyMap());
    }

    LicenseManager manager(LicenseComplianceService compSvc) {
        return new LicenseManager(ses, licSvc, compSvc, dao, notif, sysSvc, coord);
    }

    /** A controller licence server that licenses this app for qty users. */
    static LicenseComplianceService licensed(final int qty, final boolean controllerLicensed) {
        return new LicenseComplianceService() {
            @Override
            public boolean isLicensed(short productId) {
                // Product 1 answers with controllerLicensed; any other product is licensed exactly
                // when qty is above zero.
                return productId == 1 ? controllerLicensed : qty > 0;
            }

            @Override
            public int getLicensedQty(short productId, short metricId) {
                return qty;
            }

            @Override
            public com.hp.sdn.adm.license.LicenseComplianceInfo getComplianceLevel(
                    short productId, short metricId) {
                // The level is 80 when a quantity is licensed; with qty 0 the service returns
                // null.
                return qty > 0 ? () -> 80 : null;
            }
        };
    }
}
