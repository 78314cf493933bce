// Stand-in for Google Play services' ConnectionResult, so the app builds and runs here.
package com.google.android.gms.common;

public class ConnectionResult {
}
