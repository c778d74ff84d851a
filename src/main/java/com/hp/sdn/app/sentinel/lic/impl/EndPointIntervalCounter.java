/*
 * Contract for interval endpoint counters: update records an endpoint, and flushCounts ends the
 * interval.
 */
package com.hp.sdn.app.sentinel.lic.impl;

import com.hp.sdn.adm.license.MetricQtyFinder;
import com.hp.sdn.app.sentinel.model.dt.EndPointId;

/*Counts Endpoints over an interval
 *
 */
public interface EndPointIntervalCounter extends MetricQtyFinder {
	
	void init();
	
	void destroy();
	
	void flushCounts();
	
	void update(EndPointId epid);

}
