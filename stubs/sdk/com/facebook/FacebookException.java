// Stand-in for the Facebook SDK's FacebookException, so the app builds and runs here.
package com.facebook;

public class FacebookException extends RuntimeException {
    FacebookException(String message) {
        super(message);
    }
}
