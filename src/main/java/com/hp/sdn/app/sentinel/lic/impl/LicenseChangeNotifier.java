/*
 * Turns license lifecycle callbacks into notices through LicenseNagger. A new license resets
 * notification, while deactivation or expiry posts an alert and logs a warning. The
 * compliance-data callback is ignored.
 */
package com.hp.sdn.app.sentinel.lic.impl;

import com.hp.sdn.adm.license.LicenseChangeListener;
import com.hp.sdn.license.AppLicense;
import com.hp.util.ResourceUtils;

import java.util.ResourceBundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LicenseChangeNotifier implements LicenseChangeListener {

	private static final Logger LOG = LoggerFactory.getLogger(LicenseChangeNotifier.class.getName());
	/**
	 * Messages come from LicenseManager's licenseManager bundle when the class loads, so a missing
	 * key makes class initialisation fail.
	 */
	private static final ResourceBundle RES = ResourceUtils.getBundledResource(LicenseManager.class, "licenseManager");

	private static final String LICENSE_DEACTIVATED = RES.getString("LICENSE_DEACTIVATED");
	private static final String LICENSE_EXPIRED = RES.getString("LICENSE_EXPIRED");
	private final LicenseNagger nagger;


	public LicenseChangeNotifier(LicenseNagger nagger) {
		this.nagger = nagger;
	}

	@Override
	public void licenseAdded(AppLicense license) {
		// Clears earlier notices so that nagging starts over under the new license.
		this.nagger.resetNotification();
	}

	@Override
	public void licenseDeactivated(AppLicense license) {
		this.nagger.postAlert(LICENSE_DEACTIVATED);
		LOG.warn(LICENSE_DEACTIVATED);
	}

	@Override
	public void licenseExpired(AppLicense license) {
		this.nagger.postAlert(LICENSE_EXPIRED);
		LOG.warn(LICENSE_EXPIRED);
	}

	@Override
	public void licenseComplianceDataReady() {
		//NO OP
	}


}
