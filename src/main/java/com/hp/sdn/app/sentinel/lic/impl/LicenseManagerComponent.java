/*
 * Wires the licensing feature into the OSGi runtime. On activation it builds a compliance DAO from
 * the keyspace provider, a single-thread scheduler, and a LicenseManager that receives every
 * injected service, then registers a health monitor. Each LicensingService call is forwarded
 * unchanged to that manager, so the calls only work between activate and deactivate. Deactivation
 * stops the manager before shutting down the scheduler and removes the health monitor by its id.
 * The bind and unbind methods keep the volatile references current, and the health monitor reads
 * them to report critical health when a required one is null.
 */
package com.hp.sdn.app.sentinel.lic.impl;

import com.hp.sdn.adm.app.HealthMonitorable;
import com.hp.sdn.adm.app.HealthService;
import com.hp.sdn.adm.license.LicenseComplianceService;
import com.hp.sdn.adm.license.LicenseService;
import com.hp.sdn.adm.system.SystemInformationService;
import com.hp.sdn.app.Health;
import com.hp.sdn.app.sentinel.lic.LicenseComplInfo;
import com.hp.sdn.app.sentinel.lic.LicenseComplianceDao;
import com.hp.sdn.app.sentinel.lic.LicensingService;
import com.hp.sdn.app.sentinel.lic.dao.impl.LicenseComplianceDaoImpl;
import com.hp.sdn.app.sentinel.model.LicenseComplianceData;
import com.hp.sdn.app.sentinel.model.dt.EndPointId;
import com.hp.sdn.app.sentinel.notif.NotificationService;
import com.hp.sdn.app.sentinel.svcs.app.KeyspaceProviderService;
import com.hp.sdn.app.sentinel.utils.Check;
import com.hp.util.NamedThreadFactory;
import com.hp.util.dcord.CoordinationService;
import com.netflix.astyanax.Keyspace;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import org.apache.felix.scr.annotations.Activate;
import org.apache.felix.scr.annotations.Component;
import org.apache.felix.scr.annotations.Deactivate;
import org.apache.felix.scr.annotations.Reference;
import org.apache.felix.scr.annotations.Service;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * OSGi component for the license manager.  Contains the service, activation,
 * deactivation, and binding methods.
 */
@Component
@Service
public class LicenseManagerComponent implements LicensingService {

    private static final Logger LOG =
            LoggerFactory.getLogger(LicenseManagerComponent.class.getName());

    /**
     * Id the monitor reports and the id deactivate removes it by, so both sides always use the
     * same value.
     */
    private static final String HEALTH_ID =
            LicenseManagerComponent.class.getCanonicalName();
    /**
     * Name passed to NamedThreadFactory for the scheduler's thread.
     */
    private static final String SCHED_POOL_NAME = "sent-license";

    // top level dependencies
    @Reference
    volatile LicenseService ctrlLicSvc;
    @Reference
    volatile LicenseComplianceService ctrlLicCompSvc;
    @Reference
    volatile NotificationService notifSvc;
    @Reference
    volatile KeyspaceProviderService kspc;
    @Reference
    volatile SystemInformationService sysInfoSvc;
    @Reference
    volatile CoordinationService coordSvc;
    @Reference
    volatile HealthService healthSvc;

    /**
     * Built in activate and handed to the manager, which is what getLicComplDao reads it back
     * from.
     */
    LicenseComplianceDao dao;
    /**
     * Always a LicenseManager once activated, which the casts in activate and deactivate depend
     * on; before activate it is null and every forwarding method here throws NullPointerException.
     */
    LicensingService delegate;
    /**
     * Shut down and set to null in deactivate, so each activation creates a new scheduler.
     */
    ScheduledExecutorService ses;
    /**
     * One monitor instance for the component's lifetime: the same object is added on activate and
     * removed by its id on deactivate.
     */
    LicenseHealthMonitor lhmonitor = new LicenseHealthMonitor();

    @Activate
    protected void activate() {
        // kspc must already be bound here because kspc.get() is called directly; the DAO is made
        // first since the manager's constructor takes it.
        dao = makeLicDao(kspc.get());
        ses = Executors.newSingleThreadScheduledExecutor(NamedThreadFactory.
                namedThreads(SCHED_POOL_NAME));
        // The scheduler and DAO must exist before the manager is built, and the manager is started
        // before the health monitor is added.
        delegate =
                new LicenseManager(ses, ctrlLicSvc, ctrlLicCompSvc, dao,
                                   notifSvc, sysInfoSvc, coordSvc);
        ((LicenseManager) delegate).start();
        healthSvc.addHealthMonitor(lhmonitor);
        LOG.info("LicenseManager component activated"); //NOSONAR
    }

    @Deactivate
    protected void deactivate() {
        ((LicenseManager) delegate).stop();
        // The manager is stopped first; shutdownNow then interrupts any running task and discards
        // queued ones.
        ses.shutdownNow();
        ses = null;
        // healthSvc may already have been set to null by unbindHealthSvc, in which case removing
        // the monitor is skipped.
        if (healthSvc != null) {
            healthSvc.removeHealthMonitor(lhmonitor.id());
        }
        LOG.info("LicenseManager component deactivated"); //NOSONAR
    }

    @Override
    public LicenseComplInfo getComplianceInfo() {
        return delegate.getComplianceInfo();
    }

    @Override
    public int getComplianceLevelFromCtrl() {
        return delegate.getComplianceLevelFromCtrl();
    }

    @Override
    public String getInstallId() {
        return delegate.getInstallId();
    }

    @Override
    public int getLicensedQty() {
        return delegate.getLicensedQty();
    }

    @Override
    public int getUserCount() {
        return delegate.getUserCount();
    }

    @Override
    public boolean isLicensed() {
        return delegate.isLicensed();
    }

    @Override
    public void registerEndPoint(EndPointId endPoint) {
        delegate.registerEndPoint(endPoint);
    }

    @Override
    public List<LicenseComplianceData> getRange(long startTime, long endTime) {
        return delegate.getRange(startTime, endTime);
    }

    /**
     * Non-final and package-visible, so it can be overridden within the package to supply another
     * DAO.
     */
    LicenseComplianceDao makeLicDao(Keyspace ks) {
        return new LicenseComplianceDaoImpl(ks);
    }

    @Override
    public LicenseComplianceDao getLicComplDao() {
        return delegate.getLicComplDao();
    }

    /**
     * Health monitor checking that the component's dependencies are not null.
     */
    class LicenseHealthMonitor implements HealthMonitorable {

        @Override
        public String id() {
            return HEALTH_ID;
        }

        @Override
        public Health health() {
            // Only these six references are checked; healthSvc is not part of the list.
            Object[] refs = {ctrlLicSvc, ctrlLicCompSvc, notifSvc,
                sysInfoSvc, coordSvc, kspc};
            // An IllegalArgumentException from Check.noNullElements is taken to mean a null
            // dependency and is the only path to critical health.
            try {
                Check.noNullElements(refs);
            }
            catch (IllegalArgumentException iae) {
                String healthMsg =
                        "Dependencies for License Manager Component are null";
                LOG.error(healthMsg
                        + ", changing app health to critical"); //NOSONAR
                //set this component and app to Critical in the system monitor
                return Health.critical(healthMsg);
            }
            return Health.healthy();
        }
    }

    private void changectrlLicSvcToNull() {
        ctrlLicSvc = null;
    }

    //CHECKSTYLE:OFF
    protected void bindCtrlLicSvc(LicenseService ctrlLicSvc) {
        this.ctrlLicSvc = ctrlLicSvc;
    }

    protected void unbindCtrlLicSvc(LicenseService ctrlLicSvc) {
        // The identity check ignores an unbind for a reference already replaced by a newer bind,
        // so the newer service is not cleared; every unbind below follows the same rule.
        if (this.ctrlLicSvc == ctrlLicSvc) {
            this.ctrlLicSvc = null;
        }
    }

    protected void bindCtrlLicCompSvc(LicenseComplianceService ctrlLicCompSvc) {
        this.ctrlLicCompSvc = ctrlLicCompSvc;
    }

    protected void unbindCtrlLicCompSvc(LicenseComplianceService ctrlLicCompSvc) {
        if (this.ctrlLicCompSvc == ctrlLicCompSvc) {
            this.ctrlLicCompSvc = null;
        }
    }

    protected void bindNotifSvc(NotificationService notifSvc) {
        this.notifSvc = notifSvc;
    }

    protected void unbindNotifSvc(NotificationService notifSvc) {
        if (this.notifSvc == notifSvc) {
            this.notifSvc = null;
        }
    }

    protected void bindKspc(KeyspaceProviderService kspc) {
        this.kspc = kspc;
    }

    protected void unbindKspc(KeyspaceProviderService kspc) {
        if (this.kspc == kspc) {
            this.kspc = null;
        }
    }

    protected void bindSysInfoSvc(SystemInformationService sysInfoSvc) {
        this.sysInfoSvc = sysInfoSvc;
    }

    protected void unbindSysInfoSvc(SystemInformationService sysInfoSvc) {
        if (this.sysInfoSvc == sysInfoSvc) {
            this.sysInfoSvc = null;
        }
    }

    protected void bindCoordSvc(CoordinationService coordSvc) {
        this.coordSvc = coordSvc;
    }

    protected void unbindCoordSvc(CoordinationService coordSvc) {
        if (this.coordSvc == coordSvc) {
            this.coordSvc = null;
        }
    }

    protected void bindHealthSvc(HealthService healthSvc) {
        this.healthSvc = healthSvc;
    }

    protected void unbindHealthSvc(HealthService healthSvc) {
        if (this.healthSvc == healthSvc) {
            this.healthSvc = null;
        }
    }
    //CHECKSTYLE:ON

}
