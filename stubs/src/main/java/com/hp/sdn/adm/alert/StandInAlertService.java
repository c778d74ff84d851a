// Stand-in for the network controller's API (the host is not rebuilt): only what this app calls.
package com.hp.sdn.adm.alert;

import com.hp.sdn.Severity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Keeps and logs the posted alerts, in the form {@code SEVERITY topic: description}. */
public class StandInAlertService implements AlertService {

    private static final Logger LOG = LoggerFactory.getLogger(StandInAlertService.class);

    private final Map<String, AlertTopic> topics = new ConcurrentHashMap<>();
    private final List<String> alerts = new CopyOnWriteArrayList<>();

    @Override
    public AlertTopic registerTopic(String name) {
        return topics.computeIfAbsent(name, AlertTopic::new);
    }

    @Override
    public void post(Severity severity, AlertTopic topic, String description) {
        if (topics.get(topic.toString()) != topic) {
            throw new IllegalArgumentException("Topic not registered: " + topic);
        }
        String alert = severity + " " + topic + ": " + description;
        alerts.add(alert);
        LOG.warn("Alert posted: {}", alert);
    }

    /** The alerts posted so far, oldest first. */
    public List<String> alerts() {
        return new ArrayList<>(alerts);
    }
}
