/*
 * Routes the app's notices to two places: alerts to the bound controller AlertService, and mail
 * through JavaMail over SMTP. activate must run before sendMail, because it builds the mail
 * session and reads the sender and recipient that every mail uses. getTopic and alertLog only need
 * the alert service to be bound. The OSGi runtime, or a caller by hand, supplies that through
 * bindAlertSvc.
 */
package com.hp.sdn.app.sentinel.notif;

import com.hp.sdn.Severity;
import com.hp.sdn.adm.alert.AlertService;
import com.hp.sdn.adm.alert.AlertTopic;

import java.util.Map;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.apache.felix.scr.annotations.Activate;
import org.apache.felix.scr.annotations.Component;
import org.apache.felix.scr.annotations.Reference;
import org.apache.felix.scr.annotations.Service;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * OSGi component for the app's notices: alerts go to the controller's alert service, mail goes
 * to the SMTP server of the configuration.
 */
@Component
@Service
public class NotificationComponent implements NotificationService {

    private static final Logger LOG =
            LoggerFactory.getLogger(NotificationComponent.class.getName());

    /**
     * Configuration keys; the same names are read from the map given to activate.
     */
    static final String SMTP_HOST = "smtp.host";
    static final String SMTP_PORT = "smtp.port";
    static final String MAIL_FROM = "mail.from";
    static final String MAIL_TO = "mail.to";

    /**
     * Volatile so a service bound or cleared on one thread is seen by the thread that posts.
     */
    @Reference
    volatile AlertService alertSvc;

    private volatile Session session;
    private volatile String from;
    private volatile String to;

    /**
     * Reads the SMTP host (default localhost), port (default 25), sender and recipient.
     */
    @Activate
    public void activate(Map<String, ?> config) {
        Properties props = new Properties();
        props.put("mail.smtp.host", value(config, SMTP_HOST, "localhost"));
        props.put("mail.smtp.port", value(config, SMTP_PORT, "25"));
        // getInstance builds a fresh session each time, so a second activate takes the new host
        // and port instead of reusing a shared default session.
        session = Session.getInstance(props);
        from = value(config, MAIL_FROM, "sentinel@localhost");
        to = value(config, MAIL_TO, "admin@localhost");
        LOG.info("Notification component activated, mail to {} through {}:{}", to,
                 props.get("mail.smtp.host"), props.get("mail.smtp.port"));
    }

    /**
     * A missing key or a null value gives the default; any other value is turned into text, so an
     * Integer port 2525 becomes "2525".
     */
    private static String value(Map<String, ?> cfg, String key, String dflt) {
        Object v = cfg.get(key);
        return v == null ? dflt : v.toString();
    }

    @Override
    public AlertTopic getTopic(String name) {
        return alertSvc.registerTopic(name);
    }

    @Override
    public void alertLog(AlertTopic topic, String message, Severity severity) {
        LOG.info("{} alert on {}: {}", severity, topic, message);
        alertSvc.post(severity, topic, message);
    }

    /**
     * A mail that cannot be sent is logged, not thrown, so the caller's work goes on.
     */
    @Override
    public void sendMail(String subject, String text) {
        try {
            MimeMessage msg = new MimeMessage(session);
            msg.setFrom(new InternetAddress(from));
            msg.setRecipient(Message.RecipientType.TO, new InternetAddress(to));
            msg.setSubject(subject);
            msg.setText(text);
            Transport.send(msg);
            LOG.info("Mail '{}' sent to {}", subject, to);
        } catch (MessagingException e) {
            LOG.warn("Mail '{}' to {} could not be sent: {}", subject, to, e.toString());
        }
    }

    //CHECKSTYLE:OFF
    public void bindAlertSvc(AlertService alertSvc) {
        this.alertSvc = alertSvc;
    }

    public void unbindAlertSvc(AlertService alertSvc) {
        // A stale unbind arriving after a newer service was bound leaves the newer one in place.
        if (this.alertSvc == alertSvc) {
            this.alertSvc = null;
        }
    }
    //CHECKSTYLE:ON
}
