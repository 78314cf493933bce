// Stand-in for the Facebook SDK's AccessToken, so the app builds and runs here.
// It carries the signed-in account (id, name, email) taken from the login result Intent
// (see CallbackManager); the current token is kept in memory for the process.
package com.facebook;

public final class AccessToken {
    private static AccessToken current;

    private final String userId;
    private final String name;
    private final String email;

    AccessToken(String userId, String name, String email) {
        this.userId = userId;
        this.name = name;
        this.email = email;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        current = accessToken;
    }

    String userId() {
        return userId;
    }

    String name() {
        return name;
    }

    String email() {
        return email;
    }
}
