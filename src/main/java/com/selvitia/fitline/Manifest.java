package com.selvitia.fitline;

/**
 * Adds permission declaration required for
 * Google Maps.
 */
public final class Manifest {
    /**
     * The string must match the permission name declared for the app, or the Maps receive
     * permission does not apply.
     */
    public static final class permission {
        public static final String MAPS_RECEIVE = "com.selvitia.fitline.permission.MAPS_RECEIVE";
    }
}
