/*
 * Declares the app's own MAPS_RECEIVE permission name as a string constant.
 */
package com.melvora.mobile;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String MAPS_RECEIVE
                = "com.melvora.mobile.permission.MAPS_RECEIVE";
    }
}
