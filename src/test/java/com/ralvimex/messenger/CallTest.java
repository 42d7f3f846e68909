package com.ralvimex.messenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.ralvimex.messenger.activities.CallLogActivity;
import com.ralvimex.messenger.activities.ForgroundServicesForCallnChatRoom;
import com.ralvimex.messenger.chatmodule.activity.MessageActivity;
import com.ralvimex.messenger.chatmodule.activity.RingingActivity;
import com.ralvimex.messenger.chatmodule.activity.VideoChatViewActivity;
import com.ralvimex.messenger.chatmodule.activity.VoiceChatViewActivity;
import com.ralvimex.messenger.chatmodule.model.UserSearchRepository;
import com.ralvimex.messenger.chatmodule.utils.AGApplication;
import com.ralvimex.messenger.chatmodule.utils.ChatManager;
import com.ralvimex.messenger.model.search.SearchDetails;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;

public class CallTest extends AppTest {

    private JSONObject me;

    @Before
    public void setUpCalls() {
        // Robolectric plays no sound, so each tone the call screens play gets a length here: the
        // caller's ringback rings as long as a real one and the busy tone is short. The ring tone
        // loops, and Robolectric's player spins at the end of a looping sound: it outlasts any ring.
        tone(R.raw.landline_phone, 30000);
        tone(R.raw.phone_busy, 2000);
        tone(R.raw.reciver_tune, 60000);
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.CAMERA);
    }

    /** A voice call from the chat, answered by the peer and ended, is logged with its length. */
    @Test
    public void voiceCallAnsweredAndEndedIsLoggedWithItsDuration() throws JSONException {
        me = online("Asha");
        CallPeer bob = new CallPeer("Bob");
        contact(bob);
        MessageActivity chat = openChat(me, bob.account, 0);

        shadowOf(chat).clickMenuItem(R.id.call);
        VoiceChatViewActivity call = follow(VoiceChatViewActivity.class);
        assertEquals("Calling...", text(call, R.id.call_timer));
        assertEquals(2, bob.next(1).getInt("call_type"));
        bob.send(2);
        waitFor("the ringing", () -> text(call, R.id.call_timer).equals("Ringing..."));
        bob.send(4);
        bob.joinCall();
        waitFor("two seconds of call", () -> seconds(text(call, R.id.call_timer)) >= 2);
        // ended half a second later, so that the logged length is clear of a second's edge
        long shown = System.currentTimeMillis();
        waitFor("half a second more", () -> System.currentTimeMillis() - shown >= 500);

        button(call, "End call").performClick();
        bob.next(6);
        waitFor("the peer to see the caller leave", () -> bob.left);
        assertTrue(call.isFinishing());
        CallLogActivity log = openLog(0);
        assertEquals("Outgoing", detail(log, R.id.call_status));
        assertEquals("2 Sec ", detail(log, R.id.call_duration));
    }

    /** A video call from the chat shows the peer's picture and ends when the peer hangs up. */
    @Test
    public void videoCallShowsThePeerAndEndsWhenThePeerHangsUp() throws JSONException {
        me = online("Asha");
        CallPeer bob = new CallPeer("Bob");
        MessageActivity chat = openChat(me, bob.account, 0);
        ShadowSettings.setCanDrawOverlays(true);

        shadowOf(chat).clickMenuItem(R.id.video);
        VideoChatViewActivity call = follow(VideoChatViewActivity.class);
        assertEquals(3, bob.next(1).getInt("call_type"));
        bob.send(2);
        bob.send(4);
        bob.joinCall();
        waitFor("the call time", () -> seconds(text(call, R.id.call_timer)) >= 1);
        ViewGroup remote = call.findViewById(R.id.remote_video_view_container);
        assertEquals(Integer.valueOf(bob.id), remote.getChildAt(0).getTag());

        bob.hangUp();
        waitFor("the call to end", call::isFinishing);
    }

    /** An incoming call rings, the caller hears it ringing, and it is rejected. */
    @Test
    public void incomingCallRingsAndIsRejected() throws JSONException {
        me = online("Asha");
        CallPeer bob = new CallPeer("Bob");
        contact(bob);

        bob.invite();
        RingingActivity ringing = ringing();
        bob.next(2);
        waitFor("the caller's name", () -> text(ringing, R.id.call_info).equals("Bob"));
        ringing.findViewById(R.id.reject_call).performClick();

        bob.next(3);
        assertTrue(ringing.isFinishing());
        CallLogActivity log = openLog(0);
        assertEquals("Rejected", detail(log, R.id.call_status));
    }

    /** A call nobody picks up stops ringing, tells the caller so and is logged as missed. */
    @Test
    public void unansweredCallIsLoggedAsMissed() throws JSONException {
        me = online("Asha");
        CallPeer bob = new CallPeer("Bob");
        contact(bob);

        bob.invite();
        RingingActivity ringing = ringing();
        bob.next(2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(45));

        bob.next(5);
        assertTrue(ringing.isFinishing());
        CallLogActivity log = openLog(0);
        assertEquals("Missed Call", detail(log, R.id.call_status));
    }

    /** A ringing screen recreated for the same call (a rotation) rings on until it times out. */
    @Test
    public void ringingScreenRecreatedRingsOnUntilMissed() throws JSONException {
        me = online("Asha");
        CallPeer bob = new CallPeer("Bob");
        contact(bob);

        bob.invite();
        waitFor("the ringing screen", () -> shadowOf(app).peekNextStartedActivity() != null);
        ActivityController<RingingActivity> ringing =
                Robolectric.buildActivity(RingingActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        bob.next(2);
        ringing.recreate();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(45));

        bob.next(2);
        bob.next(5);
        assertTrue(ringing.get().isFinishing());
        assertEquals("Missed Call", detail(openLog(0), R.id.call_status));
    }

    /**
     * An answered call is kept in the background with its ongoing notification while
     * other callers hear busy, and is taken up again from the chat's call bar.
     */
    @Test
    public void answeredCallKeptInTheBackgroundAndResumed() throws JSONException {
        me = online("Asha");
        CallPeer bob = new CallPeer("Bob");
        contact(bob);

        bob.invite();
        RingingActivity ringing = ringing();
        bob.next(2);
        waitFor("the caller's name", () -> text(ringing, R.id.call_info).equals("Bob"));
        ringing.findViewById(R.id.accept_call).performClick();
        bob.next(4);
        VoiceChatViewActivity call = follow(VoiceChatViewActivity.class);
        waitFor("the call time", () -> seconds(text(call, R.id.call_timer)) >= 1);
        assertTrue(shadowOf(app).getAllStartedServices().stream().anyMatch(
                started -> started.getComponent().getClassName().equals(ForgroundServicesForCallnChatRoom.class.getName())));
        ServiceController<ForgroundServicesForCallnChatRoom> ongoing =
                Robolectric.buildService(ForgroundServicesForCallnChatRoom.class).create().startCommand(0, 1);

        call.onBackPressed();
        assertTrue(call.isFinishing());
        CallPeer chen = new CallPeer("Chen");
        chen.invite();
        chen.next(7);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification[] shown = new Notification[1];
        waitFor("the ongoing call's time", () -> (shown[0] = shadowOf(notifications).getNotification(1)) != null
                && seconds(shown[0].extras.getCharSequence(Notification.EXTRA_TEXT)) >= 2);
        assertEquals("Bob", shown[0].extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        int before = seconds(shown[0].extras.getCharSequence(Notification.EXTRA_TEXT));

        MessageActivity chat = openChat(me, bob.account, 0);
        View bar = chat.findViewById(R.id.call_minimise);
        assertEquals(View.VISIBLE, bar.getVisibility());
        bar.performClick();
        VoiceChatViewActivity resumed = follow(VoiceChatViewActivity.class);
        waitFor("the call time", () -> seconds(text(resumed, R.id.call_timer)) >= 0);
        assertTrue("the call went on", seconds(text(resumed, R.id.call_timer)) >= before);

        bob.hangUp();
        waitFor("the call to end", resumed::isFinishing);
        assertTrue(shadowOf(ongoing.get()).isStoppedBySelf());
    }

    /** The peer's hang-up stops the call timer on the RTM thread and on the screen at once. */
    @Test
    public void callTimerStopsFromTwoThreadsAtOnce() throws Exception {
        ChatManager calls = ((AGApplication) app).getChatManager();
        AtomicReference<Throwable> failed = new AtomicReference<>();
        for (int run = 0; run < 300 && failed.get() == null; run++) {
            calls.startTimer();
            CyclicBarrier together = new CyclicBarrier(2);
            Runnable stop = () -> {
                try {
                    together.await();
                    calls.stopTimer();
                } catch (Throwable e) {
                    failed.compareAndSet(null, e);
                }
            };
            Thread rtm = new Thread(stop);
            rtm.start();
            stop.run();
            rtm.join();
        }
        assertNull(failed.get());
    }

    /** The call log lists all or missed calls, deletes a call and calls back from a call's page. */
    @Test
    public void callLogFiltersDeletesAndCallsBack() throws JSONException {
        me = online("Asha");
        CallPeer bob = new CallPeer("Bob");
        contact(bob);
        bob.invite();
        ringing().findViewById(R.id.reject_call).performClick();
        bob.next(2);
        bob.next(3);
        bob.invite();
        ringing();
        bob.next(2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(45));
        bob.next(5);

        RecyclerView list = callLog();
        BottomNavigation calls = main.get();
        waitFor("both calls", () -> list.getAdapter().getItemCount() == 2);
        calls.findViewById(R.id.missed).performClick();
        waitFor("the missed call alone", () -> list.getAdapter().getItemCount() == 1);
        calls.findViewById(R.id.edit_layout).performClick();
        row(list, 0).performClick();
        calls.findViewById(R.id.delete_layout).performClick();
        assertEquals(0, list.getAdapter().getItemCount());
        calls.findViewById(R.id.all).performClick();
        waitFor("the rejected call alone", () -> list.getAdapter().getItemCount() == 1);

        CallLogActivity log = openLog(0);
        assertEquals("Rejected", detail(log, R.id.call_status));
        waitFor("the caller's profile", () -> text(log, R.id.userText).startsWith("@"));
        log.findViewById(R.id.callLayout).performClick();
        VoiceChatViewActivity call = follow(VoiceChatViewActivity.class);
        bob.next(1);
        button(call, "End call").performClick();
        bob.next(6);
    }

    // --------------------------------------------------------------------------------- screens

    /** The peer as a contact this phone keeps, as after a chat. */
    private void contact(CallPeer peer) {
        SearchDetails details = new SearchDetails();
        details.set_id(peer.id);
        details.setFirstname(peer.name);
        new UserSearchRepository(app).insertTask(details);
        databaseSettled();
    }

    /** The ringing screen ChatManager starts for an incoming call. */
    private static RingingActivity ringing() {
        waitFor("the ringing screen", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return follow(RingingActivity.class);
    }

    /** The main screen's calls tab list, the tab opened if it is not showing. */
    private RecyclerView callLog() {
        BottomNavigation home = main.get();
        if (home.findViewById(R.id.call_logs_recycler_view) == null) {
            ((BottomNavigationView) home.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_calls);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return home.findViewById(R.id.call_logs_recycler_view);
    }

    /** Opens the calls tab and the details of the given row of its list. */
    private CallLogActivity openLog(int position) {
        RecyclerView list = callLog();
        databaseSettled();
        waitFor("the call log", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > position);
        row(list, position).performClick();
        return follow(CallLogActivity.class);
    }

    private static View row(RecyclerView list, int position) {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 5000);
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.layoutMain);
    }

    /** A text of the call's details on its log screen. */
    private static String detail(CallLogActivity log, int id) {
        return ((TextView) log.findViewById(R.id.call_info_view).findViewById(id)).getText().toString();
    }

    /** The seconds a call time "mm:ss" at the end of the text stands for; -1 for any other text. */
    private static int seconds(CharSequence text) {
        Matcher time = Pattern.compile("(\\d\\d):(\\d\\d)$").matcher(String.valueOf(text));
        return time.find() ? Integer.parseInt(time.group(1)) * 60 + Integer.parseInt(time.group(2)) : -1;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static View button(Activity activity, String description) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, description, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        return found.get(0);
    }

    /** Waits until the database work the app has queued on AsyncTask's serial executor has run. */
    private static void databaseSettled() {
        boolean[] done = new boolean[1];
        AsyncTask.SERIAL_EXECUTOR.execute(() -> done[0] = true);
        waitFor("the database work", () -> done[0]);
    }

    private void tone(int raw, int millis) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + raw),
                new ShadowMediaPlayer.MediaInfo(millis, 0));
    }

    // ------------------------------------------------------------------------------------- peer

    /**
     * The other phone in a call: a new account online on RTM (AppTest's peer) with its own RTC
     * engine, made from a context that is its own application (another phone, not this app's
     * process). It signals the current call with type 9 messages as the app does.
     */
    private final class CallPeer extends IRtcEngineEventHandler {
        final JSONObject account;
        final String id;
        final String name;
        final Peer rtm;
        final RtcEngine rtc;
        private long callId;
        private int callType;
        volatile boolean left;

        CallPeer(String name) {
            this.name = name;
            account = account(name);
            id = account.optString("userid");
            rtm = peer(account);
            Context phone = new ContextWrapper(app) {
                @Override
                public Context getApplicationContext() {
                    return this;
                }
            };
            try {
                rtc = RtcEngine.create(phone, app.getString(R.string.agora_app_id), this);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }

        /** Calls this phone by voice as the caller's chat screen does: the invite, then the channel. */
        void invite() throws JSONException {
            callId = System.currentTimeMillis();
            callType = 2;
            send(1);
            joinCall();
        }

        /** Waits for the app's next call message, which has this state; an invite starts a call. */
        JSONObject next(int state) {
            JSONObject message = rtm.next(9);
            assertEquals(message.toString(), state, message.optInt("call_state"));
            if (state == 1) {
                callId = message.optLong("message_id");
                callType = message.optInt("call_type");
            }
            return message;
        }

        void send(int state) throws JSONException {
            rtm.send(me.getString("userid"), new JSONObject().put("type", 9).put("sender", id)
                    .put("receiver", me.getString("userid")).put("message_id", callId).put("name", name)
                    .put("call_type", callType).put("call_state", state));
        }

        void joinCall() {
            rtc.joinChannel(null, "" + callId, "", Integer.parseInt(id));
        }

        void hangUp() throws JSONException {
            send(6);
            rtc.leaveChannel();
        }

        @Override
        public void onUserOffline(int uid, int reason) {
            left = true;
        }
    }
}
