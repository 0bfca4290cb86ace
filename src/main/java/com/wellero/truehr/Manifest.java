/*
 * Holds the fully qualified name of the app's custom C2D_MESSAGE permission as a constant.
 */
package com.wellero.truehr;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.wellero.truehr.permission.C2D_MESSAGE";
    }
}
