// Stand-in for the controller maker's util library (not available): only what this app calls.
package com.hp.util.dcord.peer;

import com.hp.api.Distributable;
import com.hp.api.Restrictable;
import com.hp.api.Stoppable;
import com.hp.util.dcord.CoordinationService;
import com.hp.util.dcord.MessageEvent;
import com.hp.util.dcord.Node;
import com.hp.util.dcord.Subscriber;
import com.hp.util.serializer.Serializer;
import com.hp.util.tuple.Pair;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;

import org.slf4j.Logger;

/** A peer monitor over publish/subscribe: the local value is published to every node. */
public final class PubSubPeerMonitor<T extends Distributable>
        implements PeerMonitor<T>, Stoppable, Subscriber<T> {

    private final Class<T> type;
    private final CoordinationService coord;
    private final Executor executor;
    private final Logger log;
    private final Map<Node, T> known = new ConcurrentHashMap<>();
    private final List<PeerListener<T>> listeners = new CopyOnWriteArrayList<>();
    private volatile boolean stopped;

    private PubSubPeerMonitor(Class<T> type, CoordinationService coord, Executor executor,
                              Logger log) {
        this.type = type;
        this.coord = coord;
        this.executor = executor;
        this.log = log;
    }

    public static <T extends Distributable> Restrictable<PeerMonitor<T>, Stoppable> create(
            Class<T> type, Serializer<T> serializer, CoordinationService coord,
            Executor executor, Logger log) {
        final PubSubPeerMonitor<T> monitor = new PubSubPeerMonitor<T>(type, coord, executor, log);
        coord.registerSerializer(serializer, type);
        coord.getPublishSubscribeService().subscribe(monitor, type);
        return new Restrictable<PeerMonitor<T>, Stoppable>() {
            @Override
            public PeerMonitor<T> getPublic() {
                return monitor;
            }

            @Override
            public Stoppable getRestricted() {
                return monitor;
            }
        };
    }

    @Override
    public void updateLocalPeer(T value) {
        coord.getPublishSubscribeService().publish(value);
    }

    @Override
    public void register(PeerListener<T> listener) {
        listeners.add(listener);
    }

    @Override
    public void unregister(PeerListener<T> listener) {
        listeners.remove(listener);
    }

    @Override
    public Collection<Pair<Node, T>> getKnownPeers() {
        List<Pair<Node, T>> peers = new ArrayList<>();
        for (Map.Entry<Node, T> e : known.entrySet()) {
            peers.add(Pair.valueOf(e.getKey(), e.getValue()));
        }
        return peers;
    }

    @Override
    public void onMessage(MessageEvent<T> event) {
        if (stopped) {
            return;
        }
        final Node node = event.getSource();
        final T value = event.getMessage();
        known.put(node, value);
        log.debug("Peer {} reported {}", node, value);
        for (final PeerListener<T> listener : listeners) {
            executor.execute(() -> listener.onUpdate(node, value));
        }
    }

    @Override
    public void stop() {
        stopped = true;
        coord.unregisterSerializer(type);
    }
}
