package com.ralvimex.messenger.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.ralvimex.messenger.R;
import com.ralvimex.messenger.fontutil.FontRegular;
import com.ralvimex.messenger.prefrences.SharedPreferenceManager;
import com.ralvimex.messenger.utility.MySingleton;

/**
 * Asks the user to open the link mailed to the stored address and starts ForegroundService, which
 * polls user_status with the stored e-mail and token and opens LoginWithEmailActivity once the
 * address is verified. The service's notification opens this screen again.
 */
public class VerificationMailActivity extends AppCompatActivity {
    private FontRegular messageText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verification_mail);
        messageText = (FontRegular) findViewById(R.id.verification_message);
        String email = SharedPreferenceManager.getUserEmail(getApplicationContext());
        messageText.setText(getString(R.string.login_verification_message, email));

        Intent serviceIntent = new Intent(this, ForegroundService.class);
        // Shown as the text of the service's notification.
        serviceIntent.putExtra("inputExtra", getString(R.string.login_verification_waiting, email));
        ContextCompat.startForegroundService(this, serviceIntent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        View parentView = findViewById(android.R.id.content);
        MySingleton.getInstance().setParentView(parentView);
    }
}
