package com.ralvimex.messenger.chatmodule.utils;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Starting the camera for a video and reading back where the video went.
 */
public class ImagePickerUtils {

    /**
     * Opens the camera to record a video, for a result under requestCode. The recording is asked
     * to go to a new media-store entry, whose Uri is returned for the caller to keep: some camera
     * apps answer without a Uri, and then this is where the video is.
     */
    public static Uri createVideoIntent(Activity activity, int requestCode) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, "Video_" + System.currentTimeMillis() + ".mp4");
        values.put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4");
        Uri videoUri = activity.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);

        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, videoUri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, requestCode);
        return videoUri;
    }

    /**
     * The Uri of the result: the one the camera answered with, else the one given to it
     * (fallbackUri, from createVideoIntent).
     */
    public static Uri getFileUriOfImage(Activity activity, Intent data, Uri fallbackUri) {
        if (data != null && data.getData() != null) {
            return data.getData();
        }
        return fallbackUri;
    }
}
