/*
 * Lets the user pick a chat wallpaper from three tiles: built-in images and solid colours, both
 * chosen in WallPaperPreviewActivity and read back in onActivityResult, or a gallery photo that is
 * previewed in a bottom sheet and saved as a JPEG in app storage. The FROM extra decides where a
 * choice goes. For USER_INFO it is written at once through UserSearchRepository and announced with
 * a delete_action broadcast. Otherwise it is kept in filename and from1 until the back button
 * returns it to the caller as an IMAGE/FROM result. A remove button clears the wallpaper, and
 * local call_timer broadcasts drive the minimised-call banner and its duration label.
 */
package com.ralvimex.messenger.activities;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.ralvimex.messenger.R;
import com.ralvimex.messenger.chatmodule.activity.VoiceChatViewActivity;
import com.ralvimex.messenger.chatmodule.model.UserSearchRepository;
import com.ralvimex.messenger.chatmodule.utils.ImageUtil;
import com.ralvimex.messenger.fontutil.FontRegular;
import com.ralvimex.messenger.fontutil.FontTextView;
import com.ralvimex.messenger.model.CallModel;
import com.ralvimex.messenger.prefrences.SharedPreferenceManager;
import com.ralvimex.messenger.utility.MySingleton;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the click listener for the back button and all three wallpaper tiles; onClick tells them
 * apart by comparing view references.
 */
public class WallPaperActivity extends AppCompatActivity implements View.OnClickListener {

    private TextView callTimer;
    private View callMinimiseView;

    /**
     * Request code for the preview screen; onActivityResult uses it to read IMAGE and FROM back
     * from that screen.
     */
    private static final int WALLPAPER_REQUEST = 1002;


    private FontRegular preText;
    FontTextView headerText;
    ImageView backButton;

    /**
     * Target whose wallpaper is changed, taken from the ID extra and passed on to the preview
     * screen and to UserSearchRepository.updateWallPaper.
     */
    String id = "";
    /**
     * Both storage permissions are checked before the gallery opens; checkPermissions asks only
     * for the ones not yet granted.
     */
    String[] PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Request code for the permission dialog; onRequestPermissionsResult acts only on this code.
     */
    public static final int MULTIPLE_PERMISSIONS = 10;
    /**
     * Request code for the gallery picker, matched in onActivityResult.
     */
    int PICK_IMAGE_REQUEST_PROFILE = 2;

    private ImageView image_wall_one, image_wall_two, image_wall_four;
    /**
     * Photo decoded from the gallery pick; showPreview displays it, and its save thread compresses
     * this same bitmap to disk.
     */
    Bitmap bitmapImage;
    /**
     * Choice to hand back to the caller: a JPEG path after a gallery save, or the IMAGE value sent
     * by the preview screen. While it is empty or null, back reports cancellation.
     */
    String filename = "";
    /**
     * Source label returned as FROM together with filename: Gallery for a saved photo, otherwise
     * the FROM value the preview screen sent back.
     */
    String from1 = "";

    @Override
    protected void onResume() {
        super.onResume();
        // Registers this screen's root content view with the singleton each time the screen
        // returns to the foreground.
        View view = findViewById(android.R.id.content);
        MySingleton.getInstance().setParentView(view);
    }

    @Override
    protected void onDestroy() {
        // Paired with the registration in onCreate, so the receiver lives exactly as long as the
        // activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(callTimerReceiver);
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallpaper_activity);
        image_wall_one = findViewById(R.id.img_wall_one);
        image_wall_two = findViewById(R.id.img_wall_two);
        image_wall_four = findViewById(R.id.img_wall_four);
        callTimer = findViewById(R.id.call_duration);
        callMinimiseView = findViewById(R.id.call_minimise);

        // The minimised-call banner is shown only while a call keeps running in the background.
        if (MySingleton.getInstance().isCallRunInBackground()) {
            callMinimiseView.setVisibility(View.VISIBLE);
        } else {
            callMinimiseView.setVisibility(View.GONE);
        }

        callMinimiseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Rebuilds the call screen's launch extras from the singleton's CallModel so the
                // running call can be reopened from this screen.
                CallModel model = MySingleton.getInstance().getCallModel();
                MySingleton.getInstance().setSearchDetails(model.getS_detail());
                Intent intent = new Intent(WallPaperActivity.this, VoiceChatViewActivity.class);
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

        // Call duration ticks arrive as local broadcasts on call_timer; see callTimerReceiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(callTimerReceiver, new IntentFilter("call_timer"));

        image_wall_one.setOnClickListener(this);
        image_wall_two.setOnClickListener(this);
        image_wall_four.setOnClickListener(this);

        preText = findViewById(R.id.preText);
        preText.setText("Back");
        headerText = findViewById(R.id.headerText);
        headerText.setText("Custom Wallpaper");
        backButton = findViewById(R.id.back);
        backButton.setOnClickListener(this);

        userSearchRepository = new UserSearchRepository(getApplicationContext());
        // ID and FROM come from the caller; FROM is later compared with CHAT_ROOM and USER_INFO to
        // decide where a choice is stored.
        id = getIntent().getStringExtra("ID");
        from = getIntent().getStringExtra("FROM");

        // EXIST tells whether a wallpaper is already set, which decides whether the remove button
        // starts active.
        updateUI(getIntent().getBooleanExtra("EXIST", false));


        // Only the DATA column, index 1 below, is read; sorting by DATE_TAKEN descending makes the
        // first row the latest photo.
        String[] projection = new String[]{
                MediaStore.Images.ImageColumns._ID,
                MediaStore.Images.ImageColumns.DATA,
                MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
                MediaStore.Images.ImageColumns.DATE_TAKEN,
                MediaStore.Images.ImageColumns.MIME_TYPE
        };
        final Cursor cursor = getContentResolver()
                .query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null,
                        MediaStore.Images.ImageColumns.DATE_TAKEN + " DESC");

        // Put the most recent gallery image in the image view
        if (cursor.moveToFirst()) {
            String imageLocation = cursor.getString(1);
            File imageFile = new File(imageLocation);
            // If the indexed path no longer points to a file, the gallery tile keeps the image
            // from its layout.
            if (imageFile.exists()) {
                Bitmap bm = BitmapFactory.decodeFile(imageLocation);
                image_wall_four.setImageBitmap(bm);
            }
        }
        cursor.close();

    }

    /**
     * Styles the remove button. True shows the plain delete icon and attaches a click handler;
     * false tints the icon gray and attaches no handler in this branch. onActivityResult and the
     * gallery save call it with true once something has been chosen.
     */
    private void updateUI(boolean b) {
        ImageView removeButton = findViewById(R.id.remove);

        if (b) {
            removeButton.setImageResource(R.drawable.ic_baseline_delete_24);
            removeButton.clearColorFilter();

            removeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A ui_update broadcast goes out in every case. CHAT_ROOM callers then only
                    // get the screen closed, while other callers also get the stored wallpaper
                    // cleared on the worker thread and a delete_action broadcast with DELETE
                    // false.
                    sendUserUpdateStatus();
                    Toast.makeText(WallPaperActivity.this, "Wallpaper removed", Toast.LENGTH_LONG).show();
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            if (from.equals("CHAT_ROOM")) {
                                finish();
                            } else {
                                userSearchRepository.updateWallPaper(id, null);
                                sendUserUpdateStatus(false);
                                finish();
                            }
                        }
                    }).start();
                }
            });
        } else {
            removeButton.setImageResource(R.drawable.ic_baseline_delete_24);
            removeButton.setColorFilter(ContextCompat.getColor(this, android.R.color.darker_gray), PorterDuff.Mode.MULTIPLY);
        }
    }

    /**
     * Routes the system back key through the back button's handler so both exits return the same
     * result.
     */
    @Override
    public void onBackPressed() {
        backButton.performClick();
    }

    private UserSearchRepository userSearchRepository;
    String from;

    @Override
    public void onClick(View v) {
        // USER_INFO callers are simply closed, since their choices were already saved through the
        // repository; other callers get filename and from1 as RESULT_OK, or RESULT_CANCELED when
        // nothing was chosen.
        if (v == backButton) {
            if (from.equals("USER_INFO")) {
                finish();
            } else {
                // filename is null after a preview result without IMAGE, such as a cancelled one,
                // and is empty before any choice is made.
                if (filename != null) {
                    if (filename.length() > 0) {
                        Intent intent = new Intent();
                        intent.putExtra("IMAGE", filename);
                        intent.putExtra("FROM", from1);
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        Intent intent = new Intent();
                        setResult(RESULT_CANCELED, intent);
                        finish();
                    }
                } else {
                    Intent intent = new Intent();
                    setResult(RESULT_CANCELED, intent);
                    finish();
                }
            }
        }
        // The two preset tiles open the same preview screen, with FROM set to WALLPAPER or SOLID
        // and this screen's own FROM passed along as FROM1.
        if (v == image_wall_one) {
            Intent newIntent = new Intent(getApplicationContext(), WallPaperPreviewActivity.class);
            newIntent.putExtra("ID", id);
            newIntent.putExtra("FROM", "WALLPAPER");
            newIntent.putExtra("FROM1", from);
            startActivityForResult(newIntent, WALLPAPER_REQUEST);
        }

        if (v == image_wall_two) {

            Intent newIntent = new Intent(getApplicationContext(), WallPaperPreviewActivity.class);
            newIntent.putExtra("ID", id);
            newIntent.putExtra("FROM", "SOLID");
            newIntent.putExtra("FROM1", from);
            startActivityForResult(newIntent, WALLPAPER_REQUEST);
        }

        if (v == image_wall_four) {
            // When permissions are missing, the picker is opened later from
            // onRequestPermissionsResult instead.
            if (checkPermissions()) {
                launchGalleryIntent();
            }
        }
    }

    private void launchGalleryIntent() {
        // Raised before leaving for the picker; onActivityResult lowers it again.
        MySingleton.getInstance().setInSideApp(true);
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, PICK_IMAGE_REQUEST_PROFILE);
    }

    /**
     * Returns true only when every entry in PERMISSIONS is already granted; otherwise it requests
     * the missing ones and returns false.
     */
    private boolean checkPermissions() {
        int result;
        List<String> listPermissionsNeeded = new ArrayList<>();
        for (String p : PERMISSIONS) {
            result = ContextCompat.checkSelfPermission(getApplicationContext(), p);
            if (result != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(p);
            }
        }
        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), MULTIPLE_PERMISSIONS);
            return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MULTIPLE_PERMISSIONS:
                // Only the first grant result is examined, then read access is confirmed directly
                // before the picker opens.
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    if (ContextCompat.checkSelfPermission(
                            this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        launchGalleryIntent();
                    }
                } else {
                    Toast.makeText(this, "Permission Denied", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cleared for every result, whichever request it answers.
        MySingleton.getInstance().setInSideApp(false);
        if (requestCode == PICK_IMAGE_REQUEST_PROFILE) {
            if (data != null) {
                Uri contentURI = data.getData();
                // getPath returns an empty string when the URI cannot be resolved; decodeFile then
                // yields null and no preview is shown.
                String path = getPath(contentURI);
                Log.e("file", "" + path);
                bitmapImage = BitmapFactory.decodeFile(path);
                if (bitmapImage != null) {
                    showPreview();
                }
            }
        }
        if (requestCode == WALLPAPER_REQUEST) {
            if (data != null) {
                // The preview screen sends an Intent even when it cancels; IMAGE is then absent,
                // so filename becomes null and back reports cancellation.
                filename = data.getStringExtra("IMAGE");
                from1 = data.getStringExtra("FROM");
                updateUI(true);
            }
        }
    }

    // Resolves the picked document's id to its file path through MediaStore
    public String getPath(Uri uri) {
        Cursor cursor = getContentResolver().query(uri, null, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
        }
        // An empty string, not null, signals that no file path was found.
        String path;
        if (cursor != null && cursor.moveToFirst()) {
            String document_id = cursor.getString(0);
            // Keeps what follows the last colon, e.g. image:42 becomes 42, which is then matched
            // against MediaStore's _ID; an id without a colon is used whole because lastIndexOf
            // returns -1.
            document_id = document_id.substring(document_id.lastIndexOf(":") + 1);
            cursor.close();

            cursor = getContentResolver().query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, MediaStore.Images.Media._ID + " = ? ", new String[]{document_id}, null);
            if (cursor != null && cursor.moveToFirst()) {
                path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
            } else {
                path = "";
            }
            if (cursor != null) {
                cursor.close();
            }
        } else {
            path = "";
        }

        return path;
    }

    /**
     * Builds the save path as <app album dir>/wallpaper/<id from
     * SharedPreferenceManager>_wallpaper.jpg. It creates the folder if needed and deletes any
     * earlier file, so each save replaces the previous one.
     */
    public String getFilename() {
        File file = new File(ImageUtil.getAppSpecificAlbumStorageDir(this), "wallpaper");
        if (!file.exists()) {
            file.mkdirs();
        }
        String uriSting = (file.getAbsolutePath() + "/" + SharedPreferenceManager.getId(getApplicationContext()) + "_wallpaper.jpg");
        File f = new File(uriSting);
        if (f.exists()) {
            f.delete();
        }
        return uriSting;
    }

    /**
     * Reuses the set_wallpaper bottom-sheet layout in single-image mode by hiding its pager; the
     * sheet is forced to expanded so the whole preview is visible.
     */
    private void showPreview() {
        View view = getLayoutInflater().inflate(R.layout.set_wallpaper, null);
        BottomSheetDialog dialog = new BottomSheetDialog(this);
        dialog.setContentView(view);
        BottomSheetBehavior.from((FrameLayout) dialog.findViewById(R.id.design_bottom_sheet)).setState(BottomSheetBehavior.STATE_EXPANDED);

        ViewPager mViewPager = view.findViewById(R.id.viewPagerMain);
        ImageView image = view.findViewById(R.id.imageView);

        mViewPager.setVisibility(View.GONE);
        image.setVisibility(View.VISIBLE);
        image.setImageBitmap(bitmapImage);

        dialog.show();
        View yesButton = view.findViewById(R.id.set_button);
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Compressing and writing run on a worker thread; the toast and updateUI are
                // posted back with runOnUiThread because views may only be touched on the main
                // thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        String path = getFilename();
                        FileOutputStream ostream = null;
                        try {
                            ostream = new FileOutputStream(path);
                            // JPEG at quality 80 on Bitmap's 0–100 scale.
                            bitmapImage.compress(Bitmap.CompressFormat.JPEG, 80, ostream);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } finally {
                            if (ostream != null) {
                                try {
                                    ostream.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        Log.e("file", path);
                        // USER_INFO callers get the path stored right away; other callers receive
                        // it as IMAGE with FROM Gallery when back is pressed.
                        if (from.equals("USER_INFO")) {
                            userSearchRepository.updateWallPaper(id, "" + path);
                            sendUserUpdateStatus(false);
                        } else {
                            filename = path;
                            from1 = "Gallery";
                        }

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(WallPaperActivity.this, "Wallpaper changed", Toast.LENGTH_LONG).show();
                                updateUI(true);
                            }
                        });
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
     * Sends a ui_update broadcast with no extras when the wallpaper is removed.
     */
    private void sendUserUpdateStatus() {
        Intent intent = new Intent("ui_update");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Sends a delete_action broadcast carrying the DELETE flag; every call in this class passes
     * false.
     */
    private void sendUserUpdateStatus(boolean delete) {
        Intent intent = new Intent("delete_action");
        intent.putExtra("DELETE", delete);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Listens on call_timer: a TIME of 0, or a missing extra, only refreshes the banner's
     * visibility, and any other value becomes the duration label.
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

                // TIME is split as seconds, e.g. 3725 gives hour 1, min 125/60 = 2 and sec 5,
                // shown as 01:02:05; 125 gives 02:05 with no hour field.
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
