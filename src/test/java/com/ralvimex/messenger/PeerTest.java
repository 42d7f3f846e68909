/*
 * Robolectric tests of a peer's profile screen, reached from an open chat, and of what its
 * settings change on this phone, on the server and at the peer. Before each test Ravi is online
 * and chatting with Meera, who has an uploaded photo and has received one text. Tests tap profile
 * controls, confirm bottom sheets through pressSheet, and poll with waitFor until the change
 * shows. They check the server through searchUser, the app's Room database through room, or the
 * shared preferences. room opens the database lazily, and closeRoom closes it after each test. The
 * peer field is Meera's messaging client, which receives what the app sends her and, in sendImage,
 * sends a picture back.
 */
package com.ralvimex.messenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.drawable.ColorDrawable;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.room.Room;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.ralvimex.messenger.activities.ImageFullActivity;
import com.ralvimex.messenger.activities.UserInfoActicity;
import com.ralvimex.messenger.activities.UserMediaActivity;
import com.ralvimex.messenger.activities.WallPaperActivity;
import com.ralvimex.messenger.activities.WallPaperPreviewActivity;
import com.ralvimex.messenger.chatmodule.activity.MessageActivity;
import com.ralvimex.messenger.chatmodule.model.AppDatabase;
import com.ralvimex.messenger.constant.Constant;
import com.ralvimex.messenger.model.search.SearchDetails;
import com.ralvimex.messenger.model.search.SearchModel;
import com.ralvimex.messenger.prefrences.SharedPreferenceManager;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

import io.agora.rtm.ErrorInfo;
import io.agora.rtm.ResultCallback;
import io.agora.rtm.RtmImageMessage;
import io.agora.rtm.RtmRequestId;
import io.agora.rtm.SendMessageOptions;

/** A peer's profile and what this phone sets for the peer. */
public class PeerTest extends AppTest {

    /**
     * The logged-in account's JSON; its userid and token address server queries and messages.
     */
    private JSONObject me;
    private JSONObject meera;
    private Peer peer;
    /**
     * File name of Meera's photo as the server stored it, matched against the full-size photo's
     * URL.
     */
    private String peerPhoto;
    /**
     * The chat that openProfile and back work on; a test may point it at another chat and then
     * restore it.
     */
    private MessageActivity chat;
    /**
     * Opened on first use by room() and closed after each test.
     */
    private AppDatabase db;

    /** Logged in and online, in a chat with Meera (who has a photo) with one message sent. */
    @Before
    public void chatWithPeer() {
        me = online("Ravi");
        meera = account("Meera");
        peerPhoto = uploadPhoto(meera.optString("token"));
        peer = peer(meera);
        chat = openChat(me, meera, 0);
        send("Hello Meera");
        // Consumes the type 1 text Meera just received, so the chat is live on both ends before
        // each test.
        peer.next(1);
    }

    @After
    public void closeRoom() {
        if (db != null) {
            db.close();
        }
    }

    /** Mute, save to gallery and friend type are kept; shared media and the full photo open. */
    @Test
    public void profileSettingsMediaAndPhoto() {
        UserInfoActicity info = openProfile();

        info.findViewById(R.id.saveToGallery).performClick();
        info.findViewById(R.id.switch1).performClick();
        // The mute is checked as the server reports it to Ravi, then both flags are checked in the
        // contact row in Room.
        waitFor("mute on the server", () -> searchUser(me, peer.id).getMute() == 1);
        waitFor("both stored", () -> contact().getMute() == 1 && contact().getSaveToGallery() == 1);

        info.findViewById(R.id.onlineLayout).performClick();
        LinearLayout choices = info.findViewById(R.id.dynamicLayout);
        // The first entry of the friend-type choices is labelled Friends, and choosing it should
        // store user_type 1.
        assertEquals("Friends", ((TextView) choices.getChildAt(0).findViewById(R.id.text)).getText().toString());
        choices.getChildAt(0).performClick();
        waitFor("the friend type stored", () -> contact().getUser_type() == 1);

        sendImage();
        // The picture Meera sends lands in Room's media for her id, which the shared-media grid
        // then lists.
        waitFor("the peer's image stored", () -> room().userDao().allMedia(peer.id, 0).size() == 1);
        info.findViewById(R.id.SharedLayout).performClick();
        UserMediaActivity media = follow(UserMediaActivity.class);
        RecyclerView grid = media.findViewById(R.id.recyclerView);
        waitFor("the shared image", () -> grid.getAdapter().getItemCount() == 1);
        // Checked again after the media screen, so visiting it must leave the mute and
        // save-to-gallery flags as they were.
        assertEquals(1, searchUser(me, peer.id).getMute());
        assertEquals(1, contact().getSaveToGallery());

        info.findViewById(R.id.backdrop).performClick();
        ImageFullActivity full = follow(ImageFullActivity.class);
        // The full-size photo's URL must end in the file name the server gave Meera's upload.
        assertTrue(full.getIntent().getStringExtra("Photo").endsWith("/uploads/userpic/" + peerPhoto));
    }

    /** Blocked from the profile, the peer is told and the chat sends nothing; unblocked again. */
    @Test
    public void blockAndUnblock() {
        UserInfoActicity info = openProfile();
        info.findViewById(R.id.BlockLayout).performClick();
        pressSheet("BLOCK");
        // Meera receives a type 17 message whose value is 1 for a block and 0 for an unblock.
        assertEquals(1, peer.next(17).optInt("value"));
        // Asked as Meera about Ravi, the server reports the block.
        waitFor("the block on the server", () -> searchUser(meera, me.optString("userid")).getBlocked() == 1);
        waitFor("the blocked list kept", () -> SharedPreferenceManager.getBlockJson(app).contains(peer.id));
        // Going back delivers the profile's result to the chat, which is how the chat learns of
        // the block.
        back(info);

        // In the blocked chat, send brings up the Unblock sheet instead of sending.
        send("Still there?");
        pressSheet("Unblock");
        assertEquals(0, peer.next(17).optInt("value"));
        waitFor("the unblock on the server", () -> searchUser(meera, me.optString("userid")).getBlocked() == 0);
        // No text waits for Meera, so "Still there?" never went out while she was blocked.
        assertTrue(peer.waiting(1).isEmpty());
    }

    /** Blocking a muted peer from the profile opened again keeps the mute on the server. */
    @Test
    public void blockKeepsMute() {
        UserInfoActicity info = openProfile();
        info.findViewById(R.id.switch1).performClick();
        waitFor("mute stored", () -> searchUser(me, peer.id).getMute() == 1 && contact().getMute() == 1);
        back(info);

        // A fresh profile screen, so the block starts from the mute as the server and Room now
        // hold it.
        openProfile().findViewById(R.id.BlockLayout).performClick();
        pressSheet("BLOCK");
        waitFor("the block on the server", () -> searchUser(meera, me.optString("userid")).getBlocked() == 1);
        // After the block the server still reports the mute Ravi set.
        assertEquals(1, searchUser(me, peer.id).getMute());
    }

    /** Another user blocked whose id holds the peer's id leaves the peer's profile unblocked. */
    @Test
    public void blockOfAnotherUserLeavesPeerUnblocked() {
        JSONObject other;
        // Accounts are created until one's id contains Meera's id as a substring, so the test can
        // tell a whole-id match from a substring match in the block list.
        do {
            other = account("Kiran");
        } while (!other.optString("userid").contains(peer.id));   // 12 holds Meera's 2
        // The quoted JSON field form matches only the other user's full id in the stored block
        // list.
        String blocked = "\"userid\":\"" + other.optString("userid") + "\"";
        MessageActivity meeraChat = chat;
        // openProfile and back use the chat field, so pointing it at the new chat aims them at the
        // other user.
        chat = openChat(me, other, 0);
        UserInfoActicity info = openProfile();
        info.findViewById(R.id.BlockLayout).performClick();
        pressSheet("BLOCK");
        waitFor("the blocked list kept", () -> SharedPreferenceManager.getBlockJson(app).contains(blocked));
        back(info);

        chat = meeraChat;
        // Back on Meera's profile the label still offers Block, so she is not counted as blocked.
        assertEquals("Block", ((TextView) openProfile().findViewById(R.id.blockedTextView)).getText().toString());
    }

    /** A reason chosen in the report dialog reaches the server. */
    @Test
    public void reportPeer() {
        UserInfoActicity info = openProfile();
        info.findViewById(R.id.reportLayout).performClick();
        waitFor("the report dialog", () -> info.getSupportFragmentManager().findFragmentByTag("ReportFragment") != null);
        DialogFragment report = (DialogFragment) info.getSupportFragmentManager().findFragmentByTag("ReportFragment");
        report.getDialog().findViewById(R.id.report_reason_spam).performClick();
        report.getDialog().findViewById(R.id.report_send).performClick();
        // Choosing spam and sending should set report1 for Meera as the server reports her to
        // Ravi.
        waitFor("the report on the server", () -> searchUser(me, peer.id).getReport1() == 1);
        waitFor("the dialog closed", () -> !report.isAdded());
    }

    /** A plain colour chosen from the profile becomes the chat's background. */
    @Test
    public void chatWallpaper() {
        UserInfoActicity info = openProfile();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        info.findViewById(R.id.wallpaperdLayout).performClick();
        WallPaperActivity wallpapers = follow(WallPaperActivity.class);
        // The second wallpaper option leads to the plain-colour choices.
        wallpapers.findViewById(R.id.img_wall_two).performClick();
        WallPaperPreviewActivity colours = follow(WallPaperPreviewActivity.class);
        RecyclerView grid = colours.findViewById(R.id.recyclerView);
        // Laying out the grid binds the holder at position 2, the third colour.
        grid.measure(0, 0);
        grid.layout(0, 0, 1000, 3000);
        grid.findViewHolderForAdapterPosition(2).itemView.performClick();
        waitFor("the preview", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.set_button).performClick();
        // The stored wallpaper is the chosen colour's int as a decimal string, e.g. opaque black
        // 0xFF000000 is stored as "-16777216".
        int colour = app.getResources().getIntArray(R.array.colorArray)[2];
        waitFor("the wallpaper stored", () -> String.valueOf(colour).equals(contact().getWallpaper()));

        colours.findViewById(R.id.back).performClick();
        wallpapers.findViewById(R.id.back).performClick();
        back(info);
        // After backing out of all three screens, the chat window's background must be a
        // ColorDrawable of exactly that colour.
        waitFor("the chat's background", () -> shadowOf(chat.getWindow()).getBackgroundDrawable() instanceof ColorDrawable
                && ((ColorDrawable) shadowOf(chat.getWindow()).getBackgroundDrawable()).getColor() == colour);
    }

    /** "Clear chat" on the peer's profile empties the conversation here and on screen. */
    @Test
    public void clearConversation() {
        UserInfoActicity info = openProfile();
        info.findViewById(R.id.clearChatLayout).performClick();
        pressSheet("CLEAR");
        RecyclerView list = chat.findViewById(R.id.recyclerViewMessages);
        waitFor("the chat cleared", () -> list.getAdapter().getItemCount() == 0);
        // Room must also hold no messages for Meera, not just the on-screen list.
        assertEquals(0, room().userDao().getCount(peer.id));
    }

    // ------------------------------------------------------------------------------ helpers

    private void send(String text) {
        ((TextView) chat.findViewById(R.id.editTextMessage)).setText(text);
        chat.findViewById(R.id.imageViewSend).performClick();
    }

    /** Taps the chat's title bar, as the user does to see the peer's profile. */
    private UserInfoActicity openProfile() {
        chat.findViewById(R.id.toolbar).performClick();
        return follow(UserInfoActicity.class);
    }

    /** Leaves the profile by its back arrow; its result goes back to the chat. */
    private void back(UserInfoActicity info) {
        info.findViewById(R.id.back).performClick();
        // Robolectric does not pass an activity result back by itself, so the profile's result
        // code and intent are handed to the chat here.
        shadowOf(chat).receiveResult(info.getIntent(), shadowOf(info).getResultCode(), shadowOf(info).getResultIntent());
    }

    /** Presses the button of the bottom sheet on screen whose text is this. */
    private static void pressSheet(String button) {
        waitFor("a sheet", () -> ShadowDialog.getLatestDialog() instanceof BottomSheetDialog
                && ShadowDialog.getLatestDialog().isShowing());
        // These sheets all use the delete_all view as their action; checking its text confirms the
        // expected sheet before tapping it.
        TextView action = ShadowDialog.getLatestDialog().findViewById(R.id.delete_all);
        assertEquals(button, action.getText().toString());
        action.performClick();
    }

    /** The app's Room database of the logged-in user, read as the app reads it. */
    private AppDatabase room() {
        if (db == null) {
            // The database name is DB_ plus the logged-in id, as the app names it, and main-thread
            // queries let waitFor lambdas read it directly.
            db = Room.databaseBuilder(app, AppDatabase.class, "DB_" + SharedPreferenceManager.getId(app))
                    .allowMainThreadQueries().build();
        }
        return db;
    }

    /** The peer as stored in this phone's contacts. */
    private SearchDetails contact() {
        return room().userSearch().findByPeerID(peer.id);
    }

    /** How the server describes this user to the account asking (user_search by id). */
    private static SearchDetails searchUser(JSONObject asking, String userId) {
        try {
            SearchModel model = new SearchModel();
            // The server answers for the asked user as seen by the asking account; the first
            // detail in the list is that user.
            model.responseParseMethod(post(Constant.SEARCH_USER,
                    new JSONObject().put("token", asking.getString("token")).put("user_id", userId)));
            return model.getSearchDetailsArrayList().get(0);
        } catch (JSONException e) {
            // A JSON error becomes an AssertionError, so callers and waitFor lambdas need no
            // throws clause.
            throw new AssertionError(e);
        }
    }

    /** Sets a profile photo from the user's phone, as ProfileActivity uploads it; its file name. */
    private static String uploadPhoto(String token) {
        try {
            // A nanoTime-based boundary is unlikely to occur inside the body it separates.
            String boundary = "peer" + System.nanoTime();
            HttpURLConnection http = (HttpURLConnection) new URL(Constant.USER_PROFILE_PIC).openConnection();
            http.setRequestMethod("POST");
            http.setDoOutput(true);
            http.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            OutputStream out = http.getOutputStream();
            // Two parts: the token field, then the photo's header, followed directly by the JPEG
            // bytes and the closing boundary with its trailing dashes.
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"token\"\r\n\r\n" + token + "\r\n"
                    + "--" + boundary + "\r\nContent-Disposition: form-data; name=\"photo\"; filename=\"me.jpg\"\r\n"
                    + "Content-Type: image/jpeg\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            // An 8 by 8 all-black JPEG is enough for the server to accept a photo.
            ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", out);
            out.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
            // Reading the response sends the request and waits for the server's JSON.
            try (InputStream in = http.getInputStream()) {
                String url = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8))
                        .getJSONArray("data").getJSONObject(0).getString("photo");
                // Only the part after the last slash is kept, e.g. ".../uploads/userpic/abc.jpg"
                // gives "abc.jpg".
                return url.substring(url.lastIndexOf('/') + 1);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The peer sends a picture to this phone, as its MessageActivity sends one. */
    private void sendImage() {
        try {
            // The SDK uploads from a file path, so the picture is written to a temporary file
            // first.
            File picture = File.createTempFile("picture", ".jpg");
            ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", picture);
            String to = me.getString("userid");
            // The upload runs asynchronously, and the message is sent only from the success
            // callback, once a media id exists.
            peer.client.createImageMessageByUploading(picture.getPath(), new RtmRequestId(), new ResultCallback<RtmImageMessage>() {
                @Override
                public void onSuccess(RtmImageMessage image) {
                    try {
                        // A type 4 payload naming sender, receiver, and the uploaded file name and
                        // media id travels as the image message's text.
                        image.setText(new JSONObject().put("type", 4).put("sender", peer.id).put("receiver", to)
                                .put("file_name", image.getFileName()).put("media_id", image.getMediaId())
                                .put("message_id", System.currentTimeMillis()).put("name", "Meera").toString());
                    } catch (JSONException e) {
                        throw new AssertionError(e);
                    }
                    // No completion callback is given; the test instead waits for the image to
                    // appear in Room.
                    peer.client.sendMessageToPeer(to, image, new SendMessageOptions(), null);
                }

                @Override
                public void onFailure(ErrorInfo errorInfo) {
                    // An upload failure surfaces as an AssertionError carrying the SDK's
                    // description.
                    throw new AssertionError(errorInfo.getErrorDescription());
                }
            });
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
