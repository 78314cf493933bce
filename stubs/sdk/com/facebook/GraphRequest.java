// Stand-in for the Facebook SDK's GraphRequest, so the app builds and runs here; no network is used.
// A "/me" request is answered from its AccessToken: a JSONObject with "id" and "name" (empty string
// when unknown) and "email" only when the token has one, limited to the "fields" parameter if given.
// Without a token, or for any other path, the response's JSONObject is null.
// executeAsync() delivers the callback later on the main looper.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.List;

public class GraphRequest {
    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    private final AccessToken accessToken;
    private final String graphPath;
    private final Callback callback;
    private Bundle parameters;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters,
                        HttpMethod httpMethod, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.parameters = parameters;
        this.callback = callback;
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        final GraphResponse response = new GraphResponse(answer());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onCompleted(response);
                }
            }
        });
    }

    private JSONObject answer() {
        if (accessToken == null || !"/me".equals(graphPath) && !"me".equals(graphPath)) {
            return null;
        }
        String fields = parameters == null ? null : parameters.getString("fields");
        List<String> wanted = fields == null
                ? Arrays.asList("id", "name")
                : Arrays.asList(fields.replace(" ", "").split(","));
        JSONObject me = new JSONObject();
        try {
            if (wanted.contains("id")) {
                me.put("id", orEmpty(accessToken.userId()));
            }
            if (wanted.contains("name")) {
                me.put("name", orEmpty(accessToken.name()));
            }
            if (wanted.contains("email") && accessToken.email() != null) {
                me.put("email", accessToken.email());
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return me;
    }

    private static String orEmpty(String s) {
        return s == null ? "" : s;
    }
}
