package com.hp.sdn.app.sentinel.lic.impl;

import com.hp.sdn.app.sentinel.model.dt.EndPointId;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The local and team quantities are the same here, as there are no peers.
 */
public class DefaultEndPointCounter implements EndPointIntervalCounter {

	/*Counts the number of unique Endpoints over an interval. flushCounts publishes the running count
	 * of the interval as the local and team quantity and starts a new interval.
	*/
	private final AtomicInteger epcount = new AtomicInteger(0);
	private final AtomicInteger runningCount = new AtomicInteger(0);
	private final ConcurrentHashMap<EndPointId,Boolean> endPoints = new ConcurrentHashMap<>();
	
	@Override
	public void init() {
		//NO OP
	}
	
	@Override
	public void destroy() {
		//NO OP
	}
	
	public int getMetricQtyLocal() {
		return epcount.get();
	}
	
	@Override
	public int getMetricQtyTeam(){
		return epcount.get();
	}	

	@Override
	public void update(EndPointId epid) {
		Boolean val = endPoints.putIfAbsent(epid, Boolean.TRUE);
		// Each endpoint is counted once per interval, even when several threads report it at the
		// same time.
		if(null == val) runningCount.incrementAndGet();
	}

	@Override
	public void flushCounts() {
		// Updates that land between this reset and the clear below may be counted in the next
		// interval while their ids are dropped, so a repeat can count again.
		int count = runningCount.getAndSet(0);
		epcount.getAndSet(count);
		this.endPoints.clear();
	}


}
