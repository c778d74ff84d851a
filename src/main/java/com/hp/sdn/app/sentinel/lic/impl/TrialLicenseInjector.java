package com.hp.sdn.app.sentinel.lic.impl;

import com.hp.sdn.adm.license.LicenseComplianceService;
import com.hp.sdn.adm.license.LicenseService;
import com.hp.sdn.license.AppLicense;
import com.hp.util.ResourceUtils;

import java.util.ResourceBundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Provides trial license management.
 */
public class TrialLicenseInjector {
    private static final Logger LOG
            = LoggerFactory.getLogger(TrialLicenseInjector.class);

    private static final ResourceBundle RES
            = ResourceUtils.getBundledResource(TrialLicenseInjector.class,
                                               "trialLicenseInjector");

    private final String TRIAL_LICENSE_KEY = null;

    private final String LICENSE_INJECTION_SUCCESS
            = RES.getString("LICENSE_INJECTION_SUCCESS");
    private final String LICENSE_INJECTION_FAILURE
            = RES.getString("LICENSE_INJECTION_FAILURE");
    private final String SDN_CTRL_NOT_LICENSED
            = RES.getString("SDN_CTRL_NOT_LICENSED");

    private final String USER = "networkprotector";

    private final LicenseService ctrlLicSvc;
    private final LicenseComplianceService ctrlLicCompSvc;
    private final LicenseNagger nagger;

    TrialLicenseInjector(LicenseService ctrlLicSvc,
                         LicenseComplianceService ctrlLicCompSvc,
                         LicenseNagger nagger) {
        this.ctrlLicSvc = ctrlLicSvc;
        this.ctrlLicCompSvc = ctrlLicCompSvc;
        this.nagger = nagger;
    }

    /**
     * In order to make the app ready for use, we need to get the license.
     *
     * 1. Does Controller itself licensed ? If not, the operation can't be done.
     * 2. Does SentinelApp already licensed ? If yes, we don't need to inject
     *    the license.
     * 3. If not licensed, inject the trial license.
     * Return true if no problem detected in the entire procedure.
     */
    public boolean injectLicense() {
        // Becomes false as soon as any step fails, and the remaining steps are skipped. An app
        // that is already licensed returns true without any change.
        boolean soFarSoGood = true;

        // Product 1 is the controller and product 2 is this app, matching the product ids in
        // NetProtectorLicenseProduct.
        if (!ctrlLicCompSvc.isLicensed((short) 1)) {
            String message = SDN_CTRL_NOT_LICENSED
                    + " " + LICENSE_INJECTION_FAILURE;
            LOG.info(message);
            nagger.postAlert(message);
            soFarSoGood &= false;
        } else if (!ctrlLicCompSvc.isLicensed((short) 2)) {
            //Add the trial license
            try {
                AppLicense lic = ctrlLicSvc.addLicense(TRIAL_LICENSE_KEY,
                                                       USER);
                // A null license counts as a failure but posts no alert. Only an exception reaches
                // the alerting branch.
                if (null == lic) {
                    soFarSoGood &= false;
                } else {
                    LOG.info(LICENSE_INJECTION_SUCCESS);
                }
            } catch (Exception e) {
                String message = LICENSE_INJECTION_FAILURE + " "
                        + e.getMessage();
                LOG.info(message);
                nagger.postAlert(message);
                soFarSoGood &= false;
            }
        }

        return soFarSoGood;
    }

    public LicenseService getCtrlLicSvc() {
        return ctrlLicSvc;
    }
}
