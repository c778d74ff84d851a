package com.hp.sdn.app.sentinel.utils;

/**
 * Argument checks.
 */
public final class Check {

    private Check() {
    }

    /**
     * @throws IllegalArgumentException when any element of the array is null
     */
    public static void noNullElements(Object[] elements) {
        // An empty array passes. The message gives the index of the first null, for example
        // "Element 2 is null".
        for (int i = 0; i < elements.length; i++) {
            if (elements[i] == null) {
                throw new IllegalArgumentException("Element " + i + " is null");
            }
        }
    }
}
