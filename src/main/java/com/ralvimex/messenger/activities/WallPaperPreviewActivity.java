/*
 * Shows a two-column grid of either six built-in wallpaper drawables (FROM WALLPAPER) or the
 * colours of R.array.colorArray (any other FROM), and opens a bottom-sheet pager at the tapped
 * item. Pressing set takes the pager's current page. If FROM1 is USER_INFO, it saves that resource
 * id or colour value through UserSearchRepository and broadcasts delete_action; otherwise it
 * stores the value as the singleton's chat-room wallpaper. Back and the back arrow share one rule:
 * USER_INFO gets RESULT_CANCELED, and other callers get the singleton's value as IMAGE with FROM,
 * or RESULT_CANCELED while that value is 0.
 */
package com.ralvimex.messenger.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.ralvimex.messenger.R;
import com.ralvimex.messenger.adapter.PreviewAdapter;
import com.ralvimex.messenger.adapter.SetWallpaperAdapter;
import com.ralvimex.messenger.chatmodule.activity.VoiceChatViewActivity;
import com.ralvimex.messenger.chatmodule.model.UserSearchRepository;
import com.ralvimex.messenger.fontutil.FontRegular;
import com.ralvimex.messenger.model.CallModel;
import com.ralvimex.messenger.utility.MySingleton;

/**
 * Implements PreviewAdapter's item callback so grid taps reach onItemClick.
 */
public class WallPaperPreviewActivity extends AppCompatActivity implements PreviewAdapter.OnItemClickListener {

    private TextView callTimer;
    private View callMinimiseView;

    private FontRegular preText;
    String title = "";
    Intent in;
    ViewPager mViewPager;
    /**
     * Drawable resource ids for image mode; the selected entry itself is what gets saved or
     * returned.
     */
    int[] images = {R.drawable.wallpapaer_img_one, R.drawable.wallpapaer_img_two, R.drawable.wallpapaer_img_three, R.drawable.wallpapaer_img_four, R.drawable.wallpapaer_img_five, R.drawable.wallpapaer_img_six};
    /**
     * Colour values, loaded only in colour mode; the field stays null when FROM is WALLPAPER.
     */
    int[] allColors;

    String id = "";
    /**
     * Mode label: WALLPAPER selects images and any other value selects colours; it is also
     * returned to the caller as FROM.
     */
    String from;
    UserSearchRepository userSearchRepository;

    PreviewAdapter customAdapter;
    /**
     * Sheet created by the latest showPreview; each item tap replaces it.
     */
    BottomSheetDialog dialog;
    /**
     * The calling screen's own FROM; USER_INFO means choices are saved at once instead of
     * returned.
     */
    String from1;

    @Override
    protected void onResume() {
        super.onResume();
        View view = findViewById(android.R.id.content);
        MySingleton.getInstance().setParentView(view);
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(callTimerReceiver);
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallpaper_new);
        preText = findViewById(R.id.preText);
        in = getIntent();
        title = in.getStringExtra("name");
        preText.setText("Chat Wallpaper");
        RecyclerView time = findViewById(R.id.recyclerView);

        callTimer = findViewById(R.id.call_duration);
        callMinimiseView = findViewById(R.id.call_minimise);

        if (MySingleton.getInstance().isCallRunInBackground()) {
            callMinimiseView.setVisibility(View.VISIBLE);
        } else {
            callMinimiseView.setVisibility(View.GONE);
        }

        callMinimiseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CallModel model = MySingleton.getInstance().getCallModel();
                MySingleton.getInstance().setSearchDetails(model.getS_detail());
                Intent intent = new Intent(WallPaperPreviewActivity.this, VoiceChatViewActivity.class);
                intent.putExtra("chatMode", model.isPeerMode());
                intent.putExtra("targetName", model.getTargetName());
                intent.putExtra("userId", model.getUserId());
                intent.putExtra("imagePath", model.getImagePath());
                intent.putExtra("SearchDetails", model.getS_detail());
                intent.putExtra("callId", model.getCallId());
                intent.putExtra("type", model.getType());
                startActivity(intent);
            }
        });

        // Registered for the whole activity lifetime; onDestroy unregisters it.
        LocalBroadcastManager.getInstance(this).registerReceiver(callTimerReceiver, new IntentFilter("call_timer"));
        userSearchRepository = new UserSearchRepository(getApplicationContext());
        id = getIntent().getStringExtra("ID");
        from = getIntent().getStringExtra("FROM");
        from1 = getIntent().getStringExtra("FROM1");
        // Both modes use the same two-column grid and adapter class; only the int array and the
        // mode label differ.
        if (from.equals("WALLPAPER")) {
            time.setLayoutManager(new GridLayoutManager(getApplicationContext(), 2));
            customAdapter = new PreviewAdapter(this, images, this, from);
            time.setAdapter(customAdapter);
        } else {
            time.setLayoutManager(new GridLayoutManager(getApplicationContext(), 2));
            allColors = getResources().getIntArray(R.array.colorArray);
            customAdapter = new PreviewAdapter(this, allColors, this, from);
            time.setAdapter(customAdapter);

        }

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (from1.equals("USER_INFO")) {
                    Intent intent = new Intent();
                    setResult(RESULT_CANCELED, intent);
                    finish();
                } else {
                    // A singleton value of 0 counts as no choice, so the caller gets a
                    // cancellation.
                    if (MySingleton.getInstance().getChatRoomWallPaper() != 0) {
                        Intent intent = new Intent();
                        intent.putExtra("IMAGE", "" + MySingleton.getInstance().getChatRoomWallPaper());
                        intent.putExtra("FROM", from);
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        Intent intent = new Intent();
                        setResult(RESULT_CANCELED, intent);
                        finish();
                    }
                }
            }
        });
    }

    /**
     * Mirrors the back arrow's handler so both exits return the same result.
     */
    @Override
    public void onBackPressed() {

        if (from1.equals("USER_INFO")) {
            Intent intent = new Intent();
            setResult(RESULT_CANCELED, intent);
            finish();
        } else {
            if (MySingleton.getInstance().getChatRoomWallPaper() != 0) {
                Intent intent = new Intent();
                intent.putExtra("IMAGE", "" + MySingleton.getInstance().getChatRoomWallPaper());
                intent.putExtra("FROM", from);
                setResult(RESULT_OK, intent);
                finish();
            } else {
                Intent intent = new Intent();
                setResult(RESULT_CANCELED, intent);
                finish();
            }
        }
    }

    @Override
    public void onItemClick(int position) {
        showPreview(position);
    }

    /**
     * The pager holds the whole array of the current mode and starts at the tapped position, so
     * the user can swipe to neighbouring items before confirming.
     */
    private void showPreview(int position) {
        View view = getLayoutInflater().inflate(R.layout.set_wallpaper, null);
        dialog = new BottomSheetDialog(this);
        dialog.setContentView(view);
        BottomSheetBehavior.from((FrameLayout) dialog.findViewById(R.id.design_bottom_sheet)).setState(BottomSheetBehavior.STATE_EXPANDED);

        mViewPager = view.findViewById(R.id.viewPagerMain);
        ImageView image = view.findViewById(R.id.imageView);
        image.setVisibility(View.GONE);

        if (from.equals("WALLPAPER")) {
            SetWallpaperAdapter mAdapter = new SetWallpaperAdapter(this, images, from);
            mViewPager.setAdapter(mAdapter);
        } else {
            SetWallpaperAdapter mAdapter = new SetWallpaperAdapter(this, allColors, from);
            mViewPager.setAdapter(mAdapter);
        }
        mViewPager.setCurrentItem(position);

        dialog.show();

        View yesButton = view.findViewById(R.id.set_button);
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                // The toast appears before the worker thread stores the choice.
                Toast.makeText(WallPaperPreviewActivity.this, "Wallpaper changed", Toast.LENGTH_LONG).show();

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        int wallPaperId = 0;
                        if (from.equals("WALLPAPER")) {
                            // Uses the pager's current page, not the tapped position, so a swipe
                            // changes what is saved; e.g. tapping item 2 and swiping to the next
                            // page saves images[3].
                            wallPaperId = images[mViewPager.getCurrentItem()];
                        } else {
                            wallPaperId = allColors[mViewPager.getCurrentItem()];
                        }
                        if (from1.equals("USER_INFO")) {
                            // Stored as the string form of the resource id or colour int.
                            userSearchRepository.updateWallPaper(id, "" + wallPaperId);
                            sendUserUpdateStatus(false);
                        } else {
                            // Held in the singleton until back sends it to the caller as IMAGE.
                            MySingleton.getInstance().setChatRoomWallPaper(wallPaperId);
                        }
                    }
                }).start();
            }

        });

        View noButton = view.findViewById(R.id.cancel_button);
        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }


    /**
     * Sends a delete_action broadcast with the DELETE flag; this class only ever sends false.
     */
    private void sendUserUpdateStatus(boolean delete) {
        Intent intent = new Intent("delete_action");
        intent.putExtra("DELETE", delete);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }


    /**
     * TIME is read as seconds, e.g. 65 gives min 1 and sec 5, shown as 01:05; a TIME of 0, or a
     * missing extra, only toggles the minimised-call banner.
     */
    private final BroadcastReceiver callTimerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            long time = intent.getLongExtra("TIME", 0);
            if (time == 0) {
                if (MySingleton.getInstance().isCallRunInBackground()) {
                    callMinimiseView.setVisibility(View.VISIBLE);
                } else {
                    callMinimiseView.setVisibility(View.GONE);
                }
            } else {

                long hour = time / 3600;
                long min = (time % 3600) / 60;
                long sec = (time % 60);
                String timerLabel = "";
                if (hour > 0) {
                    timerLabel = String.format("%02d:%02d:%02d", hour, min, sec);
                    callTimer.setText(timerLabel);
                } else {
                    timerLabel = String.format("%02d:%02d", min, sec);
                }
                callTimer.setText(timerLabel);
            }
        }
    };

}
