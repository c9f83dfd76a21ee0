/*
 * Holds the app's custom maps permission name as a constant nested under permission.
 */
package com.pelriria;

public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE="com.pelriria.permission.MAPS_RECEIVE";
    }
}
