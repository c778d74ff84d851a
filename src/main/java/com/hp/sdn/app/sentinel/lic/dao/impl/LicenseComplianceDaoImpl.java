/*
 * Adapts CassandraLicenseStore to LicenseComplianceDao and turns its ConnectionException into
 * other outcomes after logging. In the constructor it becomes a RuntimeException. In store it
 * becomes false, and in getRange an empty list.
 */
package com.hp.sdn.app.sentinel.lic.dao.impl;

import com.hp.sdn.app.sentinel.lic.LicenseComplianceDao;
import com.hp.sdn.app.sentinel.model.LicenseComplianceData;
import com.netflix.astyanax.Keyspace;
import com.netflix.astyanax.connectionpool.exceptions.ConnectionException;

import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LicenseComplianceDaoImpl implements LicenseComplianceDao {
	private CassandraLicenseStore dataStore;
	private static final Logger log = LoggerFactory.getLogger(LicenseComplianceDaoImpl.class);

	public LicenseComplianceDaoImpl(Keyspace ks) {
		try {
			dataStore = new CassandraLicenseStore(ks);
			
		} catch (ConnectionException e) {
			log.warn("Error initializing LicenseComplianceDaoImpl", e);
			throw new RuntimeException(e);
		}
	}
	
	@Override
	public boolean store(LicenseComplianceData data) {
		// Null data is refused before any query runs.
		if (data == null) {
			return false;
		}
		log.debug("data={}", data);

		try {
			return dataStore.store(data);
		} catch (ConnectionException e) {
			log.error("Exception Storing LicenseComplainceData", e);
		}
		return false;
	}

	@Override
	public List<LicenseComplianceData> getRange(long startTime, long endTime) {
		// The empty list is immutable, like the list the store returns, so callers get the same
		// behaviour either way.
		final List<LicenseComplianceData> EMPTY_LIST = Collections.emptyList();
		// A zero bound is treated as unset, and no query is made: getRange(0, 500) returns empty.
		if ((startTime == 0) || (endTime == 0)) {
			return EMPTY_LIST;
		}

		log.debug("startTime={}, endTime={}", startTime, endTime);
		try {
			return dataStore.getRange(startTime, endTime);
		} catch (ConnectionException e) {
			log.error("Exception while getting ComplainceData ", e);
		}
		return EMPTY_LIST;
	}

}
