/*
 * Gives the licensing code a view of the controller cluster: whether it is teamed, whether the
 * local node leads, and a cluster-wide flush signal. The constructor takes a snapshot of the local
 * role, id and status. clustHelperInit then starts an executor, registers the FlushEvent
 * serializer, subscribes a RoleChangeListener and creates a peer monitor that exchanges
 * PeerCounterValue. clustHelperDestroy undoes that work, so init must run first. The listener
 * keeps role and status current for the local system and runs the promotion, demotion or on-active
 * handler on the matching transition. flush publishes a FlushEvent from a teamed leader, and each
 * FlushSubscriber added through onFlush runs its handler when one arrives.
 */
package com.hp.sdn.app.sentinel.lic.impl;

import com.hp.api.Distributable;
import com.hp.api.Id;
import com.hp.api.Restrictable;
import com.hp.api.Stoppable;
import com.hp.sdn.adm.system.SystemInformationListener;
import com.hp.sdn.adm.system.SystemInformationService;
import com.hp.sdn.app.sentinel.data.Proc0;
import com.hp.sdn.system.SystemInformation;
import com.hp.sdn.system.SystemRole;
import com.hp.sdn.system.SystemStatus;
import com.hp.util.concurrent.DefaultThreadExecutor;
import com.hp.util.dcord.ClusterService;
import com.hp.util.dcord.CoordinationService;
import com.hp.util.dcord.MessageEvent;
import com.hp.util.dcord.Node;
import com.hp.util.dcord.PublishSubscribeService;
import com.hp.util.dcord.Subscriber;
import com.hp.util.dcord.peer.PeerListener;
import com.hp.util.dcord.peer.PeerMonitor;
import com.hp.util.dcord.peer.PubSubPeerMonitor;
import com.hp.util.ip.IpAddress;
import com.hp.util.serializer.Serializer;
import com.hp.util.serializer.StandardSerializer;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;

import org.joda.time.LocalDateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class ClusterHelper {

	private static final Logger LOG = LoggerFactory.getLogger(ClusterHelper.class.getName());
	private static final String TP_NAME = "sen-lic-clust"; 
	private final CoordinationService coordSvc;
	private final ClusterService clustSvc;
	private final SystemInformationService sysSvc;
	private final PublishSubscribeService pubsub;
	/**
	 * Null until clustHelperInit runs, which is why clustHelperDestroy checks it before shutting
	 * it down.
	 */
	private DefaultThreadExecutor texec;
	/**
	 * Pairs the peer monitor's public view, handed out by getPeerMonitor, with the stop handle
	 * that clustHelperDestroy uses.
	 */
	Restrictable<PeerMonitor<PeerCounterValue>,Stoppable> licPeer;
	private final Id<SystemInformation, UUID> localSysid;
	/**
	 * Volatile so that a role written by the listener callback is visible to every thread that
	 * calls isTeamLeader.
	 */
	private volatile SystemRole role = SystemRole.MEMBER;
	/**
	 * The three handlers stay null until the matching on... setter is called, are null-checked
	 * before each use, and are cleared by clustHelperDestroy.
	 */
	private Proc0 promotionHandler;
	private Proc0 demotionHandler;
	private Proc0 onactiveHandler;
	private RoleChangeListener rcl;
	private volatile SystemStatus status = SystemStatus.INITIALIZING;

	/**
	 * Role and status are read once here; after that, only RoleChangeListener updates them.
	 */
	public ClusterHelper(CoordinationService coordSvc, SystemInformationService sysSvc) {
		this.coordSvc = coordSvc;
		this.clustSvc = coordSvc.getClusterService();
		this.sysSvc = sysSvc;
		this.role = sysSvc.getSystem().role();
		this.localSysid = sysSvc.getSystem().getId();
		this.pubsub = coordSvc.getPublishSubscribeService();
		this.status = sysSvc.getSystem().status();
	}

	/**
	 * The peer monitor shares texec, so the executor has to exist before PubSubPeerMonitor.create
	 * is called.
	 */
	void clustHelperInit(){
		texec = new DefaultThreadExecutor(TP_NAME,1,1,1);
		coordSvc.registerSerializer(FLUSH_SERIALIZER,FlushEvent.class);
		rcl = new RoleChangeListener();
		sysSvc.register(rcl);
		licPeer = PubSubPeerMonitor.create(PeerCounterValue.class, VAL_SERIALIZER, coordSvc, texec, LOG);
	}

	/**
	 * Requires clustHelperInit to have run, because licPeer is dereferenced without a null check.
	 */
	void clustHelperDestroy(){
		if(null!= texec) texec.shutdown();
		coordSvc.unregisterSerializer(FlushEvent.class);
		sysSvc.unregister(rcl);
		licPeer.getRestricted().stop();
		// Clearing the handlers means any role or status callback that still arrives runs nothing.
		demotionHandler = null; promotionHandler = null; onactiveHandler=null;
	}
	
	/**
	 * Counts configured nodes, not active ones. With three nodes configured and one running, the
	 * node still counts as teamed.
	 */
	boolean isTeamed(){
		return clustSvc.getConfiguredNodes().size() > 1; 
	}
	
	boolean isTeamLeader(){
		return role == SystemRole.LEADER;
	}
	
	boolean isTeamedAndLeader(){
		return isTeamed() && isTeamLeader();
	}
	
	/**
	 * A standalone node always checks. In a team only the leader does, so members never schedule
	 * the check.
	 */
	boolean shouldComplianceCheck(){
		return isTeamed() ? isTeamLeader() : true;
	}
	
	Set<Node> activeNodes(){
		return clustSvc.getActiveNodes();
	}
	
	PeerMonitor<PeerCounterValue> getPeerMonitor(){
		return licPeer.getPublic();
	}
		
	/**
	 * Only a teamed leader publishes. A standalone node or a member only logs a warning, so a
	 * standalone flush has no effect.
	 */
	void flush(){
		if(isTeamedAndLeader()){
			this.pubsub.publish(new FlushEvent(clustSvc.getLocalNode()));
		}else {
			LOG.warn("MEMBER[{}] called flush ignoring",getLocalIp());
		}
	}
	
	IpAddress getLocalIp(){
		return sysSvc.getSystem().address();
	}
	
	SystemStatus getSystemStatus(){
		return sysSvc.getSystem().status();
	}
	
	/**
	 * Each call subscribes a new FlushSubscriber that wraps the given handler.
	 */
	void onFlush(Proc0 flushHandler){
		this.pubsub.subscribe(new FlushSubscriber(flushHandler),FlushEvent.class);
	}
	
	/**
	 * Each setter replaces the previously stored handler; only one handler of each kind is held.
	 */
	void onPromotion(Proc0 codeToRun){
		this.promotionHandler = codeToRun;
	}
	
	void onDemotion(Proc0 codeToRun){
		this.demotionHandler = codeToRun;
	}
	
	void onActive(Proc0 codeToRun){
		this.onactiveHandler = codeToRun;
	}

	private class RoleChangeListener implements SystemInformationListener{

		@Override
		public void onRoleChange(final Id<SystemInformation, UUID> id, SystemRole role) {
			// The old role is read before setRole so that the transition compares the previous
			// value with the new one.
			final SystemRole oldrole = getRole();
			// Events for other systems in the cluster are ignored.
			if(localSysid.equals(id)){
				// The role is stored before the handler runs, so a promotion handler that calls
				// shouldComplianceCheck already sees LEADER.
				setRole(role);
				try{
					if(oldrole == SystemRole.LEADER && role == SystemRole.MEMBER){
						if(null != demotionHandler) demotionHandler.apply();
					}else if(oldrole == SystemRole.MEMBER && role == SystemRole.LEADER){
						if(null != promotionHandler) promotionHandler.apply();
					}else {
						LOG.warn("Role for id {} changed from MEMBER to MEMBER",id);
					}
				}catch(Exception ex){
					LOG.error("Unexpected exception",ex);
				}
			}
		}

		@Override
		public void onStatusChange(Id<SystemInformation, UUID> id, SystemStatus status) {
			final SystemStatus oldstatus = getStatus();
			if(localSysid.equals(id)){
				setStatus(status);
				try{
					// Only the INITIALIZING to ACTIVE step runs the on-active handler; every other
					// status change is only logged.
					if(oldstatus == SystemStatus.INITIALIZING && status == SystemStatus.ACTIVE){
						LOG.info("System status changed from INITIALIZING TO ACTIVE registering product");
						if(null != onactiveHandler) onactiveHandler.apply();
					}else{
						LOG.info("System status changed FROM {} TO {}",oldstatus,status);
					}					
				}catch(Exception e){
					LOG.error("Unexpected exception",e);
				}
			}
		}
	}
	
	private SystemRole getRole(){
		return this.role;
	}
	
	private void setRole(SystemRole newrole){
		this.role = newrole;
	}

	private SystemStatus getStatus(){
		return this.status;
	}
	
	private void setStatus(SystemStatus status){
		this.status=status;
	}
	
	
	/**
	 * Java-serializable message that carries the publishing node and its creation time in
	 * milliseconds.
	 */
	static class FlushEvent implements Distributable,Serializable {
		
		private static final long serialVersionUID = 1L;
		
		long ts;
		Node sender;
		
		public FlushEvent(Node sender) {
			this.sender = sender;
			this.ts=System.currentTimeMillis();
		}

		@Override
		public String toString() {
			// The millisecond timestamp is shown as a local date-time.
			return "FlushEvent{" + "ts=" + new LocalDateTime(ts).toString() + ", sender=" + sender + '}';
		}
		
	}
	
	/**
	 * Ignores the event's sender and timestamp. Any exception from the handler is logged, not
	 * rethrown.
	 */
	static class FlushSubscriber implements Subscriber<ClusterHelper.FlushEvent>{
				
		private static final Logger logger = LoggerFactory.getLogger(FlushSubscriber.class.getName());
	
		public final Proc0 handler;
		
		public FlushSubscriber(Proc0 handler) {
			this.handler=handler;
		}

		@Override
		public void onMessage(MessageEvent<ClusterHelper.FlushEvent> messageEvent) {
			try {
				this.handler.call();
			} catch (Exception ex) {
				logger.error("Unexpected Exception", ex);
			}
		}
		
	}
	
	/**
	 * Immutable integer that peers exchange through the monitor created in clustHelperInit.
	 */
	static final class PeerCounterValue implements Distributable,Serializable{
		
		private static final long serialVersionUID = 1L;
		
		private final int value;
		
		public PeerCounterValue(int value) {
			this.value = value;
		}
		
		public int val(){
			return this.value;
		}
		
	}
	
	/**
	 * Reads a FlushEvent back by plain Java deserialization and a cast; clustHelperInit registers
	 * it for FlushEvent.
	 */
	private static final Serializer<FlushEvent> FLUSH_SERIALIZER = StandardSerializer.getInstance(new StandardSerializer.ReadStrategy<FlushEvent>() {
		@Override
		public FlushEvent read(ObjectInputStream stream) throws ClassNotFoundException, IOException {
			return (FlushEvent)stream.readObject();
		}
		
	});


	/**
	 * Serializer handed to the peer monitor for PeerCounterValue messages.
	 */
	private static final Serializer<PeerCounterValue> VAL_SERIALIZER = StandardSerializer.getInstance(new StandardSerializer.ReadStrategy<PeerCounterValue>() {
		@Override
		public PeerCounterValue read(ObjectInputStream objectInputStream) throws ClassNotFoundException, IOException{
			return (PeerCounterValue) objectInputStream.readObject();
		}
	});

	/**
	 * Peer listener that counts down a latch once for each update or disappearance of a peer,
	 * whatever the node, so a caller can wait for a set number of peer reports.
	 */
	static final class TeamCounterValueFinder implements PeerListener<PeerCounterValue> {
		
		/**
		 * A latch that starts at zero makes countDown a no-op until activate installs a real
		 * latch.
		 */
		CountDownLatch latch=new CountDownLatch(0);
		
		public TeamCounterValueFinder() {}
		
		void activate(CountDownLatch latch){
			this.latch = latch;
		}
		
		@Override
		public void onUpdate(Node node, PeerCounterValue currentStatus) {
			if(isAlive())latch.countDown();
		}

		@Override
		public void onBecomingUnknown(Node node, PeerCounterValue lastKnownStatus) {
			if(isAlive())latch.countDown();
		}

		/**
		 * kill sets the latch to null, and from then on both callbacks stop counting down.
		 */
		boolean isAlive(){
			return null != latch;
		}
		
		void kill(){
			latch = null;
		}
		
	}


}
