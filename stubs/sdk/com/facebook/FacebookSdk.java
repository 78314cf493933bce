// Stand-in for the Facebook SDK's FacebookSdk, so the app builds and runs here; initialising does nothing.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private FacebookSdk() {
    }

    public static void sdkInitialize(Context applicationContext) {
        // nothing to set up in the stand-in
    }
}
