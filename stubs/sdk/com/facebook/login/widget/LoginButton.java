// Stand-in for the Facebook SDK's LoginButton, so the app builds and runs here; usable from layout XML.
// On click it finds its Activity and calls
//   activity.startActivityForResult(new Intent(LOGIN_ACTION = "com.facebook.LOGIN"),
//                                   CallbackManager.LOGIN_REQUEST_CODE = 64206);
// the result is handled by CallbackManager.onActivityResult (see there for the Intent extras).
package com.facebook.login.widget;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginResult;

import java.util.List;

public class LoginButton extends Button {
    public static final String LOGIN_ACTION = "com.facebook.LOGIN";

    public LoginButton(Context context) {
        super(context);
        init();
    }

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LoginButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = findActivity(getContext());
                if (activity != null) {
                    activity.startActivityForResult(new Intent(LOGIN_ACTION), CallbackManager.LOGIN_REQUEST_CODE);
                }
            }
        });
    }

    public void setReadPermissions(List<String> permissions) {
        // permissions are not checked by the stand-in
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbackManager.registerLoginCallback(callback);
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
