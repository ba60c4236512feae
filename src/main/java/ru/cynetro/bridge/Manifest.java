/*
 * Holds the MAPS_RECEIVE permission name string in a nested permission class.
 */
package ru.cynetro.bridge;

public final class Manifest {

    public static final class permission {
        public static final String MAPS_RECEIVE = "com.example.map.permission.MAPS_RECEIVE";
    }
}
