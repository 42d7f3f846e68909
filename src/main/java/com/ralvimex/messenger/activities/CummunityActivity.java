/*
 * Displays the community guidelines web page under a header with a back control. It also shows a
 * tappable bar that reopens a voice call running in the background. The bar's visibility follows
 * the singleton's background-call flag. That flag is checked on create, on every resume, and on
 * each "call_timer" local broadcast whose TIME is 0. A non-zero TIME updates the call duration
 * text instead. The broadcast receiver is registered in onCreate and unregistered in onDestroy, so
 * its lifetime matches the activity's.
 */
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

public class CummunityActivity extends AppCompatActivity implements View.OnClickListener{
    ImageView backImage;
    FontTextView headerText;
    ProgressBar progressBar;
    FontRegular preTextview;

    private View callMinimiseView;
    private TextView callTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cummuntiy_activity);

        WebView myWebView = (WebView) findViewById(R.id.webview);
        backImage=(ImageView)findViewById(R.id.back);
        backImage.setOnClickListener(this);
        progressBar=(ProgressBar)findViewById(R.id.progressBar);

        preTextview=(FontRegular)findViewById(R.id.preText);
        // The label next to the back arrow closes the screen too, as onClick shows.
        preTextview.setText("Back");
        preTextview.setOnClickListener(this);

        callTimer = findViewById(R.id.call_duration);
        callMinimiseView = findViewById(R.id.call_minimise);

        // Sets the starting visibility; onResume and the receiver keep it current afterwards.
        if (MySingleton.getInstance().isCallRunInBackground())
            callMinimiseView.setVisibility(View.VISIBLE);
        else callMinimiseView.setVisibility(View.GONE);

        callMinimiseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Rebuilds the call screen from the stored CallModel. The search details are put
                // on the singleton and also passed as an intent extra.
                CallModel callModel = MySingleton.getInstance().getCallModel();
                MySingleton.getInstance().setSearchDetails(callModel.getS_detail());
                Intent intent = new Intent(CummunityActivity.this, VoiceChatViewActivity.class);
                intent.putExtra("chatMode", callModel.isPeerMode());
                intent.putExtra("targetName", callModel.getTargetName());
                intent.putExtra("userId", callModel.getUserId());
                intent.putExtra("imagePath", callModel.getImagePath());
                intent.putExtra("SearchDetails", callModel.getS_detail());
                intent.putExtra("callId", callModel.getCallId());
                intent.putExtra("type", callModel.getType());
                startActivity(intent);
            }
        });

        LocalBroadcastManager.getInstance(this).registerReceiver(timerReceiver,
                new IntentFilter("call_timer"));

        headerText=(FontTextView)findViewById(R.id.headerText);
        headerText.setText("Cummunity Guidelines");
        // JavaScript is enabled so the loaded page can run its scripts.
        myWebView.getSettings().setJavaScriptEnabled(true);
        myWebView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url)
            {
                // The progress bar shown just before loadUrl is hidden once the page has finished
                // loading.
                progressBar.setVisibility(View.GONE);
            }
        });
        progressBar.setVisibility(View.VISIBLE);
        myWebView.loadUrl("https://app.example/mob_community-standards.php");
    }

    @Override
    protected void onResume() {
        super.onResume();
        View parentView = findViewById(android.R.id.content);
        MySingleton.getInstance().setParentView(parentView);

        // Checked again on every resume because the call may have ended, or moved to the
        // background, while this screen was not visible.
        if (MySingleton.getInstance().isCallRunInBackground())
            callMinimiseView.setVisibility(View.VISIBLE);
        else callMinimiseView.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        // The back image and the "Back" label both close the screen.
        if(v == backImage)
            finish();
        if(v == preTextview)
            finish();
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(timerReceiver);
        super.onDestroy();
    }

    private final BroadcastReceiver timerReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing TIME extra reads as 0, which only refreshes the call bar's visibility.
            long tempTimeInMilli = intent.getLongExtra("TIME", 0);
            if (tempTimeInMilli == 0) {
                if (MySingleton.getInstance().isCallRunInBackground())
                    callMinimiseView.setVisibility(View.VISIBLE);
                else callMinimiseView.setVisibility(View.GONE);
            } else {
                String text = "";
                // The value is split as a count of seconds. For example, 3725 gives 1 hour, 2
                // minutes and 5 seconds, shown as "01:02:05", while 125 gives "02:05".
                long hours = tempTimeInMilli / 3600;
                long minutes = (tempTimeInMilli % 3600) / 60;
                long seconds = tempTimeInMilli % 60;

                // The hours field is shown only once the call reaches an hour; shorter calls use
                // the minutes:seconds form.
                if (hours > 0) {
                    text = String.format("%02d:%02d:%02d", hours, minutes, seconds);
                    callTimer.setText(text);
                } else {
                    text = String.format("%02d:%02d", minutes, seconds);
                }
                callTimer.setText(text);
            }
        }
    };

}
