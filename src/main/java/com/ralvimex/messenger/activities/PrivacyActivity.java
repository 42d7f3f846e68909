/*
 * Shows a privacy settings screen whose rows open the terms, privacy policy, community guidelines
 * and account deletion screens, and whose label shows the app version read from the package
 * manager. While a call continues in the background, a minimised call bar is shown. Tapping the
 * bar rebuilds the call screen from the CallModel held by MySingleton. A local broadcast on the
 * "call_timer" action keeps the bar's duration text current. The receiver is registered in
 * onCreate and unregistered in onDestroy, so it stays active while the activity is stopped, not
 * just while it is visible.
 */
package com.ralvimex.messenger.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ralvimex.messenger.R;
import com.ralvimex.messenger.chatmodule.activity.VoiceChatViewActivity;
import com.ralvimex.messenger.fontutil.FontRegular;
import com.ralvimex.messenger.fontutil.FontTextView;
import com.ralvimex.messenger.model.CallModel;
import com.ralvimex.messenger.utility.AppUtils;
import com.ralvimex.messenger.utility.MySingleton;

public class PrivacyActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * onClick matches taps against these fields by identity. termsLayout is bound to the
     * SharedLayout id and privacyLayout to the wallpaperdLayout id, so those ids decide which row
     * opens which screen.
     */
    private RelativeLayout termsLayout, privacyLayout, cummunityLayout;
    FontTextView headerText;
    FontRegular preTextview;
    ImageView backImage;
    private LinearLayout deleteLayout;
    /**
     * These two views are written both by onCreate and by the broadcast receiver, which can fire
     * at any time after registration.
     */
    private View callMinimiseView;
    private TextView callTimer;

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every return to the foreground, so the singleton's parent view is replaced
        // by this screen's content root each time the screen becomes active.
        View parentView = findViewById(android.R.id.content);
        MySingleton.getInstance().setParentView(parentView);
    }

    @Override
    protected void onDestroy() {
        // This matches the registration in onCreate. Without it, LocalBroadcastManager would keep
        // a reference to the receiver and, through it, to the destroyed activity's views.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(callTimerReceiver);
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.privacy_activity);
        termsLayout = findViewById(R.id.SharedLayout);
        privacyLayout = findViewById(R.id.wallpaperdLayout);
        cummunityLayout = findViewById(R.id.communityLayout);
        deleteLayout = findViewById(R.id.deleteLayout);
        backImage = findViewById(R.id.back);
        backImage.setOnClickListener(this);
        deleteLayout.setOnClickListener(this);

        // If the package lookup throws, only the stack trace is printed and the version view keeps
        // whatever text the layout gives it.
        try {
            PackageManager manager = this.getApplicationContext().getPackageManager();
            PackageInfo info = manager.getPackageInfo(this.getApplicationContext().getPackageName(), 0);
            String version = info.versionName;
            TextView versionNum = findViewById(R.id.version);
            // For example, a versionName of "2.3" produces "Version 2.3".
            versionNum.setText("Version " + version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        callTimer = findViewById(R.id.call_duration);
        callMinimiseView = findViewById(R.id.call_minimise);
        // This sets the initial state only. Afterwards the receiver re-checks the same flag
        // whenever a zero time arrives.
        if (MySingleton.getInstance().isCallRunInBackground()){
            callMinimiseView.setVisibility(View.VISIBLE);
        }else {
            callMinimiseView.setVisibility(View.GONE);
        }
        callMinimiseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This relies on the singleton holding a call model whenever the bar is tappable.
                // The search details are stored on the singleton and also passed as an extra.
                CallModel callModel = MySingleton.getInstance().getCallModel();
                MySingleton.getInstance().setSearchDetails(callModel.getS_detail());
                Intent myIntent1 = new Intent(PrivacyActivity.this, VoiceChatViewActivity.class);
                myIntent1.putExtra("chatMode", callModel.isPeerMode());
                myIntent1.putExtra("targetName", callModel.getTargetName());
                myIntent1.putExtra("userId", callModel.getUserId());
                myIntent1.putExtra("imagePath", callModel.getImagePath());
                myIntent1.putExtra("SearchDetails", callModel.getS_detail());
                myIntent1.putExtra("callId", callModel.getCallId());
                myIntent1.putExtra("type", callModel.getType());
                startActivity(myIntent1);
            }
        });

        LocalBroadcastManager.getInstance(this).registerReceiver(callTimerReceiver, new IntentFilter("call_timer"));

        preTextview = (FontRegular) findViewById(R.id.preText);
        preTextview.setText("Settings");
        preTextview.setOnClickListener(this);
        headerText = (FontTextView) findViewById(R.id.headerText);
        headerText.setText("Privacy");

        termsLayout.setOnClickListener(this);
        privacyLayout.setOnClickListener(this);
        cummunityLayout.setOnClickListener(this);

    }

    private final BroadcastReceiver callTimerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // TIME is a count of seconds and defaults to 0 when the extra is absent. A value of 0
            // only refreshes the bar's visibility and leaves the timer text unchanged.
            long time = intent.getLongExtra("TIME", 0);
            String timeString = "";
            if (time == 0) {
                if (MySingleton.getInstance().isCallRunInBackground()) {
                    callMinimiseView.setVisibility(View.VISIBLE);
                } else {
                    callMinimiseView.setVisibility(View.GONE);
                }
            } else {
                // For 3725 seconds, hours is 1, minutes 2 and seconds 5, giving "01:02:05". For
                // 125 seconds, hours is 0, so the short form "02:05" is used.
                long hours = time / 3600;
                long minutes = (time % 3600) / 60;
                long seconds = time % 60;
                if (hours > 0) {
                    timeString = String.format("%02d:%02d:%02d", hours, minutes, seconds);
                    callTimer.setText(timeString);
                } else {
                    timeString = String.format("%02d:%02d", minutes, seconds);
                }
                callTimer.setText(timeString);
            }
        }
    };

    @Override
    public void onClick(View v) {

        // Each branch compares the tapped view by identity, so at most one branch acts per tap.
        // The three document rows check connectivity first and show an alert instead of opening
        // anything when offline.
        if (v == termsLayout) {
            if (AppUtils.isNetworkAvailable(getApplicationContext())) {
                Intent intent = new Intent(getApplicationContext(), TermsActivity.class);
                startActivity(intent);
            } else
                AppUtils.alertInternet(this, "", "Unable to open terms & conditions. Check your phone's connection and try again");
        }
        if (v == privacyLayout) {
            if (AppUtils.isNetworkAvailable(getApplicationContext())) {
                Intent intent = new Intent(getApplicationContext(), PrivacyPolicyActvity.class);
                startActivity(intent);
            } else
                AppUtils.alertInternet(this, "", "Unable to open privacy policy. Check your phone's connection and try again");
        }
        if (v == cummunityLayout) {
            if (AppUtils.isNetworkAvailable(getApplicationContext())) {
                Intent intent = new Intent(getApplicationContext(), CummunityActivity.class);
                startActivity(intent);
            } else
                AppUtils.alertInternet(this, "", "Unable to open community guidelines. Check your phone's connection and try again");
        }
        // The back arrow and the "Settings" label both just close this screen.
        if (v == backImage) {
            finish();
        }
        if (v == preTextview) {
            finish();
        }
        // Unlike the document rows, account deletion opens without a connectivity check.
        if (v == deleteLayout) {
            Intent intent = new Intent(getApplicationContext(), DeleteAccountActivity.class);
            startActivity(intent);
        }

    }
}
