/*
 * Lets a user sign in with email and password, or register through a Facebook or Google account,
 * and runs the forgot-password and change-password flows, each by posting a form to a server
 * endpoint. Every request goes through getService or regiterAPI. Both show and spin the progress
 * icon and start a SendReqAsync tagged with one of the integer response ids. onResponse then
 * routes the reply on that id, stops the spinner, and either shows a toast or stores the session
 * and opens HomeScreen. Click handlers, popups and social callbacks fill the fields that hold the
 * request values, so each must be set before its request is built.
 */
package valrenex.threebeavers.com.valrenex;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.Arrays;

import okhttp3.FormBody;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import valrenex.threebeavers.com.valrenex.Networking.JsonListener;
import valrenex.threebeavers.com.valrenex.Networking.SendReqAsync;
import valrenex.threebeavers.com.valrenex.Utility.CommonClass;
import valrenex.threebeavers.com.valrenex.Utility.CustomTextView;
import valrenex.threebeavers.com.valrenex.Utility.SharedPreferenceClass;

/**
 * Serves both as the JsonListener that receives every server reply and as the Google client's
 * connection-failure listener.
 */
public class LoginScreen extends AppCompatActivity implements JsonListener, GoogleApiClient.OnConnectionFailedListener{

    /**
     * Endpoints for the three requests built in getService; the registration endpoint is written
     * inline in regiterAPI.
     */
    private static final String changePasswordUrl = "https://api.example/qreminders/login/changePass";
    private static final String forgotUrl = "https://api.example/qreminders/login/forget";
    private static final String loginUrl = "https://api.example/qreminders/login";

    SharedPreferenceClass preferenceClass;
    EditText username, password;
    CustomTextView loginBtn;
    /**
     * Values read from the form and the popups when their buttons are pressed; getService reads
     * them later, so each request posts whatever its dialog last stored.
     */
    String inputUsername, inputPassword, emailTxt,oldPasswordTxt = "", newPasswordTxt = "", confirmPasswordTxt = "";

    ProgressDialog progress;
    AnimatorSet set ;
    /**
     * Keys accepted by getService; any other string makes it send nothing.
     */
    String loginServiceAPI = "loginService", forgotServiceAPI = "forgotService",changeServiceAPI = "changeService";
    /**
     * Ids handed to each SendReqAsync and matched against responsePage in onResponse, so all four,
     * including registerResponse, must stay distinct.
     */
    int loginResponse = 1, forgetPassResponse = 2, changePassResponse = 3;
    private int registerResponse = 4;
    TextInputLayout usernam_layout, password_layout;
    ImageView imageView;
    Bundle bFacebookData;
    /**
     * Request fields for the registration call. phoneText and passwordText are never reassigned in
     * this class, so social registrations send them empty. setProfileView or
     * handleGplusSignInResult sets the other four just before regiterAPI runs.
     */
    String nameText = "", emailText = "", phoneText = "", passwordText = "", socialId = "", registerType = "";

    LoginButton loginButton;
    private String facebook_id, f_name, m_name, l_name, full_name, email_id, gender, profile_image;
    LinearLayout googlePlusBtn,mFbLoginBtn;

    GoogleSignInOptions gso;
    GoogleApiClient mGoogleApiClient;
    /**
     * Request code for the Google sign-in screen; onActivityResult handles the Google result only
     * when the code matches.
     */
    private int RC_SIGN_IN = 100;
    CallbackManager callbackManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Facebook SDK is initialised before setContentView, because the layout inflates a
        // Facebook LoginButton.
        FacebookSdk.sdkInitialize(getApplicationContext());
        // Keeps the soft keyboard closed when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        setContentView(R.layout.activity_login_screen);


        // Google sign-in asks for an ID token for the configured web client id and for the user's
        // email.
        gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build();
        // enableAutoManage ties the client's connection to this activity's lifecycle and sends
        // connection failures to onConnectionFailed.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();

        callbackManager = CallbackManager.Factory.create();
        mFbLoginBtn = (LinearLayout) findViewById(R.id.facebookLoginBtn);
        loginButton = (LoginButton) findViewById(R.id.login_Button);
        loginButton.setReadPermissions(Arrays.asList("public_profile, email, user_birthday, user_friends"));
        // The visible Facebook row forwards its click to the SDK LoginButton, so the SDK's own
        // login flow runs and reaches the callback registered below.
        mFbLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginButton.performClick();
            }
        });
        progress=new ProgressDialog(this);
        progress.setMessage("Please wait..");
        progress.setIndeterminate(false);
        progress.setCancelable(false);
        // On success the profile is fetched from the Graph /me endpoint, and setProfileView turns
        // it into a Facebook registration; cancel does nothing and errors are only logged.
        loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onCancel() {
            }
            @Override
            public void onError(FacebookException exception) {
                // Logs the underlying cause when there is one, otherwise the exception itself.
                Log.v("LoginActivity", String.valueOf(exception.getCause() != null ? exception.getCause() : exception));
            }
            @Override
            public void onSuccess(LoginResult loginResult) {
                GraphRequest request = new GraphRequest(AccessToken.getCurrentAccessToken(), "/me", null, HttpMethod.GET, new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse response) {
                        setProfileView(response.getJSONObject());
                    }
                });

                Bundle parameters = new Bundle();
                // Limits the reply to these fields; setProfileView reads email, name and id from
                // it.
                parameters.putString("fields", "id,name,email,gender,birthday");
                request.setParameters(parameters);
                request.executeAsync();
            }
        });
        preferenceClass = new SharedPreferenceClass(getApplicationContext());
        username = (EditText) findViewById(R.id.input_username);
        usernam_layout = (TextInputLayout) findViewById(R.id.input_layout_username);
        password = (EditText) findViewById(R.id.input_password);
        password_layout = (TextInputLayout) findViewById(R.id.input_layout_password);

        loginBtn = (CustomTextView) findViewById(R.id.loginBtn);
        googlePlusBtn = (LinearLayout) findViewById(R.id.googlePlusBtn);
        imageView = (ImageView) findViewById(R.id.progressIcon);

        // Rotation animator loaded from resources and aimed at the progress icon; getService and
        // regiterAPI show the icon and start it, and onResponse ends it and hides the icon.
        set = (AnimatorSet) AnimatorInflater.loadAnimator(this, R.animator.rotate);
        set.setTarget(imageView);
        // restart the rotation when it ends, so the progress icon keeps spinning while it shows
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // set.end() comes before the icon is hidden: spin on only while it still shows
                imageView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (imageView.getVisibility() == View.VISIBLE) set.start();
                    }
                });
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both inputs are trimmed, so a field holding only spaces counts as empty and
                // fails validation.
                inputUsername = username.getText().toString().trim();
                inputPassword = password.getText().toString().trim();

                // The username is checked first, so when both fields are empty only the username
                // error shows and takes focus.
                if (!inputUsername.isEmpty() && inputUsername != null) {
                    if (!inputPassword.isEmpty() && inputPassword != null) {
                        getWindow().setSoftInputMode(
                                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                        // Starts the login request with the trimmed values just stored in
                        // inputUsername and inputPassword.
                        getService(loginServiceAPI);

                    } else {
                        password_layout.setError(getString(R.string.hint_error_password));
                        password.requestFocus();
                    }
                } else {
                    usernam_layout.setError(getString(R.string.hint_error_username));
                    username.requestFocus();
                }
            }
        });

      googlePlusBtn.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
              GooglePlusSignin();
          }
      });

        findViewById(R.id.registerNowTxt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Form registration happens on RegisterScreen; finishing here keeps this screen
                // off the back stack.
                startActivity(new Intent(getApplicationContext(), RegisterScreen.class));
                finish();
            }
        });

        findViewById(R.id.forgotBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                forgotPopup();
            }
        });
    }

    /**
     * Shown by onResponse when a login reply carries flag "0". It asks for the old password, a new
     * one and its confirmation, then sends the change-password request. The old-password field is
     * prefilled with the password just used to log in.
     */
    private void changePasswordPopup()
    {
        final Dialog dialog=new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.change_password_popup);
        dialog.show();

        final EditText oldpass = (EditText) dialog.findViewById(R.id.input_oldpass);
        final TextInputLayout oldpass_layout = (TextInputLayout) dialog.findViewById(R.id.input_layout_oldpass);
        oldpass.setText(inputPassword);

        final EditText newPass = (EditText) dialog.findViewById(R.id.input_newpass);
        final TextInputLayout newpass_layout = (TextInputLayout) dialog.findViewById(R.id.input_layout_newpass);

        final EditText confirmPass = (EditText) dialog.findViewById(R.id.input_confirmpass);
        final TextInputLayout confirmPass_layout = (TextInputLayout) dialog.findViewById(R.id.input_layout_confirmpass);

        dialog.findViewById(R.id.closePopupBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.findViewById(R.id.saveBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The old password is taken as typed, while the new and confirm values are
                // trimmed; getService posts these stored values.
                oldPasswordTxt = oldpass.getText().toString();
                newPasswordTxt = newPass.getText().toString().trim();
                newPass.requestFocus();
                confirmPasswordTxt = confirmPass.getText().toString().trim();

                // Checks run in the order old, new, confirm, then equality, and each failure marks
                // only its own field, so one press reports one error. For example, new "abc" with
                // confirm "abd" passes the empty checks and stops at the match check.
                if (!oldPasswordTxt.isEmpty() && oldPasswordTxt != null) {
                    if (!newPasswordTxt.isEmpty() && newPasswordTxt != null) {
                        if (!confirmPasswordTxt.isEmpty() && confirmPasswordTxt != null) {
                            if (confirmPasswordTxt.equals(newPasswordTxt)) {

                                // The popup is dismissed only after the request has started; on
                                // any validation failure it stays open.
                                getService(changeServiceAPI);
                                dialog.dismiss();
                            } else {
                                confirmPass_layout.setError("Confirm Password doesn't match");
                                confirmPass.requestFocus();
                            }
                        }
                        else {
                            confirmPass_layout.setError(getString(R.string.hint_error_oldpassword));
                            confirmPass.requestFocus();
                        }
                    }
                    else {
                        newpass_layout.setError(getString(R.string.hint_error_oldpassword));
                        newPass.requestFocus();
                    }
                }
                else {
                    oldpass_layout.setError(getString(R.string.hint_error_oldpassword));
                    oldpass.requestFocus();
                }
            }
        });
    }

    /**
     * When CommonClass reports no network, a non-cancelable alert offers the system Settings
     * screen or Cancel. Returning from Settings resumes the activity, so the check runs again and
     * the alert reappears while still offline.
     */
    private void checkConnectivity()  {
        if (!CommonClass.haveNetworkConnection(LoginScreen.this)) {

            final AlertDialog.Builder builder = new AlertDialog.Builder(LoginScreen.this);

            builder.setCancelable(false);
            builder.setTitle("Internet Connection Alert!!");
            builder.setMessage("Please connect to internet before moving forward...");

            builder.setPositiveButton("Connect to Wifi", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    Intent intent = new Intent(Settings.ACTION_SETTINGS);
                    startActivity(intent);
                    dialog.dismiss();
                }
            }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });

            builder.show();

        }
    }

    /**
     * Asks for the account email and sends the forgot-password request. An empty or all-space
     * entry marks the field with an error and keeps the popup open.
     */
    private void forgotPopup()
    {
        final Dialog dialog=new Dialog(LoginScreen.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);

        dialog.setContentView(R.layout.forgot_popup);

        final EditText email = (EditText) dialog.findViewById(R.id.input_email);
        final TextInputLayout email_layout = (TextInputLayout) dialog.findViewById(R.id.input_layout_email);

        dialog.show();

        dialog.findViewById(R.id.closePopupBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.findViewById(R.id.sendBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                emailTxt = email.getText().toString().trim();

                if (!emailTxt.isEmpty() && emailTxt != null ) {
                    getService(forgotServiceAPI);
                    dialog.dismiss();
                }
                else {
                    email_layout.setError(getString(R.string.hint_error_email));
                    email.setHint("Please Enter Email");
                    email.requestFocus();
                }
            }
        });

    }

    /**
     * Builds and sends the form for one of the three named services after showing the progress
     * icon and starting its spin. Only the change-password branch disables interaction first, and
     * onResponse re-enables it for every reply. The response id passed to SendReqAsync decides
     * which branch of onResponse handles the reply.
     */
    private void getService(String serviceAPI){

        if(serviceAPI.equals(loginServiceAPI)){
            imageView.setVisibility(View.VISIBLE);
            set.start();

            SharedPreferenceClass sharedPreferenceClass = new SharedPreferenceClass(LoginScreen.this);
            // Each request gets a token from CommonClass keyed by its action name.
            String token = CommonClass.getToken("login");
            String machine_token = sharedPreferenceClass.getfcmToken();
            // A missing or empty FCM token, as before MyFirebaseInstanceIdService has stored one,
            // is replaced by a fixed literal so the field is never empty.
            if (machine_token == null || machine_token.isEmpty()) {
                machine_token = "emulator";
            }
            RequestBody formbody = new FormBody.Builder()
                    .add("email", inputUsername)
                    .add("password", inputPassword)
                    .add("token", token)
                    .add("machine_token",machine_token)
                    .build();

            SendReqAsync sendReqAsync = new SendReqAsync( loginUrl, formbody, this, this, false, loginResponse);
            sendReqAsync.execute();
        }

        else if(serviceAPI.equals(forgotServiceAPI)){
            imageView.setVisibility(View.VISIBLE);
            set.start();

            String token = CommonClass.getToken("forget");
            RequestBody formbody = new FormBody.Builder()
                    .add("email",emailTxt)
                    .add("token", token)
                    .build();

            SendReqAsync forgotPass = new SendReqAsync( forgotUrl, formbody, this, this, false, forgetPassResponse);
            forgotPass.execute();
        }
        else if(serviceAPI.equals(changeServiceAPI)){
            imageView.setVisibility(View.VISIBLE);
            set.start();
            CommonClass.userInteractionMode(LoginScreen.this,true);
            // User id from the session that createLoginSession stored during the login that opened
            // the change-password popup.
            String userID = preferenceClass.getKeyUserid();
            String token = CommonClass.getToken("changePass");
            RequestBody formbody = new FormBody.Builder()
                    .add("userid",userID)
                    .add("password", oldPasswordTxt)
                    .add("new_pass", newPasswordTxt)
                    .add("token",token)
                    .build();

            SendReqAsync changePass = new SendReqAsync( changePasswordUrl, formbody, this, this, false, changePassResponse);
            changePass.execute();
        }
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    /**
     * Opens the Google account picker; the result returns through onActivityResult under
     * RC_SIGN_IN.
     */
    public void GooglePlusSignin() {
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    /**
     * A failed or cancelled sign-in does nothing and leaves the screen as it is.
     */
    private void handleGplusSignInResult(GoogleSignInResult result)
    {
        if (result.isSuccess()) {
            // signed in successfully, register with the account details
            GoogleSignInAccount acct = result.getSignInAccount();
            nameText = acct.getDisplayName();
            emailText = acct.getEmail();
            socialId = acct.getId();
            registerType = "GP";
            regiterAPI();
        }
    }

    /**
     * Posts a registration with whichever social details were last stored, so Facebook and Google
     * share it. It starts the spinner and disables interaction, and onResponse handles the reply
     * under registerResponse.
     */
    private void regiterAPI(){
        imageView.setVisibility(View.VISIBLE);
        set.start();
        CommonClass.userInteractionMode(LoginScreen.this,true);
        String token = CommonClass.getToken("register");
        SharedPreferenceClass sharedPreferenceClass = new SharedPreferenceClass(LoginScreen.this);
        String  machine_token = sharedPreferenceClass.getfcmToken();
        if (machine_token == null || machine_token.isEmpty()) {
            machine_token = "emulator";
        }
        RequestBody formbody = new FormBody.Builder()
                .add("fullname", nameText)
                .add("email",emailText)
                .add("mobile",phoneText)
                .add("password",passwordText)
                .add("token",token)
                .add("machine_token",machine_token)
                .add("register_type",registerType)
                .add("social_id",socialId)
                .build();
        SendReqAsync regAsync = new SendReqAsync( "https://api.example/qreminders/Register/newregistration", formbody, this, this,false, registerResponse);
        regAsync.execute();
    }

    /**
     * Maps the Graph /me reply onto the registration fields and calls regiterAPI with type FB.
     * When the account gives no email, a fixed fallback address is sent instead. A missing name or
     * id makes getString throw JSONException, which is only printed, so no registration request is
     * made.
     */
    private void setProfileView(JSONObject object)
    {
        try {
            if (object.isNull("email")) {
                emailText = "default@mail.com";
            }
            else {
                emailText = object.getString("email");
            }
            nameText = object.getString("name");
            socialId = object.getString("id");
            registerType = "FB";
            regiterAPI();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to the Facebook callback manager first, which delivers the LoginButton
        // callback registered in onCreate; the Google result is then handled only for RC_SIGN_IN.
        callbackManager.onActivityResult(requestCode, resultCode, data);

        if (requestCode == RC_SIGN_IN) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleGplusSignInResult(result);
        }
    }

    @Override
    public void onResponse(String responseString, int responsePage) throws JSONException {

        // Re-enables interaction before anything else, undoing the disable in the change-password
        // branch of getService and in regiterAPI; after a login or forgot request it has the same
        // effect.
        CommonClass.userInteractionMode(LoginScreen.this,false);

        if(responsePage == loginResponse) {
            JSONObject jsonObject = new JSONObject(responseString.trim());
            // A non-null email_error stops the spinner and shows the credentials toast, and the
            // success checks below still run on the same reply.
            if(!jsonObject.isNull("email_error")){
                set.end();
                imageView.setVisibility(View.GONE);
                Toast.makeText(LoginScreen.this, "Invalid Credentials, Try Again!! ", Toast.LENGTH_SHORT).show();
            }

            // On success "1", each user_details entry is stored as the login session. Flag "0"
            // then opens the change-password popup, and any other flag opens HomeScreen as a new
            // task and closes this screen.
            if (jsonObject.getString("success").equals("1")) {
                set.end();
                imageView.setVisibility(View.GONE);

                JSONArray jsonArray = jsonObject.getJSONArray("user_details");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject json = jsonArray.getJSONObject(i);
                    String userid = json.getString("id");
                    String fullname = json.getString("fullname");
                    String email = json.getString("email");
                    String mobile = json.getString("mobile");

                    preferenceClass.createLoginSession(userid,fullname,email,mobile);

                    if(json.getString("flag").equals("0")) {
                        changePasswordPopup();
                    }
                    else {
                        Intent home = new Intent(getApplicationContext(), HomeScreen.class);
                        home.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(home);
                        finish();
                    }
                }
            }
            else if(jsonObject.getString("success").equals("0")) {
                set.end();
                imageView.setVisibility(View.GONE);
                Toast.makeText(LoginScreen.this, "Invalid Credentials, Try Again!!", Toast.LENGTH_SHORT).show();
                username.setText("");
                password.setText("");
            }
            else{
                set.end();
                imageView.setVisibility(View.GONE);
                Toast.makeText(LoginScreen.this, "Try again,Something went Wrong!!", Toast.LENGTH_SHORT).show();}

        }

        else if(responsePage == forgetPassResponse) {
            JSONObject jsonObject = new JSONObject(responseString.trim());
            // For forgot-password, "1" stores true through changepassword, "0" shows the server's
            // error_message, and anything else only stops the spinner.
            if (jsonObject.getString("success").equals("1")) {
                set.end();
                imageView.setVisibility(View.GONE);
                Toast.makeText(LoginScreen.this,"Mail Sent!!",Toast.LENGTH_SHORT).show();
                preferenceClass.changepassword(true);
            }
            else if(jsonObject.getString("success").equals("0")) {
                set.end();
                imageView.setVisibility(View.GONE);
                Toast.makeText(LoginScreen.this, jsonObject.getString("error_message"), Toast.LENGTH_SHORT).show();
            }
            else{
                set.end();
                imageView.setVisibility(View.GONE);
            }
        }

        else if(responsePage == changePassResponse) {
            JSONObject jsonObject = new JSONObject(responseString.trim());
            if (jsonObject.getString("success").equals("1")) {
                set.end();
                imageView.setVisibility(View.GONE);
                Toast.makeText(LoginScreen.this, "Updated!!", Toast.LENGTH_SHORT).show();
                // Stores false through changepassword before HomeScreen opens; the session was
                // already created during login.
                preferenceClass.changepassword(false);
                Intent home = new Intent(getApplicationContext(), HomeScreen.class);
                home.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(home);
                finish();
            }
            else if(jsonObject.getString("success").equals("0")) {
                set.end();
                imageView.setVisibility(View.GONE);
                Toast.makeText(LoginScreen.this, jsonObject.getString("error_message"), Toast.LENGTH_SHORT).show();
            }
            else{
                set.end();
                imageView.setVisibility(View.GONE);
            }
        }
        else if(responsePage == registerResponse) {
        JSONObject jsonObject = new JSONObject(responseString.trim());
        // Handled like a login success, except that every entry goes straight to HomeScreen
        // without a flag check and the intent carries only CLEAR_TOP.
        if (jsonObject.getString("success").equals("1")) {
            set.end();
            imageView.setVisibility(View.GONE);
            JSONArray jsonArray = jsonObject.getJSONArray("user_details");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject json = jsonArray.getJSONObject(i);
                String userid = json.getString("id");
                String fullname = json.getString("fullname");
                String email = json.getString("email");
                String mobile = json.getString("mobile");

                preferenceClass.createLoginSession(userid, fullname, email, mobile);
                Intent home = new Intent(getApplicationContext(), HomeScreen.class);
                home.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                startActivity(home);
                finish();
            }
        } else if (jsonObject.getString("success").equals("0")) {
            set.end();
            imageView.setVisibility(View.GONE);
            Toast.makeText(LoginScreen.this, jsonObject.getString("error_message"), Toast.LENGTH_SHORT).show();
        } else {
            set.end();
            imageView.setVisibility(View.GONE);

        }
    }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs the connectivity check on every return to the foreground, not only at creation.
        checkConnectivity();
    }
}
