/*
 * Runs the sign-up screen. The register button checks that the four fields are non-blank, in
 * order. registerAPI then shows a spinning progress icon, blocks touches and sends a form POST
 * through SendReqAsync. onResponse undoes both. On success it saves the returned user as the login
 * session and opens HomeScreen; otherwise it shows the server's error text. The animator set and
 * the progress image are shared between the send and the reply, and onResponse is where touch
 * input is given back.
 */
package valrenex.threebeavers.com.valrenex;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import okhttp3.FormBody;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import valrenex.threebeavers.com.valrenex.Networking.JsonListener;
import valrenex.threebeavers.com.valrenex.Networking.SendReqAsync;
import valrenex.threebeavers.com.valrenex.Utility.CommonClass;
import valrenex.threebeavers.com.valrenex.Utility.SharedPreferenceClass;

/**
 * New account with full name, email, mobile and password; the same registration request as
 * LoginScreen's social sign-ins, then HomeScreen.
 */
public class RegisterScreen extends AppCompatActivity implements JsonListener {

    private static final String registerUrl = "https://api.example/qreminders/Register/newregistration";
    /**
     * Request code passed to SendReqAsync and handed back as responsePage. This screen sends one
     * kind of request, so onResponse does not check it.
     */
    private final int registerResponse = 4;

    SharedPreferenceClass preferenceClass;
    EditText fullname, email, mobile, password;
    TextInputLayout fullname_layout, email_layout, mobile_layout, password_layout;
    ImageView imageView;
    AnimatorSet set;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_screen);
        preferenceClass = new SharedPreferenceClass(getApplicationContext());

        fullname = (EditText) findViewById(R.id.input_fullname);
        fullname_layout = (TextInputLayout) findViewById(R.id.input_layout_fullname);
        email = (EditText) findViewById(R.id.input_email);
        email_layout = (TextInputLayout) findViewById(R.id.input_layout_email);
        mobile = (EditText) findViewById(R.id.input_mobile);
        mobile_layout = (TextInputLayout) findViewById(R.id.input_layout_mobile);
        password = (EditText) findViewById(R.id.input_password);
        password_layout = (TextInputLayout) findViewById(R.id.input_layout_password);
        imageView = (ImageView) findViewById(R.id.progressIcon);
        // Loaded once and reused for every send: started in registerAPI and ended in onResponse.
        set = (AnimatorSet) AnimatorInflater.loadAnimator(this, R.animator.rotate);
        set.setTarget(imageView);

        findViewById(R.id.registerBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The && chain stops at the first blank field, so only that field gets an error
                // and focus. Fields after it keep any error left from an earlier try.
                if (isFilled(fullname, fullname_layout, R.string.hint_error_fullname)
                        && isFilled(email, email_layout, R.string.hint_error_email)
                        && isFilled(mobile, mobile_layout, R.string.hint_error_mobile)
                        && isFilled(password, password_layout, R.string.hint_error_password)) {
                    registerAPI();
                }
            }
        });
    }

    /**
     * Whitespace-only input counts as empty, matching the trimmed values registerAPI sends.
     * Setting the error to null on success removes a message from an earlier attempt.
     */
    private boolean isFilled(EditText field, TextInputLayout layout, int error) {
        if (field.getText().toString().trim().isEmpty()) {
            layout.setError(getString(error));
            field.requestFocus();
            return false;
        }
        layout.setError(null);
        return true;
    }

    private void registerAPI() {
        imageView.setVisibility(View.VISIBLE);
        set.start();
        // Touches stay blocked until onResponse clears the flag, so the button cannot send a
        // second registration while one is pending.
        CommonClass.userInteractionMode(RegisterScreen.this, true);
        // The token is the MD5 hex of the fixed name register, so it is the same on every device.
        String token = CommonClass.getToken("register");
        String machine_token = preferenceClass.getfcmToken();
        // Before a push token has been saved, getfcmToken returns an empty string, and the literal
        // emulator is sent instead.
        if (machine_token.isEmpty()) {
            machine_token = "emulator";
        }
        // register_type and social_id go out empty for this email sign-up. The tests' social
        // accounts carry a type such as FB and an id in these same fields.
        RequestBody formbody = new FormBody.Builder()
                .add("fullname", fullname.getText().toString().trim())
                .add("email", email.getText().toString().trim())
                .add("mobile", mobile.getText().toString().trim())
                .add("password", password.getText().toString().trim())
                .add("token", token)
                .add("machine_token", machine_token)
                .add("register_type", "")
                .add("social_id", "")
                .build();
        new SendReqAsync(registerUrl, formbody, this, this, false, registerResponse).execute();
    }

    @Override
    public void onResponse(String responseString, int responsePage) throws JSONException {
        CommonClass.userInteractionMode(RegisterScreen.this, false);
        set.end();
        imageView.setVisibility(View.GONE);
        JSONObject jsonObject = new JSONObject(responseString.trim());
        // success is compared as the string 1, and any other value takes the error branch. A
        // missing key throws instead.
        if (jsonObject.getString("success").equals("1")) {
            // Only the first user_details entry is read; its id, fullname, email and mobile become
            // the session.
            JSONObject json = jsonObject.getJSONArray("user_details").getJSONObject(0);
            preferenceClass.createLoginSession(json.getString("id"), json.getString("fullname"),
                    json.getString("email"), json.getString("mobile"));
            Intent home = new Intent(getApplicationContext(), HomeScreen.class);
            // CLEAR_TOP together with finish() keeps Back from returning to the registration form.
            home.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(home);
            finish();
        } else {
            // Shows the server's text as sent, for example the duplicate-email message the tests
            // expect. The fields keep their text for another try.
            Toast.makeText(RegisterScreen.this, jsonObject.getString("error_message"), Toast.LENGTH_SHORT).show();
        }
    }
}
