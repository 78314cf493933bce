/*
 * Builds a four-row numeric keypad below the inflated keyboard_view layout and types into its
 * password field, whose soft keyboard is suppressed. Each button's label is both what it shows and
 * what onClick acts on.
 */
package valrenex.threebeavers.com.valrenex.Utility;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import valrenex.threebeavers.com.valrenex.R;

/**
 * The passcode keypad: the digit keys type into its password_field, DEL takes the last one off.
 */
public class KeyboardView extends LinearLayout implements View.OnClickListener {

    /**
     * Each inner array becomes one row. The empty string gives a disabled blank key at bottom
     * left, so 0 sits in the middle column.
     */
    private static final String[][] KEYS = {{"1", "2", "3"}, {"4", "5", "6"}, {"7", "8", "9"}, {"", "0", "DEL"}};

    private EditText passwordField;

    public KeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.keyboard_view, this, true);
        passwordField = (EditText) findViewById(R.id.password_field);
        // Stops the system keyboard from opening on focus, so only these keys edit the field.
        passwordField.setShowSoftInputOnFocus(false);
        for (String[] row : KEYS) {
            LinearLayout line = new LinearLayout(context);
            for (String key : row) {
                Button button = new Button(context);
                button.setText(key);
                button.setEnabled(!key.isEmpty());
                button.setOnClickListener(this);
                // Width 0 with weight 1 splits each row into three equal columns.
                line.addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            }
            addView(line);
        }
    }

    @Override
    public void onClick(View view) {
        String key = ((Button) view).getText().toString();
        Editable text = passwordField.getText();
        if (key.equals("DEL")) {
            // DEL on an empty field does nothing rather than delete from an invalid range.
            if (text.length() > 0) {
                text.delete(text.length() - 1, text.length());
            }
        } else {
            // Any other label is appended as-is; the blank key never gets here because it is
            // disabled.
            text.append(key);
        }
    }
}
