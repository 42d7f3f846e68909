package com.ralvimex.messenger.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ralvimex.messenger.R;
import com.ralvimex.messenger.chatmodule.activity.VoiceChatViewActivity;
import com.ralvimex.messenger.fontutil.FontRegular;
import com.ralvimex.messenger.fontutil.FontTextView;
import com.ralvimex.messenger.model.CallModel;
import com.ralvimex.messenger.utility.MySingleton;

/**
 * Shows the terms and conditions in a WebView, with a progress bar until the page finishes, plus
 * the same background-call bar as the settings screens. PrivacyActivity opens it; it is the
 * sibling of PrivacyPolicyActvity and CummunityActivity.
 */
public class TermsActivity extends AppCompatActivity implements View.OnClickListener {
    ImageView backImage;

    FontTextView headerText;
    FontRegular preTextview;
    ProgressBar progressBar;
    private View callMinimiseView;
    private TextView callTimer;

    @Override
    protected void onResume() {
        super.onResume();
        View parentView = findViewById(android.R.id.content);
        // Refreshed on each resume so the singleton points at this screen's content view.
        MySingleton.getInstance().setParentView(parentView);
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(callTimerReceiver);
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.terms_activity);
        WebView webview = (WebView) this.findViewById(R.id.webview);
        backImage = findViewById(R.id.back);
        backImage.setOnClickListener(this);

        progressBar = findViewById(R.id.progressBar);

        callTimer = findViewById(R.id.call_duration);
        callMinimiseView = findViewById(R.id.call_minimise);
        // Initial call bar state; updates come later through the "call_timer" broadcast.
        if (MySingleton.getInstance().isCallRunInBackground()){
            callMinimiseView.setVisibility(View.VISIBLE);
        }else {
            callMinimiseView.setVisibility(View.GONE);
        }
        callMinimiseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns to the running call using the call details stored in the singleton.
                CallModel callModel = MySingleton.getInstance().getCallModel();
                MySingleton.getInstance().setSearchDetails(callModel.getS_detail());
                Intent myIntent1 = new Intent(TermsActivity.this, VoiceChatViewActivity.class);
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

        // Subscribes to call ticks on the local broadcast manager.
        LocalBroadcastManager.getInstance(this).registerReceiver(callTimerReceiver, new IntentFilter("call_timer"));

        preTextview = (FontRegular) findViewById(R.id.preText);
        preTextview.setText("Back");
        preTextview.setOnClickListener(this);
        headerText = (FontTextView) findViewById(R.id.headerText);
        headerText.setText("Terms & Conditions");

        // JavaScript is enabled for the page loaded below.
        webview.getSettings().setJavaScriptEnabled(true);

        // The client is attached before loadUrl so the finish callback for this load is received.
        webview.setWebViewClient(new WebViewClient() {
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);
            }

        });

        // The spinner is shown before the load starts and hidden in onPageFinished.
        progressBar.setVisibility(View.VISIBLE);
        webview.loadUrl("https://app-site.example/mob_terms_conditions.php");

    }

    private final BroadcastReceiver callTimerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // TIME is in seconds. A value of 0, or a missing extra, only re-checks the call bar's
            // visibility.
            long time = intent.getLongExtra("TIME", 0);
            String timeString = "";
            if (time == 0) {
                if (MySingleton.getInstance().isCallRunInBackground()) {
                    callMinimiseView.setVisibility(View.VISIBLE);
                } else {
                    callMinimiseView.setVisibility(View.GONE);
                }
            } else {
                // For example, 59 gives "00:59" and 3600 gives "01:00:00".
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

        // The back arrow and the "Back" label both close this screen.
        if (v == backImage) {
            finish();
        }
        if (v == preTextview) {
            finish();
        }

    }
}
