package com.hp.sdn.app.sentinel.notif;

import com.hp.sdn.Severity;
import com.hp.sdn.adm.alert.AlertTopic;

/**
 * Notices to the user: alerts on the controller, and mail.
 */
public interface NotificationService {

    /** The alert topic of that name, registered with the controller. */
    AlertTopic getTopic(String name);

    /** Posts an alert under the topic and logs it. */
    void alertLog(AlertTopic topic, String message, Severity severity);

    /** Sends a mail to the configured recipient. */
    void sendMail(String subject, String text);
}
