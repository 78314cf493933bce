// Stand-in for the Facebook SDK's FacebookCallback, so the app builds and runs here.
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
