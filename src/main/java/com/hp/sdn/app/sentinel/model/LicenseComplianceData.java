/*
 * An immutable record of one compliance check, read only through its getters. toString shows the
 * time as a java.util.Date, so the printed time is in the JVM's default time zone.
 */
package com.hp.sdn.app.sentinel.model;

/**
 * One compliance record: when it was taken, the licensed quantity, the quantity in use and the
 * compliance status.
 */
public class LicenseComplianceData {

    /**
     * Milliseconds since the epoch; tests compare it with System.currentTimeMillis.
     */
    private final long time;
    private final int licenseQuantity;
    private final int actualLicenseQuantity;
    private final String complianceStatus;

    public LicenseComplianceData(long time, int licenseQuantity, int actualLicenseQuantity,
                                 String complianceStatus) {
        this.time = time;
        this.licenseQuantity = licenseQuantity;
        this.actualLicenseQuantity = actualLicenseQuantity;
        this.complianceStatus = complianceStatus;
    }

    public long getTime() {
        return time;
    }

    public int getLicenseQuantity() {
        return licenseQuantity;
    }

    public int getactualLicenseQuantity() {
        return actualLicenseQuantity;
    }

    public String getComplianceStatus() {
        return complianceStatus;
    }

    @Override
    public String toString() {
        return "LicenseComplianceData{time=" + new java.util.Date(time)
                + ", licenseQuantity=" + licenseQuantity
                + ", actualLicenseQuantity=" + actualLicenseQuantity
                + ", complianceStatus=" + complianceStatus + "}";
    }
}
