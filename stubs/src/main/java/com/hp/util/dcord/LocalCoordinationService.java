// Stand-in for the controller maker's util library (not available): only what this app calls.
package com.hp.util.dcord;

import com.hp.api.Distributable;
import com.hp.util.serializer.Serializer;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The coordination service of one node of an in-process team. Every node of a {@link Team} lives
 * in this JVM; a published message is serialized on the sender's side and read back through the
 * serializer each receiving node registered for its class.
 */
public class LocalCoordinationService implements CoordinationService, ClusterService,
        PublishSubscribeService {

    /** The configured nodes of a team, and the services of those that have joined. */
    public static final class Team {
        private final Set<Node> configured;
        private final List<LocalCoordinationService> members = new CopyOnWriteArrayList<>();

        public Team(Node... configured) {
            this.configured = Collections.unmodifiableSet(
                    new LinkedHashSet<Node>(Arrays.asList(configured)));
        }
    }

    private final Team team;
    private final Node local;
    private final Map<Class<?>, Serializer<?>> serializers = new ConcurrentHashMap<>();
    private final Map<Class<?>, List<Subscriber<?>>> subscribers = new ConcurrentHashMap<>();

    /** Joins the team as the given node. */
    public LocalCoordinationService(Team team, Node local) {
        this.team = team;
        this.local = local;
        team.members.add(this);
    }

    @Override
    public ClusterService getClusterService() {
        return this;
    }

    @Override
    public PublishSubscribeService getPublishSubscribeService() {
        return this;
    }

    @Override
    public <T> void registerSerializer(Serializer<T> serializer, Class<T> type) {
        serializers.put(type, serializer);
    }

    @Override
    public void unregisterSerializer(Class<?> type) {
        serializers.remove(type);
    }

    @Override
    public Set<Node> getConfiguredNodes() {
        return team.configured;
    }

    @Override
    public Set<Node> getActiveNodes() {
        Set<Node> nodes = new LinkedHashSet<>();
        for (LocalCoordinationService member : team.members) {
            nodes.add(member.local);
        }
        return nodes;
    }

    @Override
    public Node getLocalNode() {
        return local;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Distributable> void publish(T message) {
        Serializer<T> serializer = (Serializer<T>) serializers.get(message.getClass());
        if (serializer == null) {
            throw new IllegalStateException("No serializer registered for " + message.getClass());
        }
        byte[] data = serializer.serialize(message);
        for (LocalCoordinationService member : team.members) {
            member.deliver(local, message.getClass(), data);
        }
    }

    @Override
    public <T> void subscribe(Subscriber<T> subscriber, Class<T> type) {
        subscribers.computeIfAbsent(type, k -> new CopyOnWriteArrayList<>()).add(subscriber);
    }

    @SuppressWarnings("unchecked")
    private void deliver(Node source, Class<?> type, byte[] data) {
        Serializer<Object> serializer = (Serializer<Object>) serializers.get(type);
        List<Subscriber<?>> subs = subscribers.get(type);
        if (serializer == null || subs == null) {
            return; // this node does not read messages of that class
        }
        MessageEvent<Object> event = new MessageEvent<>(source, serializer.deserialize(data));
        for (Subscriber<?> sub : subs) {
            ((Subscriber<Object>) sub).onMessage(event);
        }
    }
}
