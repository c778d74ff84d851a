/*
 * Parses a key string into a License and exposes its capacity, dates and identifiers. The order
 * number and the install id are cut from the license's cluster info in two chained steps. Each
 * step yields null when its input is null or does not have the expected shape.
 */
package com.hp.sdn.app.sentinel.lic;

import com.hp.autopassj.core.license.License;
import com.hp.autopassj.exception.license.InvalidLicenseException;

public class TPKeyDecoder {

	private License lic = null;

	public TPKeyDecoder(String tpKey) throws InvalidLicenseException {
		lic = new License(tpKey);
	}

	public String getClusterInfo() {
		return lic.getClusterInfo();
	}

	public String getOrderNo() {
		return extractOrderNo(getClusterInfo());
	}

	public String getInstallId() {
		return extractInstallId(getOrderNo());
	}

	public int getLicenseQty() {
		return lic.getActualCapacity();
	}

	public long getExpiryDate() {
		return lic.getExtExpiryDate();
	}

	public long getCreationDate() {
		return lic.getExtStartDate();
	}

	private String extractOrderNo(String clusterInfo) {
		/* Cluster Info format - orderNo_suffix, the order number is the part before the '_' */
		String orderNo = null;
		if (clusterInfo != null ) {
			// The string must hold exactly one '_': "a-b_c" gives "a-b", while no '_' or two of
			// them give null.
			String[] parts = clusterInfo.split("_");
			if (parts.length == 2)
				orderNo = parts[0];
		}
		return orderNo;
	}

	private String extractInstallId(String orderNo) {
		/* orderNumber format - installId-orderno */
		String installId = null; 
		if (orderNo != null) {
			// Again exactly one separator is accepted: "a-b" gives "a". A null order number from
			// the previous step stays null.
			String[] parts = orderNo.split("-");
			if (parts.length == 2) 
				installId = parts[0];
		}
		return installId;
	}

	@Override
	public String toString() {
		return lic.toString();
	}

}
