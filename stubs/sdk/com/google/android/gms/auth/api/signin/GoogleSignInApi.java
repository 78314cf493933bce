// Stand-in for Google Play services' GoogleSignInApi, so the app builds and runs here.
// getSignInIntent gives an Intent of action SIGN_IN_ACTION = "com.google.android.gms.auth.SIGN_IN"
// (the app starts it for a result with its own request code). The result Intent signs in the account
// it carries in the extras "id" (required), "name" and "email"; without data or "id" it is a failure.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

public final class GoogleSignInApi {
    public static final String SIGN_IN_ACTION = "com.google.android.gms.auth.SIGN_IN";

    public GoogleSignInApi() {
    }

    public Intent getSignInIntent(GoogleApiClient client) {
        return new Intent(SIGN_IN_ACTION);
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        String id = data == null ? null : data.getStringExtra("id");
        if (id == null) {
            return new GoogleSignInResult(null);
        }
        return new GoogleSignInResult(new GoogleSignInAccount(
                id, data.getStringExtra("name"), data.getStringExtra("email")));
    }
}
