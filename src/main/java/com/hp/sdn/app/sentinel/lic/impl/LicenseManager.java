/*
 * Ties endpoint counting, controller licensing and periodic compliance checks together. start sets
 * up ClusterHelper, the role handlers and the counter, then registers the product and injects a
 * trial license. It does this at once if the system is already ACTIVE, and otherwise on the
 * INITIALIZING to ACTIVE transition. The compliance check is scheduled only on a standalone node
 * or the team leader; promotion reschedules it and demotion cancels it. Queries delegate to the
 * controller's license services and return 0, null or false when a service is absent.
 */
package com.hp.sdn.app.sentinel.lic.impl;

import com.hp.sdn.adm.license.InvalidLicenseProductException;
import com.hp.sdn.adm.license.LicenseChangeListener;
import com.hp.sdn.adm.license.LicenseComplianceInfo;
import com.hp.sdn.adm.license.LicenseComplianceService;
import com.hp.sdn.adm.license.LicenseService;
import com.hp.sdn.adm.system.SystemInformationService;
import com.hp.sdn.adm.system.UnsafeConfigurationException;
import com.hp.sdn.app.sentinel.data.Proc0;
import com.hp.sdn.app.sentinel.lic.LicenseComplInfo;
import com.hp.sdn.app.sentinel.lic.LicenseComplianceDao;
import com.hp.sdn.app.sentinel.lic.LicensingService;
import com.hp.sdn.app.sentinel.model.LicenseComplianceData;
import com.hp.sdn.app.sentinel.model.dt.EndPointId;
import com.hp.sdn.app.sentinel.notif.NotificationService;
import com.hp.sdn.system.SystemStatus;
import com.hp.util.ResourceUtils;
import com.hp.util.dcord.CoordinationService;

import java.util.List;
import java.util.ResourceBundle;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class LicenseManager implements LicensingService {

	private static final Logger LOG = LoggerFactory.getLogger(LicenseManager.class);
	private static final ResourceBundle RES = ResourceUtils.getBundledResource(LicenseManager.class, "licenseManager");
	private static final String CTL_LIC_SVC_NOT_FOUND = RES.getString("CTL_LIC_SVC_NOT_FOUND");
	private static final String CTL_LIC_COMPLIANCE_SVC_NOT_FOUND = RES.getString("CTL_LIC_COMPLIANCE_SVC_NOT_FOUND");
	private static final String LIC_COMPLIANCE_INFO_NOT_AVAILABLE_FROM_CTL = RES.getString("LIC_COMPLIANCE_INFO_NOT_AVAILABLE_FROM_CTL");

	
	private final LicenseService ctrlLicSvc;
	private final LicenseComplianceService ctrlLicCompSvc;
	/**
	 * Not final, so setClusterHelper can replace it, but the counter stays the one chosen from the
	 * helper built in the constructor.
	 */
	private ClusterHelper clusterHelper;
	private  NetProtectorLicenseProduct licProduct;
	private final LicenseComplianceDao licComplDao;
	/**
	 * By default a check runs every 15 minutes; setCompCheckTimes changes only checks scheduled
	 * after the call.
	 */
	private long compCheckPeriod=15;
	private TimeUnit compCheckUnit=TimeUnit.MINUTES;
	private final ScheduledExecutorService taskScheduler;
	/**
	 * Null until the first scheduling. Cancelling leaves the reference set, so a later startTasks
	 * logs a warning and cancels it again before rescheduling.
	 */
	private ScheduledFuture<?> complianceChecker;
	private final EndPointIntervalCounter counter;
	private final LicenseNagger nagger;
	private Proc0 registerAndInjectProc;
	
	public LicenseManager(ScheduledExecutorService scheduler, LicenseService ctrlLicSvc, LicenseComplianceService ctrlLicCompSvc,
			LicenseComplianceDao licComplDao, NotificationService notificationSvc, SystemInformationService systInfoSvc, CoordinationService coordSvc) {

		this.taskScheduler = scheduler; 
		this.ctrlLicSvc = ctrlLicSvc;
		this.ctrlLicCompSvc = ctrlLicCompSvc;
		this.licComplDao = licComplDao;
		clusterHelper = new ClusterHelper(coordSvc,systInfoSvc);
		// isTeamed is evaluated once here, so a later change in the configured nodes does not swap
		// the counter type.
		this.counter = CounterFactory.get(this.clusterHelper);
		this.nagger = new LicenseNagger(notificationSvc,ctrlLicSvc);

	}
	
	void start() {
		LOG.debug("Starting License Manager");
		// The listener is registered before the handlers exist; a role change in that gap finds
		// null handlers and runs nothing.
		clusterHelper.clustHelperInit();
		initRoleChangeHandlers();
		counter.init();
		registerAndInjectProc = new Proc0(){

			@Override
			public void call() throws Exception {
				try{
					registerProduct();
					injectTrialLicense();
				}catch(NullPointerException|UnsafeConfigurationException|InvalidLicenseProductException e){
					LOG.warn("Error registering product. Message {}",e.getMessage());
				}
			}

		};
		LicenseChangeListener lsnr = new LicenseChangeNotifier(nagger);
		// Built before the ACTIVE check because registerProduct needs it.
		licProduct = new NetProtectorLicenseProduct(lsnr,counter);
		// If the system is already ACTIVE, the INITIALIZING to ACTIVE callback has already passed,
		// so registration has to run now.
		if(clusterHelper.getSystemStatus() == SystemStatus.ACTIVE){
			LOG.info("System Active");
			try{
				registerAndInjectProc.apply();
			}catch(Exception ex){
				LOG.error("Unexpected Exception",ex);
			}
		}
		clusterHelper.onActive(registerAndInjectProc);
		startTasks();
	}

	private void registerProduct(){
		try{
			ctrlLicSvc.registerProduct(licProduct);
			LOG.info("Aruba Protector product registered successfully");
		}catch(NullPointerException|UnsafeConfigurationException|InvalidLicenseProductException e){
			LOG.warn("Error registering product: {}",e.getClass().getSimpleName());
		}
	}

	private void initRoleChangeHandlers(){
		// Promotion schedules the compliance check and demotion cancels it, so only the leader
		// keeps checking.
		clusterHelper.onPromotion(new Proc0(){
			@Override
			public void call() throws Exception {
				startTasks();
			}
		});
		clusterHelper.onDemotion(new Proc0(){
			@Override
			public void call() throws Exception {
				stopTasks();
			}
		});
	}

	private void injectTrialLicense() {
		TrialLicenseInjector trialLic = new TrialLicenseInjector(this.ctrlLicSvc, this.ctrlLicCompSvc, this.nagger);
		trialLic.injectLicense();
	}

	/*Schedules the compliance check only when standalone or team leader,
	replacing a check that is already scheduled*/
	private void startTasks(){
		if(clusterHelper.shouldComplianceCheck())		{
			if(null!=complianceChecker){
				LOG.warn("ComplianceChecker already running");
				// Interrupts a check that is running before the replacement is scheduled.
				complianceChecker.cancel(true);
			}
			// The first run comes one full period after scheduling, for example 15 minutes after
			// start, and then every period after that.
			complianceChecker = taskScheduler.scheduleAtFixedRate(new ComplianceChecker(this),compCheckPeriod,compCheckPeriod,compCheckUnit);

		}		
	}

	private void stopTasks(){
		if(null!=complianceChecker){
			complianceChecker.cancel(true);
			LOG.info("License ComplianceChecker task stopped");
		}
	}

	/**
	 * If start never ran, licProduct is null and the resulting NullPointerException is caught and
	 * logged.
	 */
	void stop(){
		LOG.debug("Stopping License Manager");
		try{
			LOG.info("unregistering {} {}",licProduct.name(),licProduct.id());
			ctrlLicSvc.unRegisterProduct(licProduct);
		}catch (NullPointerException|UnsafeConfigurationException|InvalidLicenseProductException e) {
			LOG.error("Unable to unregister Aruba Protector {}", e.getMessage());
		}
		counter.destroy();
		stopTasks();
		clusterHelper.clustHelperDestroy();
	}


	@Override
	public List<LicenseComplianceData> getRange(long startTime, long endTime) {
		return licComplDao.getRange(startTime, endTime);
	}

	EndPointIntervalCounter counter() {

		return this.counter;
	}

	LicenseNagger nagger(){

		return this.nagger;
	}

	void storeComplianceData(LicenseComplianceData data){
		licComplDao.store(data);
	}


	@Override
	public int getUserCount() {
		// For DefaultEndPointCounter this is the count of the interval last closed by flushCounts,
		// not the endpoints seen since then.
		return counter.getMetricQtyTeam();
	}

	@Override
	public void registerEndPoint(EndPointId endPoint) {
		// The same endpoint is counted only once within an interval by DefaultEndPointCounter.
		this.counter.update(endPoint);
	}

	@Override
	public String getInstallId() {
		if (this.ctrlLicSvc == null) {
			LOG.error(CTL_LIC_SVC_NOT_FOUND);
			return null;
		} else {
			return this.ctrlLicSvc.installId();
		}
	}

	@Override
	public boolean isLicensed() {
		LOG.debug("Verify License");
		if (this.ctrlLicCompSvc == null) {
			LOG.error(CTL_LIC_COMPLIANCE_SVC_NOT_FOUND);
			// A missing compliance service is reported as unlicensed.
			return false;
		} else {
			return this.ctrlLicCompSvc.isLicensed((short)2);
		}
	}


	@Override
	public int getLicensedQty() {
		if (this.ctrlLicCompSvc == null) {
			LOG.error(CTL_LIC_COMPLIANCE_SVC_NOT_FOUND);
		} else {
			int qty = this.ctrlLicCompSvc.getLicensedQty((short)2, (short)5);
			LOG.debug("Licensed Quantity {}", qty);
			return qty;
		}
		// Reached only when the compliance service is missing. ComplianceChecker then treats the 0
		// as no license and posts that notice.
		return 0;
	}


	@Override
	public int getComplianceLevelFromCtrl() {
		if (this.ctrlLicCompSvc == null) {
			LOG.error(CTL_LIC_COMPLIANCE_SVC_NOT_FOUND);
			return 0;
		} else {
			LicenseComplianceInfo compLevelInfo = this.ctrlLicCompSvc.getComplianceLevel((short)2, (short)5);
			if (compLevelInfo == null) {
				LOG.error(LIC_COMPLIANCE_INFO_NOT_AVAILABLE_FROM_CTL);
				return 0;
			} else {
				return compLevelInfo.getCompPct();
			}
		}
	}


	@Override
	public LicenseComplInfo getComplianceInfo() {
		// Combines the controller's licensed quantity with the counter's team quantity; either
		// part is 0 when its source has nothing.
		LicenseComplInfo complianceInfo = new LicenseComplInfo(getLicensedQty(), getUserCount());
		return complianceInfo;
	}
	
	@Override
	public LicenseComplianceDao getLicComplDao() {
		return this.licComplDao;
	}

	void setClusterHelper(ClusterHelper helper) {
		clusterHelper=helper;
	}
	
	/**
	 * Applies only to checks scheduled after this call.
	 */
	void setCompCheckTimes(long period, TimeUnit unit){
		compCheckPeriod=period;
		compCheckUnit = unit;
	}

	ScheduledFuture<?> getComplianceChecker(){
		return complianceChecker;
	}

}
