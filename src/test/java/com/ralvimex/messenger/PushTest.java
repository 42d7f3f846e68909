/*
 * Checks how the app reacts to pushes and to losing its RTM session, under Robolectric. The chat
 * test sends a real RTM peer message and posts the matching push request to the backend. Both push
 * tests then take the first data map that Backend.pushesFor recorded for the receiver and
 * broadcast it through deliver, the way the system hands over an FCM message. Results are read
 * from the shown notifications as title: text strings and from Room. The banner test logs the same
 * account in a second time and watches the main screen.
 */
package com.ralvimex.messenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.ralvimex.messenger.chatmodule.model.MessageBean;
import com.ralvimex.messenger.chatmodule.model.MessageRepository;
import com.ralvimex.messenger.chatmodule.utils.AGApplication;
import com.ralvimex.messenger.utility.MySingleton;

import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import backend.Backend;

public class PushTest extends AppTest {

    /**
     * The backend action that the push tests post to, carrying sender, receiver, message id, type,
     * body and the sender's token.
     */
    private static final String PUSH_URL = "https://chat-service.example/api/user.php?activity=pushnotification";

    /** A chat push to the app in the background: its notification, and the offline message in Room. */
    @Test
    public void chatPushShowsNotificationAndFetchesOfflineMessage() throws Exception {
        JSONObject me = loggedIn("Mira");
        String myId = me.getString("userid");
        JSONObject ravi = account("Ravi");
        // the process the push starts, with the session stored and nothing on screen
        MySingleton.setSingle_instance(null);
        ((AGApplication) app).onCreate();

        // The same millisecond id goes into both the peer message and the push request.
        long id = System.currentTimeMillis();
        peer(ravi).send(myId, new JSONObject().put("type", 1).put("message", "Are you awake?").put("message_id", id).put("name", "Ravi"));
        post(PUSH_URL, new JSONObject().put("user_id", ravi.getString("userid")).put("message_id", id).put("receiver_id", myId)
                .put("message_type", 1).put("message", "Are you awake?").put("token", ravi.getString("token")));
        // get(0) takes the first push recorded for this account, which deliver turns into a
        // broadcast.
        deliver(Backend.pushesFor(myId).get(0));

        waitFor("the notification", () -> notifications().contains("Ravi: Are you awake?"));
        MessageRepository room = new MessageRepository(app);
        String raviId = ravi.getString("userid");
        List<MessageBean> stored = new CopyOnWriteArrayList<>();
        // Each poll asks Room again, passing 0 as the second argument, and collects the callback's
        // list. A CopyOnWriteArrayList is used because the callback may add to it from another
        // thread while the wait reads it.
        waitFor("the message in Room", () -> {
            room.getAllPeerMessage(raviId, 0, output -> stored.addAll((List<MessageBean>) output));
            return !stored.isEmpty();
        });
        // The first stored message must carry the text of the peer message.
        assertEquals("Are you awake?", stored.get(0).getTxt_message());
    }

    /** A call push older than a minute gives a missed-call notification. */
    @Test
    public void lateCallPushIsAMissedCall() throws Exception {
        JSONObject me = loggedIn("Mira");
        JSONObject ravi = account("Ravi");
        // The call details form a nested JSON that is sent as the push's message. message_id is a
        // millisecond time 90000 ms, that is 90 seconds, before now, past the one minute in the
        // test's title.
        JSONObject call = new JSONObject().put("type", 9).put("sender", ravi.getString("userid")).put("receiver", me.getString("userid"))
                .put("message_id", System.currentTimeMillis() - 90000).put("call_type", 2).put("call_state", 1).put("name", "Ravi");
        post(PUSH_URL, new JSONObject().put("user_id", ravi.getString("userid")).put("message_id", call.getLong("message_id"))
                .put("receiver_id", me.getString("userid")).put("message_type", 9).put("message", call).put("token", ravi.getString("token")));
        deliver(Backend.pushesFor(me.getString("userid")).get(0));
        waitFor("the notification", () -> notifications().contains("Ravi: Missed voice call"));
    }

    /** When the account logs in on another phone, the main screen and the rooms tab show the network state. */
    @Test
    public void lostRtmConnectionShowsBanner() throws Exception {
        JSONObject me = online("Mira");
        ((BottomNavigationView) main.get().findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_dashboard);
        // The banner view is looked up once and read again in both waits.
        View banner = main.get().findViewById(R.id.network_status);
        // The rooms tab has loaded and the banner is still GONE before the second login, so the
        // later change can only come from that login.
        waitFor("the rooms tab, no banner", () -> main.get().findViewById(R.id.room) != null && banner.getVisibility() == View.GONE);
        View newRoom = main.get().findViewById(R.id.room);
        assertTrue(newRoom.isClickable());

        // peer is called with this phone's own account, which logs it in elsewhere. The banner
        // must then show, and the new room button must stop being clickable.
        peer(me);
        waitFor("the banner", () -> banner.getVisibility() == View.VISIBLE);
        assertFalse(newRoom.isClickable());
    }

    /** Delivers an FCM data message as the system does. */
    private void deliver(Map<String, String> data) {
        // Each entry of the data map becomes a string extra of a RECEIVE intent, which is then
        // broadcast to the app.
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE");
        for (Map.Entry<String, String> e : data.entrySet()) {
            push.putExtra(e.getKey(), e.getValue());
        }
        app.sendBroadcast(push);
    }

    /** "title: text" of each notification shown. */
    private List<String> notifications() {
        List<String> texts = new ArrayList<>();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The title and text extras of each notification are joined with a colon. A missing extra
        // prints as null and so matches no expected string.
        for (Notification n : shadowOf(manager).getAllNotifications()) {
            texts.add(n.extras.getCharSequence(Notification.EXTRA_TITLE) + ": " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
        return texts;
    }
}
