/*
 * Runs the LicenseManagerComponent and its DAO against a real Cassandra keyspace opened once for
 * the class. The first test follows the component's life: activate registers the product and posts
 * the controller alert. A direct compliance check then counts, stores and reports. Unbinding
 * notifications turns health critical, and deactivate removes the product and the health entry.
 * The second test stores a record through one DAO and reads it back through a fresh one on the
 * same keyspace.
 */
package com.hp.sdn.app.sentinel.lic.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.hp.sdn.adm.app.StandInHealthService;
import com.hp.sdn.adm.license.LicenseMetric;
import com.hp.sdn.adm.license.LicenseProduct;
import com.hp.sdn.adm.license.StandInLicenseComplianceService;
import com.hp.sdn.app.sentinel.lic.LicenseComplianceDao;
import com.hp.sdn.app.sentinel.lic.dao.impl.LicenseComplianceDaoImpl;
import com.hp.sdn.app.sentinel.model.LicenseComplianceData;
import com.hp.sdn.app.sentinel.model.dt.EndPointId;
import com.hp.sdn.app.sentinel.svcs.app.KeyspaceProviderComponent;

import java.util.Collections;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Needs the Cassandra server that the test command starts on 127.0.0.1:9042. */
public class LicenseManagerComponentTest {

    private static KeyspaceProviderComponent kspc;

    @BeforeClass
    public static void connect() {
        // One connection serves both tests; disconnect shuts it down after them.
        kspc = new KeyspaceProviderComponent();
        // Capitals in the setting name the same keyspace as without them.
        kspc.activate(Collections.singletonMap("cassandra.keyspace", "Sentinel_Test"));
    }

    @AfterClass
    public static void disconnect() {
        kspc.deactivate();
    }

    @Test
    public void hostStartsCountsChecksStoresAndStopsTheComponent() {
        Fixture f = new Fixture();
        StandInHealthService health = new StandInHealthService();
        LicenseManagerComponent lmc = new LicenseManagerComponent();
        lmc.bindCtrlLicSvc(f.licSvc);
        lmc.bindCtrlLicCompSvc(new StandInLicenseComplianceService());
        lmc.bindNotifSvc(f.notif);
        lmc.bindKspc(kspc);
        lmc.bindSysInfoSvc(f.sysSvc);
        lmc.bindCoordSvc(f.coord);
        lmc.bindHealthSvc(health);
        lmc.activate();

        LicenseProduct product = f.licSvc.product((short) 2);
        // The product registered for this app lists product 1 as its prerequisite.
        assertEquals(1, product.getProductPreRequisite());
        LicenseMetric metric = product.getProductMetrics().get(0);
        assertEquals(5, metric.id());
        assertEquals(Collections.singletonList(
                "CRITICAL licensing: The controller is not licensed. The trial license could not be added."),
                     f.alertSvc.alerts());

        long start = System.currentTimeMillis();
        // ep-1 repeats, so two distinct endpoints are registered.
        for (String id : new String[] {"ep-1", "ep-2", "ep-1"}) {
            lmc.registerEndPoint(new EndPointId(id));
        }
        // The check runs on the manager behind the component, without waiting for the schedule.
        new ComplianceChecker((LicenseManager) lmc.delegate).run();
        assertEquals(2, lmc.getUserCount());
        assertEquals(2, metric.getMetricQtyFinder().getMetricQtyTeam());
        // The keyspace outlives test runs, so the window from start keeps older records out and
        // exactly one remains.
        List<LicenseComplianceData> stored = lmc.getRange(start, System.currentTimeMillis());
        assertEquals(1, stored.size());
        assertEquals(2, stored.get(0).getactualLicenseQuantity());
        // NOT LICENSED because this compliance service licenses no quantity for the app.
        assertEquals("NOT LICENSED", stored.get(0).getComplianceStatus());

        String id = lmc.lhmonitor.id();
        assertEquals("HEALTHY", health.health(id).toString());
        lmc.unbindNotifSvc(f.notif);
        // Losing the notification service turns the health state CRITICAL.
        assertTrue(health.health(id).toString().startsWith("CRITICAL"));

        lmc.deactivate();
        assertNull(f.licSvc.product((short) 2));
        // Deactivation removes both the product registration and the health entry.
        assertNull(health.health(id));
    }

    @Test
    public void complianceRecordsComeBackFromTheStore() {
        Fixture f = new Fixture();
        LicenseComplianceDao dao = new LicenseComplianceDaoImpl(kspc.get());
        // Licensed for 10 users, with the controller itself licensed.
        LicenseManager lm = new LicenseManager(f.ses, f.licSvc, Fixture.licensed(10, true), dao,
                                               f.notif, f.sysSvc, f.coord);
        long start = System.currentTimeMillis();
        for (int i = 0; i < 13; i++) {
            lm.registerEndPoint(new EndPointId("ep-" + i));
        }
        // 13 distinct endpoints against 10 licensed gives 13/10 = 1.3, above the 1.2 allowed, so
        // the stored status is NON-COMPLIANT.
        new ComplianceChecker(lm).run();
        long end = System.currentTimeMillis();

        // A second DAO on the same keyspace finds the table made by the first.
        List<LicenseComplianceData> stored =
                new LicenseComplianceDaoImpl(kspc.get()).getRange(start, end);
        assertEquals(1, stored.size());
        assertEquals(10, stored.get(0).getLicenseQuantity());
        assertEquals(13, stored.get(0).getactualLicenseQuantity());
        assertEquals("NON-COMPLIANT", stored.get(0).getComplianceStatus());
        assertTrue(stored.get(0).getTime() >= start);
        assertEquals(stored.size(), lm.getLicComplDao().getRange(start, end).size());
        assertTrue(lm.getRange(0, end).isEmpty());
        f.ses.shutdownNow();
    }
}
