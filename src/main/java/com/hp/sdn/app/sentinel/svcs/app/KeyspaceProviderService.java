package com.hp.sdn.app.sentinel.svcs.app;

import com.netflix.astyanax.Keyspace;

/**
 * Hands out the app's Cassandra keyspace.
 */
public interface KeyspaceProviderService {

    /**
     * The keyspace the provider opened, shared by all callers while the provider is active.
     */
    Keyspace get();
}
