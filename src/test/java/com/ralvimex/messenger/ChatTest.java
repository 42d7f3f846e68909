/*
 * Tests MessageActivity, the one-to-one chat screen, against a second client (Peer) acting as the
 * other phone, and against the backend's record of pushes. Each test logs one user in, creates the
 * other account, opens the chat with openChat, and then acts through views: it types into the edit
 * text, taps send, dispatches touches on the record button, taps entries in the attachment sheet,
 * and delivers activity results by hand. What reaches the other side is read back with Peer.next
 * by message type. What the screen shows is found with bubble, shows, snackbar and tick, which lay
 * out lists and walk the view tree. Microphone shadows MediaRecorder so that stopping leaves known
 * bytes and a recorded duration, and Gallery answers every media query with one file path.
 */
package com.ralvimex.messenger;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.ralvimex.messenger.chatmodule.activity.MessageActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Map;

import backend.Backend;

/** One-to-one chat: MessageActivity with the peer on another phone (a second RTM client). */
public class ChatTest extends AppTest {

    /** The chat opens with the peer's name and what the peer wrote before, from Room. */
    @Test
    public void openChatShowsPeerAndHistory() throws Exception {
        JSONObject me = online("Asha");
        JSONObject ravi = account("Ravi");
        Peer phone = peer(ravi);
        // The peer sends a type 1 text, and next(8) waits for the type 8 message that comes back
        // before the chat is opened.
        phone.send(me.getString("userid"), text("Hi Asha"));
        phone.next(8);

        MessageActivity chat = openChat(me, ravi, 0);
        assertEquals("Ravi", ((TextView) chat.findViewById(R.id.user_name)).getText().toString());
        // History loads after the screen opens, so the bubble is polled rather than checked once.
        waitFor("the message from Room", () -> bubble(chat, "Hi Asha") != null);
    }

    /** A text reaches the peer, whose app acknowledges it, and the bubble gets the double tick. */
    @Test
    public void sendTextGetsDeliveryTick() throws Exception {
        JSONObject me = online("Asha");
        JSONObject ravi = account("Ravi");
        Peer phone = peer(ravi);
        MessageActivity chat = openChat(me, ravi, 0);

        type(chat, "Hello Ravi");
        chat.findViewById(R.id.imageViewSend).performClick();
        // next(1) returns the type 1 message the peer received, with the typed text.
        assertEquals("Hello Ravi", phone.next(1).getString("message"));
        // The double tick follows the peer's acknowledgement, which arrives later than the send,
        // so the icon is polled.
        waitFor("the double tick", () -> tick(bubble(chat, "Hello Ravi")) == R.drawable.ic_double_tick);
    }

    /** To an offline peer the message is cached and pushed, and reaches the peer at its login. */
    @Test
    public void sendTextToOfflinePeerPushes() throws Exception {
        JSONObject me = online("Asha");
        JSONObject ravi = account("Ravi");
        // No peer connects for Ravi in this test until the end, so Ravi is offline when the
        // message is sent.
        MessageActivity chat = openChat(me, ravi, 0);

        type(chat, "Are you there?");
        chat.findViewById(R.id.imageViewSend).performClick();
        String raviId = ravi.getString("userid");
        // pushesFor lists what the backend pushed to Ravi, and exactly one push is expected.
        waitFor("the push", () -> Backend.pushesFor(raviId).size() == 1);
        Map<String, String> push = Backend.pushesFor(raviId).get(0);
        assertEquals("Asha", push.get("title"));
        // The push body is itself a JSON string carrying the message text.
        assertEquals("Are you there?", new JSONObject(push.get("body")).getString("message"));
        // With no acknowledgement the bubble settles on the single tick.
        waitFor("the single tick", () -> tick(bubble(chat, "Are you there?")) == R.drawable.ic_tick);

        // Ravi's peer connects only now, and the cached message arrives at this login.
        assertEquals("Are you there?", peer(ravi).next(1).getString("message"));
    }

    /** Two texts the peer sends back to back both show in the open chat, once each. */
    @Test
    public void textsArrivingTogetherShowOnceEach() throws Exception {
        JSONObject me = online("Asha");
        JSONObject ravi = account("Ravi");
        Peer phone = peer(ravi);
        MessageActivity chat = openChat(me, ravi, 0);

        // The explicit ids 1 and 2 keep the two texts distinct even if both are built in the same
        // millisecond.
        phone.send(me.getString("userid"), text("One").put("message_id", 1));
        phone.send(me.getString("userid"), text("Two").put("message_id", 2));
        waitFor("both messages", () -> bubble(chat, "One") != null && bubble(chat, "Two") != null);
        // Exactly two rows, so neither message was shown twice.
        assertEquals(2, ((RecyclerView) chat.findViewById(R.id.recyclerViewMessages)).getAdapter().getItemCount());
    }

    /** A blank message is not sent. */
    @Test
    public void blankMessageIsNotSent() throws Exception {
        JSONObject me = online("Asha");
        JSONObject ravi = account("Ravi");
        Peer phone = peer(ravi);
        MessageActivity chat = openChat(me, ravi, 0);

        // Three spaces count as blank, so this tap sends nothing and adds no row.
        type(chat, "   ");
        chat.findViewById(R.id.imageViewSend).performClick();
        type(chat, "Second");
        chat.findViewById(R.id.imageViewSend).performClick();
        assertEquals("Second", phone.next(1).getString("message"));
        // No further type 1 message is waiting at the peer, so the blank text never left.
        assertTrue(phone.waiting(1).isEmpty());
        // The only row is "Second".
        assertEquals(1, ((RecyclerView) chat.findViewById(R.id.recyclerViewMessages)).getAdapter().getItemCount());
    }

    /** A recording held for two seconds goes to the peer as a voice message with its media. */
    @Test
    @Config(shadows = Microphone.class)
    public void sendVoiceMessage() throws Exception {
        JSONObject me = online("Asha");
        JSONObject ravi = account("Ravi");
        Peer phone = peer(ravi);
        // Both permissions are granted up front, so the press starts recording instead of asking.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MessageActivity chat = openChat(me, ravi, 0);

        View record = chat.findViewById(R.id.imageViewAudio);
        // Whole seconds are compared: pressed at second 10, the wait ends at second 12, so
        // anywhere from just over one second to two seconds of real time has passed.
        long pressed = System.currentTimeMillis() / 1000;
        record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        waitFor("two seconds of recording", () -> System.currentTimeMillis() / 1000 - pressed > 1);
        record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));

        JSONObject voice = phone.next(7);
        // The text is the Microphone's measured length in whole seconds; for example, 1900 ms
        // gives "1 Sec".
        assertEquals(Microphone.length / 1000 + " Sec", voice.getString("message"));
        File got = new File(app.getCacheDir(), "peer.3gp");
        phone.download(voice.getString("media_id"), got);
        // The peer downloads exactly the bytes the Microphone wrote on stop.
        assertArrayEquals(Microphone.SOUND, Files.readAllBytes(got.toPath()));
    }

    /** A voice message whose file can no longer be fetched still shows in the open chat. */
    @Test
    public void voiceWithoutItsFileStillShows() throws Exception {
        JSONObject me = online("Asha");
        JSONObject ravi = account("Ravi");
        Peer phone = peer(ravi);
        MessageActivity chat = openChat(me, ravi, 0);

        // A type 7 message whose media_id the backend cannot serve.
        phone.send(me.getString("userid"), new JSONObject().put("type", 7).put("message", "3 Sec").put("media_id", "expired")
                .put("message_id", System.currentTimeMillis()).put("name", "Ravi"));
        phone.next(8);
        // The bubble still appears even though its file cannot be fetched.
        waitFor("the voice message shown", () -> bubble(chat, "3 Sec") != null);
    }

    /** A recording started without the microphone asks for it; granting it places no call. */
    @Test
    public void grantingRecordPermissionPlacesNoCall() throws Exception {
        JSONObject me = online("Asha");
        JSONObject ravi = account("Ravi");
        Peer phone = peer(ravi);
        MessageActivity chat = openChat(me, ravi, 0);

        View record = chat.findViewById(R.id.imageViewAudio);
        // Press and release happen without the microphone permission, so the activity requests it
        // instead of recording.
        record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        ShadowActivity.PermissionsRequest request = shadowOf(chat).getLastRequestedPermission();
        assertEquals(Manifest.permission.RECORD_AUDIO, request.requestedPermissions[0]);
        shadowOf(app).grantPermissions(request.requestedPermissions);
        // Earlier started activities are cleared, so the null check below sees only what the grant
        // starts.
        shadowOf(app).clearNextStartedActivities();
        // Robolectric does not deliver the permission result itself, so it is passed in by hand
        // with both entries granted.
        chat.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // Running the main looper lets any work posted by the result handler finish before the
        // checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());
        // The peer has no type 9 message waiting either.
        assertTrue(phone.waiting(9).isEmpty());
    }

    /** A picture from the gallery is scaled, uploaded and reaches the peer as an image message. */
    @Test
    public void sendImageFromGallery() throws Exception {
        JSONObject me = online("Asha");
        JSONObject ravi = account("Ravi");
        Peer phone = peer(ravi);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        File picture = new File(app.getExternalFilesDir(null), "holiday.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // The source is 1200 x 900, so the scaling can be checked by the size that arrives.
            Bitmap.createBitmap(1200, 900, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Gallery is registered under the authority "media", which MediaStore URIs use, so the
        // activity's query on the picked URI reaches it.
        Robolectric.setupContentProvider(Gallery.class, "media");
        Gallery.path = picture.getPath();
        MessageActivity chat = openChat(me, ravi, 0);

        chat.findViewById(R.id.imageViewAttachment).performClick();
        // In the attachment sheet, the view with id title is the Gallery entry.
        ShadowDialog.getLatestDialog().findViewById(R.id.title).performClick();   // Gallery
        Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The picked URI is image 1 of the external images table; Gallery ignores the id and
        // answers with the path set above.
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1")));

        JSONObject image = phone.next(4);
        assertEquals(me.getString("userid"), image.getString("sender"));
        File got = new File(app.getCacheDir(), "peer.jpg");
        phone.download(image.getString("media_id"), got);
        Bitmap sent = BitmapFactory.decodeFile(got.getPath());
        // 1200 x 900 arrives as 600 x 450: each side is halved and the 4:3 ratio is kept.
        assertEquals(600, sent.getWidth());
        assertEquals(450, sent.getHeight());
    }

    /** A video recorded from the attachment sheet is uploaded and reaches the peer as a video message. */
    @Test
    public void sendVideoFromAttachmentSheet() throws Exception {
        JSONObject me = online("Asha");
        JSONObject ravi = account("Ravi");
        Peer phone = peer(ravi);
        File video = new File(app.getExternalFilesDir(null), "walk.mp4");
        // The file's content is arbitrary; the test only compares it byte for byte with what the
        // peer gets.
        Files.write(video.toPath(), "recorded video".getBytes());
        // The phone's media framework: a 2 s video of 320 x 240, its middle frame for the thumbnail.
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        // addFrame takes microseconds, so 1000000 is one second into the 2000 ms video.
        ShadowMediaMetadataRetriever.addFrame(video.getPath(), 1000000, Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888));
        MessageActivity chat = openChat(me, ravi, 0);

        chat.findViewById(R.id.imageViewAttachment).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.delete_all).performClick();   // Video
        Intent record = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, record.getAction());
        // The capture result points at the prepared file.
        shadowOf(chat).receiveResult(record, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));

        JSONObject sent = phone.next(5);
        assertEquals(me.getString("userid"), sent.getString("sender"));
        File got = new File(app.getCacheDir(), "peer.mp4");
        phone.download(sent.getString("media_id"), got);
        // The peer downloads the same bytes as the recorded file.
        assertArrayEquals(Files.readAllBytes(video.toPath()), Files.readAllBytes(got.toPath()));
    }

    /** A message from someone not yet in the chats, the app in front: Room, the chat list, a snackbar. */
    @Test
    public void receiveInForegroundShowsSnackbar() throws Exception {
        JSONObject me = online("Asha");
        JSONObject ravi = account("Ravi");
        Peer phone = peer(ravi);

        phone.send(me.getString("userid"), text("Hello from Ravi"));
        phone.next(8);
        // android.R.id.content is the root of the main activity's content, where the snackbar is
        // searched for.
        View screen = main.get().findViewById(android.R.id.content);
        waitFor("the snackbar", () -> snackbar(screen) != null);
        assertTrue(shows(snackbar(screen), "Ravi") && shows(snackbar(screen), "Hello from Ravi"));
        RecyclerView chats = main.get().findViewById(R.id.chat_list_recycler_view);
        waitFor("the chat in the list", () -> {
            // The list is measured and laid out on every poll, because rows exist only after
            // layout.
            chats.measure(0, 0);
            chats.layout(0, 0, 1000, 5000);
            // Exactly one chat row must show the received text.
            return chats.getChildCount() == 1 && shows(chats.getChildAt(0), "Hello from Ravi");
        });

        ((ViewGroup) snackbar(screen)).getChildAt(0).performClick();
        // The snackbar opens MessageActivity, and its userId extra is the logged-in user's id.
        assertEquals(me.getString("userid"), follow(MessageActivity.class).getIntent().getStringExtra("userId"));
    }

    /** With the app in the background a message from a known peer is a system notification. */
    @Test
    public void receiveInBackgroundNotifies() throws Exception {
        JSONObject me = online("Asha");
        JSONObject ravi = account("Ravi");
        Peer phone = peer(ravi);
        phone.send(me.getString("userid"), text("First"));
        phone.next(8);
        // the snackbar comes once Ravi, unknown until now, is stored among the chats
        waitFor("the snackbar", () -> snackbar(main.get().findViewById(android.R.id.content)) != null);

        // Pausing and stopping the main activity puts the app in the background.
        main.pause().stop();
        phone.send(me.getString("userid"), text("Still up?"));
        phone.next(8);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The text extra is a CharSequence, and String.valueOf turns a missing one into "null",
        // which never matches.
        waitFor("the notification", () -> shadowOf(notifications).getAllNotifications().stream().anyMatch(n ->
                "Ravi".equals(n.extras.getString(Notification.EXTRA_TITLE))
                        && "Still up?".equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)))));
    }

    /**
     * A message written while the app is offline waits with the clock; when the app runs
     * again it tells its friends its presence and sends the message, which then gets its ticks.
     */
    @Test
    public void pendingMessageSentOnReconnect() throws Exception {
        JSONObject me = online("Asha");
        JSONObject ravi = account("Ravi");
        Peer phone = peer(ravi);
        // Destroying the service and clearing the field takes the app offline before the chat
        // opens.
        service.destroy();
        service = null;
        MessageActivity chat = openChat(me, ravi, 1);
        type(chat, "Written offline");
        chat.findViewById(R.id.imageViewSend).performClick();
        // An unsent message shows the clock icon.
        waitFor("the clock", () -> tick(bubble(chat, "Written offline")) == R.drawable.ic_baseline_access_time_24);

        // Starting the main screen again brings the app back online.
        startMain();
        // The peer first receives a type 11 message with status 1, and only then the queued text.
        assertEquals(1, phone.next(11).getInt("status"));
        assertEquals("Written offline", phone.next(1).getString("message"));
        waitFor("the double tick", () -> tick(bubble(chat, "Written offline")) == R.drawable.ic_double_tick);
    }

    /** The peer's typing shows in the header, and typing here tells the peer. */
    @Test
    public void typingIndicator() throws Exception {
        JSONObject me = online("Asha");
        JSONObject ravi = account("Ravi");
        Peer phone = peer(ravi);
        MessageActivity chat = openChat(me, ravi, 0);
        TextView status = chat.findViewById(R.id.user_status);

        // A type 10 message of "0" shows "Typing..." and one of "1" hides the status, as the two
        // waits check.
        phone.send(me.getString("userid"), new JSONObject().put("type", 10).put("message", "0").put("message_id", 1));
        waitFor("Typing...", () -> status.isShown() && status.getText().toString().equals("Typing..."));
        phone.send(me.getString("userid"), new JSONObject().put("type", 10).put("message", "1").put("message_id", 2));
        waitFor("the typing to end", () -> !status.isShown());

        // setText fires the text watchers as real typing would: a non-empty field sends "0" and an
        // emptied field sends "1".
        type(chat, "H");
        assertEquals("0", phone.next(10).getString("message"));
        type(chat, "");
        assertEquals("1", phone.next(10).getString("message"));
    }

    /** A long press on the peer's message copies it, or reports it to the backend. */
    @Test
    public void copyAndReportMessage() throws Exception {
        JSONObject me = online("Asha");
        JSONObject ravi = account("Ravi");
        Peer phone = peer(ravi);
        MessageActivity chat = openChat(me, ravi, 0);
        phone.send(me.getString("userid"), text("Cheap pills here"));
        waitFor("the message", () -> bubble(chat, "Cheap pills here") != null);

        // item_layout_l is the row of a received message, and a long press opens its popup menu.
        bubble(chat, "Cheap pills here").findViewById(R.id.item_layout_l).performLongClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.copy, 0);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Cheap pills here", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        bubble(chat, "Cheap pills here").findViewById(R.id.item_layout_l).performLongClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.report, 0);
        // The report dialog is added as a fragment after the menu action, so it is polled by its
        // tag.
        waitFor("the report dialog", () -> chat.getSupportFragmentManager().findFragmentByTag("ReportFragment") != null);
        View dialog = ((DialogFragment) chat.getSupportFragmentManager().findFragmentByTag("ReportFragment")).getDialog().getWindow().getDecorView();
        dialog.findViewById(R.id.report_reason_spam).performClick();
        dialog.findViewById(R.id.report_send).performClick();
        // The fragment is removed once the backend has answered the report.
        waitFor("the report's answer", () -> chat.getSupportFragmentManager().findFragmentByTag("ReportFragment") == null);
        // The backend's user search for Ravi shows report1 set to 1, so the report was stored.
        JSONObject seen = post("https://app.example/api/user.php?activity=user_search",
                new JSONObject().put("user_id", ravi.getString("userid")).put("token", me.getString("token")));
        assertEquals(1, seen.getJSONArray("data").getJSONObject(0).getInt("report1"));
    }

    /**
     * Builds a type 1 text from Ravi with the current millisecond as its id; two calls in the same
     * millisecond give the same id.
     */
    private static JSONObject text(String message) throws Exception {
        return new JSONObject().put("type", 1).put("message", message)
                .put("message_id", System.currentTimeMillis()).put("name", "Ravi");
    }

    /**
     * Sets the field's text directly; the typing test relies on the text watchers this fires.
     */
    private static void type(MessageActivity chat, String text) {
        ((TextView) chat.findViewById(R.id.editTextMessage)).setText(text);
    }

    /** The laid-out message row showing this text, or null. */
    static View bubble(MessageActivity chat, String text) {
        // Exact 1000 x 5000 measure specs and a layout of the same size create as many rows as
        // fit; rows outside that area are never found.
        RecyclerView list = chat.findViewById(R.id.recyclerViewMessages);
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 5000);
        // Only rows currently attached to the list are searched, in display order.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shows(list.getChildAt(i), text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    static boolean shows(View view, String text) {
        // A hidden view fails together with all its children, so text that is set but not visible
        // does not count as shown.
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        // The whole text must match exactly; a substring does not count.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The snackbar shown in this view, or null. */
    static View snackbar(View view) {
        // The search is depth first and returns the first SnackbarLayout found.
        if (view instanceof Snackbar.SnackbarLayout) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = snackbar(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The resource of the status icon after the time of one's own message. */
    static int tick(View bubble) {
        // A missing bubble gives 0, so callers can poll before the row exists.
        if (bubble == null) {
            return 0;
        }
        TextView time = bubble.findViewById(R.id.item_time_r);
        // Compound drawables are ordered left, top, right, bottom, so index 2 is the icon after
        // the time.
        android.graphics.drawable.Drawable icon = time.getCompoundDrawables()[2];
        // The shadow reports the resource id the drawable was loaded from, which is compared with
        // the tick and clock drawables.
        return icon == null ? 0 : shadowOf(icon).getCreatedFromResId();
    }

    /**
     * The phone's recorder: what the microphone picked up is in the output file when recording
     * stops, and the media framework knows how long it lasts.
     */
    @Implements(MediaRecorder.class)
    public static class Microphone extends ShadowMediaRecorder {
        /**
         * These bytes are written to the recorder's output file on every stop.
         */
        static final byte[] SOUND = "#!AMR\n recorded sound".getBytes();
        /**
         * The field is static so the test can read the last measured duration after the shadow has
         * done its work; each stop overwrites it.
         */
        static long length;
        private long started;

        /**
         * Records the wall-clock start so stop can compute the length.
         */
        @Override
        @Implementation
        protected void start() {
            super.start();
            started = System.currentTimeMillis();
        }

        /**
         * Fills the output file and registers its duration, as a real recording would leave them.
         */
        @Override
        @Implementation
        protected void stop() {
            super.stop();
            try {
                Files.write(new File(getOutputPath()).toPath(), SOUND);
            } catch (IOException e) {
                // A failed write fails the test instead of leaving an empty recording.
                throw new AssertionError(e);
            }
            // Elapsed milliseconds between start and stop, for example 2100 after a press held
            // just over two seconds.
            length = System.currentTimeMillis() - started;
            // The duration is keyed by the data source parsed from the output path, so a
            // MediaMetadataRetriever opened on that file reports it.
            ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
                    Uri.parse(getOutputPath())), MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(length));
        }
    }

    /** The phone's gallery (MediaStore): the picture picked is at this path. */
    public static class Gallery extends ContentProvider {
        /**
         * Set by the test before the chat opens; every query answers with this path.
         */
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor has the single DATA column with one row, whatever the projection,
            // selection or order asked for.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{path});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Every URI is reported as a JPEG.
            return "image/jpeg";
        }

        /**
         * Writes are not supported: insert returns null, and delete and update change no rows.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
