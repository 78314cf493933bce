/*
 * Sends one HTTP request off the UI thread with OkHttp and hands the reply body to a JsonListener.
 * onPreExecute may show a blocking progress dialog. doInBackground sends a POST when a RequestBody
 * was given and a GET otherwise. onPostExecute then passes the reply and the caller's id to the
 * listener and closes the dialog. The reply text lives in the response field, which the background
 * and UI steps share.
 */
package valrenex.threebeavers.com.valrenex.Networking;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;

public class SendPostAsync extends AsyncTask<Void, Void, Void> {

    String strUrl;
    ProgressDialog mDialog;
    Context mContext;
    boolean isDialog = false;
    String strEntity = "";
    JsonListener mListener;
    RequestBody body = null;

    /**
     * Stays empty when the request throws, and the listener then receives the empty string.
     */
    String response = "";
    /**
     * Built with OkHttp defaults, one client per task.
     */
    OkHttpClient client = new OkHttpClient();
    int mId;

    /**
     * A non-null body makes doInBackground send a POST.
     */
    public SendPostAsync(String strUrl, RequestBody body, JsonListener mListener, Context mContext, boolean isDialog, int id) {
        this.body = body;
        this.mListener = mListener;
        this.strUrl = strUrl;
        this.mContext = mContext;
        this.isDialog = isDialog;
        this.mId = id;
    }

    /////  GET REQUEST API ////

    public SendPostAsync(String strUrl, JsonListener mListener, Context mContext, boolean isDialog, int id) {

        this.strUrl = strUrl;
        this.mListener = mListener;
        this.mContext = mContext;
        this.isDialog = isDialog;
        this.mId = id;
    }
    /**
     * Any exception, network or I/O, is only logged, and response keeps the empty string of a
     * fresh task.
     */
    @Override
    protected Void doInBackground(Void... params) {

        try {
            if (body == null) {
                response = run(strUrl);
                Log.e("response", response);
            } else {
                response = post(strUrl, body);
            }
        } catch (Exception e) {
            Log.e("Exception == ", e.toString());
        }
        return null;
    }

    /**
     * Both branches call the listener the same way, so an empty reply still reaches it. A
     * JSONException thrown there is printed and does not keep the dialog from closing.
     */
    @Override
    protected void onPostExecute(Void aVoid) {

        if (!response.equalsIgnoreCase("") && response != null) {
            try {
                mListener.onResponse(response, mId);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (isDialog) {
                mDialog.dismiss();
            }
        } else {
            Log.e("-----", "Error");
            try {
                mListener.onResponse(response, mId);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (isDialog) {
                mDialog.dismiss();
            }
        }
        super.onPostExecute(aVoid);
    }

    /**
     * The dialog is created only when isDialog is set, and onPostExecute dismisses it under the
     * same flag.
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (isDialog) {
            mDialog = new ProgressDialog(mContext, ProgressDialog.THEME_HOLO_LIGHT);
            mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mDialog.setMessage("Loading...");
            mDialog.setCancelable(false);
            mDialog.show();
        }

    }

    /**
     * Returns the body text whatever the status code; string() reads the whole body.
     */
    String post(String url, RequestBody body) throws IOException {

        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();
        Response response = client.newCall(request).execute();
        return response.body().string();
    }

    /**
     * Also stores the body in the response field before returning it.
     */
    String run(String url) throws IOException {
        Request request = new Request.Builder()
                .url(url)
                .build();

        Response response1 = client.newCall(request).execute();
        response = response1.body().string();
        return response;
    }
}
