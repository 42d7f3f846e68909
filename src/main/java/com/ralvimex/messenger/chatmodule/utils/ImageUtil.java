package com.ralvimex.messenger.chatmodule.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

import io.agora.rtm.ErrorInfo;
import io.agora.rtm.ResultCallback;
import io.agora.rtm.RtmClient;
import io.agora.rtm.RtmFileMessage;
import io.agora.rtm.RtmImageMessage;
import io.agora.rtm.RtmRequestId;

/**
 * Media files of the chat: where recordings, pictures and videos are kept, and their upload to and
 * download from RTM by media id. RTM callbacks arrive on the SDK's thread; callers post to the UI
 * themselves.
 */
public class ImageUtil {

    /**
     * A new file path in the app's cache for a message of the given type: 4 image (.jpg),
     * 5 video (.mp4), 7 voice recording (.3gp, the recorder's THREE_GPP output). The name carries
     * the current time in milliseconds.
     */
    public static String getCacheFile(Context context, int type) {
        long time = System.currentTimeMillis();
        String name;
        switch (type) {
            case 4:
                name = "/Image_" + time + ".jpg";
                break;
            case 5:
                name = "/Video_" + time + ".mp4";
                break;
            case 7:
                name = "/Audio_" + time + ".3gp";
                break;
            default:
                name = "/File_" + time;
                break;
        }
        return getCacheFile(context, name);
    }

    /**
     * The path of the given name inside the app's cache directory. The name starts with "/", as
     * in "/Video_<ms>.mp4".
     */
    public static String getCacheFile(Context context, String name) {
        return context.getCacheDir().getAbsolutePath() + name;
    }

    /**
     * The app's own pictures directory on external storage (no storage permission needed), made
     * if missing. Thumbnails, scaled images, profile pictures and wallpapers are kept under it.
     */
    public static File getAppSpecificAlbumStorageDir(Context context) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * Downloads the media of an image or video message into the cache and answers the local
     * path. The file is named after the media id, so the same media lands in the same file.
     */
    public static void cacheImage(Context context, RtmClient rtmClient, RtmImageMessage message,
                                  final ResultCallback<String> callback) {
        download(context, rtmClient, message.getMediaId(), callback);
    }

    /**
     * Downloads a voice message by the media id the sender put in its text and answers the local
     * path.
     */
    public static void cacheAudio(Context context, RtmClient rtmClient, String mediaId,
                                  final ResultCallback<String> callback) {
        download(context, rtmClient, mediaId, callback);
    }

    /**
     * Uploads a file (a voice recording) and answers the file message that refers to it; its
     * media id is what the peer downloads with cacheAudio.
     */
    public static void createFileMessage(Context context, RtmClient rtmClient, String filePath,
                                         final ResultCallback<RtmFileMessage> callback) {
        rtmClient.createFileMessageByUploading(filePath, new RtmRequestId(), callback);
    }

    /**
     * Uploads an image or video file and answers the image message for it, carrying the given
     * thumbnail (JPEG bytes) so the peer can show a preview before downloading.
     */
    public static void uploadImage(Context context, RtmClient rtmClient, String filePath, final byte[] thumbnail,
                                   final ResultCallback<RtmImageMessage> callback) {
        rtmClient.createImageMessageByUploading(filePath, new RtmRequestId(), new ResultCallback<RtmImageMessage>() {
            @Override
            public void onSuccess(RtmImageMessage rtmImageMessage) {
                rtmImageMessage.setThumbnail(thumbnail);
                callback.onSuccess(rtmImageMessage);
            }

            @Override
            public void onFailure(ErrorInfo errorInfo) {
                callback.onFailure(errorInfo);
            }
        });
    }

    private static void download(Context context, RtmClient rtmClient, String mediaId,
                                 final ResultCallback<String> callback) {
        final String filePath = getCacheFile(context, "/Media_" + mediaId);
        rtmClient.downloadMediaToFile(mediaId, filePath, new RtmRequestId(), new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                callback.onSuccess(filePath);
            }

            @Override
            public void onFailure(ErrorInfo errorInfo) {
                callback.onFailure(errorInfo);
            }
        });
    }
}
