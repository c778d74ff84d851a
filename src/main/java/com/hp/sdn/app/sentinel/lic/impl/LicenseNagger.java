/*
 * Turns license problems into alerts and rate-limited e-mails. Each post method logs and raises a
 * critical alert on the license topic fetched once in the constructor, but sends mail only when
 * shouldNotify finds at least one whole day since that kind of problem was last mailed, then
 * records the send time. The no-license and non-compliance cases keep separate timestamps, so one
 * kind of mail never holds back the other. resetNotification sets both to the start of yesterday
 * so the first post of each kind after construction mails at once.
 */
package com.hp.sdn.app.sentinel.lic.impl;

import com.hp.sdn.Severity;
import com.hp.sdn.adm.alert.AlertTopic;
import com.hp.sdn.adm.license.LicenseService;
import com.hp.sdn.app.sentinel.lic.LicenseComplInfo;
import com.hp.sdn.app.sentinel.lic.LicensingService;
import com.hp.sdn.app.sentinel.notif.NotificationService;
import com.hp.util.ResourceUtils;

import java.util.ResourceBundle;

import org.joda.time.Days;
import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Encapsulates logic for posting alerts and notifications based on controller's
 * license information. <p/>
 */

public class LicenseNagger {

    private static final Logger LOG =
            LoggerFactory.getLogger(LicenseNagger.class.getName());

    /**
     * Messages come from the licenseManager bundle located through LicenseManager, not through
     * this class.
     */
    private static final ResourceBundle RES = ResourceUtils.
            getBundledResource(LicenseManager.class, "licenseManager");

    private static final String LICENSE_LIMIT_EXCEEDED = RES.getString(
            "LICENSE_LIMIT_EXCEEDED");

    private static final String ACTIVE_LICENSE_NOT_FOUND = RES.getString(
            "ACTIVE_LICENSE_NOT_FOUND");

    private static final String LICENSE_NOTIFICATION_MAIL_SUBJECT = RES.getString(
            "LICENSE_NOTIFICATION_MAIL_SUBJECT");

    private static final String CHECK_LICENSE_COMPLIANCE_HISTORY = RES.
            getString("CHECK_LICENSE_COMPLIANCE_HISTORY");

    /**
     * Time of the last no-license mail; only a sent mail updates it, alerts do not.
     */
    private LocalDateTime lastNoLicNotifDateTime;
    private LocalDateTime lastNonComplNotifDateTime;

    private final NotificationService notif;
    private final AlertTopic topic;
    private final LicenseService ctrlLicSvc;

    public LicenseNagger(NotificationService svc, LicenseService ctrlLicSvc) {
        this.notif = svc;
        // notif must be non-null at construction because the topic is looked up here.
        this.topic = notif.getTopic(LicensingService.LICENSE_TOPIC);
        this.ctrlLicSvc = ctrlLicSvc;
        resetNotification();
    }

    void postNoLicenseNotification() {
        postAlert(ACTIVE_LICENSE_NOT_FOUND);
        LOG.warn(ACTIVE_LICENSE_NOT_FOUND);

        // send an email notification.
        if (shouldNotify(lastNoLicNotifDateTime)) {
            StringBuilder mailContent = new StringBuilder();
            mailContent.append("Install ID: ").append(installId());
            mailContent.append(System.lineSeparator());
            mailContent.append(ACTIVE_LICENSE_NOT_FOUND);
            notif.sendMail(LICENSE_NOTIFICATION_MAIL_SUBJECT,
                           mailContent.toString());
            lastNoLicNotifDateTime = LocalDateTime.now();
        }
    }

    void postNonComplianceNotification(LicenseComplInfo complianceInfo) {
        // The alert carries the full compliance info text, while the log warning and the mail body
        // use only the fixed message.
        String limitExceededDetail
                = LICENSE_LIMIT_EXCEEDED + " " + complianceInfo.toString();
        postAlert(limitExceededDetail);
        LOG.warn(LICENSE_LIMIT_EXCEEDED);
        LOG.info("{}", complianceInfo);

        // send an email notification.
        if (shouldNotify(lastNonComplNotifDateTime)) {
            StringBuilder message = new StringBuilder();
            message.append("Install ID: ").append(installId());
            message.append(System.lineSeparator());
            message.append(LICENSE_LIMIT_EXCEEDED);
            message.append(System.lineSeparator());
            message.append(CHECK_LICENSE_COMPLIANCE_HISTORY);
            notif.sendMail(LICENSE_NOTIFICATION_MAIL_SUBJECT,
                           message.toString());
            lastNonComplNotifDateTime = LocalDateTime.now();
        }
    }

    private String installId() {
        return ctrlLicSvc.installId();
    }

    void postAlert(String message) {
        notif.alertLog(topic, message, Severity.CRITICAL);
    }

    // true when at least one full day has passed since the given time
    boolean shouldNotify(LocalDateTime lastNotification) {
        // Only whole days count: with the last mail at 10:00, a check at 09:59 the next day gives
        // 0 and no mail, while 10:00 onward gives 1.
        return Days.daysBetween(lastNotification, LocalDateTime.now()).getDays() >= 1;
    }

    /**
     * final because the constructor calls it, so a subclass cannot change what runs during
     * construction.
     */
    final void resetNotification() {
        // Reset at 10:00 today gives yesterday 00:00, which is 34 hours back, so daysBetween
        // yields 1 and the next post mails.
        lastNoLicNotifDateTime
                = LocalDate.now().toDateTimeAtStartOfDay().toLocalDateTime()
                .minusDays(1);
        lastNonComplNotifDateTime
                = LocalDate.now().toDateTimeAtStartOfDay().toLocalDateTime()
                .minusDays(1);
    }
}
