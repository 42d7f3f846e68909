package com.ralvimex.messenger.activities;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyLog;
import com.android.volley.error.AuthFailureError;
import com.android.volley.error.VolleyError;
import com.android.volley.toolbox.Volley;
import com.ralvimex.messenger.R;
import com.ralvimex.messenger.audio_record_view.AudioRecordView;
import com.ralvimex.messenger.callbacks.DeleteInterface;
import com.ralvimex.messenger.callbacks.GuidelineCallBack;
import com.ralvimex.messenger.chatmodule.adapter.MessageAdapter;
import com.ralvimex.messenger.chatmodule.model.MessageBean;
import com.ralvimex.messenger.chatmodule.utils.ImagePickerUtils;
import com.ralvimex.messenger.chatmodule.utils.ImageUtil;
import com.ralvimex.messenger.model.chatroom.ChatSearchDetail;
import com.ralvimex.messenger.prefrences.SharedPreferenceManager;
import com.ralvimex.messenger.utility.MySingleton;
import com.theartofdev.edmodo.cropper.CropImage;
import com.vincent.videocompressor.VideoCompress;
import io.agora.rtm.ErrorInfo;
import io.agora.rtm.ResultCallback;
import io.agora.rtm.RtmClient;
import io.agora.rtm.RtmImageMessage;
import io.agora.rtm.RtmMessage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Chat room screen. It sends images and videos over the RTM channel, and handles results from
 * pickers, cropping, wallpaper selection, room settings and the overlay permission.
 */
public class ChatRoomNewActivity extends AppCompatActivity implements View.OnClickListener, AudioRecordView.RecordingListener, GuidelineCallBack, DeleteInterface {
    ChatSearchDetail chatSearchDetail;
    private Uri mVideoUri;
    private String mUserId;
    int colorCode = 0;
    int channelUID = 0;
    String photo;
    private String room_id = "";
    private RtmClient mRtmClient;
    private MessageAdapter mMessageAdapter;
    private RecyclerView mRecyclerView;
    private final List<MessageBean> mMessageBeanList = new ArrayList<>();
    private AudioManager mAudioMgr;
    private Uri videofileUri;

    private String inputPath;
    boolean wallpaperChanged = false;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Runs for every request code, before any result code is checked.
        MySingleton.getInstance().setInSideApp(false);


        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    // The bitmap comes from the "data" extra. It is turned into a Uri and then a
                    // file path so it takes the same upload path as other images, and the 200x200
                    // thumbnail is decoded again from that file.
                    Bitmap photo = (Bitmap) intent.getExtras().get("data");
                    Uri tempUri = getImageUri(getApplicationContext(), photo);

                    // CALL THIS METHOD TO GET THE ACTUAL PATH
                    String inputFile = getPath(tempUri);

                    uploadImageToServer(inputFile, null, 4, ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(inputFile), 200, 200));
                }
                break;

            case 103:
                if (resultCode == RESULT_OK && intent != null) {
                    Uri uriFromPath = intent.getData();
                    String[] projection = {MediaStore.Images.Media.DATA};

                    Cursor cursor;
                    if (uriFromPath != null) {
                        cursor = getContentResolver().query(uriFromPath, projection, null, null, null);
                        if (cursor != null) {
                            cursor.moveToFirst();
                            int columnIndex = cursor.getColumnIndex(projection[0]);
                            String picturePath = cursor.getString(columnIndex);

                            // For example, 1200x900 becomes 600x450, and a 400-wide picture is
                            // scaled up to 600 wide.
                            Bitmap bitmap = BitmapFactory.decodeFile(picturePath);
                            // scale to a width of 600 keeping the aspect ratio
                            Bitmap compressBitmaop = Bitmap.createScaledBitmap(bitmap, 600, (int) (bitmap.getHeight() * (600.0 / bitmap.getWidth())), true);

                            String inputfile = ImageUtil.getCacheFile(this, 4);
                            FileOutputStream fileOutputStream;

                            try {
                                fileOutputStream = new FileOutputStream(inputfile);
                                compressBitmaop.compress(Bitmap.CompressFormat.JPEG, 80, fileOutputStream);
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            }

                            // extractThumbnail scales and center-crops to exactly 200x200,
                            // whatever the aspect ratio.
                            uploadImageToServer(inputfile, null, 4, ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(inputfile), 200, 200));
                            cursor.close();
                        }
                    }
                }
                break;


            // 203 and 204 match the cropper library's request code and error result code.
            case 203:
                CropImage.ActivityResult result = CropImage.getActivityResult(intent);
                if (resultCode == RESULT_OK) {
                    Uri resultUri = result.getUri();

                    String path = resultUri.getPath();
                    uploadImageToServer(path, null, 4, ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(path), 200, 200));

                } else if (resultCode == 204) {
                    Exception error = result.getError();
                    error.printStackTrace();
                }
                break;

            case 1121:
                if (resultCode == RESULT_OK) {
                    videofileUri = ImagePickerUtils.getFileUriOfImage(ChatRoomNewActivity.this, intent, mVideoUri);

                    compressVideo(videofileUri);
                }
                break;

            // Handled for any result code. Only a null intent resets wallpaperChanged, and a
            // non-null intent must carry a "FROM" extra.
            case 1002:
                if (intent != null) {
                    if (intent.getStringExtra("FROM").equals("Gallery")) {
                        String imageS = intent.getStringExtra("IMAGE");
                        Bitmap bitmap = BitmapFactory.decodeFile(imageS);
                        BitmapDrawable background = new BitmapDrawable(getResources(), bitmap);
                        ChatRoomNewActivity.this.getWindow().setBackgroundDrawable(background);
                        wallpaperChanged = true;
                    } else {
                        // IMAGE holds an int as text. A value found in colorArray is applied as a
                        // color, and any other value is treated as a drawable resource id.
                        int imageS = Integer.parseInt(intent.getStringExtra("IMAGE"));
                        int[] colorArray = getResources().getIntArray(R.array.colorArray);
                        List<Integer> colorsList = new ArrayList<>();
                        for (int aColorArray : colorArray) {
                            colorsList.add(aColorArray);
                        }
                        if (colorsList.contains(imageS)) {
                            ColorDrawable colorDrawable = new ColorDrawable(imageS);
                            ChatRoomNewActivity.this.getWindow().setBackgroundDrawable(colorDrawable);
                            wallpaperChanged = true;
                        } else {
                            getWindow().setBackgroundDrawableResource(imageS);
                            wallpaperChanged = true;
                        }
                    }
                } else {
                    wallpaperChanged = false;
                }
                break;

            // "delete" broadcasts a type 24 notice, then leaves the room. "update" broadcasts a
            // type 25 notice with the new room fields.
            case 1003:
                if (resultCode == RESULT_OK) {
                    String result1 = intent.getStringExtra("result");
                    if (result1 != null) {
                        if (result1.equals("delete")) {
                            RtmMessage rtmMessage = mRtmClient.createMessage();
                            JSONObject messageObj = new JSONObject();
                            long messageID = System.currentTimeMillis();
                            try {
                                messageObj.put("message", "delete");
                                messageObj.put("message_id", messageID);
                                messageObj.put("type", 24);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            rtmMessage.setText(messageObj.toString());
                            sendChannelMessage(rtmMessage, 0);

                            // finish() only schedules closing, so the shared room state below is
                            // still cleared. The notice is sent before the shared channel is set
                            // to null.
                            finish();
                            MySingleton.getInstance().getMessageBeanList().clear();
                            MySingleton.getInstance().setRoom_id(0);
                            MySingleton.getInstance().getMessageBeanList().clear();
                            MySingleton.getInstance().getUserListChatRoom().clear();
                            MySingleton.getInstance().setChatSearchDetail(null);
                            MySingleton.getInstance().setRtmChannel(null);
                        }

                        if (result1.equals("update")) {
                            // Replaced before updateUI and before the payload is built, so both
                            // use the new room values.
                            chatSearchDetail = (ChatSearchDetail) intent.getSerializableExtra("ChatSearchDetail");
                            updateUI();

                            RtmMessage rtmMessage = mRtmClient.createMessage();
                            JSONObject messageObj = new JSONObject();
                            long messageID = System.currentTimeMillis();
                            try {
                                messageObj.put("message", "update");
                                messageObj.put("message_id", messageID);
                                messageObj.put("room_name", chatSearchDetail.getRoom_name());
                                messageObj.put("room_desc", chatSearchDetail.getRoom_disc());
                                messageObj.put("room_pin", chatSearchDetail.getPin());
                                messageObj.put("room_photo", chatSearchDetail.getPhoto());
                                messageObj.put("type", 25);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            rtmMessage.setText(messageObj.toString());
                            sendChannelMessage(rtmMessage, 0);
                        }
                    }
                }
                break;

            case 1222:
                // Only RESULT_OK starts the floating widget. Any other result shows the denial
                // toast.
                if (resultCode == RESULT_OK) {
                    startFloatingWidgetService();
                } else {
                    Toast.makeText(this, this.getResources().getString(R.string.draw_other_app_permission_denied), Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * This function is used to give file name while save downloaded file
     *
     * @return file name
     */
    public String getFilename() {

        // The path from getCacheFile is used as a directory here and created if absent.
        File file = new File(ImageUtil.getCacheFile(this, 4));

        if (!file.exists()) {
            //noinspection ResultOfMethodCallIgnored
            file.mkdirs();
        }
        // There is one file per user id, so each call deletes the file an earlier call returned.
        String filePath = file.getAbsolutePath() + "/" + SharedPreferenceManager.getId(getApplicationContext()) + ".jpg";

        File file1 = new File(filePath);

        if (file1.exists())
            //noinspection ResultOfMethodCallIgnored
            file1.delete();

        return filePath;
    }

    private int makeTempViewForVideo(String videoPath) {

        try {

            // This placeholder is not sent from here. It only carries the JSON shown in the list
            // until the uploaded entry replaces it.
            RtmImageMessage rtmMessage = mRtmClient.createImageMessageByMediaId("");
            try {
                JSONObject message = new JSONObject();
                message.put("type", 5);
                message.put("sender", mUserId);
                message.put("receiver", chatSearchDetail.getId());
                message.put("file_name", videoPath);
                message.put("media_id", System.currentTimeMillis());
                message.put("message_id", 0);                               // message id of echo is "0"
                message.put("photo", photo);
                message.put("color", colorCode);
                message.put("gender", SharedPreferenceManager.getGender(getApplicationContext()));
                message.put("name", SharedPreferenceManager.getUserName(getApplicationContext()));
                message.put("chat_restriction", SharedPreferenceManager.getChatRestriction(getApplicationContext()));
                message.put("type", 5);

                rtmMessage.setText(message + "");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            MessageBean m = new MessageBean(mUserId, rtmMessage, true);
            m.setCacheFile(videoPath);
            m.setTimestamp(System.currentTimeMillis());
            m.setChat_id(chatSearchDetail.getId());
            m.setMessage_type(5);
            m.setMessage_status(3);
            m.setDownloading(true);

            // The thumbnail is taken from the original file because the compressed output is still
            // being written when onStart runs.
            Bitmap bitmap =ThumbnailUtils.createVideoThumbnail(inputPath, MediaStore.Images.Thumbnails.MINI_KIND);

            ByteArrayOutputStream stream1 = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream1);
            byte[] byteArray = stream1.toByteArray();
            bitmap.recycle();
            saveThumbnail(byteArray, m);

            mMessageBeanList.add(m);
            mMessageAdapter.notifyItemRangeChanged(mMessageBeanList.size(), 1);
            mRecyclerView.scrollToPosition(mMessageBeanList.size() - 1);
            // Returning the new size rather than the index is why the removal in
            // uploadImageToServer subtracts one.
            return mMessageBeanList.size();

        } catch (Exception e) {
            e.printStackTrace();
            // When an exception is thrown, the current size is returned whether or not the
            // placeholder was added.
            return mMessageBeanList.size();
        }
    }

    /**
     * Size of mMessageBeanList just after the placeholder for a compressing video was appended, so
     * the placeholder sits at this value minus one. For example, with 7 messages the placeholder
     * lands at index 7 and this holds 8. uploadImageToServer relies on this, so nothing else may
     * be appended between compression start and success.
     */
    private int videoUploadPosition;

    private String saveThumbnail(byte[] bitmapData, MessageBean messageBean) {
        File dir = ImageUtil.getAppSpecificAlbumStorageDir(ChatRoomNewActivity.this);

        FileOutputStream fos = null;
        // Named by the current millisecond, so two thumbnails saved within the same millisecond
        // write to the same file.
        String losthread = "/Thumb_" + System.currentTimeMillis();
        File file = new File(dir, losthread);
        try {
            fos = new FileOutputStream(file.getPath());
            fos.write(bitmapData);
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The path is recorded even when writing failed.
        messageBean.setThumbnailFile(file.getAbsolutePath());
        return file.getAbsolutePath();
    }


    private void compressVideo(final Uri videofileUri) {
        try {

            String filePath = com.ralvimex.messenger.chatmodule.utils.Utils.getFilePath(ChatRoomNewActivity.this, videofileUri);
            // Kept in a field because the compression callbacks read it for the thumbnail. A
            // second compression started before this one ends overwrites it.
            inputPath = filePath;
            // The compressed copy goes to a new time-named .mp4 in the cache, so the source file
            // is left untouched.
            String videoFile = ImageUtil.getCacheFile(ChatRoomNewActivity.this, "/Video_" + System.currentTimeMillis() + ".mp4");

            VideoCompress.compressVideoLow(filePath, videoFile, new VideoCompress.CompressListener() {
                // Tracks the highest whole percent reached, so each percent is logged at most
                // once.
                int mPercent = 0;

                @Override
                public void onStart() {
                    //Start Compress
                    videoUploadPosition = makeTempViewForVideo(inputPath);

                }

                @Override
                public void onSuccess() {
                    Bitmap bitmap =ThumbnailUtils.createVideoThumbnail(inputPath,
                            MediaStore.Images.Thumbnails.MINI_KIND);
                    uploadImageToServer(videoFile, null, 5, bitmap);
                }

                @Override
                public void onFail() {
                    Log.i("Compress Failed!", "Compress Failed!");
                }

                @Override
                public void onProgress(float percent) {
                    //Progress
                    if (mPercent < (int) percent) {
                        mPercent = (int) percent;
                        Log.i("Compressing", mPercent + "%");
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds a local entry with the cached file and a thumbnail, then uploads the file. Only after
     * the upload succeeds does it send a channel message carrying the real media id. The passed
     * bitmap is recycled here, so callers must not use it afterwards.
     */
    private void uploadImageToServer(final String filePath, final MessageBean messageBean, int type, Bitmap bitmap) {

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();

        if (type == 5)
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bytes);
        else
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bytes);
        byte[] byteArray = bytes.toByteArray();
        bitmap.recycle();

        // The local entry's file name and media id come from a message that has not been uploaded.
        // The ones sent to the channel are read from the uploaded message in onSuccess.
        RtmImageMessage rtmMessage = mRtmClient.createImageMessageByMediaId("");
        MessageBean m = new MessageBean(mUserId, rtmMessage, true);

        // One value serves as the local timestamp, the message_id in both JSON payloads, and the
        // id passed to sendChannelMessage.
        final long messageNumber = System.currentTimeMillis();
        try {

            JSONObject message = new JSONObject();
            message.put("type", type);
            message.put("sender", mUserId);
            message.put("receiver", chatSearchDetail.getId());
            message.put("file_name", rtmMessage.getFileName());
            message.put("media_id", rtmMessage.getMediaId());
            message.put("message_id", messageNumber);
            message.put("photo", photo);
            message.put("color", colorCode);
            message.put("channelUID", channelUID);
            message.put("name", SharedPreferenceManager.getUserName(getApplicationContext()));
            message.put("gender", SharedPreferenceManager.getGender(getApplicationContext()));
            message.put("chat_restriction", SharedPreferenceManager.getChatRestriction(getApplicationContext()));
             message.put("type", type);

            rtmMessage.setText(message + "");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        saveThumbnail(byteArray, m);
        m.setCacheFile(filePath);
        m.setTimestamp(messageNumber);
        m.setChat_id(chatSearchDetail.getId());
        m.setMessage_type(type);
        m.setReading_status(1);
        m.setMessage_status(3);

        // replace the temporary video entry added when compression started
        if (type == 5)
            mMessageBeanList.remove(videoUploadPosition - 1);

        // When the removed placeholder was the last item, the final entry takes its index.
        mMessageBeanList.add(m);

        mMessageAdapter.notifyItemRangeChanged(mMessageBeanList.size(), 1);
        mRecyclerView.scrollToPosition(mMessageBeanList.size() - 1);

        ImageUtil.uploadImage(this, mRtmClient, filePath, byteArray, new ResultCallback<RtmImageMessage>() {
            @Override
            public void onSuccess(final RtmImageMessage rtmMessage) {
                try {
                    JSONObject message = new JSONObject();
                    message.put("type", type);
                    message.put("sender", mUserId);
                    message.put("receiver", chatSearchDetail.getId());
                    message.put("file_name", rtmMessage.getFileName());
                    message.put("media_id", rtmMessage.getMediaId());
                    message.put("message_id", messageNumber);
                    message.put("photo", photo);
                    message.put("color", colorCode);
                    message.put("channelUID", channelUID);
                    message.put("name", SharedPreferenceManager.getUserName(getApplicationContext()));
                    message.put("gender", SharedPreferenceManager.getGender(getApplicationContext()));
                    message.put("chat_restriction", SharedPreferenceManager.getChatRestriction(getApplicationContext()));
                    message.put("type", type);

                    rtmMessage.setText(message + "");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The upload callback may arrive off the main thread, so sending is posted to the
                // UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        sendChannelMessage(rtmMessage, messageNumber);

                    }
                });
            }

            @Override
            public void onFailure(ErrorInfo errorInfo) {
                errorInfo.getErrorDescription();
            }
        });
    }

    RequestQueue requestQueue;

    /**
     * Posts the save or unsave request for this room. The local saved state changes only after the
     * server responds, and is left unchanged on error.
     */
    private void saveUnSaveRoomObjReq(int type) {
        JSONObject object = new JSONObject();
        try {
            object.accumulate("user_id", SharedPreferenceManager.getId(getApplicationContext()));
            object.accumulate("room_id", room_id);
            object.accumulate("token", SharedPreferenceManager.getToken(getApplicationContext()));
            // Sent as a string, while the same type is stored as an int on success.
            object.accumulate("type", type + "");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        com.android.volley.request.JsonObjectRequest jsonObjReq = new com.android.volley.request.JsonObjectRequest(com.android.volley.Request.Method.POST,
                "https://api.example/api/chat.php?activity=save_unsave_room", object, new com.android.volley.Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                hideProgressDialog();
                Log.e("response>", response + "");

                // Stores the requested type as the saved state, whatever the response body
                // contains.
                chatSearchDetail.setSaved_room(type);
            }
        }, new com.android.volley.Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("LocationUpdateService", "Error: " + error.getMessage());
                // hide the progress dialog
                hideProgressDialog();
                if (error != null && error.getMessage() != null)
                    Log.e("Response error", error.getMessage());
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> fcmHeader = new HashMap<>();
                fcmHeader.put("Content-Type", "application/json");
                return fcmHeader;
            }

            @Override
            protected Map<String, String> getParams() {
                // No form parameters are added. The request body is the JSON object built above.
                Map<String, String> params = new HashMap<String, String>();
                return params;
            }

        };
        try {
            // A new request queue is created on each call.
            requestQueue = Volley.newRequestQueue(getApplicationContext());
            requestQueue.add(jsonObjReq);
            jsonObjReq.setShouldCache(false);
            com.ralvimex.messenger.utility.Utility.volleyDefaultTimeIncreaseMethod(jsonObjReq);
        } catch (NullPointerException e) {
        }
    }

    /**
     * Play the new-message sound when the ringer is in normal mode
     */
    public void messageAudioPlayer() {
            // Silent and vibrate modes play nothing.
            if (mAudioMgr.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
                // play sound of new message
                try {

                    // MediaPlayer.create returns null when the sound cannot be loaded. The
                    // resulting exception is caught below.
                    MediaPlayer.create(getApplicationContext(), R.raw.chat_room).start();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
}
