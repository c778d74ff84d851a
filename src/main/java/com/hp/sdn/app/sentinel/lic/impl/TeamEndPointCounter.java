/*
 * Counts distinct endpoints seen locally in the current interval and, on request, the total across
 * the cluster. update adds each new endpoint id to a set and raises a running count. init
 * registers a flush callback with the cluster helper; when it runs it moves the running count into
 * the published local count, empties the set, pushes that value to the peer monitor and arms the
 * value finder with a latch sized to the active nodes. getMetricQtyTeam then waits up to a second
 * and sums the peers' values. destroy unregisters the finder.
 */
package com.hp.sdn.app.sentinel.lic.impl;

import com.hp.sdn.app.sentinel.data.Proc0;
import com.hp.sdn.app.sentinel.model.dt.EndPointId;
import com.hp.util.dcord.Node;
import com.hp.util.tuple.Pair;

import java.util.Collection;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Endpoint counter that counts unique local endpoints per interval and sums
 * the counts reported by the cluster peers.
 */
class TeamEndPointCounter implements EndPointIntervalCounter {
    /**
     * Count from the last completed interval; returned by getMetricQtyLocal and published to
     * peers.
     */
    private final AtomicInteger epLocalCount = new AtomicInteger(0);
    /**
     * Last computed team total, returned unchanged while the finder is not alive.
     */
    private final AtomicInteger epTeamCount = new AtomicInteger(0);
    private final AtomicInteger epLocalRunCount = new AtomicInteger(0);
    /**
     * Used as a concurrent set of ids seen this interval.
     */
    private final ConcurrentHashMap<EndPointId,Boolean> endPoints
            = new ConcurrentHashMap<EndPointId,Boolean>();
    private final ClusterHelper clust;
    private final ClusterHelper.TeamCounterValueFinder valFinder
            = new ClusterHelper.TeamCounterValueFinder();

    TeamEndPointCounter(ClusterHelper clustHelper) {
        this.clust = clustHelper;
    }

    @Override
    public void init() {
        clust.onFlush(new Proc0() {

            @Override
            public void call() throws Exception {
                // Reading and zeroing happen in one atomic step, so no increment falls between the
                // read and the reset.
                final int count = epLocalRunCount.getAndSet(0);
                endPoints.clear();
                epLocalCount.set(count);
                clust.getPeerMonitor().updateLocalPeer(
                        new ClusterHelper.PeerCounterValue(
                                epLocalCount.get()));
                valFinder.activate(
                        new CountDownLatch(clust.activeNodes().size()));
            }
        });
        clust.getPeerMonitor().register(valFinder);
    }

    @Override
    public void destroy() {
        clust.getPeerMonitor().unregister(valFinder);
    }

    public int getMetricQtyLocal() {
        return epLocalCount.get();
    }

    @Override
    public int getMetricQtyTeam() {
        return computeCount();
    }

    @Override
    public void update(EndPointId epid) {
        // putIfAbsent returns null only on first insertion, so updates for A, B, A raise the
        // running count to 2.
        final Boolean val = endPoints.putIfAbsent(epid, Boolean.TRUE);
        if (null == val) {
            epLocalRunCount.incrementAndGet();
        }
    }

    @Override
    public void flushCounts() {
        clust.flush();
    }

    private int computeCount() {
        if (!valFinder.isAlive()) {
            return epTeamCount.get();
        }
        try {
            // The await result is not checked, so after a one-second timeout the sum proceeds with
            // whichever peers are known.
            valFinder.latch.await(1, TimeUnit.SECONDS);
        }
        catch (InterruptedException ex) {
            // On interrupt the cached total becomes 0 and 0 is returned without killing the
            // finder.
            epTeamCount.set(0);
            return 0;
        }
        final Collection<Pair<Node,ClusterHelper.PeerCounterValue>>
                knownPeers = clust.getPeerMonitor().getKnownPeers();
        int sum = 0;
        for (Pair<Node,ClusterHelper.PeerCounterValue> nval : knownPeers) {
            sum += nval.getSecond().val();
        }
        epTeamCount.set(sum);
        // The sum is cached first, so calls after the finder is killed return this total.
        valFinder.kill();
        return sum;
    }

    ClusterHelper.TeamCounterValueFinder valFinder() {
        return valFinder;
    }
}
