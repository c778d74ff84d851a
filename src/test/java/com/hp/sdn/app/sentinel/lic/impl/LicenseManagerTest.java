/*
 * Tests the LicenseManager's compliance checks, alerts, mail, licence queries and reactions to
 * role and status changes on a single node. Each test gets a fresh GreenMail SMTP server on a free
 * port and a Fixture whose notification component mails to it. Each run of a ComplianceChecker
 * counts the endpoints registered since the previous run, posts alerts, may send mail and stores
 * one record, which the tests read from the fixture's list. Compliance service variants come from
 * StandInLicenseComplianceService or Fixture.licensed.
 */
package com.hp.sdn.app.sentinel.lic.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.hp.sdn.adm.license.LicenseChangeListener;
import com.hp.sdn.adm.license.StandInLicenseComplianceService;
import com.hp.sdn.app.sentinel.lic.LicenseComplInfo.ComplianceStatus;
import com.hp.sdn.app.sentinel.model.dt.EndPointId;
import com.hp.sdn.system.SystemRole;
import com.hp.sdn.system.SystemStatus;
import com.hp.util.dcord.LocalCoordinationService;
import com.hp.util.dcord.Node;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import java.net.ServerSocket;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledFuture;

import javax.mail.internet.MimeMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class LicenseManagerTest {

    private static final String NO_LICENSE = "CRITICAL licensing: No active license was found for the app.";
    private static final String EXCEEDED = "CRITICAL licensing: The number of concurrent users exceeds the licensed quantity.";
    private static final String CTRL_NOT_LICENSED = "CRITICAL licensing: The controller is not licensed. The trial license could not be added.";

    private GreenMail smtp;
    private Fixture f;

    @Before
    public void setUp() throws Exception {
        int port;
        // Port 0 makes the system pick a free port; the socket closes before GreenMail binds that
        // port.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        smtp = new GreenMail(new ServerSetup(port, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        smtp.start();
        Map<String, Object> mail = new HashMap<>();
        mail.put("smtp.host", "127.0.0.1");
        // Left as an Integer; the notification component turns it into text.
        mail.put("smtp.port", port);
        f = new Fixture(new LocalCoordinationService.Team(new Node("n1")), "n1",
                        SystemRole.LEADER, SystemStatus.ACTIVE, mail);
    }

    @After
    public void tearDown() {
        smtp.stop();
        // Each Fixture owns a scheduler thread, which would otherwise outlive the test.
        f.ses.shutdownNow();
    }

    private static void register(LicenseManager lm, int count) {
        for (int i = 0; i < count; i++) {
            // Ids always start at ep-0, so registering 1 again reuses the same endpoint.
            lm.registerEndPoint(new EndPointId("ep-" + i));
        }
    }

    /**
     * Counts posted alerts whose text begins with the given prefix.
     */
    private int alertsLike(String start) {
        int n = 0;
        for (String alert : f.alertSvc.alerts()) {
            n += alert.startsWith(start) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void checkAlertsEveryTimeMailsOnceADayAndStoresARecord() throws Exception {
        LicenseManager lm = f.manager(new StandInLicenseComplianceService());
        lm.start();
        register(lm, 1);
        ComplianceChecker check = new ComplianceChecker(lm);
        check.run();
        // The first check sends two mails, and the first one carries the install id.
        assertTrue(smtp.waitForIncomingEmail(5000, 2));
        MimeMessage[] mails = smtp.getReceivedMessages();
        assertEquals("App license notification", mails[0].getSubject());
        assertTrue(GreenMailUtil.getBody(mails[0]).contains("Install ID: " + f.licSvc.installId()));

        register(lm, 1);
        check.run();
        // Alerts repeat on every check: two checks give two of each.
        assertEquals(2, alertsLike(NO_LICENSE));
        assertEquals(2, alertsLike(EXCEEDED));
        // No new mail on the second check; the count stays at two.
        assertEquals(2, smtp.getReceivedMessages().length);

        // Adding a licence through the product's listener precedes the third check, which brings
        // the mail total to four.
        f.licSvc.product((short) 2).getLicenseChangeListener().licenseAdded(null);
        register(lm, 1);
        check.run();
        assertTrue(smtp.waitForIncomingEmail(5000, 4));
        // One record per check, three in all.
        assertEquals(3, f.records.size());
        assertEquals("NOT LICENSED", f.records.get(2).getComplianceStatus());
        // Each check counts only its interval: one endpoint, ep-0.
        assertEquals(1, f.records.get(2).getactualLicenseQuantity());
        lm.stop();
    }

    @Test
    public void usageUpToTwentyPercentAboveTheLicenceIsCompliant() throws Exception {
        LicenseManager lm = f.manager(Fixture.licensed(10, true));
        lm.start();
        // 12 users on 10 licensed is 1.2, still within the 20% allowance, so no alert and no mail.
        register(lm, 12);
        new ComplianceChecker(lm).run();
        assertEquals(ComplianceStatus.COMPLIANT, lm.getComplianceInfo().getComplianceStatus());
        assertEquals(0, alertsLike(EXCEEDED));
        assertEquals(0, smtp.getReceivedMessages().length);

        register(lm, 13);
        // 13 users give 1.3, beyond 1.2, so the check alerts once, mails, and stores a
        // NON-COMPLIANT record.
        new ComplianceChecker(lm).run();
        assertEquals(ComplianceStatus.NON_COMPLIANT, lm.getComplianceInfo().getComplianceStatus());
        assertEquals(1, alertsLike(EXCEEDED));
        assertTrue(smtp.waitForIncomingEmail(5000, 1));
        assertTrue(GreenMailUtil.getBody(smtp.getReceivedMessages()[0])
                   .contains("Check the license compliance history"));
        // Index 1 is the second check's record; index 0 is the compliant one.
        assertEquals("NON-COMPLIANT", f.records.get(1).getComplianceStatus());
        lm.stop();
    }

    @Test
    public void deactivatedOrExpiredLicencePostsAlerts() {
        LicenseManager lm = f.manager(Fixture.licensed(10, true));
        lm.start();
        LicenseChangeListener listener = f.licSvc.product((short) 2).getLicenseChangeListener();
        // Each listener event posts its own alert, in the order the events arrive.
        listener.licenseDeactivated(null);
        listener.licenseExpired(null);
        assertEquals(Collections.singletonList("CRITICAL licensing: The license of the app has been deactivated."),
                     f.alertSvc.alerts().subList(0, 1));
        assertEquals("CRITICAL licensing: The license of the app has expired.", f.alertSvc.alerts().get(1));
        lm.stop();
    }

    @Test
    public void refusedTrialLicenceIsAlerted() {
        // Controller licensed, but no app quantity, so the trial injected at start is refused and
        // alerted.
        LicenseManager lm = f.manager(Fixture.licensed(0, true));
        lm.start();
        assertEquals(Collections.singletonList(
                "CRITICAL licensing: The trial license could not be added. License key refused"),
                     f.alertSvc.alerts());
        lm.stop();
    }

    @Test
    public void licenceQueriesAnswerFromTheControllerOrSafelyWithoutIt() {
        LicenseManager licensed = f.manager(Fixture.licensed(10, true));
        assertEquals(f.licSvc.installId(), licensed.getInstallId());
        assertTrue(licensed.isLicensed());
        assertEquals(10, licensed.getLicensedQty());
        assertEquals(80, licensed.getComplianceLevelFromCtrl());
        // With StandInLicenseComplianceService the level reported is 0.
        assertEquals(0, f.manager(new StandInLicenseComplianceService()).getComplianceLevelFromCtrl());

        // Without licence services, every query gives a neutral value: a null install id, false,
        // 0, or NOT_LICENSED.
        LicenseManager none = new LicenseManager(f.ses, null, null, f.dao, f.notif, f.sysSvc, f.coord);
        assertNull(none.getInstallId());
        assertFalse(none.isLicensed());
        assertEquals(0, none.getLicensedQty());
        assertEquals(0, none.getComplianceLevelFromCtrl());
        assertEquals(ComplianceStatus.NOT_LICENSED, none.getComplianceInfo().getComplianceStatus());
    }

    @Test
    public void promotionStartsTheCheckAndDemotionStopsIt() {
        LocalCoordinationService.Team team =
                new LocalCoordinationService.Team(new Node("n1"), new Node("n2"));
        Fixture member = new Fixture(team, "n1", SystemRole.MEMBER, SystemStatus.ACTIVE,
                                     Collections.<String, Object>emptyMap());
        LicenseManager lm = member.manager(new StandInLicenseComplianceService());
        lm.start();
        // A member schedules no compliance check.
        assertNull(lm.getComplianceChecker());
        member.sysSvc.setRole(SystemRole.LEADER);
        // Becoming leader schedules the check, which then keeps running.
        ScheduledFuture<?> check = lm.getComplianceChecker();
        assertNotNull(check);
        assertFalse(check.isDone());
        member.sysSvc.setRole(SystemRole.MEMBER);
        // Going back to member cancels that scheduled check.
        assertTrue(check.isCancelled());
        lm.stop();
        member.ses.shutdownNow();
    }

    @Test
    public void becomingActiveRegistersTheProductAndInjectsTheTrial() {
        Fixture starting = new Fixture(new LocalCoordinationService.Team(new Node("n1")), "n1",
                                       SystemRole.LEADER, SystemStatus.INITIALIZING,
                                       Collections.<String, Object>emptyMap());
        LicenseManager lm = starting.manager(new StandInLicenseComplianceService());
        lm.start();
        // While the node is initializing, the product stays unregistered.
        assertNull(starting.licSvc.product((short) 2));
        starting.sysSvc.setStatus(SystemStatus.ACTIVE);
        // Turning active registers the product and tries the trial, which raises the controller
        // alert.
        assertNotNull(starting.licSvc.product((short) 2));
        List<String> alerts = starting.alertSvc.alerts();
        assertEquals(Collections.singletonList(CTRL_NOT_LICENSED), alerts);
        lm.stop();
        // stop removes the product registration again.
        assertNull(starting.licSvc.product((short) 2));
        starting.ses.shutdownNow();
    }
}
