// Stand-in for the controller maker's util library (not available): only what this app calls.
package com.hp.util;

import java.util.Locale;
import java.util.ResourceBundle;

public final class ResourceUtils {

    private ResourceUtils() {
    }

    /** Loads the bundle {@code <package of c>.<baseName>} with the class loader of c. */
    public static ResourceBundle getBundledResource(Class<?> c, String baseName) {
        String pkg = c.getName().substring(0, c.getName().lastIndexOf('.'));
        return ResourceBundle.getBundle(pkg + "." + baseName, Locale.getDefault(),
                                        c.getClassLoader());
    }
}
