/*
 * Picks team-wide endpoint counting when clustered, otherwise a local counter.
 */
package com.hp.sdn.app.sentinel.lic.impl;

class CounterFactory {

	static EndPointIntervalCounter get(ClusterHelper helper) {
		if(helper.isTeamed())
			return new TeamEndPointCounter(helper);
		else 
			return new DefaultEndPointCounter();
	}

}
