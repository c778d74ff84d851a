package com.hp.sdn.app.sentinel.svcs.app;

import com.datastax.driver.core.Configuration;
import com.datastax.driver.core.ProtocolOptions;
import com.netflix.astyanax.AstyanaxContext;
import com.netflix.astyanax.Keyspace;
import com.netflix.astyanax.connectionpool.Host;
import com.netflix.astyanax.connectionpool.exceptions.ConnectionException;
import com.netflix.astyanax.cql.CqlFamilyFactory;
import com.netflix.astyanax.cql.JavaDriverConnectionPoolConfigurationImpl;
import com.netflix.astyanax.impl.AstyanaxConfigurationImpl;
import com.netflix.astyanax.model.ColumnFamily;
import com.netflix.astyanax.serializers.StringSerializer;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.felix.scr.annotations.Activate;
import org.apache.felix.scr.annotations.Component;
import org.apache.felix.scr.annotations.Deactivate;
import org.apache.felix.scr.annotations.Service;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * OSGi component that connects once to the Cassandra server of its configuration and hands out
 * the app's keyspace, created when missing.
 */
@Component
@Service
public class KeyspaceProviderComponent implements KeyspaceProviderService {

    private static final Logger LOG =
            LoggerFactory.getLogger(KeyspaceProviderComponent.class.getName());

    static final String HOST = "cassandra.host";
    static final String PORT = "cassandra.port";
    static final String KEYSPACE = "cassandra.keyspace";
    private static final String CLUSTER = "sentinel";

    private static final ColumnFamily<String, String> CQL_CF =
            ColumnFamily.newColumnFamily("cql", StringSerializer.get(), StringSerializer.get());

    /**
     * %1$s takes the quoted name. A replication factor of 1 keeps a single copy of each row.
     */
    private static final String CREATE_KEYSPACE = "create keyspace if not exists %1$s with "
            + "replication = {'class': 'SimpleStrategy', 'replication_factor': 1}";

    /**
     * Written in activate and read by get on callers' threads.
     */
    private volatile AstyanaxContext<Keyspace> context;

    /**
     * Reads the host (default 127.0.0.1), native port (default 9042) and keyspace name (default
     * sentinel, taken in lower case), connects, creates the keyspace when missing and makes it the
     * session's keyspace.
     */
    @Activate
    public void activate(Map<String, ?> config) {
        String host = value(config, HOST, "127.0.0.1");
        // A port that is not a number throws NumberFormatException before any connection is made.
        int port = Integer.parseInt(value(config, PORT, "9042"));
        // For example, "Sentinel_Test" becomes "sentinel_test".
        String name = value(config, KEYSPACE, "sentinel").toLowerCase(Locale.ROOT);
        // An identifier cannot be a bound value, so the name is quoted instead. It is lower-cased
        // first because the client, and the table look-up through it, name the keyspace so.
        String quoted = "\"" + name.replace("\"", "\"\"") + "\"";

        // The driver's protocol options and the host entry must carry the same port.
        Configuration driverConfig = Configuration.builder()
                .withProtocolOptions(new ProtocolOptions(port)).build();
        // A single fixed host; the supplier returns this same list every time.
        final List<Host> hosts = Collections.singletonList(new Host(host, port));
        context = new AstyanaxContext.Builder()
                .forCluster(CLUSTER)
                .forKeyspace(name)
                .withAstyanaxConfiguration(new AstyanaxConfigurationImpl())
                .withConnectionPoolConfiguration(
                        new JavaDriverConnectionPoolConfigurationImpl(driverConfig))
                .withHostSupplier(() -> hosts)
                .buildKeyspace(CqlFamilyFactory.getInstance());
        // The context must be started before getClient is called.
        context.start();
        try {
            Keyspace ks = context.getClient();
            // With "if not exists" this is a no-op on an existing keyspace, so a reactivation or a
            // second test class reuses the same one.
            ks.prepareQuery(CQL_CF).withCql(String.format(CREATE_KEYSPACE, quoted)).execute();
            // "use" sets the session's keyspace, so later unqualified table names resolve to it.
            ks.prepareQuery(CQL_CF).withCql("use " + quoted).execute();
        } catch (ConnectionException | RuntimeException e) {
            context.shutdown();
            throw new IllegalStateException("Cannot open keyspace " + name + " on " + host + ":"
                                            + port, e);
        }
        LOG.info("Keyspace {} on {}:{} ready", name, host, port);
    }

    private static String value(Map<String, ?> cfg, String key, String dflt) {
        Object v = cfg.get(key);
        return v == null ? dflt : v.toString();
    }

    @Deactivate
    public void deactivate() {
        context.shutdown();
        LOG.info("Keyspace provider deactivated");
    }

    @Override
    public Keyspace get() {
        // Every caller shares the context's one client.
        return context.getClient();
    }
}
