package com.ralvimex.messenger;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.provider.Telephony;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.navigation.fragment.NavHostFragment;

import com.android.internal.telephony.EncodeException;
import com.android.internal.telephony.GsmAlphabet;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.ralvimex.messenger.ui.setting.SettingFragment;

import org.robolectric.RuntimeEnvironment;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSigningInfo;

import com.ralvimex.messenger.activities.LoginOptionActivity;
import com.ralvimex.messenger.activities.MyService;
import com.ralvimex.messenger.chatmodule.activity.MessageActivity;
import com.ralvimex.messenger.model.search.SearchDetails;
import com.ralvimex.messenger.model.search.SearchModel;
import com.ralvimex.messenger.utility.MySingleton;
import com.ralvimex.messenger.constant.Constant;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import backend.Backend;
import io.agora.rtm.ErrorInfo;
import io.agora.rtm.ResultCallback;
import io.agora.rtm.RtmClient;
import io.agora.rtm.RtmClientListener;
import io.agora.rtm.RtmFileMessage;
import io.agora.rtm.RtmImageMessage;
import io.agora.rtm.RtmMediaOperationProgress;
import io.agora.rtm.RtmMessage;
import io.agora.rtm.RtmRequestId;
import io.agora.rtm.SendMessageOptions;

/**
 * The host part of a run: the backend stand-in, the phone's signing info and device id, and a
 * wait that lets the main looper run while worker threads (HTTP, RTM relay) answer.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    private static final AtomicInteger NUMBERS = new AtomicInteger();

    protected Application app;

    /** The main screen and the service started by online(), and the peers made in this test. */
    protected ActivityController<BottomNavigation> main;
    protected ServiceController<MyService> service;
    private final List<Peer> peers = new ArrayList<>();

    @Before
    public void setUpPhone() {
        Backend.start();
        app = RuntimeEnvironment.getApplication();
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        Signature signature = new Signature(new byte[]{48, 3, 2, 1, 0});
        info.signatures = new Signature[]{signature};
        info.signingInfo = new SigningInfo();
        ((ShadowSigningInfo) Shadow.extract(info.signingInfo)).setSignatures(info.signatures);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-" + System.nanoTime());
        // The phone's media framework: every sound the app plays (the placeholder raw sounds) lasts 1 s.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    /** Ends this test's RTM sessions: the app's service logs out, the peers log out. */
    @After
    public void logOutOfRtm() {
        if (service != null) {
            service.destroy();
        }
        for (Peer peer : peers) {
            peer.client.logout(null);
        }
    }

    /** Runs the main looper, its clock going with real time, until the condition holds (10 s at most). */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** POSTs a JSON body to the backend as another phone would, and returns its answer. */
    public static JSONObject post(String url, JSONObject body) {
        try {
            HttpURLConnection http = (HttpURLConnection) new URL(url).openConnection();
            http.setRequestMethod("POST");
            http.setDoOutput(true);
            http.setRequestProperty("Content-Type", "application/json");
            http.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
            try (InputStream in = http.getInputStream()) {
                return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** An account on the backend with this name, logged in by phone; its verify_otp data. */
    public static JSONObject account(String name) {
        try {
            String mobile = String.valueOf(6000000000L + NUMBERS.incrementAndGet() * 7919 + System.nanoTime() % 1000);
            JSONObject phone = new JSONObject().put("country_code", "91").put("mobile", mobile).put("device_id", mobile);
            post(Constant.LOGIN_URL, phone);
            String sms = Backend.lastSms(mobile);
            JSONObject data = post(Constant.VERIFY_URL, phone.put("otp", sms.replaceAll("[^0-9]", ""))).getJSONObject("data");
            post(Constant.USER_UPDATE_URL, new JSONObject().put("token", data.getString("token")).put("name", name).put("gender", "M").put("status", ""));
            return data.put("firstname", name).put("name", name).put("gender", "M");
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
    }

    /** This phone's app logged in as a new account with this name, as after LoginOptionActivity. */
    public JSONObject loggedIn(String name) {
        JSONObject me = account(name);
        LoginOptionActivity.saveSession(app, me);
        return me;
    }

    /** The system's answer to the activity's last permission request: granted or denied. */
    public void answer(Activity activity, String permission, boolean granted) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(permission, request.requestedPermissions[0]);
        if (granted) {
            shadowOf(app).grantPermissions(permission);
        }
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * An SMS reaching the phone (GSM, 7-bit text): the system hands SMS_RECEIVED only to an app
     * that holds RECEIVE_SMS.
     */
    public void sms(String from, String text) throws EncodeException {
        if (app.checkSelfPermission(Manifest.permission.RECEIVE_SMS) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        byte[] address = GsmAlphabet.stringToGsm7BitPacked(from);
        byte[] body = GsmAlphabet.stringToGsm7BitPacked(text);
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(new byte[]{0, 4, (byte) ((from.length() * 7 + 3) / 4), (byte) 0xD0}, 0, 4);   // deliver, alphanumeric sender
        pdu.write(address, 1, address.length - 1);
        pdu.write(new byte[]{0, 0, 0x62, 0x21, 0x61, 0x21, 0, 0, 0}, 0, 9);   // 7-bit, sent 26-12-16 12:00:00 UTC
        pdu.write(body, 0, body.length);
        app.sendBroadcast(new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)
                .putExtra("pdus", new Object[]{pdu.toByteArray()}).putExtra("format", "3gpp"));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses a button of the dialog on screen. */
    public static void pressDialogButton(int which) {
        waitFor("a dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the next activity the app started, as the system would. */
    public static <T extends Activity> T follow(Class<T> type) {
        Intent next = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next == null || !next.getComponent().getClassName().equals(type.getName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " to start, got " + next);
        }
        ActivityController<T> controller = Robolectric.buildActivity(type, next);
        return controller.setup().get();
    }

    /**
     * This phone's app just after a fresh login as a new account with this name: the run started
     * logged out (AGApplication marked it fresh), the login screen stored the session and started
     * BottomNavigation, and the system created the MyService it started, which logs in to RTM.
     */
    public JSONObject online(String name) {
        MySingleton.getInstance().setFreshRun(true);
        JSONObject me = loggedIn(name);
        startMain();
        return me;
    }

    /**
     * Starts BottomNavigation and has the system create the MyService it starts; waits for the
     * service's RTM login.
     */
    public void startMain() {
        main = Robolectric.buildActivity(BottomNavigation.class).setup();
        Intent started;
        do {
            started = shadowOf(app).getNextStartedService();
        } while (!started.getComponent().getClassName().equals(MyService.class.getName()));
        final boolean[] connected = new boolean[1];
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                connected[0] |= intent.getBooleanExtra("is_network_available", false);
            }
        }, new IntentFilter("network_action"));
        service = Robolectric.buildService(MyService.class, started).create().startCommand(0, 1);
        waitFor("the RTM login", () -> connected[0]);
    }

    /**
     * Opens the chat with this account as the chat search does (ChatSearchFragment): the user
     * found by user_search, given the user type of the list the search was opened from (0 chat
     * friends, 1 friends), handed over in MySingleton and in the intent.
     */
    public MessageActivity openChat(JSONObject me, JSONObject peer, int userType) {
        try {
            SearchModel model = new SearchModel();
            model.responseParseMethod(post("https://app.example/api/user.php?activity=user_search",
                    new JSONObject().put("user_id", peer.getString("userid")).put("token", me.getString("token"))));
            SearchDetails details = model.getSearchDetailsArrayList().get(0);
            details.setUser_type(userType);
            MySingleton.getInstance().setSearchDetails(details);
            Intent intent = new Intent(app, MessageActivity.class);
            intent.putExtra("chatMode", true);
            intent.putExtra("targetName", details.get_id());
            intent.putExtra("userId", me.getString("userid"));
            intent.putExtra("imagePath", details.getPhoto());
            intent.putExtra("SearchDetails", details);
            return Robolectric.buildActivity(MessageActivity.class, intent).setup().get();
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
    }

    /** Another phone's RTM client logged in as this account; it logs out when the test ends. */
    public Peer peer(JSONObject account) {
        try {
            Peer peer = new Peer(account.getString("userid"));
            peers.add(peer);
            return peer;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Another phone on RTM, answering as its app's ChatManager would: each text, image, video or
     * voice message it receives is acknowledged with a type 8 message carrying its message_id.
     * It keeps every peer message it receives, the image and file ones included.
     */
    public static class Peer implements RtmClientListener {
        public final String id;
        public final RtmClient client;
        private final List<RtmMessage> received = new ArrayList<>();

        Peer(String id) throws Exception {
            this.id = id;
            client = RtmClient.createInstance(RuntimeEnvironment.getApplication(), "peer", this);
            login();
        }

        public void login() {
            final String[] result = new String[1];
            client.login(null, id, done(result));
            waitFor("the peer's login", () -> result[0] != null);
            assertEquals("ok", result[0]);
        }

        private static ResultCallback<Void> done(final String[] result) {
            return new ResultCallback<Void>() {
                @Override
                public void onSuccess(Void v) {
                    result[0] = "ok";
                }

                @Override
                public void onFailure(ErrorInfo error) {
                    result[0] = error.getErrorDescription();
                }
            };
        }

        /** Sends this JSON as a text message to the user, offline and historical messaging on. */
        public void send(String to, JSONObject text) {
            SendMessageOptions options = new SendMessageOptions();
            options.enableOfflineMessaging = true;
            options.enableHistoricalMessaging = true;
            client.sendMessageToPeer(to, client.createMessage(text.toString()), options, null);
        }

        /** Downloads the media uploaded under this id into the file. */
        public void download(String mediaId, File file) {
            final String[] result = new String[1];
            client.downloadMediaToFile(mediaId, file.getPath(), new RtmRequestId(), done(result));
            waitFor("the download", () -> result[0] != null);
            assertEquals("ok", result[0]);
        }

        /** Waits for the next message of this type from anyone, and answers it parsed. */
        public JSONObject next(int type) {
            final RtmMessage[] found = new RtmMessage[1];
            waitFor("a type " + type + " message at the peer", () -> {
                synchronized (received) {
                    for (int i = 0; i < received.size(); i++) {
                        if (type(received.get(i)) == type) {
                            found[0] = received.remove(i);
                            return true;
                        }
                    }
                    return false;
                }
            });
            try {
                return new JSONObject(found[0].getText());
            } catch (JSONException e) {
                throw new AssertionError(e);
            }
        }

        /** The messages of this type received and not taken by next(). */
        public List<JSONObject> waiting(int type) {
            List<JSONObject> list = new ArrayList<>();
            synchronized (received) {
                for (RtmMessage message : received) {
                    if (type(message) == type) {
                        try {
                            list.add(new JSONObject(message.getText()));
                        } catch (JSONException e) {
                            throw new AssertionError(e);
                        }
                    }
                }
            }
            return list;
        }

        private static int type(RtmMessage message) {
            try {
                return new JSONObject(message.getText()).getInt("type");
            } catch (JSONException e) {
                return -1;
            }
        }

        private void keep(RtmMessage message, String peerId) {
            synchronized (received) {
                received.add(message);
            }
            int type = type(message);
            if (type == 1 || type == 4 || type == 5 || type == 7) {
                try {
                    long id = new JSONObject(message.getText()).getLong("message_id");
                    send(peerId, new JSONObject().put("message_id", id).put("type", 8));
                } catch (JSONException e) {
                    throw new AssertionError(e);
                }
            }
        }

        @Override
        public void onMessageReceived(RtmMessage message, String peerId) {
            keep(message, peerId);
        }

        @Override
        public void onImageMessageReceivedFromPeer(RtmImageMessage message, String peerId) {
            keep(message, peerId);
        }

        @Override
        public void onFileMessageReceivedFromPeer(RtmFileMessage message, String peerId) {
            keep(message, peerId);
        }

        @Override
        public void onConnectionStateChanged(int state, int reason) {
        }

        @Override
        public void onMediaUploadingProgress(RtmMediaOperationProgress progress, long requestId) {
        }

        @Override
        public void onMediaDownloadingProgress(RtmMediaOperationProgress progress, long requestId) {
        }

        @Override
        public void onTokenExpired() {
        }

        @Override
        public void onPeersOnlineStatusChanged(Map<String, Integer> status) {
        }
    }

    /** Presses a button of the platform (android.app) alert dialog on screen. */
    public static void pressAlertButton(int which) {
        waitFor("a dialog", () -> ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog
                && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog) && ShadowDialog.getLatestDialog().isShowing());
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The main screen (opened as the app opens it after login) switched to its Settings tab. */
    public static SettingFragment settingsTab(BottomNavigation activity) {
        ((BottomNavigationView) activity.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_setting);
        NavHostFragment host = (NavHostFragment) activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        waitFor("the Settings tab", () -> host.getChildFragmentManager().getPrimaryNavigationFragment() instanceof SettingFragment);
        return (SettingFragment) host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    /** The account's profile as the backend holds it (get_user_detail). */
    public static JSONObject onServer(JSONObject me) {
        try {
            return post(Constant.GET_USER_DETAIL_URL, new JSONObject().put("token", me.getString("token"))).getJSONObject("data");
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
    }

    /** Puts rows on the phone under a system content authority (media store, address book) for the app to query. */
    public static void systemContent(String authority, String[] columns, Object[]... rows) {
        SystemContent content = Robolectric.buildContentProvider(SystemContent.class).create(authority).get();
        content.columns = columns;
        content.rows = rows;
    }

    /** A system content provider: answers every query with its rows. */
    public static class SystemContent extends ContentProvider {
        String[] columns;
        Object[][] rows;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(columns);
            for (Object[] row : rows) {
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
