/*
 * Holds the fully qualified name of the app's cloud-to-device messaging permission.
 */
package com.galdadex.handbook;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.galdadex.handbook.permission.C2D_MESSAGE";
    }
}
