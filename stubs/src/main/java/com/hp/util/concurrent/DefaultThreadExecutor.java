// Stand-in for the controller maker's util library (not available): only what this app calls.
package com.hp.util.concurrent;

import com.hp.util.NamedThreadFactory;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/** A thread pool with an unbounded queue, so it never drops a task. */
public class DefaultThreadExecutor extends ThreadPoolExecutor {

    public DefaultThreadExecutor(String name, int coreThreads, int maxThreads,
                                 int keepAliveSeconds) {
        super(coreThreads, maxThreads, keepAliveSeconds, TimeUnit.SECONDS,
              new LinkedBlockingQueue<Runnable>(), NamedThreadFactory.namedThreads(name));
    }
}
