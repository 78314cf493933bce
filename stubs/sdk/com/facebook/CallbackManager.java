// Stand-in for the Facebook SDK's CallbackManager, so the app builds and runs here.
// The login (started by LoginButton with request code LOGIN_REQUEST_CODE = 64206 and an Intent of
// action "com.facebook.LOGIN") comes back to onActivityResult:
//   RESULT_OK with extras "id" (required), "name", "email" (optional) -> the account is signed in:
//       it becomes AccessToken.getCurrentAccessToken() and onSuccess(new LoginResult(token)) is called;
//   RESULT_OK without data or without "id" -> onError(FacebookException);
//   any other result code (e.g. RESULT_CANCELED) -> onCancel().
// Returns false for other request codes or when no callback is registered.
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.login.LoginResult;

public class CallbackManager {
    public static final int LOGIN_REQUEST_CODE = 64206;

    private FacebookCallback<LoginResult> loginCallback;

    private CallbackManager() {
    }

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    // Called by LoginButton.registerCallback.
    public void registerLoginCallback(FacebookCallback<LoginResult> callback) {
        this.loginCallback = callback;
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != LOGIN_REQUEST_CODE || loginCallback == null) {
            return false;
        }
        if (resultCode != Activity.RESULT_OK) {
            loginCallback.onCancel();
            return true;
        }
        String id = data == null ? null : data.getStringExtra("id");
        if (id == null) {
            loginCallback.onError(new FacebookException("Login result carries no account"));
            return true;
        }
        AccessToken token = new AccessToken(id, data.getStringExtra("name"), data.getStringExtra("email"));
        AccessToken.setCurrentAccessToken(token);
        loginCallback.onSuccess(new LoginResult(token));
        return true;
    }
}
