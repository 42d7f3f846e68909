/*
 * Creates a new chat room or edits an existing one. The mode depends on whether the
 * ChatSearchDetail passed in the launching intent has a non-null id. onCreate reads the intent
 * extras and hands off to showPreview, which binds the views, fills the fields in edit mode and
 * wires every listener. Those listeners send multipart or JSON POSTs through the application
 * request queue. Each response handler acts only on a result of "0" and rebuilds the room list
 * through ChatSearchModel, refreshing shared fields such as list, room_id, group_photo and pin1.
 * It then broadcasts an update, opens the new chat room, or finishes with a result intent. Photos
 * come from camera or gallery activity results, which resolve a local file path before uploading.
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
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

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
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.google.android.gms.common.api.GoogleApiClient;
import com.ralvimex.messenger.R;
import com.ralvimex.messenger.chatmodule.utils.AGApplication;
import com.ralvimex.messenger.chatmodule.utils.ImageUtil;
import com.ralvimex.messenger.fontutil.CustomEditText;
import com.ralvimex.messenger.fontutil.FontRegular;
import com.ralvimex.messenger.model.chatroom.ChatSearchDetail;
import com.ralvimex.messenger.model.chatroom.ChatSearchModel;
import com.ralvimex.messenger.picker.GroupPicker;
import com.ralvimex.messenger.prefrences.SharedPreferenceManager;
import com.ralvimex.messenger.utility.AppUtils;
import com.ralvimex.messenger.utility.MySingleton;
import com.ralvimex.messenger.utility.Utility;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateActivity extends AppCompatActivity implements TextWatcher {


    /**
     * Room name input. Its watcher in showPreview decides, from the lowercased text, whether the
     * save button or the error text is shown.
     */
    CustomEditText roomEdit;
    TextView roomImage;
    CustomEditText descEdit;

    /**
     * Launching intent, read once in onCreate for the location extras.
     */
    Intent in;
    boolean flag_room = false;
    /**
     * Copied from the incoming room's id in showPreview; null in create mode.
     */
    String chat_room_id = "";

    private ProgressDialog pDialog;
    /**
     * Raw list of ChatSearchDetail parsed from the latest successful response. Element 0 is the
     * room handed to sendUpdate and to the back buttons. It stays null until a handler assigns it.
     */
    private ArrayList list;
    CircleImageView userImage;
    Switch pinSwitchButton, saveSwitch;
    ImageView backImage;
    FontRegular changePin;
    TextView savedText;
    TextView nextText;
    TextView errorText, headerText;
    private TextView callTimer;
    /**
     * Current pin of the room. It is seeded from chatSearchDetail in edit mode, refreshed by the
     * pin and photo-delete responses, and used to prefill the change-pin dialog.
     */
    String pin1 = "";
    RequestQueue requestQueue;
    RelativeLayout imgLayout;
    /**
     * 1 while the save switch is on and 0 while it is off; the switch starts on, before its
     * listener is attached. It is sent as the save_unsave_room "type" and copied onto the
     * returned room in responseImplementName.
     */
    int isSave = 1;
    ImageView ivClearEdit;
    TextView backButton;

    /**
     * pinValue holds the pin typed in a dialog, or "-1" when the pin switch is turned off in edit
     * mode. In create mode it is held until imageUpload sends it.
     */
    String errorMessage = "", pinValue = "";

    /**
     * room_id is the id from the latest response and is what saveUnSaveRoomObjReq sends. room_name
     * is the trimmed, lowercased room text checked by validation.
     */
    String room_id = "", room_name = "", photo_group = "";

    /**
     * Request codes that onActivityResult uses to tell a camera result from a gallery result.
     */
    int REQUEST_CAMERA_PROFILE = 0, PICK_IMAGE_REQUEST_PROFILE = 2;
    /**
     * In create mode this is the picked image path sent by imageUpload. In edit mode it starts as
     * the room's photo name. It is set to "" when the photo is removed.
     */
    String filePath;
    /**
     * Either the media store row inserted before the camera launch or the content uri of the
     * picked gallery item.
     */
    Uri imageUri;

    /**
     * Trimmed photo name from the latest create, name or photo-delete response. The create and
     * name flows also store it in shared preferences.
     */
    private String group_photo = "";

    /**
     * Location strings taken from the "lat" and "longi" extras. When an extra is absent the field
     * becomes null, and the requests then send the text "null" because of the "" + value
     * concatenation.
     */
    String latitude_value = "",longitude_value="";
    protected GoogleApiClient mGoogleApiClient;
    protected static final String TAG = "LocationUpdateService";
    /**
     * Request code passed to requestPermissions when any entry of PERMISSIONS is still missing.
     */
    public static final int MULTIPLE_PERMISSIONS = 10;
    String[] PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    LinearLayout exitLayout;
    private View callMinimiseView;
    /**
     * Room passed in by the caller. It must itself be non-null, because showPreview reads its id
     * without a check. A null id selects create mode.
     */
    ChatSearchDetail chatSearchDetail;
    /**
     * updateFlag is set by the pin, photo and photo-delete responses so that the back buttons
     * return an "update" result. lockCancelFlag marks a cancelled pin dialog so that switching the
     * pin off afterwards does not send "-1".
     */
    boolean updateFlag = false,lockCancelFlag=false;
    ProgressBar progressBar;

    /**
     * True for null and for "", so a missing photo name and an empty one are handled alike.
     */
    public static boolean isNullOrEmpty(String st) {
        return (st == null || st.isEmpty());
    }

    /**
     * Reads a call duration in seconds from the "TIME" extra. A value of 0 shows or hides the
     * minimised-call view according to MySingleton; any other value is formatted into the timer
     * text.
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
                // Example: 3725 seconds gives hours 1, minutes (3725 % 3600) / 60 = 2 and secs 5,
                // shown as "01:02:05". 125 seconds gives "02:05" because hours is 0.
                long hours = time / 3600;
                long secs = time % 60;
                String text;
                long minutes = (time % 3600) / 60;
                if (hours > 0) {
                    text = String.format("%02d:%02d:%02d", hours, minutes, secs);
                    callTimer.setText(text);
                } else {
                    text = String.format("%02d:%02d", minutes, secs);
                }
                callTimer.setText(text);
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        View parentLayout = findViewById(android.R.id.content);
        MySingleton.getInstance().setParentView(parentLayout);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create);

        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Loading...");
        pDialog.setCancelable(false);
        in = getIntent();
        latitude_value = in.getStringExtra("lat");
        longitude_value = in.getStringExtra("longi");
        chatSearchDetail = (ChatSearchDetail) getIntent().getSerializableExtra("ChatSearchDetail");
        showPreview();

    }


    /**
     * Opens the dialog for entering a new pin when the pin switch is turned on. Closing it with OK
     * sends the pin at once in edit mode. In create mode the pin is only kept in pinValue for
     * imageUpload.
     */
    public void showEdit() {
        // Cleared on every open, so only a cancel of this dialog can suppress the "-1" update.
        lockCancelFlag=false;
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
        final View mView = getLayoutInflater().inflate(R.layout.pin_edit, null);
        mBuilder.setView(mView);
        final AlertDialog alertDialog = mBuilder.create();
        alertDialog.setCancelable(false);
        final TextView okText = ((TextView) mView.findViewById(R.id.okButton));
        TextView cancelButton = ((TextView) mView.findViewById(R.id.cancelButton));
        final EditText editText = ((EditText) mView.findViewById(R.id.pinEdit));
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                // The value stored here is always replaced by onTextChanged for the same edit.
                pinValue = s.toString().trim().toLowerCase();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                pinValue = s.toString().trim().toLowerCase();
                flag_room = true;
                roomEdit.setCursorVisible(true);
                // onTextChanged enables OK only above 6 characters, but afterTextChanged runs
                // after it and applies its own rule. For 6 characters the button is first
                // disabled, then enabled again, so 6 or more characters enable OK.
                if (pinValue.length() > 6) {
                    okText.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    okText.setEnabled(true);
                } else {
                    okText.setBackgroundColor(getResources().getColor(R.color.gray));
                    okText.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (pinValue.length() < 6) {
                    okText.setBackgroundColor(getResources().getColor(R.color.gray));
                    okText.setEnabled(false);
                } else {
                    okText.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    okText.setEnabled(true);
                }
            }
        });
        okText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Re-reads the text without lowercasing it, so the submitted pin keeps its case,
                // unlike the watcher's copy.
                pinValue = editText.getText().toString().trim();

                alertDialog.cancel();
                // Only an existing room sends the pin now; in create mode pinValue stays set for
                // the later create request.
                if (chatSearchDetail.getId() != null) {
                    if (AppUtils.isNetworkAvailable(getApplicationContext())) {

                        updatePin(pinValue);
                    }else {
                        AppUtils.alertInternet(CreateActivity.this, "", "Could not update Room." +
                                "Check your phone's connection and try again");

                    }
                }


            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // lockCancelFlag is set before the switch is turned off, so the edit-mode off
                // listener sees it and skips sending "-1". pinValue is cleared so that a create
                // request sends an empty pin.
                alertDialog.cancel();
                lockCancelFlag=true;
                pinSwitchButton.setChecked(false);
                pinValue="";

            }
        });
        alertDialog.show();
    }

    /**
     * Opens the change-pin dialog, prefilled with pin1. The text is set before the watcher is
     * attached, so the prefill does not run the watcher. afterTextChanged disables OK below 5
     * characters, so once the user types, 5 or more characters enable it.
     */
    public void updateEdit(final String pin) {
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
        final View mView = getLayoutInflater().inflate(R.layout.pin_edit, null);
        mBuilder.setView(mView);
        final AlertDialog alertDialog = mBuilder.create();
        alertDialog.setCancelable(false);
        final TextView okText = ((TextView) mView.findViewById(R.id.okButton));
        TextView cancelButton = ((TextView) mView.findViewById(R.id.cancelButton));
        final EditText editText = ((EditText) mView.findViewById(R.id.pinEdit));
        editText.setText(pin1);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                pinValue = s.toString().trim().toLowerCase();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                pinValue = s.toString().trim().toLowerCase();
                flag_room = true;
                roomEdit.setCursorVisible(true);
                if (pinValue.length() > 5) {
                    okText.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    okText.setEnabled(true);
                } else {
                    okText.setBackgroundColor(getResources().getColor(R.color.gray));
                    okText.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (pinValue.length() < 5) {
                    okText.setBackgroundColor(getResources().getColor(R.color.gray));
                    okText.setEnabled(false);
                } else {
                    okText.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    okText.setEnabled(true);
                }
            }
        });
        okText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pinValue = editText.getText().toString().trim();

                alertDialog.cancel();

                // Sends the edited pin straight to updatePin; the response handler refreshes pin1
                // and broadcasts the update.
                updatePin(pinValue);

            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.cancel();
                // Leaves the switch on. When it is already on, setChecked does not fire the
                // listener, so no request goes out.
                pinSwitchButton.setChecked(true);
            }
        });

        alertDialog.show();
    }

    /**
     * Hides rather than dismisses the dialog, so the same dialog can be shown again by the next
     * request; onPause is where it is dismissed.
     */
    private void hideProgressDialog() {
        if (pDialog.isShowing())
            pDialog.hide();
    }

    /**
     * Sends the create request as a multipart POST. It carries the trimmed name and description,
     * user id, location, photo path, type "1", the pin collected in create mode and the token.
     * Unused location fields are sent empty. Success goes through responseImplement; errors hide
     * the dialog and toast the Volley message.
     */
    private void imageUpload() {
        pDialog.show();
        SimpleMultiPartRequest smr = new SimpleMultiPartRequest(Request.Method.POST, "https://messenger.example/api/chat.php?activity=add_chat_room",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        Log.d("Response", s);
                        Log.e("responseImage>>>", s);
                        // The response is handled before the dialog is hidden. responseImplement
                        // may finish the activity, and onPause then dismisses the dialog.
                        responseImplement(s);
                        hideProgressDialog();

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

                hideProgressDialog();
                Toast.makeText(getApplicationContext(), volleyError.getMessage(), Toast.LENGTH_LONG).show();
            }
        });

        smr.addStringParam("room_name", roomEdit.getText().toString().trim());
        smr.addStringParam("room_short_name", "");
        smr.addStringParam("room_city", "");
        smr.addStringParam("room_state", "");
        smr.addStringParam("room_country", "");
        smr.addStringParam("room_disc", descEdit.getText().toString().trim());
        smr.addStringParam("user_id", SharedPreferenceManager.getId(getApplicationContext()));
        smr.addStringParam("lat", "" + latitude_value);
        smr.addStringParam("lng", "" + longitude_value);
        smr.addStringParam("comma_seprated_user_ids", "");
        smr.addFile("photo", filePath);
        smr.addStringParam("type", "1");
        smr.addStringParam("pin", pinValue);
        smr.addStringParam("token", SharedPreferenceManager.getToken(getApplicationContext()));
        AGApplication.getInstance().addToRequestQueue(smr);

    }


    /**
     * Asks the server to delete the room photo. A JSON body carries the token and room_id, and the
     * response goes to responseImplementPhotoDelete. getParams returns an empty map because the
     * data travels in the JSON body.
     */
    private void deletePhotoApi() {
        pDialog.show();

        JSONObject jsonObject = new JSONObject();
        try {

            jsonObject.accumulate("token", SharedPreferenceManager.getToken(getApplicationContext()));
            jsonObject.accumulate("room_id", chatSearchDetail.getId());


        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest stringRequest = new JsonObjectRequest(Request.Method.POST, "https://messenger.example/api/chat.php?activity=delete_room_pic",
                jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                hideProgressDialog();
                Log.e("response", "" + response);
                responseImplementPhotoDelete(response);
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d(TAG, "Error: " + error.getMessage());
                hideProgressDialog();
                if (error != null && error.getMessage() != null) {
                    Log.e("Response error", error.getMessage());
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
                Map<String, String> params = new HashMap<>();

                return params;
            }
        };
        // Queues the request, then turns off caching and lets Utility adjust the timeout. A
        // NullPointerException from these steps is caught and ignored, so the screen keeps running
        // without the request.
        try {
            AGApplication.getInstance().addToRequestQueue(stringRequest);
            stringRequest.setShouldCache(false);
            Utility.volleyDefaultTimeIncreaseMethod(stringRequest);
        } catch (NullPointerException e) {

        }


    }

    /**
     * Handles the photo-delete response. On result "0" it toasts the message and reparses the room
     * through ChatSearchModel. It then refreshes room_id, group_photo and pin1 from the first
     * room, clears the shown image, sets updateFlag and broadcasts.
     */
    private void responseImplementPhotoDelete(JSONObject s) {
        JSONObject jsonObject = null;
        String resultStatus = null;
        String message;

        try {
            jsonObject = new JSONObject(s.toString());

            if (jsonObject.has("result")) {
                resultStatus = jsonObject.optString("result");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }


        // Passes only when result is exactly "0". A missing result leaves resultStatus null, and
        // the method then does nothing.
        if ("0".equals(resultStatus) && !TextUtils.isEmpty(resultStatus)) {

            try {
                // Only checks that "data" is an object. A failure is logged and processing
                // continues.
                jsonObject.getJSONObject("data");

            } catch (JSONException e) {

                e.printStackTrace();
            }
            try {
                // A missing message throws, which skips the toast and the list refresh. The image
                // clearing and the broadcast below still run, because they sit outside this try.
                message = jsonObject.getString("message");

                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                ChatSearchModel chatSearchModel = new ChatSearchModel();
                chatSearchModel.responseParseMethod(s);
                list = chatSearchModel.getChatSearchDetailArrayList();

                room_id = ((ChatSearchDetail) chatSearchModel.getChatSearchDetailArrayList().get(0)).getId();
                group_photo = ((ChatSearchDetail) chatSearchModel.getChatSearchDetailArrayList().get(0)).getPhoto().trim();
                pin1 = ((ChatSearchDetail) chatSearchModel.getChatSearchDetailArrayList().get(0)).getPin();

            } catch (JSONException e) {
                e.printStackTrace();
            }
            userImage.setImageDrawable(null);
            updateFlag = true;
            sendUpdate();

        }

    }

    /**
     * Puts the first room of list into MySingleton and sends the "chat_room_update_action" local
     * broadcast. The intent carries no extras, so the room is handed over only through the
     * singleton. list must be non-null and non-empty here.
     */
    private void sendUpdate() {
        MySingleton.getInstance().setChatSearchDetail(((ChatSearchDetail) list.get(0)));
        Intent intent = new Intent("chat_room_update_action");
        LocalBroadcastManager.getInstance(CreateActivity.this).sendBroadcast(intent);


    }

    /**
     * Handles the create response. The message is toasted whatever the result. On "0" it stores
     * the new room, saves the photo name, sends the save state and opens ChatRoomNewActivity.
     * ChatRoomType is 2 when the save switch is on and 1 otherwise, and the activity finishes
     * afterwards.
     */
    private void responseImplement(String s) {

        JSONObject jsonObject = null;
        String resultStatus = null;
        String message;
        try {
            jsonObject = new JSONObject(s.toString());

            if (jsonObject.has("result")) {
                resultStatus = jsonObject.optString("result");
            }
            message = jsonObject.optString("message");
            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
        } catch (JSONException e) {
            e.printStackTrace();
        }


        if ("0".equals(resultStatus) && !TextUtils.isEmpty(resultStatus)) {

            try {
                jsonObject.getJSONObject("data");

            } catch (JSONException e) {

                e.printStackTrace();
            }
            try {
                message = jsonObject.getString("message");

                ChatSearchModel chatSearchModel = new ChatSearchModel();
                chatSearchModel.responseParseMethod(s);
                list = chatSearchModel.getChatSearchDetailArrayList();
                // room_id must be refreshed before saveUnSaveRoomObjReq below, which sends it
                // along with isSave.
                room_id = ((ChatSearchDetail) chatSearchModel.getChatSearchDetailArrayList().get(0)).getId();
                group_photo = ((ChatSearchDetail) chatSearchModel.getChatSearchDetailArrayList().get(0)).getPhoto().trim();
                SharedPreferenceManager.setGroupPhoto(getApplicationContext(), group_photo);
                saveUnSaveRoomObjReq();

                Intent intent = new Intent(getApplicationContext(), ChatRoomNewActivity.class);
                intent.putExtra("ChatSearchDetail", (Serializable) list.get(0));
                if (saveSwitch.isChecked()) {
                    intent.putExtra("ChatRoomType", 2);
                } else {
                    intent.putExtra("ChatRoomType", 1);
                }

                startActivity(intent);
                finish();


            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Handles the name and description update. It copies isSave into the returned room's
     * saved_room and sends the save state. It then stops FloatingWidgetService and finishes with
     * result "update" and the refreshed room. The local chatSearchDetail hides the field of the
     * same name.
     */
    private void responseImplementName(String s) {
        JSONObject jsonObject = null;
        String resultStatus = null;
        String message;
        try {
            jsonObject = new JSONObject(s.toString());

            if (jsonObject.has("result")) {
                resultStatus = jsonObject.optString("result");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


        if ("0".equals(resultStatus) && !TextUtils.isEmpty(resultStatus)) {

            try {
                jsonObject.getJSONObject("data");

            } catch (JSONException e) {

                e.printStackTrace();
            }
            try {
                message = jsonObject.getString("message");

                ChatSearchModel chatSearchModel = new ChatSearchModel();
                chatSearchModel.responseParseMethod(s);
                list = chatSearchModel.getChatSearchDetailArrayList();

                room_id = ((ChatSearchDetail) chatSearchModel.getChatSearchDetailArrayList().get(0)).getId();
                group_photo = ((ChatSearchDetail) chatSearchModel.getChatSearchDetailArrayList().get(0)).getPhoto().trim();
                SharedPreferenceManager.setGroupPhoto(getApplicationContext(), group_photo);
                ChatSearchDetail chatSearchDetail = (ChatSearchDetail) list.get(0);
                chatSearchDetail.setSaved_room(isSave);
                saveUnSaveRoomObjReq();

                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();

                stopService(new Intent(this, FloatingWidgetService.class));
                Intent returnIntent = new Intent();
                returnIntent.putExtra("result", "update");
                returnIntent.putExtra("ChatSearchDetail", chatSearchDetail);
                setResult(Activity.RESULT_OK, returnIntent);
                finish();

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Handles the pin update response. It refreshes pin1 and the other room fields from the first
     * returned room, sets updateFlag so that back returns the change, and broadcasts the room.
     */
    private void responseImplementPin(String s) {
        JSONObject jsonObject = null;
        String resultStatus = null;
        String message;
        try {
            jsonObject = new JSONObject(s.toString());

            if (jsonObject.has("result")) {
                resultStatus = jsonObject.optString("result");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


        if ("0".equals(resultStatus) && !TextUtils.isEmpty(resultStatus)) {

            try {
                jsonObject.getJSONObject("data");

            } catch (JSONException e) {

                e.printStackTrace();
            }
            try {
                message = jsonObject.getString("message");
                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();

                ChatSearchModel chatSearchModel = new ChatSearchModel();
                chatSearchModel.responseParseMethod(s);
                list = chatSearchModel.getChatSearchDetailArrayList();
                room_id = ((ChatSearchDetail) chatSearchModel.getChatSearchDetailArrayList().get(0)).getId();
                group_photo = ((ChatSearchDetail) chatSearchModel.getChatSearchDetailArrayList().get(0)).getPhoto().trim();
                pin1 = ((ChatSearchDetail) chatSearchModel.getChatSearchDetailArrayList().get(0)).getPin();
                updateFlag = true;
                sendUpdate();

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }


    }

    /**
     * Handles the photo update response. Only list is refreshed, not room_id or group_photo,
     * before updateFlag is set and the room is broadcast.
     */
    private void responseImplementPhoto(String s) {

        JSONObject jsonObject = null;
        String resultStatus = null;
        String message;
        try {
            jsonObject = new JSONObject(s.toString());

            if (jsonObject.has("result")) {
                resultStatus = jsonObject.optString("result");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


        if ("0".equals(resultStatus) && !TextUtils.isEmpty(resultStatus)) {

            try {
                jsonObject.getJSONObject("data");

            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                message = jsonObject.getString("message");

                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                ChatSearchModel chatSearchModel = new ChatSearchModel();
                chatSearchModel.responseParseMethod(s);
                list = chatSearchModel.getChatSearchDetailArrayList();
                updateFlag = true;
                sendUpdate();

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Uploads a new photo for an existing room as a multipart POST with the room name, location,
     * file and room id. The response goes to responseImplementPhoto. The parameter hides the
     * filePath field.
     */
    private void imageUpdateUpload(final String filePath) {
        pDialog.show();
        SimpleMultiPartRequest smr = new SimpleMultiPartRequest(Request.Method.POST, "https://messenger.example/api/chat.php?activity=update_chat_room",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        Log.d("Response", s);
                        Log.e("response", s);
                        responseImplementPhoto(s);

                        hideProgressDialog();

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                hideProgressDialog();
                Toast.makeText(getApplicationContext(), volleyError.getMessage(), Toast.LENGTH_LONG).show();
            }
        });

        smr.addStringParam("user_id", SharedPreferenceManager.getId(getApplicationContext()));
        smr.addStringParam("room_name", roomEdit.getText().toString().trim());
        smr.addStringParam("lat", "" + latitude_value);
        smr.addStringParam("lng", "" + longitude_value);
        smr.addStringParam("comma_seprated_user_ids", "");

        smr.addFile("photo", filePath);
        smr.addStringParam("room_id", chatSearchDetail.getId());
        smr.addStringParam("token", SharedPreferenceManager.getToken(getApplicationContext()));

        AGApplication.getInstance().addToRequestQueue(smr);

    }

    /**
     * Handles the room delete response. On "0" it toasts, stops FloatingWidgetService and finishes
     * with result "delete", so the caller can drop the room.
     */
    private void responseImplementDelete(String s) {

        JSONObject jsonObject = null;
        String resultStatus = null;
        String message;
        try {
            jsonObject = new JSONObject(s.toString());

            if (jsonObject.has("result")) {
                resultStatus = jsonObject.optString("result");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


        if ("0".equals(resultStatus) && !TextUtils.isEmpty(resultStatus)) {

            try {
                jsonObject.getJSONObject("data");

            } catch (JSONException e) {

                e.printStackTrace();
            }
            try {
                message = jsonObject.getString("message");

                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                stopService(new Intent(this, FloatingWidgetService.class));
                Intent returnIntent = new Intent();
                returnIntent.putExtra("result", "delete");
                setResult(Activity.RESULT_OK, returnIntent);
                finish();

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Binds all views and wires every listener. It then picks create or edit mode from
     * chatSearchDetail's id, filling the fields and button labels to match.
     */
    private void showPreview() {

        imgLayout = (RelativeLayout) findViewById(R.id.imgLayout);

        ivClearEdit = (ImageView) findViewById(R.id.ivClear1);
        nextText = ((TextView) this.findViewById(R.id.saveText));
        ivClearEdit.setVisibility(View.GONE);
        pinSwitchButton = ((Switch) this.findViewById(R.id.pinSwitch));
        changePin = ((FontRegular) this.findViewById(R.id.changePin));
        errorText = ((TextView) this.findViewById(R.id.error));
        saveSwitch = ((Switch) this.findViewById(R.id.pinSwitch1));
        savedText = ((TextView) findViewById(R.id.savedText));

        roomEdit = (CustomEditText) this.findViewById(R.id.roomEdit);
        descEdit = (CustomEditText) this.findViewById(R.id.descEdit);
        userImage = (CircleImageView) this.findViewById(R.id.user_image);
        exitLayout = (LinearLayout) this.findViewById(R.id.exitLayout1);
        chat_room_id = chatSearchDetail.getId();
        headerText = (TextView) findViewById(R.id.headerText);
        // Create wording is the default; the edit branch at the end replaces the header and button
        // text.
        headerText.setText("Create Room");
        exitLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertLogout(CreateActivity.this, "Delete Room", "Are you sure you want to delete this room ?");
            }
        });


        // Tracks the name length to drive the save button. At 0 to 2 characters, both the button
        // and the error are hidden. At 3 or more, validation decides between them. For example,
        // "ab" hides both, "abc" shows the button and "1ab" shows the error.
        this.roomEdit.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                room_name = s.toString().trim().toLowerCase();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                room_name = s.toString().trim().toLowerCase();
                flag_room = true;
                roomEdit.setCursorVisible(true);
                if (room_name.length() < 3) {
                    nextText.setVisibility(View.GONE);
                    errorText.setVisibility(View.GONE);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {


                Log.e("add", "after");

                // afterTextChanged runs after onTextChanged, so at 3 or more characters this
                // method alone decides what is shown.
                if (room_name.length() == 0) {
                    nextText.setVisibility(View.GONE);
                    errorText.setVisibility(View.GONE);

                }

                if (room_name.length() > 2) {

                    if (!validation()) {

                        nextText.setVisibility(View.GONE);
                        errorText.setVisibility(View.VISIBLE);
                        errorText.setText(R.string.error_create_room_name);
                    } else {
                        nextText.setVisibility(View.VISIBLE);
                        errorText.setVisibility(View.GONE);

                    }


                }


            }
        });
        // Both switches get their starting state before any listener is attached, so these calls
        // open no dialog and send no request. isSave already starts at 1 to match the save switch.
        pinSwitchButton.setChecked(false);
        saveSwitch.setChecked(true);
        imgLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkPermissions()) {
                    showImagePickerOptions();
                }

            }
        });
        // Keeps isSave at 1 or 0 to mirror the switch and shows the note while unsaved. Turning it
        // off also copies the incoming room id into room_id, which is null in create mode.
        saveSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isOn) {
                if (isOn) {
                    isSave = 1;
                    savedText.setVisibility(View.INVISIBLE);
                } else {
                    isSave = 0;
                    savedText.setVisibility(View.VISIBLE);
                    room_id = chatSearchDetail.getId();
                }
            }
        });
        if (chatSearchDetail.getId() != null) {


            // pin1 comes from the incoming room. getPin must not return null here, because
            // toString is called on it.
            pin1 = chatSearchDetail.getPin().toString();
            // The save listener is already attached here, so this call can change isSave to match
            // saved_room.
            if (chatSearchDetail.getSaved_room() == 1) {
                saveSwitch.setChecked(true);
            } else
                saveSwitch.setChecked(false);

            // An empty pin hides the change-pin link. The pin switch is set before its listener is
            // attached, so the loaded state triggers nothing.
            if (pin1.equals("")) {
                changePin.setVisibility(View.GONE);
                pinSwitchButton.setChecked(false);
            } else {
                changePin.setVisibility(View.VISIBLE);
                pinSwitchButton.setChecked(true);
            }
            // In edit mode, turning the switch on opens the pin dialog. Turning it off hides the
            // link and sends "-1" unless the off came from a cancelled dialog.
            pinSwitchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isOn) {
                    chatSearchDetail.getId();


                    if (isOn) {
                        Log.e("showPreview>>>>", "on");
                        showEdit();

                    } else {
                        Log.e("showPreview>>>>", "off");
                        changePin.setVisibility(View.GONE);
                        // "-1" clears the room pin on the server
                        pinValue = "-1";
                        if(!lockCancelFlag)
                        updatePin(pinValue);
                    }
                }
            });
        } else {
            // In create mode, turning the switch on opens the pin dialog, whose pin is sent with
            // the create request. Turning it off only logs.
            pinSwitchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isOn) {
                    chatSearchDetail.getId();

                    if (isOn) {
                        Log.e("showPreview>>>>", "onelse");
                        showEdit();

                    } else {
                        Log.e("showPreview>>>>", "offelse");
                    }
                }
            });
        }
        backButton = ((TextView) findViewById(R.id.back));
        backImage = ((ImageView) findViewById(R.id.backImg));
        // After a pin, photo or photo-delete change, back returns "update" with the latest room
        // from list. Otherwise it just finishes.
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (updateFlag) {
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("result", "update");
                    returnIntent.putExtra("ChatSearchDetail", (Serializable) list.get(0));
                    setResult(Activity.RESULT_OK, returnIntent);
                    finish();
                } else {
                    finish();
                }


            }
        });
        // Checks the network first. In edit mode it saves the name and description with
        // updateName; in create mode it creates the room through imageUpload.
        nextText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (chatSearchDetail.getId() != null) {
                    if (AppUtils.isNetworkAvailable(getApplicationContext())) {

                        updateName();
                    } else {
                        AppUtils.alertInternet(CreateActivity.this, "", "Could not update Room." +
                                "Check your phone's connection and try again");

                    }

                } else {
                    if (AppUtils.isNetworkAvailable(getApplicationContext())) {

                        imageUpload();
                    } else {
                        AppUtils.alertInternet(CreateActivity.this, "", "Could not create Room." +
                                "Check your phone's connection and try again");

                    }


                }

            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (updateFlag) {
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("result", "update");
                    returnIntent.putExtra("ChatSearchDetail", (Serializable) list.get(0));
                    setResult(Activity.RESULT_OK, returnIntent);
                    finish();
                } else {
                    finish();
                }
            }
        });
        // Fills the form from the existing room. filePath takes the photo name so that the picker
        // can tell a photo is present.
        if (chatSearchDetail.getId() != null) {
            roomEdit.setText(chatSearchDetail.getRoom_name());
            descEdit.setText(chatSearchDetail.getRoom_disc());
            chatSearchDetail.getPin().toString();

            String groupPic = chatSearchDetail.getPhoto();
            if (chatSearchDetail.getSaved_room() == 1) {
                saveSwitch.setChecked(true);
            } else
                saveSwitch.setChecked(false);
            filePath = groupPic;
            // The change-pin link is only wired in edit mode; create mode hides it below.
            changePin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.e("showPreview", "changePin");
                    updateEdit(pin1);
                }
            });
            if (!isNullOrEmpty(groupPic)) {
                // The thumbnail URL is the upload folder plus the photo name. Glide shows the
                // group icon when loading fails.
                String loadingUrl = "https://messenger.example/uploads/userpic/thumb/" + groupPic;
                RequestBuilder<android.graphics.drawable.Drawable> thumbnail = Glide.with(getApplicationContext()).load(loadingUrl.trim())
                        .priority(Priority.IMMEDIATE)
                        .error(R.drawable.group_icon);
                thumbnail.into(userImage);
            }
            exitLayout.setVisibility(View.VISIBLE);
            nextText.setText("Update");
            headerText.setText("Update Room");
        } else {
            nextText.setText("Create");
            exitLayout.setVisibility(View.GONE);
            changePin.setVisibility(View.GONE);
        }


    }

    /**
     * Routes the system back key through the back button, so it also returns the "update" result
     * when one is pending.
     */
    @Override
    public void onBackPressed() {
        backButton.performClick();
    }

    /**
     * Shows the delete confirmation. YES calls deleteRoomApi when the network is available and
     * shows an alert otherwise; NO only closes the dialog.
     */
    private void alertLogout(Activity act, String title, String msgText) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(msgText);
        builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (AppUtils.isNetworkAvailable(getApplicationContext())) {

                    deleteRoomApi();
                } else {
                    AppUtils.alertInternet(CreateActivity.this, "", "Could not delete room." +
                            "Check your phone's connection and try again");

                }
            }
        });
        builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    /**
     * Sends the edited name and description for an existing room. The description is sent
     * untrimmed, unlike in the create request. The response goes to responseImplementName.
     */
    private void updateName() {
        pDialog.show();
        SimpleMultiPartRequest smr = new SimpleMultiPartRequest(Request.Method.POST, "https://messenger.example/api/chat.php?activity=update_chat_room",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        Log.d("Response", s);
                        Log.e("response", s);
                        responseImplementName(s);
                        hideProgressDialog();

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                hideProgressDialog();
                Toast.makeText(getApplicationContext(), volleyError.getMessage(), Toast.LENGTH_LONG).show();
            }
        });

        smr.addStringParam("room_name", roomEdit.getText().toString().trim());
        smr.addStringParam("room_id", chatSearchDetail.getId());
        smr.addStringParam("room_disc", descEdit.getText().toString());
        smr.addStringParam("user_id", SharedPreferenceManager.getId(getApplicationContext()));
        smr.addStringParam("token", SharedPreferenceManager.getToken(getApplicationContext()));

        AGApplication.getInstance().addToRequestQueue(smr);

    }

    /**
     * Sends a new pin, or "-1" to clear it, for the current room. The response goes to
     * responseImplementPin.
     */
    private void updatePin(final String pinVale) {
        pDialog.show();
        Log.e("updateurl", "updateurl");
        SimpleMultiPartRequest smr = new SimpleMultiPartRequest(Request.Method.POST, "https://messenger.example/api/chat.php?activity=update_chat_room",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        Log.d("Response", s);
                        Log.e("response", s);
                        responseImplementPin(s);


                        hideProgressDialog();

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                hideProgressDialog();
                Toast.makeText(getApplicationContext(), volleyError.getMessage(), Toast.LENGTH_LONG).show();
            }
        });

        smr.addStringParam("room_name", roomEdit.getText().toString().trim());
        smr.addStringParam("room_id", chatSearchDetail.getId());
        smr.addStringParam("room_name", roomEdit.getText().toString().trim());
        smr.addStringParam("pin", pinVale);
        smr.addStringParam("user_id", SharedPreferenceManager.getId(getApplicationContext()));
        smr.addStringParam("token", SharedPreferenceManager.getToken(getApplicationContext()));

        AGApplication.getInstance().addToRequestQueue(smr);

    }

    /**
     * Deletes the room by sending its id under the key chatroom_id together with the token. The
     * JSON response is passed to responseImplementDelete as a string.
     */
    private void deleteRoomApi() {
        pDialog.show();

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.accumulate("chatroom_id", chatSearchDetail.getId());
            jsonObject.accumulate("token", SharedPreferenceManager.getToken(getApplicationContext()));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest stringRequest = new JsonObjectRequest(Request.Method.POST, "https://messenger.example/api/chat.php?activity=room_delete",
                jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                hideProgressDialog();
                responseImplementDelete(response.toString());
                Log.e("responseDelete>>>", "" + response);

            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d(TAG, "Error: " + error.getMessage());
                hideProgressDialog();
                if (error != null && error.getMessage() != null) {
                    Log.e("Response error", error.getMessage());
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
                Map<String, String> params = new HashMap<>();

                return params;
            }
        };
        try {
            AGApplication.getInstance().addToRequestQueue(stringRequest);
            stringRequest.setShouldCache(false);
            Utility.volleyDefaultTimeIncreaseMethod(stringRequest);
        } catch (NullPointerException e) {

        }


    }

    /**
     * Sends the room's saved state, with type "1" when the switch is on and "0" when it is off,
     * for the room_id set by the calling response handler. The reply is only logged.
     */
    private void saveUnSaveRoomObjReq() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.accumulate("user_id", SharedPreferenceManager.getId(getApplicationContext()));
            jsonObject.accumulate("room_id", room_id);
            jsonObject.accumulate("token", SharedPreferenceManager.getToken(getApplicationContext()));
            jsonObject.accumulate("type", "" + isSave);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest stringRequest = new JsonObjectRequest(Request.Method.POST, "https://messenger.example/api/chat.php?activity=save_unsave_room",
                jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                hideProgressDialog();
                Log.e("responseSave>>>", "" + response);

            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d(TAG, "Error: " + error.getMessage());
                hideProgressDialog();
                if (error != null && error.getMessage() != null) {
                    Log.e("Response error", error.getMessage());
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
                Map<String, String> params = new HashMap<>();

                return params;
            }
        };
        try {
            AGApplication.getInstance().addToRequestQueue(stringRequest);
            stringRequest.setShouldCache(false);
            Utility.volleyDefaultTimeIncreaseMethod(stringRequest);
        } catch (NullPointerException e) {

        }


    }

    /**
     * Collects every entry of PERMISSIONS that is not yet granted and requests all of them in one
     * call with code 10. It returns false in that case, so the picker does not open on this tap;
     * the user taps again once the permissions are granted.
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
     * The activity's own TextWatcher methods do nothing; each field uses its own anonymous watcher
     * instead.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Checks the first three characters of room_name. The caller only runs this check once the
     * name is longer than 2 characters, so substring(0, 3) stays in range. With exactly three
     * characters, the length test always takes the first branch, which allows letters and spaces.
     * For example, "my room" checks "my " and passes, while "a1b" fails.
     */
    public boolean validation() {

        String subRoomName = room_name.substring(0, 3);
        if (subRoomName.length() > 2) {
            if (!subRoomName.matches("[a-zA-Z ]+")) {
                Log.e("Invalid name", "Invalid name");
                return false;
            }
        } else {
            if (!subRoomName.matches("[a-zA-Z]+")) {
                Log.e("Invalid name", "Invalid name");
                return false;
            }

        }

        return true;
    }

    /**
     * Shows a message titled "Create Room". OK only closes the dialog.
     */
    private void alertShow(Activity act, String msgText) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Create Room");
        builder.setMessage(msgText);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {


            }
        });
        builder.show();
    }

    /**
     * Passes the current filePath to GroupPicker and routes its three choices: camera, gallery or
     * photo removal.
     */
    private void showImagePickerOptions() {
        GroupPicker.alertChoose(filePath, this, new GroupPicker.PickerOptionListener1() {

            @Override
            public void onTakeCameraSelected() {
                launchCameraIntent();
            }

            @Override
            public void onChooseGallerySelected() {
                launchGalleryIntent();
            }

            @Override
            public void onRemoveImage() {
                alertRemovePhoto(CreateActivity.this, "Remove Room Photo ?", "");
            }
        });
    }

    /**
     * Confirms photo removal. REMOVE clears the path and the shown image at once, and only an
     * existing room also calls deletePhotoApi. In create mode the cleared path means no photo is
     * sent.
     */
    private void alertRemovePhoto(Activity act, String title, String msgText) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setPositiveButton("REMOVE", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                filePath = "";
                userImage.setImageBitmap(null);
                if (chatSearchDetail.getId() != null) {
                    if (AppUtils.isNetworkAvailable(getApplicationContext())) {
                        deletePhotoApi();

                    } else {
                        AppUtils.alertInternet(CreateActivity.this, "", "Could not remove photo." +
                                "Check your phone's connection and try again");

                    }


                }

            }
        });
        builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    /**
     * Marks the app as showing its own screen before the camera opens. The intent carries no
     * output uri, so the camera returns only a small bitmap in the "data" extra. onActivityResult
     * reads that bitmap; the inserted media store row is not used by it.
     */
    private void launchCameraIntent() {
        MySingleton.getInstance().setInSideApp(true);
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, "New Picture");
        values.put(MediaStore.Images.Media.DESCRIPTION, "From your Camera");
        Objects.requireNonNull(getApplicationContext());


        imageUri = getApplicationContext().getContentResolver().insert(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(intent, REQUEST_CAMERA_PROFILE);

    }

    /**
     * Clears the inside-app mark, then handles a camera or gallery result. Either one uploads at
     * once, but only for an existing room; in create mode the path waits for imageUpload.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        MySingleton.getInstance().setInSideApp(false);
        if (requestCode == REQUEST_CAMERA_PROFILE && data != null) {
            // The camera thumbnail is saved to the media store through getImageUri, and its file
            // path is resolved with getPath so that it can be uploaded.
            Bitmap bp = (Bitmap) data.getExtras().get("data");
            userImage.setImageBitmap(bp);
            Uri tempUri = getImageUri(getApplicationContext(), bp);

            new File(getPath(tempUri));
            filePath = getPath(tempUri);

            if (AppUtils.isNetworkAvailable(getApplicationContext())) {

                if (chatSearchDetail.getId() != null) {
                    imageUpdateUpload(filePath);
                }
            } else {
                AppUtils.alertInternet(CreateActivity.this, "", "Could not update Room Image." +
                        "Check your phone's connection and try again");

            }

        }
        // A gallery result is shown first, then decoded from its file path. When the file cannot
        // be decoded, the method returns without uploading.
        if (requestCode == PICK_IMAGE_REQUEST_PROFILE && data != null) {
            imageUri = data.getData();

            filePath = getPath(imageUri);
            Log.e("file", filePath);
            userImage.setImageURI(imageUri);
            // scale the picked image to a width of 600 px before uploading
            Bitmap bitmapOne = BitmapFactory.decodeFile(filePath);
            if (bitmapOne == null) {
                return;
            }
            // The width is scaled to 600 and the height keeps the ratio. For example, 1200x900
            // gives ratio 0.5 and a 600x450 image, written as JPEG at quality 80.
            double ratio = 600.0 / bitmapOne.getWidth();

            bitmapOne = Bitmap.createScaledBitmap(bitmapOne, 600,
                    (int) (bitmapOne.getHeight() * ratio), true);
            String filename = getFilename();
            try {
                FileOutputStream out = new FileOutputStream(filename);
                bitmapOne.compress(Bitmap.CompressFormat.JPEG, 80, out);
                out.close();

            } catch (IOException e) {
                e.printStackTrace();
            }
            Log.e("file", filename);
            if (AppUtils.isNetworkAvailable(getApplicationContext())) {
                if (chatSearchDetail.getId() != null) {
                    // The scaled copy is uploaded, not the original. filePath still points at the
                    // original picked file.
                    imageUpdateUpload(filename);
                }
            } else {
                AppUtils.alertInternet(CreateActivity.this, "", "Could not update Room Image." +
                        "Check your phone's connection and try again");

            }

        }
    }

    /**
     * Builds the path of the scaled upload file as a ProfileImages folder in the app album
     * directory, creating the folder when needed. The file is named after the user id with a .jpg
     * extension. An existing file is deleted first, so each pick reuses the same path.
     */
    public String getFilename() {

        File file = new File(ImageUtil.getAppSpecificAlbumStorageDir(getApplicationContext()), "ProfileImages");

        if (!file.exists()) {
            file.mkdirs();
        }
        String uriSting = (file.getAbsolutePath() + "/" + SharedPreferenceManager.getId(getApplicationContext()) + ".jpg");
        File fileImage = new File(uriSting);
        if (fileImage.exists()) {
            fileImage.delete();
        }
        return uriSting;

    }

    /**
     * Takes the first column of the uri's row and keeps the part after its last ':' as a media
     * store _ID; for example "image:42" gives "42". It then looks up that row's DATA column. It
     * returns "" when either query finds no row.
     */
    public String getPath(Uri uri) {
        Cursor cursor = getApplicationContext().getContentResolver().query(uri, null, null, null, null);
        String document_id;


        String path = "";
        if (cursor != null && cursor.moveToFirst()) {
            // the last segment of the first column is the media store id of the image
            document_id = cursor.getString(0);
            document_id = document_id.substring(document_id.lastIndexOf(":") + 1);
            cursor.close();

            cursor = getApplicationContext().getContentResolver().query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, MediaStore.Images.Media._ID + " = ? ", new String[]{document_id}, null);
            if (cursor != null && cursor.moveToFirst()) {
                path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
            }
            if (cursor != null) {
                cursor.close();
            }

        }
        return path;
    }

    /**
     * Marks the app as inside its own screen and asks for any image; the result arrives with
     * PICK_IMAGE_REQUEST_PROFILE.
     */
    private void launchGalleryIntent() {
        MySingleton.getInstance().setInSideApp(true);
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, PICK_IMAGE_REQUEST_PROFILE);
    }

    /**
     * Stretches the bitmap to exactly 1000x1000 whatever its aspect ratio, stores it in the media
     * store and parses the returned location into a uri for getPath.
     */
    public Uri getImageUri(Context inContext, Bitmap inImage) {
        Bitmap OutImage = Bitmap.createScaledBitmap(inImage, 1000, 1000, true);
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), OutImage, "Title", null);
        return Uri.parse(path);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dismisses the progress dialog when the screen pauses, including just before a finish
        // started by a response handler.
        pDialog.dismiss();
    }
}
