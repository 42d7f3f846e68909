/*
 * Runs the profile screen, where the signed-in user views and edits name, gender and photo, and
 * can log out. onCreate calls init, which binds the views, loads the stored profile from
 * SharedPreferenceManager and wires listeners. Taps reach onClick, and the radio and text
 * listeners handle edits; both post JSON or multipart requests to the user endpoint through the
 * application-wide Volley queue. The responseImplement methods write local state only when the
 * reply's "result" is "0". Name, gender and photo changes are also sent as JSON messages to peers
 * over the RTM client, and logout clears call, chat and preference state before restarting at
 * LoginOptionActivity.
 */
package com.ralvimex.messenger.activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyLog;
import com.android.volley.error.AuthFailureError;
import com.android.volley.error.VolleyError;
import com.android.volley.request.JsonObjectRequest;
import com.android.volley.request.SimpleMultiPartRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.ralvimex.messenger.BottomNavigation;
import com.ralvimex.messenger.R;
import com.ralvimex.messenger.chatmodule.activity.VoiceChatViewActivity;
import com.ralvimex.messenger.chatmodule.model.UserSearchRepository;
import com.ralvimex.messenger.chatmodule.utils.AGApplication;
import com.ralvimex.messenger.chatmodule.utils.ChatManager;
import com.ralvimex.messenger.chatmodule.utils.ImageUtil;
import com.ralvimex.messenger.chatmodule.utils.MessageUtil;
import com.ralvimex.messenger.circledialog.BaseCircleDialog;
import com.ralvimex.messenger.circledialog.CircleDialog;
import com.ralvimex.messenger.circledialog.view.listener.OnButtonClickListener;
import com.ralvimex.messenger.fontutil.CustomEditText;
import com.ralvimex.messenger.fontutil.FontRegular;
import com.ralvimex.messenger.fontutil.FontTextView;
import com.ralvimex.messenger.model.CallModel;
import com.ralvimex.messenger.picker.Picker;
import com.ralvimex.messenger.prefrences.SharedPreferenceManager;
import com.ralvimex.messenger.ui.setting.SettingFragment;
import com.ralvimex.messenger.utility.AppUtils;
import com.ralvimex.messenger.utility.MySingleton;
import com.ralvimex.messenger.utility.Utility;

import de.hdodenhof.circleimageview.CircleImageView;

import io.agora.rtc.RtcEngine;
import io.agora.rtm.ErrorInfo;
import io.agora.rtm.ResultCallback;
import io.agora.rtm.RtmClient;
import io.agora.rtm.RtmMessage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener and the TextWatcher for the name field. onClick compares
 * the tapped view against the bound fields, and the three watcher callbacks drive the character
 * counter and the Done button.
 */
public class ProfileActivity extends AppCompatActivity implements View.OnClickListener, TextWatcher {

    protected static final String TAG = "ProfileActivity";
    /**
     * Request code that checkPermissions passes to requestPermissions when camera or storage
     * access is missing.
     */
    public static final int MULTIPLE_PERMISSIONS = 10;
    private FontRegular accountText;
    private ImageView backImage;

    private LinearLayout userNameLayout, bioLayout;
    private CustomEditText secondNameEdit, firstNameEdit;
    private RelativeLayout logoutLayout, imgLayout;
    private FontRegular userNameText, bioTextView, doneText, preText;
    private FontTextView headerText;
    /**
     * Size in kilobytes of the last bitmap encoded by compress_image, rounded down by integer
     * division.
     */
    int lengthbmp;
    String userName = "";
    /**
     * Default bio, replaced in init by the stored bio. The view still shows "Let's Chat" when the
     * stored value is null or empty.
     */
    String bioText = "Let's Chat";
    RadioGroup radioGroup;
    RadioButton maleRadio, femaleRadio;
    int selectedRadioButtonID;
    private ImageView maleImage, femaleImage;
    private CircleImageView userImage;
    private ProgressDialog pDialog;
    RequestQueue requestQueue;
    /**
     * Session token read in init and sent as "token" in every request this screen builds.
     */
    String token = "";
    /**
     * Gender value sent to the server and to peers. init sets it from the stored gender, the radio
     * listener sets it to "M" or "F", and validation sets it to the checked button's label text.
     */
    String gener_value = "";
    /**
     * Name last known to be saved. afterTextChanged compares the edit text against it to decide
     * whether Done is shown, and responseImplementUpdate refreshes it after a successful save.
     */
    String userNameApi = "";
    String genderValueApi = "";
    /**
     * Photo URL taken from preferences or from the last upload reply. sendPhoto sends only the
     * part after its last slash.
     */
    String photo = "";
    String userId = "";
    TextView tvCount;
    /**
     * Lower-cased copy of the name field kept by the watcher callbacks. afterTextChanged uses only
     * its length.
     */
    String changeUserName = "";
    String accountValue, accountEmail;
    Intent in = getIntent();
    boolean isFirst = false;
    /**
     * Request codes checked by the older onActivityResult override. The camera and gallery flows
     * started from this screen go through the two ActivityResultLauncher fields instead.
     */
    int REQUEST_CAMERA_PROFILE = 0;
    int PICK_IMAGE_REQUEST_PROFILE = 2;
    /**
     * checkPermissions checks these one by one and requests only the ones not yet granted.
     */
    String[] PERMISSIONS
            = {
            android.Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    /**
     * Content URI of the last picked image. launchCameraIntent also stores a newly inserted media
     * row here.
     */
    Uri imageUri;
    String filePath;
    RelativeLayout mMainLayout;
    private BaseCircleDialog dialogFragment;
    private CircleDialog.Builder builder;
    private RtmClient mRtmClient;
    /**
     * Peer ids that receive the name, gender and photo messages. getAllUserID fills it from
     * MySingleton at the end of init, so sendPeerMessage() and sendPhoto reach nobody while it is
     * empty.
     */
    private ArrayList<String> userList = new ArrayList<>();
    private UserSearchRepository userSearchRepo;
    private ChatManager mChatManager;
    private View callMinimiseView;
    private TextView callTimer;
    /**
     * Handles the local "call_timer" broadcast, registered in init and unregistered in onDestroy.
     * A missing or zero TIME only refreshes whether the minimised-call bar is shown; any other
     * value is shown as elapsed time.
     */
    private final BroadcastReceiver callTimerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            long timeInSeconds = intent.getLongExtra("TIME", 0);
            if (timeInSeconds == 0) {
                if (MySingleton.getInstance().isCallRunInBackground()) {
                    callMinimiseView.setVisibility(View.VISIBLE);
                } else {
                    callMinimiseView.setVisibility(View.GONE);
                }
            } else {
                String timerString;
                // Splits the seconds into parts. For example, 3725 gives 1 hour, 2 minutes and 5
                // seconds, shown as 01:02:05. 125 seconds shows as 02:05, because the hour part is
                // left out when it is zero.
                long hour = timeInSeconds / 3600L;
                long minute = (timeInSeconds % 3600L) / 60;
                long second = (timeInSeconds % 60);
                if (hour > 0) {
                    timerString = String.format("%02d:%02d:%02d", hour, minute, second);
                    callTimer.setText(timerString);
                } else {
                    timerString = String.format("%02d:%02d", minute, second);
                }
                callTimer.setText(timerString);
            }

        }
    };

    /**
     * Launcher for the gallery pick. It is registered in a field initializer because AndroidX
     * requires registration before the activity reaches STARTED.
     */
    ActivityResultLauncher<Intent> someActivityResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    // The flag is cleared before the result check, so a cancelled pick also resets
                    // the in-app flag that doRTMLogout reads.
                    MySingleton.getInstance().setInSideApp(false);
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        // There are no request codes
                        Intent data = result.getData();
                        if (data != null) {
                            imageUri = data.getData();
                            // Resolves the content URI to a file path through the media DATA
                            // column so that BitmapFactory can read the file directly.
                            filePath = getRealPathFromUri(ProfileActivity.this, imageUri);
                            Log.e("file", "" + filePath);
                            userImage.setImageURI(imageUri); //setting the photo on the profile
                            Bitmap bitmap = BitmapFactory.decodeFile(filePath);
                            // If the file cannot be decoded, processing stops here. The preview
                            // set just above stays, but nothing is uploaded.
                            if (bitmap == null) {
                                return;
                            }
                            int width = 600;
                            // Scales to a fixed width of 600 pixels and keeps the aspect ratio.
                            // For example, 1200x900 becomes 600x450.
                            int height = (int) (bitmap.getHeight() * ((double) width / bitmap.getWidth())); //Resize height to maintain a proportional scale/aspect
                            Bitmap resizedBitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
                            // getFilename deletes any earlier file at this per-user path, so the
                            // new JPEG replaces the previous upload copy.
                            String path = getFilename();
                            FileOutputStream out = null;
                            try {
                                out = new FileOutputStream(path);
                                // Compresses at JPEG quality 80 before upload. On an IOException
                                // only the stack trace is printed, and the upload below still
                                // runs.
                                resizedBitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
                                out.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            Log.e("file", path);
                            // Uploads only when a network is available. Otherwise an alert is
                            // shown, and the new preview stays on screen without being saved on
                            // the server.
                            if (AppUtils.isNetworkAvailable(getApplicationContext())) {
                                imageUpload(path);
                            } else {
                                AppUtils.alertInternet(ProfileActivity.this, "", "could not update Profile Image.Check your phone's connection and try again");
                            }
                        }
                    }
                }
            });
    /**
     * Launcher for camera capture. The capture intent carries no output URI, so the result holds
     * only the small bitmap in the "data" extra.
     */
    ActivityResultLauncher<Intent> someActivityResultLauncherCamera = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    MySingleton.getInstance().setInSideApp(false);
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        // There are no request codes
                        Intent data = result.getData();
                        if (data != null) {
                            Bitmap thumbnail = (Bitmap) data.getExtras().get("data");
                            userImage.setImageBitmap(thumbnail);
                            // The thumbnail is scaled to 1000x1000 and inserted into the media
                            // store to get a content URI. getPath then turns that URI into a file
                            // path for the multipart upload.
                            Uri mImageUri = getImageUri(getApplicationContext(), thumbnail);
                            File finalFile = new File(getPath(mImageUri));
                            filePath = getPath(mImageUri);
                            if (AppUtils.isNetworkAvailable(getApplicationContext())) {
                                imageUpload(filePath);
                            } else {
                                AppUtils.alertInternet(ProfileActivity.this, "", "could not update Profile Image.Check your phone's connection and try again");
                            }
                        }
                    }
                }
            });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile_activity);
        init();
        // The IsFirst extra only changes where the back button leads: BottomNavigation instead of
        // just finishing.
        if (getIntent().hasExtra("IsFirst")) {
            isFirst = true;
        }

        // On a fresh run the service is stopped and started again, and the online status is
        // posted. Otherwise the service is only started, and starting a running service does not
        // create a second instance.
        if (MySingleton.getInstance().isFreshRun()) {
            stopService(new Intent(this, MyService.class));
            startService(new Intent(this, MyService.class));
            checkOnlineStatus();
        } else {
            startService(new Intent(this, MyService.class));
        }
    }

    /**
     * Posts the token with status "0" to the update_status activity. responseImplementUpdate
     * parses the reply and stores the room counts, and the login flag is set to true whatever the
     * result is. Failures are only logged.
     */
    private void checkOnlineStatus() {
        JSONObject o = new JSONObject();
        try {
            o.accumulate("token", token);
            o.accumulate("status", "0");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The JSON object above is the request body. getHeaders adds a JSON content type, and
        // getParams returns no form fields.
        JsonObjectRequest jsonObjectRequest2 = new JsonObjectRequest(Request.Method.POST,
                "https://chat-service.example/api/user.php?activity=update_status",
                o, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                responseImplementUpdate(response);
                MySingleton.getInstance().setLogin(true);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d(TAG, "Error: " + error.getMessage());
                if (error != null) {
                    if (error.getMessage() != null) {
                        Log.e("Response error", error.getMessage());
                    }
                }
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json");
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                return params;
            }
        };
        try {
            // The request goes through the application-wide queue. Caching is turned off so the
            // status post is always sent to the server.
            jsonObjectRequest2.setShouldCache(false);
            AGApplication.getInstance().addToRequestQueue(jsonObjectRequest2);
            Utility.volleyDefaultTimeIncreaseMethod(jsonObjectRequest2);
        } catch (NullPointerException ne) {
        }
    }

    /**
     * Returns true only when every permission in PERMISSIONS is already granted. Otherwise it
     * requests the missing ones and returns false, so the caller does nothing now and the user
     * must tap again after granting.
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

    /**
     * Must run after setContentView, because every view field here comes from findViewById.
     * onCreate calls it before reading extras.
     */
    public void init() {
        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Loading...");
        pDialog.setCancelable(false);
        backImage = (ImageView) findViewById(R.id.back);
        userImage = (CircleImageView) findViewById(R.id.user_image);
        maleImage = (ImageView) findViewById(R.id.maleImage);
        femaleImage = (ImageView) findViewById(R.id.femaleImage);
        bioLayout = (LinearLayout) findViewById(R.id.friendLayout);
        firstNameEdit = (CustomEditText) findViewById(R.id.firstNameEdit);
        userNameLayout = (LinearLayout) findViewById(R.id.userIdLayout);
        imgLayout = findViewById(R.id.imgLayout);
        tvCount = findViewById(R.id.count);
        logoutLayout = findViewById(R.id.reportLayout);
        userNameText = (FontRegular) findViewById(R.id.userNameText);
        headerText = (FontTextView) findViewById(R.id.headerText);
        bioTextView = (FontRegular) findViewById(R.id.bioText);
        doneText = (FontRegular) findViewById(R.id.saveText);
        preText = (FontRegular) findViewById(R.id.preText);
        accountText = (FontRegular) findViewById(R.id.accountText);
        maleRadio = findViewById(R.id.male);
        femaleRadio = findViewById(R.id.female);
        callTimer = findViewById(R.id.call_duration);
        callMinimiseView = findViewById(R.id.call_minimise);

        // The minimised-call bar starts in the state MySingleton reports, before any timer
        // broadcast arrives.
        if (MySingleton.getInstance().isCallRunInBackground()) {
            callMinimiseView.setVisibility(View.VISIBLE);
        } else {
            callMinimiseView.setVisibility(View.GONE);
        }
        // Reopens the running call from the CallModel kept in MySingleton, copying its fields into
        // the VoiceChatViewActivity extras.
        callMinimiseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CallModel callModel = MySingleton.getInstance().getCallModel();
                MySingleton.getInstance().setSearchDetails(callModel.getS_detail());

                Intent i = new Intent(ProfileActivity.this, VoiceChatViewActivity.class);
                i.putExtra("chatMode", callModel.isPeerMode());
                i.putExtra("targetName", callModel.getTargetName());
                i.putExtra("userId", callModel.getUserId());
                i.putExtra("imagePath", callModel.getImagePath());
                i.putExtra("SearchDetails", callModel.getS_detail());
                i.putExtra("callId", callModel.getCallId());
                i.putExtra("type", callModel.getType());

                startActivity(i);
            }
        });
        // Registered here and unregistered in onDestroy, so timer updates reach this screen for
        // its whole lifetime, including while it is paused.
        LocalBroadcastManager.getInstance(this).registerReceiver(callTimerReceiver,
                new IntentFilter("call_timer"));

        mMainLayout = (RelativeLayout) findViewById(R.id.main_view);
        mMainLayout.setOnClickListener(this);
        bioTextView.setOnClickListener(this);
        doneText.setOnClickListener(this);
        backImage.setOnClickListener(this);
        logoutLayout.setOnClickListener(this);
        userNameText.setOnClickListener(this);
        imgLayout.setOnClickListener(this);
        headerText.setText("Profile");
        doneText.setText("Done");
        preText.setText("Setting");
        doneText.setVisibility(View.GONE);
        // The token must be loaded before any request is built, because each request copies it
        // into its body.
        token = SharedPreferenceManager.getToken(getApplicationContext());
        maleRadio.setChecked(true);
        femaleRadio.setChecked(false);

        firstNameEdit.addTextChangedListener(this);
        userSearchRepo = new UserSearchRepository(getApplicationContext());
        // Both the chat manager and its RTM client are kept. mRtmClient sends the profile
        // messages, while doRTMLogout and sendPeerMessage(int) fetch the client from the manager
        // again.
        mChatManager = AGApplication.the().getChatManager();
        mRtmClient = mChatManager.getRtmClient();

        radioGroup = (RadioGroup) findViewById(R.id.gender);
        // The male radio was just checked in code, so this lookup returns the male button, and
        // gener_value starts as that button's label text until the stored gender is read below.
        // The radio listener later replaces it with "M" or "F".
        selectedRadioButtonID = radioGroup.getCheckedRadioButtonId();
        maleRadio = (RadioButton) findViewById(selectedRadioButtonID);
        gener_value = maleRadio.getText().toString().trim();

        // These stored values become the baseline: userNameApi and genderValueApi are what edits
        // are compared against or replace.
        userNameApi = SharedPreferenceManager.getUserName(getApplicationContext());
        photo = SharedPreferenceManager.getUserPhoto(getApplicationContext());
        genderValueApi = SharedPreferenceManager.getGender(getApplicationContext());
        // From here until the radio listener or validation changes it, updateApi and
        // sendPeerMessage() send this stored value.
        gener_value = genderValueApi;
        bioText = SharedPreferenceManager.getUserBio(getApplicationContext());
        userId = SharedPreferenceManager.getUserId(getApplicationContext());
        accountValue = SharedPreferenceManager.getUserPhone(getApplicationContext());
        accountEmail = SharedPreferenceManager.getUserEmail(getApplicationContext());
        String tp = SharedPreferenceManager.getLoginType(getApplicationContext());
        // Shows the stored login type on the account line.
        accountText.setText(tp);

        // Loads the stored photo URL with Glide at 100x100. With no stored photo, the layout's
        // default image stays.
        if (!SettingFragment.isNullOrEmpty(photo)) {
            Glide.with(getApplicationContext())
                    .load(photo.trim())
                    .override(100, 100)
                    .into(userImage);
        }
        firstNameEdit.setText(userNameApi);
        userNameText.setText(userId);
        if (SettingFragment.isNullOrEmpty(bioText)) {
            bioTextView.setText("Let's Chat");
        } else {
            bioTextView.setText(bioText);
        }
        maleImage.setImageResource(R.drawable.malefull_blue);
        // Any stored value other than "M", including an empty one, selects female.
        if (genderValueApi.equals("M")) {
            maleRadio.setChecked(true);
            maleImage.setImageResource(R.drawable.malefull_blue);
            femaleImage.setImageResource(R.drawable.female_grey_s);
        } else {
            femaleRadio.setChecked(true);
            maleImage.setImageResource(R.drawable.male_grey_s);
            femaleImage.setImageResource(R.drawable.femalefull_blue);
        }

        // The listener is attached only after the stored gender has been checked above, so setting
        // up the radios does not fire an update. From here on, each change posts the new gender
        // together with the current name field.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.male) {
                    maleImage.setImageResource(R.drawable.malefull_blue);
                    femaleImage.setImageResource(R.drawable.female_grey_s);
                    gener_value = "M";
                    if (AppUtils.isNetworkAvailable(getApplicationContext())) {
                        updateApi();
                    } else {
                        AppUtils.alertInternet(ProfileActivity.this, "", "could not update Gender.Check your phone's connection and try again");
                    }
                } else {
                    maleImage.setImageResource(R.drawable.male_grey_s);
                    femaleImage.setImageResource(R.drawable.femalefull_blue);
                    gener_value = "F";
                    if (AppUtils.isNetworkAvailable(getApplicationContext())) {
                        updateApi();
                    } else {
                        AppUtils.alertInternet(ProfileActivity.this, "", "could not update Gender.Check your phone's connection and try again");
                    }
                }
            }
        });
        // Runs last in init and fills userList from MySingleton for the peer message senders.
        getAllUserID();
    }

    private void getAllUserID() {
        userList = MySingleton.getInstance().getUserList();
    }

    /**
     * Hides the dialog rather than dismissing it, so the next request can show the same dialog
     * again. onPause dismisses it.
     */
    private void hideProgressDialog() {
        if (pDialog.isShowing())
            pDialog.hide();
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode, String[] permissions,
            int[] grantResults) {
        // Shows a toast for request code 1 only, based on the first result and a fresh camera
        // permission check.
        switch (requestCode) {
            case 1: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (ContextCompat.checkSelfPermission(this,
                            android.Manifest.permission.CAMERA)
                            == PackageManager.PERMISSION_GRANTED) {
                        Toast.makeText(this, "Permission Granted",
                                Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(this, "Permission Denied",
                            Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Publishes this screen's content view to MySingleton each time the screen comes to the
        // front.
        View view = findViewById(android.R.id.content);
        MySingleton.getInstance().setParentView(view);
        // Bio and user id are read again from preferences here, not only in init, so values saved
        // while another screen was in front appear on return. The local bioText hides the field of
        // the same name.
        String bioText = SharedPreferenceManager.getUserBio(getApplicationContext());

        if (SettingFragment.isNullOrEmpty(bioText)) {
            bioTextView.setText("Let's Chat");
        } else {
            bioTextView.setText(bioText);
        }
        userNameText.setText(SharedPreferenceManager.getUserId(getApplicationContext()));

        if (MySingleton.getInstance().isCallRunInBackground()) {
            callMinimiseView.setVisibility(View.VISIBLE);
        } else {
            callMinimiseView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dismisses the progress dialog so it does not outlive the window when another screen
        // opens.
        pDialog.dismiss();
        Log.e("profile>>>", "onPause");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(callTimerReceiver);
        Log.e("profile>>>", "onDes");
    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    /**
     * Runs after the server confirms logout. It destroys the RTC engine and clears voice call,
     * video call and chat state in MySingleton. It then stops the minimise and main services, logs
     * out of RTM, and nulls the stored profile values listed below.
     */
    private void methodlogOut() {
        RtcEngine.destroy();
        MySingleton.getInstance().setCallRunInBackground(false);
        MySingleton.getInstance().setCallModel(null);
        MySingleton.getInstance().setActiveCall(false);
        MySingleton.getInstance().setRunningCallId(0);

        stopService(new Intent(getApplicationContext(), CallMinimiseService.class));

        // video call
        MySingleton.getInstance().setActiveCall(false);
        MySingleton.getInstance().setRunningCallId(0);
        MySingleton.getInstance().setVideoCallRunInBackground(false);
        MySingleton.getInstance().setVideoUID(0);
        MySingleton.getInstance().setCallModel(null);
        MySingleton.getInstance().setVideoRtcEngine(null);

        // Clears the shared message and chat-room user lists and resets the room id and the chat
        // objects held in MySingleton.
        MySingleton.getInstance().getMessageBeanList().clear();
        MySingleton.getInstance().getUserListChatRoom().clear();
        MySingleton.getInstance().setRoom_id(0);
        MySingleton.getInstance().getMessageBeanList().clear();
        MySingleton.getInstance().setChatSearchDetail(null);
        MySingleton.getInstance().setRtmChannel(null);
        MySingleton.getInstance().setmRtcEngine(null);
        MySingleton.getInstance().setChatRoomModel(null);
        // Notifies peers with status 2 and logs out of RTM before the local preferences are
        // cleared.
        doRTMLogout();
        Toast.makeText(getApplicationContext(), "logout", Toast.LENGTH_SHORT).show();
        // Nulls the stored token, profile, status and bio values, so the next sign-in starts with
        // these keys empty.
        SharedPreferenceManager.setUserToken(getApplicationContext(), null);
        SharedPreferenceManager.setUserName(getApplicationContext(), null);
        SharedPreferenceManager.setUserEmail(getApplicationContext(), null);
        SharedPreferenceManager.setUserPhoto(getApplicationContext(), null);
        SharedPreferenceManager.setGender(getApplicationContext(), null);
        SharedPreferenceManager.setUserId(getApplicationContext(), null);
        SharedPreferenceManager.setStatusValue(getApplicationContext(), null);
        SharedPreferenceManager.setStatusID(getApplicationContext(), null);
        SharedPreferenceManager.setId(getApplicationContext(), null);
        SharedPreferenceManager.setUserBio(getApplicationContext(), null);
        SharedPreferenceManager.setBioJson(getApplicationContext(), null);
        SharedPreferenceManager.setCurrentDate(getApplicationContext(), null);
        // Stops the main service last, after RTM logout has been requested and the preferences
        // cleared.
        stopService(new Intent(getApplicationContext(), MyService.class));
    }


    /**
     * Does nothing while the in-app flag is set; the camera and gallery launchers set it before
     * leaving and clear it on return. Otherwise each peer in the shared list gets status 2, the
     * RTM client logs out, and the shared list is cleared on success.
     */
    private void doRTMLogout() {

        if (!MySingleton.getInstance().isInSideApp()) {

            if (MySingleton.getInstance().getUserList() != null) {
                if (MySingleton.getInstance().getUserList().size() > 0) {
                    sendPeerMessage(2);
                }
            }

            mChatManager.getRtmClient().logout(new ResultCallback<Void>() {
                @Override
                public void onSuccess(Void responseInfo) {
                    Log.e("onSuccess", "logout success");
                    MySingleton.getInstance().getUserList().clear();
                }

                @Override
                public void onFailure(ErrorInfo errorInfo) {

                }
            });
            // Clears the cached message lists without waiting for the logout callback.
            MessageUtil.cleanMessageListBeanList();
        }


    }

    /**
     * Builds one type 11 RTM message carrying the given status, with the current time as
     * message_id. It sends that same message to every peer in MySingleton's user list and logs
     * failures per peer.
     */
    private void sendPeerMessage(int status) {

        RtmMessage rtmMessage = mChatManager.getRtmClient().createMessage();

        // Create JSON object
        JSONObject jsonObject = new JSONObject();
        // Get current time in millies
        long date = System.currentTimeMillis();

        try {
            jsonObject.put("status", status);
            jsonObject.put("message_id", date);
            jsonObject.put("type", 11);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        rtmMessage.setText(jsonObject.toString());

        for (int i = 0; i < MySingleton.getInstance().getUserList().size(); i++) {
            mChatManager.getRtmClient().sendMessageToPeer(MySingleton.getInstance().getUserList().get(i), rtmMessage, mChatManager.getSendMessageOptions(), new ResultCallback<Void>() {

                @Override
                public void onSuccess(Void responseInfo) {
                }

                @Override
                public void onFailure(ErrorInfo errorInfo) {
                    Log.e("ErrorInfo", errorInfo.getErrorDescription());
                }
            });
        }
    }

    /**
     * Shows the progress dialog and posts the token with an empty email to the user_logout
     * activity. responseImplementLogout handles the reply and logs out locally only on result "0".
     * Network errors just hide the dialog and log.
     */
    private void logoutApi() {
        pDialog.show();

        JSONObject o = new JSONObject();
        try {
            o.accumulate("token", token);
            o.accumulate("email", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsonObjectRequest2 = new JsonObjectRequest(Request.Method.POST,
                "https://chat-service.example/api/user.php?activity=user_logout",
                o, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                hideProgressDialog();
                Log.e("response", "" + response);
                responseImplementLogout(response);

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d(TAG, "Error: " + error.getMessage());
                hideProgressDialog();
                if (error != null) {
                    if (error.getMessage() != null) {
                        Log.e("Response error", error.getMessage());
                    }
                }
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json");
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                return params;
            }
        };

        try {
            AGApplication.getInstance().addToRequestQueue(jsonObjectRequest2);
            jsonObjectRequest2.setShouldCache(false);
            Utility.volleyDefaultTimeIncreaseMethod(jsonObjectRequest2);
        } catch (NullPointerException ne) {
        }
    }

    /**
     * On result "0" the preview is cleared and the stored photo set to null. photo is then
     * reloaded from preferences, so sendPhoto, which deletePhotoApi calls next, sends the cleared
     * value. Any other or missing result changes nothing.
     */
    private void responseImplementDelete(JSONObject response) {
        String res = null;
        try {
            JSONObject objResult = new JSONObject(response.toString());
            if (objResult.has("result")) {
                res = objResult.optString("result");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (!TextUtils.isEmpty(res) && res.equals("0")) {

            userImage.setImageDrawable(null);

            SharedPreferenceManager.setUserPhoto(getApplicationContext(), null);
            photo = SharedPreferenceManager.getUserPhoto(getApplicationContext());
        }
    }

    private void responseImplementLogout(JSONObject response) {
        String res = null;
        try {
            JSONObject objResult = new JSONObject(response.toString());
            if (objResult.has("result")) {
                res = objResult.optString("result");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Any result other than "0", or a reply without one, keeps the user signed in and shows no
        // message.
        if (!TextUtils.isEmpty(res) && res.equals("0")) {
            methodlogOut();
            Intent mainIntent = new Intent(this, LoginOptionActivity.class);
            mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // Each setFlags call replaces the earlier flags, so the intent ends with NEW_TASK and
            // CLEAR_TASK. Together with finishAffinity, this starts LoginOptionActivity on a
            // cleared task.
            mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(mainIntent);
            finishAffinity();
        }
    }

    /**
     * Shared by checkOnlineStatus and updateApi. It reads "result" first, then copies the private,
     * saved and chat room counts from "data" into MySingleton. Because result is read first, a
     * reply missing "data" can still save the name and gender on "0". A parse failure partway
     * skips only the remaining room counts.
     */
    private void responseImplementUpdate(JSONObject response) {
        String res = null, message;


        try {
            JSONObject objResult = new JSONObject(response.toString());
            if (objResult.has("result")) {
                res = objResult.optString("result");
            }

            message = objResult.optString("message");
            JSONObject jsonData = objResult.getJSONObject("data");

            MySingleton.getInstance().setPrivate_room(jsonData.getInt("private_room"));
            MySingleton.getInstance().setSaved_room(jsonData.getInt("saved_room"));
            MySingleton.getInstance().setChat_room(jsonData.getInt("chat_room"));


        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (!TextUtils.isEmpty(res) && res.equals("0")) {
            // Saves the gender and the current name text, and makes that text the new baseline for
            // afterTextChanged. Nothing here hides Done, so it stays visible until the text
            // changes again.
            SharedPreferenceManager.setGender(getApplicationContext(), gener_value);
            SharedPreferenceManager.setUserName(getApplicationContext(), firstNameEdit.getText().toString());
            userNameApi = firstNameEdit.getText().toString();
        }
    }

    /**
     * Only the Done button calls this. It sets gener_value to the checked radio's label text and
     * reassigns maleRadio to that button. It then rejects an empty name with a dialog and moves
     * focus to the field.
     */
    public boolean validation() {
        selectedRadioButtonID = radioGroup.getCheckedRadioButtonId();
        maleRadio = (RadioButton) findViewById(selectedRadioButtonID);
        gener_value = maleRadio.getText().toString().trim();

        if (firstNameEdit.getText().toString().length() == 0) {
            alertShow(this, "Please enter name.");
            firstNameEdit.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * Shows msg in a dialog whose OK button only closes it. The builder uses this activity as its
     * context.
     */
    private void alertShow(Activity act, String msg) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle("Login Page");
        alertDialogBuilder.setMessage(msg);
        alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        alertDialogBuilder.show();
    }

    /**
     * With the progress dialog shown, posts the token, the current name text, gener_value and an
     * empty status to user_update. responseImplementUpdate stores the new values only on result
     * "0".
     */
    private void updateApi() {
        pDialog.show();

        JSONObject o = new JSONObject();
        try {
            o.accumulate("token", token);
            o.accumulate("name", firstNameEdit.getText().toString());
            o.accumulate("gender", gener_value);
            o.accumulate("status", "");

            Log.e("ggggg", gener_value);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsonObjectRequest2 = new JsonObjectRequest(Request.Method.POST,
                "https://chat-service.example/api/user.php?activity=user_update",
                o, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                hideProgressDialog();
                Log.e("response", "" + response);
                responseImplementUpdate(response);

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d(TAG, "Error: " + error.getMessage());
                hideProgressDialog();
                if (error != null) {
                    if (error.getMessage() != null) {
                        Log.e("Response error", error.getMessage());
                    }
                }
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json");
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                return params;
            }
        };
        try {
            AGApplication.getInstance().addToRequestQueue(jsonObjectRequest2);
            jsonObjectRequest2.setShouldCache(false);
            Utility.volleyDefaultTimeIncreaseMethod(jsonObjectRequest2);
        } catch (NullPointerException ne) {
        }
    }

    /**
     * Checks the tapped view against each handled view in turn. The views are distinct, so at most
     * one branch acts.
     */
    @Override
    public void onClick(View v) {
        if (v == bioTextView) {
            startActivity(new Intent(getApplicationContext(), BioLayout.class));
        }
        // With the IsFirst extra, back opens BottomNavigation before finishing. Without it, back
        // only finishes.
        if (v == backImage) {
            if (isFirst) {
                startActivity(new Intent(getApplicationContext(), BottomNavigation.class));
                finish();
            } else {
                finish();
            }
        }
        if (v == userNameText) {
            Intent i = new Intent(getApplicationContext(), UserNameActivity.class);
            i.putExtra("USERNAME", userNameText.getText().toString());
            startActivity(i);
        }
        if (v == logoutLayout) {
            alertLogout("Logout", "Are you sure you want to logout ?");
        }
        if (v == imgLayout) {
            // The picker opens only when all permissions are already granted. Otherwise
            // checkPermissions has just requested them.
            if (checkPermissions()) {
                showImagePickerOptions();
            }
        }
        if (v == doneText) {
            if (validation()) {
                if (AppUtils.isNetworkAvailable(getApplicationContext())) {

                    // Peers get the name and gender message at once, without waiting for the
                    // server reply to updateApi.
                    sendPeerMessage();
                    updateApi();
                } else {
                    AppUtils.alertInternet(ProfileActivity.this, "", "could not update Profile.Check your phone's connection and try again");
                }
            }
        }
    }

    /**
     * Offers camera, gallery or removal. Removal asks for confirmation before deletePhotoApi runs.
     */
    private void showImagePickerOptions() {
        Picker.alertChoose(ProfileActivity.this, new Picker.PickerOptionListener() {
            @Override
            public void onTakeCameraSelected() {
                Toast.makeText(getApplicationContext(), "Camera", Toast.LENGTH_SHORT).show();
                launchCameraIntent();
            }

            @Override
            public void onChooseGallerySelected() {
                launchGalleryIntent();
            }

            @Override
            public void onRemoveImage() {
                alertRemovePhoto(ProfileActivity.this, "Remove Profile Photo ?", "");
            }
        });
    }

    private void launchCameraIntent() {
        // Marks the app as still in use while the camera is in front, so doRTMLogout will not log
        // out of RTM. The launcher callback clears the flag.
        MySingleton.getInstance().setInSideApp(true);
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, "New Picture");
        values.put(MediaStore.Images.Media.DESCRIPTION, "From your Camera");
        imageUri = Objects.requireNonNull(getApplicationContext()).getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        someActivityResultLauncherCamera.launch(intent);
    }

    private void launchGalleryIntent() {
        MySingleton.getInstance().setInSideApp(true);
        // ACTION_PICK with an image MIME type lets the user choose from the gallery.
        // someActivityResultLauncher handles the result.
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*"); //allows any image file type. Change * to specific extension to limit it
        someActivityResultLauncher.launch(intent);
    }

    /**
     * Queries the media DATA column for the URI and returns the first row's value. The cursor is
     * closed in finally whether or not the read succeeds.
     */
    public static String getRealPathFromUri(Context context, Uri contentUri) {
        Cursor cursor = null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Scales the bitmap to exactly 1000x1000 regardless of its aspect ratio. It saves the result
     * to the media store with the title "Title" and parses the returned string into a URI.
     */
    public Uri getImageUri(Context inContext, Bitmap inImage) {
        Bitmap OutImage = Bitmap.createScaledBitmap(inImage, 1000, 1000, true);
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), OutImage, "Title", null);
        return Uri.parse(path);
    }

    /**
     * Older result path keyed by REQUEST_CAMERA_PROFILE and PICK_IMAGE_REQUEST_PROFILE. For
     * gallery images it resolves the path with getPath rather than getRealPathFromUri, then does
     * the same resize and upload as the launchers.
     */
    @Override
    public void onActivityResult(int requestCode,
                                 int resultcode,
                                 Intent data) {
        super.onActivityResult(requestCode,
                resultcode,
                data);
        MySingleton.getInstance().setInSideApp(false);
        if (requestCode == REQUEST_CAMERA_PROFILE && null != data) {
            Bitmap thumbnail = (Bitmap) data.getExtras().get("data");
            userImage.setImageBitmap(thumbnail);
            Uri mImageUri = getImageUri(getApplicationContext(), thumbnail);
            File finalFile = new File(getPath(mImageUri));

            filePath = getPath(mImageUri);
            if (AppUtils.isNetworkAvailable(getApplicationContext())) {
                imageUpload(filePath);
            } else {
                AppUtils.alertInternet(ProfileActivity.this, "", "could not update Profile Image.Check your phone's connection and try again");
            }
        }

        if (requestCode == PICK_IMAGE_REQUEST_PROFILE && null != data) {
            imageUri = data.getData();
            filePath = getPath(imageUri);
            Log.e("file", filePath);
            userImage.setImageURI(imageUri); //setting the photo on the profile
            Bitmap bitmap = BitmapFactory.decodeFile(filePath);
            int width = 600;
            int height = (int) (bitmap.getHeight() * ((double) width / bitmap.getWidth())); //Resize height to maintain a proportional scale/aspect
            Bitmap resizedBitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
            String path = getFilename();
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(path);
                resizedBitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            Log.e("file", path);
            if (AppUtils.isNetworkAvailable(getApplicationContext())) {
                imageUpload(path);
            } else {
                AppUtils.alertInternet(ProfileActivity.this, "", "could not update Profile Image.Check your phone's connection and try again");
            }
        }
    }


    /**
     * Builds the path ProfileImages/<stored id>.jpg under the app-specific album directory. It
     * creates the folder if needed and deletes any file already at that path, so each save
     * overwrites the user's single copy.
     */
    public String getFilename() {
        File folder = new File(ImageUtil.getAppSpecificAlbumStorageDir(this), "ProfileImages");
        if (!folder.exists()) {
            folder.mkdirs();
        }
        String uriSting = (folder.getAbsolutePath() + "/" + SharedPreferenceManager.getId(getApplicationContext())
                + ".jpg");
        File file = new File(uriSting);
        if (file.exists()) {
            file.delete();
        }
        return uriSting;

    }

    /**
     * Shows the progress dialog and sends the file at imagePath as a multipart upload. On any
     * reply it runs responseImplementImage, hides the dialog and notifies peers through sendPhoto.
     * On a network error it toasts the error message.
     */
    private void imageUpload(final String imagePath) {

        pDialog.show();

        SimpleMultiPartRequest jsonObjectRequest2 = new SimpleMultiPartRequest(Request.Method.POST,
                "https://chat-service.example/api/user.php?activity=user_image_update",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("Response", response);
                        Log.e("response", response);
                        // responseImplementImage runs before sendPhoto, so on success the photo
                        // field already holds the new URL when its name is sent.
                        responseImplementImage(response);
                        hideProgressDialog();
                        //send notification to peer
                        sendPhoto();

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                hideProgressDialog();
                Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_LONG).show();
            }
        });

        //adding parameters to send
        jsonObjectRequest2.addFile("photo", imagePath);
        jsonObjectRequest2.addStringParam("token", token);

        // The upload is multipart with a "photo" file part and a "token" string part. It goes
        // through the application-wide queue, like the JSON calls.
        AGApplication.getInstance().addToRequestQueue(jsonObjectRequest2);
    }

    /**
     * On result "0", takes "photo" from the first object in the "data" array, keeps it in the
     * photo field and stores it trimmed in preferences. A missing "message" throws only after
     * result has been read, so the result check still runs.
     */
    private void responseImplementImage(String response) {
        String res = null;
        JSONObject objResult = null;
        try {
            objResult = new JSONObject(response);
            if (objResult.has("result")) {
                res = objResult.optString("result");
            }
            JSONObject jsonObject = new JSONObject(response);
            String message = jsonObject.getString("message");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (!TextUtils.isEmpty(res) && res.equals("0")) {

            JSONObject jsonData = new JSONObject();
            try {
                // An unparseable reply leaves both objResult and res null, so this branch is
                // reached only with a parsed object.
                jsonData = objResult.getJSONArray("data").getJSONObject(0);
                photo = jsonData.getString("photo");

                SharedPreferenceManager.setUserPhoto(getApplicationContext(), photo.trim());
                if (!photo.isEmpty()) {
                    SharedPreferenceManager.setUserPhoto(getApplicationContext(), photo.trim());
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Resolves a media URI to a file path in two queries. Column 0 of the first row gives an id,
     * keeping only the text after the last colon; for example, abc:42 becomes 42. That id is then
     * looked up in the external images table to read its DATA column.
     */
    public String getPath(Uri uri) {
        Cursor cursor = getContentResolver().query(uri, null, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
        }
        String document_id = "";
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    document_id = cursor.getString(0);
                    document_id = document_id.substring(document_id.lastIndexOf(":") + 1);
                    cursor.close();

                    cursor = getContentResolver().query(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            null, MediaStore.Images.Media._ID + " = ? ",
                            new String[]{document_id}, null);
                    String path = "";
                    if (cursor.moveToFirst()) {
                        path = cursor.getString(cursor
                                .getColumnIndex(MediaStore.Images.Media.DATA));
                    }
                    cursor.close();

                    return path;
                }
            } catch (NullPointerException ex) {
            }
        }
        // An empty string is returned when either query has no row or when a
        // NullPointerException is caught.
        return "";
    }

    /**
     * Encodes the bitmap as PNG, where Android ignores the quality argument, then Base64-encodes
     * the bytes. It records the size in kilobytes (204800 bytes gives 200) and shows the original
     * bitmap in the profile image.
     */
    private void compress_image(Bitmap original) {
        Bitmap thumbnail = original;
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        thumbnail.compress(Bitmap.CompressFormat.PNG, 50, byteArrayOutputStream);
        byte[] byteArray = byteArrayOutputStream.toByteArray();
        String encodedImage = Base64.encodeToString(byteArray, Base64.DEFAULT);
        lengthbmp = byteArray.length / 1024;
        userImage.setImageBitmap(thumbnail);
    }

    /**
     * With the progress dialog shown, posts the token to user_image_delete. On a reply,
     * responseImplementDelete clears the photo and sendPhoto follows, sending an empty name when
     * photo has become null.
     */
    private void deletePhotoApi() {
        pDialog.show();
        JSONObject o = new JSONObject();

        try {
            o.accumulate("token", token);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsonObjectRequest2 = new JsonObjectRequest(Request.Method.POST,
                "https://chat-service.example/api/user.php?activity=user_image_delete",
                o, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                hideProgressDialog();
                Log.e("response", "" + response);
                responseImplementDelete(response);
                sendPhoto();

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d(TAG, "Error: " + error.getMessage());
                hideProgressDialog();
                if (error != null) {
                    if (error.getMessage() != null) {
                        Log.e("Response error", error.getMessage());
                    }
                }
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json");
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                return params;
            }
        };
        try {
            AGApplication.getInstance().addToRequestQueue(jsonObjectRequest2);
            jsonObjectRequest2.setShouldCache(false);
            Utility.volleyDefaultTimeIncreaseMethod(jsonObjectRequest2);
        } catch (NullPointerException ne) {
        }
    }

    /**
     * Builds a CircleDialog. YES dismisses it and, when a network is available, starts logoutApi;
     * No only dismisses. The builder is kept in a field because the button callbacks dismiss
     * through it.
     */
    private void alertLogout(String title, String text) {
        builder = new CircleDialog.Builder()
                .setTitle(title)
                .setText(text)
                .setTextColor(Color.parseColor("#000000"))
                .setCanceledOnTouchOutside(true)
                .setNeutral("YES", new OnButtonClickListener() {
                    @Override
                    public boolean onClick(View v) {
                        builder.dismiss();
                        if (AppUtils.isNetworkAvailable(getApplicationContext())) {
                            logoutApi();
                        } else {
                            AppUtils.alertInternet(ProfileActivity.this, "", "could not Logout.Check your phone's connection and try again");
                        }
                        return false;
                    }
                })
                .setNegative("No", new OnButtonClickListener() {
                    @Override
                    public boolean onClick(View v) {
                        builder.dismiss();
                        return false;
                    }
                });
        dialogFragment = builder.show(getSupportFragmentManager());

    }

    /**
     * Confirmation for removing the photo: REMOVE calls deletePhotoApi, and CANCEL closes the
     * dialog.
     */
    private void alertRemovePhoto(Activity act, String msg, String msg2) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(msg);
        alertDialogBuilder.setPositiveButton("REMOVE", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deletePhotoApi();
            }
        });
        alertDialogBuilder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        alertDialogBuilder.show();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // All three watcher callbacks store the lower-cased text, so changeUserName holds the
        // latest text when an edit ends.
        changeUserName = s.toString().toLowerCase(Locale.getDefault());
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        changeUserName = s.toString().toLowerCase(Locale.getDefault());
        // Counts down from 25 as the name grows. For example, a four-letter name shows 21.
        int a = 25 - s.toString().length();
        tvCount.setText("" + a);
    }

    @Override
    public void afterTextChanged(Editable s) {

        changeUserName = s.toString().toLowerCase(Locale.getDefault());
        tvCount.setVisibility(View.VISIBLE);
        // Done appears only for non-empty text that differs from userNameApi, and hides again
        // when the text matches it. Empty text always hides Done.
        if (changeUserName.length() > 0) {
            // The comparison uses the original-case text, so changing only the case of a name
            // still shows Done.
            if (!s.toString().equals(userNameApi)) {
                doneText.setVisibility(View.VISIBLE);
            } else {
                doneText.setVisibility(View.GONE);
            }
        } else {
            doneText.setVisibility(View.GONE);
        }
    }

    /**
     * Builds one type 14 message with the trimmed name, gener_value and the current time as
     * message_id. It sends the message to each peer in userList and only logs per-peer failures.
     */
    private void sendPeerMessage() {

        RtmMessage rtmMessage = mRtmClient.createMessage();

        // Create JSON object
        JSONObject jsonObject = new JSONObject();
        // Get current time in millies
        long date = System.currentTimeMillis();

        try {
            jsonObject.put("name", firstNameEdit.getText().toString().trim());
            jsonObject.put("gender", gener_value);
            jsonObject.put("message_id", date);
            jsonObject.put("type", 14);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        rtmMessage.setText(jsonObject.toString());

        for (int i = 0; i < userList.size(); i++) {
            mRtmClient.sendMessageToPeer(userList.get(i), rtmMessage, mChatManager.getSendMessageOptions(), new ResultCallback<Void>() {

                @Override
                public void onSuccess(Void responseInfo) {
                }

                @Override
                public void onFailure(ErrorInfo errorInfo) {
                    Log.e("ErrorInfo", errorInfo.getErrorDescription());
                }
            });
        }
    }

    /**
     * Sends a type 15 message to each peer in userList. It carries only the file-name part of
     * photo (a value ending in /img/a1.jpg gives a1.jpg), or an empty string when photo is null.
     */
    private void sendPhoto() {

        RtmMessage rtmMessage = mRtmClient.createMessage();

        // Create JSON object
        JSONObject jsonObject = new JSONObject();
        // Get current time in millies
        long date = System.currentTimeMillis();

        try {
            if (photo == null) {
                jsonObject.put("photo", "");
            } else {
                // lastIndexOf returns -1 when there is no slash, so the whole value is then sent
                // unchanged.
                String imageName = photo.substring(photo.lastIndexOf("/") + 1);
                jsonObject.put("photo", imageName);
            }
            jsonObject.put("message_id", date);
            jsonObject.put("type", 15);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        rtmMessage.setText(jsonObject.toString());

        for (int i = 0; i < userList.size(); i++) {
            mRtmClient.sendMessageToPeer(userList.get(i), rtmMessage, mChatManager.getSendMessageOptions(), new ResultCallback<Void>() {

                @Override
                public void onSuccess(Void responseInfo) {
                }

                @Override
                public void onFailure(ErrorInfo errorInfo) {
                    Log.e("ErrorInfo", errorInfo.getErrorDescription());
                }
            });
        }
    }
}
