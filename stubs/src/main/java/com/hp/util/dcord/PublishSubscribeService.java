// Stand-in for the controller maker's util library (not available): only what this app calls.
package com.hp.util.dcord;

import com.hp.api.Distributable;

/** Sends a message to the subscribers of its class on every node of the team. */
public interface PublishSubscribeService {

    <T extends Distributable> void publish(T message);

    <T> void subscribe(Subscriber<T> subscriber, Class<T> type);
}
