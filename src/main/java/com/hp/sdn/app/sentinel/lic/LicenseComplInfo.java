/*
 * Holds a licensed quantity and a quantity in use, and derives a compliance status from them once,
 * in the constructor, using the grace percentage from LicensingService. No method here changes the
 * fields after construction, so the status always matches the two quantities.
 */
package com.hp.sdn.app.sentinel.lic;

import java.io.Serializable;

public class LicenseComplInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	// an enum which contains the status: not licensed, compliant or non-compliant
	public static enum ComplianceStatus {
		NOT_LICENSED("NOT LICENSED"),
		COMPLIANT("COMPLIANT"),
		NON_COMPLIANT("NON-COMPLIANT");
		
		private final String status;
		
		ComplianceStatus (String status) {
			this.status = status;
		}
		/**
		 * Returns the display text, which differs from name() for two constants, e.g.
		 * NON_COMPLIANT gives "NON-COMPLIANT".
		 */
		public String getString(){
			return status;
		}
	}
	
	// contains the licensed and qty in use
	private int licensedQty = 0;
	private int qtyInUse = 0;
	private final ComplianceStatus complianceStatus;
	
	// constructor
	public LicenseComplInfo(int licensedQty, int qtyInUse) {
		this.licensedQty = licensedQty;
		this.qtyInUse = qtyInUse;
		// The status is computed here, so a later getComplianceStatus() call does no work.
		this.complianceStatus = getComplianceStatus(licensedQty, qtyInUse);
	}
	
	// get the compliance status, allowing a grace margin above the licensed quantity
	private LicenseComplInfo.ComplianceStatus getComplianceStatus(int licensedQty, int qtyInUse) {
		LicenseComplInfo.ComplianceStatus status;
		// A licensed quantity of zero means NOT_LICENSED whatever the use. Otherwise use may
		// exceed the licence by the rounded grace share: licensedQty 10 gives 10 + round(0.2*10) =
		// 12, so 12 in use is COMPLIANT and 13 is NON_COMPLIANT.
		if (licensedQty == 0)
			status = LicenseComplInfo.ComplianceStatus.NOT_LICENSED;
		else if (qtyInUse <= licensedQty + (int)Math.round(LicensingService.GRACE_PERCENTAGE * licensedQty))
			status = LicenseComplInfo.ComplianceStatus.COMPLIANT;
		else
			status = LicenseComplInfo.ComplianceStatus.NON_COMPLIANT;
		
		return status;
	}

	public int getLicensedQty() {
		return licensedQty;
	}
	
	public int getQtyInUse() {
		return qtyInUse;
	}
	
	public LicenseComplInfo.ComplianceStatus getComplianceStatus() {
		return complianceStatus;
	}
	
	@Override
	public String toString() {
		// Only the two quantities are printed, not the status.
		return "Licensed Quantity: [" + getLicensedQty() + "], Concurrent User Count: ["
		+ getQtyInUse() + "]";
	}
}
