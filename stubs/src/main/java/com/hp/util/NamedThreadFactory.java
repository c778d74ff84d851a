// Stand-in for the controller maker's util library (not available): only what this app calls.
package com.hp.util;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/** Makes daemon threads named {@code <name>-<n>}. */
public final class NamedThreadFactory implements ThreadFactory {

    private final String name;
    private final AtomicInteger count = new AtomicInteger();

    private NamedThreadFactory(String name) {
        this.name = name;
    }

    public static NamedThreadFactory namedThreads(String name) {
        return new NamedThreadFactory(name);
    }

    @Override
    public Thread newThread(Runnable r) {
        Thread t = new Thread(r, name + "-" + count.incrementAndGet());
        t.setDaemon(true);
        return t;
    }
}
