/*
 * Persists license compliance samples in a Cassandra table through Astyanax CQL queries, and
 * creates the table in the constructor if it does not exist. Each write and read uses one fixed
 * partition key, with rows clustered by time. A time-range read is therefore a slice of that
 * single partition. Each written row expires after seven days.
 */
package com.hp.sdn.app.sentinel.lic.dao.impl;

import com.hp.sdn.app.sentinel.model.LicenseComplianceData;
import com.hp.sdn.app.sentinel.svcs.app.CassandraUtils;
import com.netflix.astyanax.Keyspace;
import com.netflix.astyanax.connectionpool.OperationResult;
import com.netflix.astyanax.connectionpool.exceptions.ConnectionException;
import com.netflix.astyanax.model.ColumnFamily;
import com.netflix.astyanax.model.ColumnList;
import com.netflix.astyanax.model.ConsistencyLevel;
import com.netflix.astyanax.model.CqlResult;
import com.netflix.astyanax.model.Row;
import com.netflix.astyanax.query.CqlQuery;
import com.netflix.astyanax.serializers.StringSerializer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CassandraLicenseStore {
	private static final Logger log = LoggerFactory.getLogger(CassandraLicenseStore.class);
	private static final String LICENSE_COMPLIANCE_TABLE = "LicenseCompliance";
	private static final String SELECT_FIELDS = "*";
	
	private static final int days = 7; // no of days to store the data
	/**
	 * The TTL is 7 * 24 * 60 * 60 = 604800 seconds, and it is baked into INSERT_DATA.
	 */
	private static final int ttl = days * 24 * 60 * 60;
	
	private final Keyspace ks;
	
	// fixed partition key value used for all rows
	private static final String PARTITION_KEY = "PARTITION_KEY";

	public CassandraLicenseStore(Keyspace ks) throws ConnectionException {
		this.ks = ks;
		// If creation fails, the ConnectionException reaches the caller, and no instance is made.
		if (!CassandraUtils.columnFamilyExists(ks, LICENSE_COMPLIANCE_TABLE)) {
			initTable();
		}
	}

	/**
	 * This serves only as the handle for prepareQuery. The table each query touches is the one
	 * named in its CQL text.
	 */
	private final ColumnFamily<String, String> LICENSING_CF = 
			ColumnFamily.newColumnFamily( "LicensingColumnFamily", 
					// Row key type
					StringSerializer.get(), 
					// Column type 
					StringSerializer.get() );
	
	/**
	 * time is the clustering column under partitionKey, so rows are ordered by time.
	 * gc_grace_seconds = 0 lets the tombstones of expired rows be purged at the next compaction.
	 */
	private static final String CREATE_LICENSE_COMPLIANCE_TABLE = 
			String.format("create table %1$s (partitionKey text, time bigint, licenseQuantity int, actualLicenseQuantity int, complianceStatus text, "
					+ "primary key(partitionKey, time)) with gc_grace_seconds = 0 and compaction={'class': 'LeveledCompactionStrategy', 'sstable_size_in_mb': 160}",
					LICENSE_COMPLIANCE_TABLE);
    
	/**
	 * An update with a TTL acts as an upsert. Writing the same time again overwrites that row and
	 * restarts its seven days. The placeholder order is the quantities, then the status, partition
	 * key and time.
	 */
	private static final String INSERT_DATA = 
			String.format("update %1$s using ttl %2$s set  licenseQuantity = ?, actualLicenseQuantity = ?, complianceStatus = ? where partitionKey = ? and time = ?"
					, LICENSE_COMPLIANCE_TABLE, ttl);
	
	/**
	 * Both bounds are inclusive.
	 */
	private static final String SELECT_TIME_RANGE = 
			String.format("select %1$s from %2$s where partitionKey = ? and time >= ? and time <= ? allow filtering"
					, SELECT_FIELDS, LICENSE_COMPLIANCE_TABLE);
	
	/**
	 * Reads and writes use quorum, while table creation in initTable uses CL_ALL.
	 */
	private static final ConsistencyLevel consistency = ConsistencyLevel.CL_QUORUM;
			
	private void initTable() throws ConnectionException {
		log.info("Initializing " + LICENSE_COMPLIANCE_TABLE + " table");
		
		this.ks.prepareQuery(LICENSING_CF).setConsistencyLevel(ConsistencyLevel.CL_ALL).
		withCql(CREATE_LICENSE_COMPLIANCE_TABLE).execute();
	}
	
	public boolean store(LicenseComplianceData data) throws ConnectionException {
		log.debug("CassandraLicenseStore::store() data = {}", data);
		
		CqlQuery<String, String> query = ks.prepareQuery(LICENSING_CF).setConsistencyLevel(consistency).
				withCql(INSERT_DATA);
		
		// Values are bound in exactly the placeholder order of INSERT_DATA. Reordering them would
		// write the wrong columns.
		query.asPreparedStatement().withIntegerValue(data.getLicenseQuantity()).withIntegerValue(data.getactualLicenseQuantity()).
		withStringValue(data.getComplianceStatus()).withStringValue(PARTITION_KEY).withLongValue(data.getTime()).execute();
		
		// True is returned whenever execute does not throw; failures surface only as
		// ConnectionException.
		return true;
	}
	
	public List<LicenseComplianceData> getRange(long startTime, long endTime) throws ConnectionException {
		log.debug("CassandraLicenseStore::getRange(), startTime={}, endTime={}", startTime, endTime);

		OperationResult<CqlResult<String, String>> result =
				ks.prepareQuery(LICENSING_CF).setConsistencyLevel(consistency).withCql(SELECT_TIME_RANGE).
				    asPreparedStatement().withStringValue(PARTITION_KEY).
				    withLongValue(startTime).withLongValue(endTime).
				    execute();
			
		List<LicenseComplianceData> list = new ArrayList<LicenseComplianceData>();
		for (Row<String, String> row : result.getResult().getRows()) {
			ColumnList<String> columns = row.getColumns();
			// Column names are read in lower case, as CQL stores unquoted identifiers. A missing
			// value falls back to 0 or null.
			list.add( new LicenseComplianceData(
					columns.getLongValue("time", 0L), 
					columns.getIntegerValue("licensequantity", 0), 
					columns.getIntegerValue("actuallicensequantity", 0), 
					columns.getStringValue("compliancestatus", null)) );
		}
		
		// An unmodifiable list is returned, empty when no row is in range.
		return Collections.unmodifiableList(list);
	}
}
