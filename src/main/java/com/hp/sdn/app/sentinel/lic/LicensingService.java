package com.hp.sdn.app.sentinel.lic;

import com.hp.sdn.app.sentinel.model.LicenseComplianceData;
import com.hp.sdn.app.sentinel.model.dt.EndPointId;

import java.util.List;

/**
 * These constants are compiled into every class that reads them, so changing a value needs those
 * classes rebuilt.
 */
public interface LicensingService {

	// App and metric info 
	public static final short PRODUCT_ID=2;
	public static final short METRIC_ID=5;
	public static final String PRODUCT_NAME = "Aruba Protector App";
	public static final String METRIC_NAME = "Concurrent User";
	public static final String LICENSE_TOPIC = "licensing";
	/**
	 * Fraction above the licensed quantity still counted as compliant. LicenseComplInfo rounds it
	 * per quantity, so 7 licensed gives round(1.4) = 1 extra, allowing 8 in use.
	 */
	public static final double GRACE_PERCENTAGE = 0.2;
	
	// Get the controller install id.
	public String getInstallId();
	
	// Get the service license quantity
	public int getLicensedQty();
	
	// Check whether the service is licensed or not
	public boolean isLicensed();
	
	/**
	 * Register an end point for the concurrent user count
	 * @param endPointId
	 */
	public void registerEndPoint(EndPointId endPointId);
	
	/**
	 * Get the user count
	 * @return
	 */
	public int getUserCount();
	
	/**
	 * Get the compliance info for the application
	 * @return
	 */
	public LicenseComplInfo getComplianceInfo();
	
	/**
	 * Return the compliance level 
	 */
	public int getComplianceLevelFromCtrl();
	
	/**
	 * Return the DAO interface for license compliance
	 * @return
	 */
	public LicenseComplianceDao getLicComplDao();
	
	/**
	 * Returns the list of compliance data which is in the range from startTime to endTime
	 * @param startTime
	 * @param endTime
	 * @return
	 */
	public List<LicenseComplianceData> getRange(long startTime, long endTime);
}
