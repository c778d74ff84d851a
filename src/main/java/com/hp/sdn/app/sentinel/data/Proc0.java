package com.hp.sdn.app.sentinel.data;

/**
 * A procedure with no arguments and no result.
 */
public interface Proc0 {

    /**
     * May throw any exception; apply only forwards to this.
     */
    void call() throws Exception;

    /** Runs the procedure. */
    default void apply() throws Exception {
        call();
    }
}
