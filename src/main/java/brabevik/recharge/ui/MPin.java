/*
 * Handles a four-digit PIN in three modes chosen by the "from" extra: setPin, changePin, and any
 * other value as plain entry. Setting needs a matching confirmation, then saves the user type,
 * name and password from the intent extras with the PIN and opens HomeRecharge. Changing checks
 * the first field against the stored PIN and saves the second field as the new one. Entry checks
 * the stored PIN and returns RESULT_OK with the same "from" value to the caller.
 */
package brabevik.recharge.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import brabevik.recharge.R;
import brabevik.recharge.helper.PreferenceKeys;
import brabevik.recharge.helper.RechargePreferences;

public class MPin extends AppCompatActivity implements View.OnClickListener {

    private EditText txtPin, txtConfirmPin;
    private String from;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mpin);
        init();
    }

    private void init() {
        from = getIntent().getStringExtra("from");
        if (from == null) {
            // Defaulting to empty makes the string comparisons below safe from null and sends a
            // missing extra to entry mode.
            from = "";
        }
        txtPin = findViewById(R.id.txtPin);
        txtConfirmPin = findViewById(R.id.txtConfirmPin);
        findViewById(R.id.btnSubmit).setOnClickListener(this);

        String title;
        if (from.equals("setPin")) {
            title = getString(R.string.mpin_title_set);
        } else if (from.equals("changePin")) {
            title = getString(R.string.mpin_title_change);
            txtPin.setHint(getString(R.string.mpin_hint_current));
            txtConfirmPin.setHint(getString(R.string.mpin_hint_new));
        } else {
            title = getString(R.string.mpin_title_enter);
            // Entry mode needs one field, so the confirm box is hidden and its text is not used
            // there.
            txtConfirmPin.setVisibility(View.GONE);
        }
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnSubmit:
                String pin = txtPin.getText().toString().trim();
                String confirmPin = txtConfirmPin.getText().toString().trim();
                // Read before branching for the change and entry checks; setPin mode does not use
                // it.
                String storedPin = RechargePreferences.getStringValue(this, PreferenceKeys.rechargePin);

                // Only the length of the trimmed text is checked, so " 1234 " is accepted as 1234.
                if (pin.length() != 4) {
                    txtPin.setError(getString(R.string.mpin_error_length));
                    txtPin.requestFocus();
                    return;
                }

                if (from.equals("setPin")) {
                    if (!pin.equals(confirmPin)) {
                        txtConfirmPin.setError(getString(R.string.mpin_error_mismatch));
                        txtConfirmPin.requestFocus();
                        return;
                    }
                    // The credentials come as extras from the screen that opened setPin mode and
                    // are stored only after the PIN is confirmed, so leaving earlier saves
                    // nothing.
                    Intent extras = getIntent();
                    RechargePreferences.setStringValue(this, PreferenceKeys.userType, extras.getStringExtra("userType"));
                    RechargePreferences.setStringValue(this, PreferenceKeys.userName, extras.getStringExtra("username"));
                    RechargePreferences.setStringValue(this, PreferenceKeys.password, extras.getStringExtra("password"));
                    RechargePreferences.setStringValue(this, PreferenceKeys.rechargePin, pin);
                    startActivity(new Intent(this, HomeRecharge.class));
                    finish();
                } else if (from.equals("changePin")) {
                    if (!pin.equals(storedPin)) {
                        txtPin.setError(getString(R.string.mpin_error_wrong));
                        txtPin.requestFocus();
                        return;
                    }
                    // In change mode the second field holds the new PIN, so its length is checked
                    // on its own before it replaces the stored one.
                    if (confirmPin.length() != 4) {
                        txtConfirmPin.setError(getString(R.string.mpin_error_length));
                        txtConfirmPin.requestFocus();
                        return;
                    }
                    RechargePreferences.setStringValue(this, PreferenceKeys.rechargePin, confirmPin);
                    Toast.makeText(getApplicationContext(), getString(R.string.mpin_changed), Toast.LENGTH_LONG).show();
                    finish();
                } else {
                    if (!pin.equals(storedPin)) {
                        txtPin.setError(getString(R.string.mpin_error_wrong));
                        txtPin.requestFocus();
                        return;
                    }
                    // Sending "from" back lets the caller's onActivityResult tell which flow was
                    // verified.
                    setResult(RESULT_OK, new Intent().putExtra("from", from));
                    finish();
                }
                break;
        }
    }
}
