/*
 * Callback that delivers a raw reply string with the caller's request id.
 */
package valrenex.threebeavers.com.valrenex.Networking;

import org.json.JSONException;

public interface JsonListener {
    public void onResponse(String result, int id) throws JSONException;
}
