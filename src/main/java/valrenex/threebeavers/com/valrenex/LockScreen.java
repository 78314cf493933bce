/*
 * Passcode gate in front of the important documents screen. init wires the keypad view, the submit
 * button and the shake animation, and onCreate asks the preferences helper whether a passcode is
 * stored, choosing "enter" or "choose" mode. Every submit goes through validatePassword, which
 * clears the field first. Empty input shakes the field and marks an error. With a stored passcode
 * a match opens DisplayImpDocs; without one, the first entry is held and a second equal entry
 * saves it and opens the same screen.
 */
package valrenex.threebeavers.com.valrenex;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;

import valrenex.threebeavers.com.valrenex.Utility.CustomTextView;
import valrenex.threebeavers.com.valrenex.Utility.KeyboardView;
import valrenex.threebeavers.com.valrenex.Utility.SharedPreferenceClass;

public class LockScreen extends AppCompatActivity implements View.OnClickListener, Animation.AnimationListener {

    EditText editText;
    KeyboardView keyboardView;
    Button submitBtn;
    Animation shakeAnim;
    CustomTextView title;

    /**
     * password holds the first entry between the two submits of choose mode.
     */
    String password, conPassword;
    SharedPreferenceClass preferenceClass;
    /**
     * True only between the first and second entry while a new passcode is being chosen.
     */
    boolean isconfim = false;
    /**
     * Set once in onCreate; the mode does not change while this screen is open.
     */
    boolean hasPasscode = false;
    /**
     * Set on empty input so the next non-empty submit puts back the normal field background.
     */
    boolean isError =false;

    AdView mAdView;

    private void init(){
        keyboardView = (KeyboardView) findViewById(R.id.keyboardLayout);
        submitBtn = (Button) findViewById(R.id.ok_btn);
        // The password field lives inside the custom keyboard view, so it is looked up there.
        editText = (EditText) keyboardView.findViewById(R.id.password_field);
        title = (CustomTextView) findViewById(R.id.lockScreenTitle);
        submitBtn.setOnClickListener(this);
        shakeAnim = AnimationUtils.loadAnimation(this, R.anim.shake);
        // The listener callbacks below are empty, so the animation has no follow-up actions.
        shakeAnim.setAnimationListener(this);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_screen);

        // Must run before onCreate sets the title, since init assigns the title view.
        init();

        mAdView = (AdView) findViewById(R.id.adView);
        mAdView.setVisibility(View.GONE);
        preferenceClass  = new SharedPreferenceClass(this);
        hasPasscode = preferenceClass.isPasscodeExist();

        if(hasPasscode){
            title.setText("Enter Password");
        }
        else{
            title.setText("Choose Password");
        }
    }

    private void validatePassword(){

        String editTextContent = editText.getText().toString();
        // The field is cleared before checking, so every submit, right or wrong, leaves it blank.
        editText.setText(null);

        if(!editTextContent.isEmpty() && editTextContent != null){

            // isError is set on empty input and not cleared here, so this restore runs on every
            // later non-empty submit.
            if(isError){
                editText.setBackgroundResource(R.drawable.lock_edittext_bg);
            }

            if(hasPasscode){

                // Plain string equality: with stored "1234", typing "1234" opens the documents,
                // while "1243" shakes the field and shows a toast.
                if(preferenceClass.getPasscode().equals(editTextContent)){
                    startActivity(new Intent(getApplicationContext(),DisplayImpDocs.class));
                    finish();
                }
                else{
                    editText.startAnimation(shakeAnim);
                    editText.setBackgroundResource(R.drawable.erro_lock_bg);
                    Toast.makeText(this, "Password Incorrect!!", Toast.LENGTH_SHORT).show();
                }
            }
            else{
                // Two steps: the first entry is kept, and the second must equal it. On a mismatch
                // both are dropped and the passcode is chosen anew.
                if(!isconfim){
                    password = editTextContent;
                    title.setText("Re-enter Password");
                    submitBtn.setText("Confirm");
                    isconfim = true;
                }
                else{
                    conPassword = editTextContent;
                    // For example "1234" then "1243" goes back to choose mode, while "1234" twice
                    // saves the passcode.
                    if(password.equals(conPassword)){
                        // The passcode is saved before the documents screen opens, so the next
                        // visit runs in enter mode.
                        preferenceClass.addPasscode(editTextContent);
                        startActivity(new Intent(getApplicationContext(),DisplayImpDocs.class));
                        finish();
                    }
                    else{
                        isconfim = false;
                        title.setText("Choose Password");
                        submitBtn.setText(R.string.label_ok);
                        Toast.makeText(this, "Passwords do not match!!", Toast.LENGTH_SHORT).show();
                    }
                }
            }

        }
        else{
            // Empty input changes no mode: the field shakes, gets the error background and the
            // error flag is set.
            editText.startAnimation(shakeAnim);
            editText.setBackgroundResource(R.drawable.erro_lock_bg);
            isError = true;
        }
    }

    @Override
    public void onClick(View view) {

        // Only the OK button leads to validation; other views using this listener are ignored.
        if(view.getId() == R.id.ok_btn){
            validatePassword();
        }

    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
