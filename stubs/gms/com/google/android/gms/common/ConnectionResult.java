/*
 * Stand-in for Google Play services (not served as a usable package here, and it needs Play
 * services on a device): a plain replacement with only the members this app calls.
 */
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
}
