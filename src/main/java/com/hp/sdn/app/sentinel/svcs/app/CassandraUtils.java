/*
 * Answers whether a table exists in a keyspace by querying Cassandra's system_schema.tables. The
 * keyspace's own name is bound as the parameter, and the returned table names are scanned for a
 * match.
 */
package com.hp.sdn.app.sentinel.svcs.app;

import com.netflix.astyanax.Keyspace;
import com.netflix.astyanax.connectionpool.exceptions.ConnectionException;
import com.netflix.astyanax.model.ColumnFamily;
import com.netflix.astyanax.model.CqlResult;
import com.netflix.astyanax.model.Row;
import com.netflix.astyanax.serializers.StringSerializer;

import java.util.Locale;

/**
 * Schema look-ups on a Cassandra keyspace.
 */
public final class CassandraUtils {

    /**
     * Only carries the query; the CQL text alone decides which table is read.
     */
    private static final ColumnFamily<String, String> SCHEMA_CF =
            ColumnFamily.newColumnFamily("tables", StringSerializer.get(),
                                         StringSerializer.get());

    private static final String SELECT_TABLES =
            "select table_name from system_schema.tables where keyspace_name = ?";

    private CassandraUtils() {
    }

    /**
     * True when the keyspace holds the table. Cassandra keeps unquoted names in lower case, so the
     * name is compared in lower case.
     */
    public static boolean columnFamilyExists(Keyspace ks, String name) throws ConnectionException {
        CqlResult<String, String> tables = ks.prepareQuery(SCHEMA_CF).withCql(SELECT_TABLES)
                .asPreparedStatement().withStringValue(ks.getKeyspaceName())
                .execute().getResult();
        String wanted = name.toLowerCase(Locale.ROOT);
        for (Row<String, String> row : tables.getRows()) {
            // A row without a table_name column yields null, which never equals the wanted name.
            if (wanted.equals(row.getColumns().getStringValue("table_name", null))) {
                return true;
            }
        }
        return false;
    }
}
