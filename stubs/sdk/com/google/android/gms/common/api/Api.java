// Stand-in for Google Play services' Api (the key handed to GoogleApiClient.Builder.addApi),
// so the app builds and runs here.
package com.google.android.gms.common.api;

public final class Api<O> {
    public Api() {
    }
}
