/*
 * Tests how a LicenseManager counts distinct endpoints per interval. A standalone node gets a
 * DefaultEndPointCounter. Nodes in a team get TeamEndPointCounter instances, where the leader's
 * flush gathers every node's local count into one team total.
 */
package com.hp.sdn.app.sentinel.lic.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.hp.sdn.adm.license.StandInLicenseComplianceService;
import com.hp.sdn.app.sentinel.model.dt.EndPointId;
import com.hp.sdn.system.SystemRole;
import com.hp.sdn.system.SystemStatus;
import com.hp.util.dcord.LocalCoordinationService;
import com.hp.util.dcord.Node;

import java.util.Collections;

import org.junit.Test;

public class EndPointCountingTest {

    private static void register(LicenseManager lm, String... ids) {
        for (String id : ids) {
            lm.registerEndPoint(new EndPointId(id));
        }
    }

    @Test
    public void standaloneCountsEachEndpointOncePerFinishedInterval() {
        Fixture f = new Fixture();
        LicenseManager lm = f.manager(new StandInLicenseComplianceService());
        lm.start();
        assertTrue(lm.counter() instanceof DefaultEndPointCounter);
        // "a" twice counts once: EndPointId equality is by id string.
        register(lm, "a", "b", "a");
        // Counts become visible only after flushCounts closes the interval.
        assertEquals(0, lm.getUserCount());
        lm.counter().flushCounts();
        assertEquals(2, lm.getUserCount());
        register(lm, "a");
        lm.counter().flushCounts();
        // The new interval starts empty, so re-registering "a" yields 1, not 3.
        assertEquals(1, lm.getUserCount());
        lm.stop();
    }

    @Test
    public void leaderFlushMakesEveryNodeReportAndTheSumCoversTheTeam() {
        LocalCoordinationService.Team team =
                new LocalCoordinationService.Team(new Node("n1"), new Node("n2"));
        Fixture leaderNode = new Fixture(team, "n1", SystemRole.LEADER, SystemStatus.ACTIVE,
                                         Collections.<String, Object>emptyMap());
        Fixture memberNode = new Fixture(team, "n2", SystemRole.MEMBER, SystemStatus.ACTIVE,
                                         Collections.<String, Object>emptyMap());
        LicenseManager leader = leaderNode.manager(new StandInLicenseComplianceService());
        LicenseManager member = memberNode.manager(new StandInLicenseComplianceService());
        leader.start();
        member.start();
        assertTrue(leader.counter() instanceof TeamEndPointCounter);
        register(leader, "a", "b", "a");
        register(member, "c", "d", "e");

        leader.counter().flushCounts();
        // Leader's a,b (2) plus member's c,d,e (3) gives a team total of 5.
        assertEquals(5, leader.getUserCount());
        assertEquals(3, ((TeamEndPointCounter) member.counter()).getMetricQtyLocal());
        // The member reports the team total, not its own 3.
        assertEquals(5, member.getUserCount());

        // A member's flush is ignored: the leader's count of the last interval stays.
        register(member, "f");
        member.counter().flushCounts();
        assertEquals(3, ((TeamEndPointCounter) member.counter()).getMetricQtyLocal());
        leader.stop();
        member.stop();
    }
}
