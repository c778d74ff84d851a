// Stand-in for the controller maker's util library (not available): only what this app calls.
package com.hp.api;

import java.io.Serializable;

/** A typed identifier: equal values give equal ids. */
public final class Id<T, I extends Serializable> implements Serializable {

    private static final long serialVersionUID = 1L;

    private final I value;

    private Id(I value) {
        this.value = value;
    }

    public static <T, I extends Serializable> Id<T, I> valueOf(I value) {
        return new Id<T, I>(value);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Id && value.equals(((Id<?, ?>) o).value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    @Override
    public String toString() {
        return value.toString();
    }
}
