/*
 * Runs one compliance check for each scheduled tick. It posts a notice when nothing is licensed,
 * closes the counting interval, compares the team-wide endpoint count with the licensed quantity
 * plus a 20% leeway, posts a non-compliance notice when that is exceeded, and stores the result.
 */
package com.hp.sdn.app.sentinel.lic.impl;

import com.hp.sdn.app.sentinel.lic.LicenseComplInfo;
import com.hp.sdn.app.sentinel.model.LicenseComplianceData;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class ComplianceChecker implements Runnable {

	private static final Logger logger = LoggerFactory.getLogger(ComplianceChecker.class.getName());
	private final double leeway = 0.2;
	
	private final LicenseManager licMan;
	
	public ComplianceChecker(LicenseManager man){
		this.licMan = man;
	}
	
	@Override
	public void run() {
		try{
			int licensed = licMan.getLicensedQty();
			if(0==licensed) licMan.nagger().postNoLicenseNotification();
			// Flushing first makes the count that follows the one for the interval just closed.
			licMan.counter().flushCounts();
			int actual = licMan.counter().getMetricQtyTeam();

			LicenseComplInfo complianceInfo = new LicenseComplInfo(licensed, actual);
			if(ComplianceChecker.violated(licensed,actual,leeway)) 
				licMan.nagger().postNonComplianceNotification(complianceInfo);
			licMan.storeComplianceData(complianceData(complianceInfo));
		}catch(Exception e){
			logger.error("Unexpected exception",e);
		}
	}

	/**
	 * For licensed 100 the limit is 100 + round(20) = 120, so 121 violates. For licensed 3 the
	 * limit is 4. For licensed 0, any actual above 0 violates.
	 */
	static boolean violated(int licensed, int actual, double leeway){
		return actual > licensed + (int)Math.round(leeway*licensed);
	}


	LicenseComplianceData complianceData(LicenseComplInfo info) {
		LicenseComplianceData complDataToStore = new LicenseComplianceData(
				System.currentTimeMillis(), 
				info.getLicensedQty(), 
				info.getQtyInUse(), 
				info.getComplianceStatus().getString());
		return complDataToStore;
	}

}
