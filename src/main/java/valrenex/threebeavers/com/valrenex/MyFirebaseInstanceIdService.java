/*
 * Stores each refreshed Firebase Cloud Messaging token in shared preferences, where LoginScreen's
 * login and registration requests read it as machine_token.
 */
package valrenex.threebeavers.com.valrenex;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import valrenex.threebeavers.com.valrenex.Utility.SharedPreferenceClass;

public class MyFirebaseInstanceIdService extends FirebaseInstanceIdService {

    public static final String TAG = "MYFIREBASESEVICE";

    @Override
    public void onTokenRefresh() {

        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        new SharedPreferenceClass(getApplicationContext()).savefcmToken(refreshedToken);
    }
}
