package com.hp.sdn.app.sentinel.lic;

import com.hp.sdn.app.sentinel.model.LicenseComplianceData;

import java.util.List;

/**
 * Both bounds of getRange are inclusive, so a record whose time equals either bound is returned.
 */
public interface LicenseComplianceDao {

	/**
	 * Stores the params into the data store
	 * @param params LicenseComplianceData object with user data, time etc filled in
	 * @return true if the data was stored
	 */
	public boolean store( LicenseComplianceData params );
	
	/**
	 * Retrieves the records in the range from startTime to endTime from the data store
	 * @param startTime inclusive
	 * @param endTime inclusive
	 * @return the records in the range
	 */
	public List<LicenseComplianceData> getRange( long startTime, long endTime );
}
