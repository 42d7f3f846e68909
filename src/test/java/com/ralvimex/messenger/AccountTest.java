/*
 * Robolectric scenarios that drive the real activities and services. The backend.Backend class
 * supplies the last mail or SMS sent to an address. Each test builds screens and services, presses
 * dialog buttons, answers permission requests and then polls with waitFor until the asynchronous
 * work shows in preferences, MySingleton, dialogs or started activities. Services the app asked to
 * start are not run by Robolectric on their own; startedService finds the recorded start intent,
 * and the test builds the service from it. MySingleton, the shared preferences and the backend.*
 * system properties carry state between steps, and updateDialogsFollowReleases resets its
 * properties so that state does not reach other tests.
 */
package com.ralvimex.messenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.ralvimex.messenger.activities.ForegroundService;
import com.ralvimex.messenger.activities.LoginOptionActivity;
import com.ralvimex.messenger.activities.LoginWithEmailActivity;
import com.ralvimex.messenger.activities.MyService;
import com.ralvimex.messenger.activities.PermissionActivity;
import com.ralvimex.messenger.activities.ProfileActivity;
import com.ralvimex.messenger.activities.VerificationMailActivity;
import com.ralvimex.messenger.constant.Constant;
import com.ralvimex.messenger.prefrences.SharedPreferenceManager;
import com.ralvimex.messenger.utility.MySingleton;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import backend.Backend;

public class AccountTest extends AppTest {

    /** A new e-mail address, the link in the mail opened, the same address then logs in; twice in one run. */
    @Test
    public void emailSignUpVerifiedByMailLink() throws Exception {
        // The second sign-up runs in the same process as the first, after its service stopped polling.
        for (String name : new String[]{"mina", "omar"}) {
            // Each round starts from the login options screen. The e-mail button should lead to
            // LoginWithEmailActivity, which follow returns.
            LoginOptionActivity login = Robolectric.buildActivity(LoginOptionActivity.class).setup().get();
            login.findViewById(R.id.email_login).performClick();
            LoginWithEmailActivity email = follow(LoginWithEmailActivity.class);
            // The nanoTime suffix makes the address new for every round and run, so the backend
            // sees a sign-up and not a known account.
            String address = name + System.nanoTime() + "@example.com";
            ((TextView) email.findViewById(R.id.email_edit)).setText(address);
            email.findViewById(R.id.email_continue).performClick();
            // The request is asynchronous, so the test polls until the e-mail screen finishes.
            waitFor("the verification screen", email::isFinishing);

            follow(VerificationMailActivity.class);
            // The verification screen asked for ForegroundService; its recorded intent is replayed
            // into a real service instance (flags 0, start id 1) so its polling runs.
            ServiceController<ForegroundService> polling =
                    Robolectric.buildService(ForegroundService.class, startedService(ForegroundService.class)).create().startCommand(0, 1);

            // The user's mail client opens the link.
            Matcher link = Pattern.compile("https://\\S+").matcher(Backend.lastMail(address));
            // Takes the first https URL in the last mail to this address; the pattern stops at
            // whitespace.
            assertTrue(link.find());
            HttpURLConnection http = (HttpURLConnection) new URL(link.group()).openConnection();
            try (InputStream in = http.getInputStream()) {
                // Opening the link must answer with result "0".
                assertEquals("0", new JSONObject(new String(in.readAllBytes(), "UTF-8")).getString("result"));
            }

            // peek leaves the started activity queued, so follow below can still take it.
            waitFor("the service to see the address verified", () -> shadowOf(app).peekNextStartedActivity() != null);
            // The round must not go on while this service still polls.
            waitFor("the service to stop", () -> shadowOf(polling.get()).isStoppedBySelf());
            LoginWithEmailActivity again = follow(LoginWithEmailActivity.class);
            // The verified address comes back prefilled, so only continue is pressed.
            assertEquals(address, ((TextView) again.findViewById(R.id.email_edit)).getText().toString());
            again.findViewById(R.id.email_continue).performClick();
            waitFor("the session", () -> again.isFinishing());
            // The session is stored: a non-empty id and login type "2".
            assertFalse(SharedPreferenceManager.getId(app).isEmpty());
            assertEquals("2", SharedPreferenceManager.getLoginType(app));
            follow(ProfileActivity.class);
        }
    }

    /** Logged out without overlay access: contacts, phone state and overlay granted, then the login. */
    @Test
    public void permissionsGrantedThenLogin() {
        // Overlay access is off, so PermissionActivity will have to ask for it.
        ShadowSettings.setCanDrawOverlays(false);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        pressDialogButton(DialogInterface.BUTTON_NEGATIVE);   // location: not now
        pressDialogButton(DialogInterface.BUTTON_NEUTRAL);    // contacts: allow
        // Contacts granted; the splash then finishes and moves on.
        answer(splash, Manifest.permission.READ_CONTACTS, true);
        assertTrue(splash.isFinishing());

        PermissionActivity permissions = follow(PermissionActivity.class);
        pressAlertButton(DialogInterface.BUTTON_POSITIVE);   // phone state: yes
        answer(permissions, Manifest.permission.READ_PHONE_STATE, true);

        // The overlay settings screen is launched next and taken off the queue here.
        Intent overlay = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.getAction());
        // Access is granted before a cancelled result comes back, as the settings screen would
        // leave it. The screen still finishes and moves to login.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(permissions).receiveResult(overlay, Activity.RESULT_CANCELED, null);
        assertTrue(permissions.isFinishing());
        follow(LoginOptionActivity.class);
    }

    /** The account logged in on another phone meanwhile; the session check logs this phone out. */
    @Test
    public void refusedTokenLogsOut() throws Exception {
        JSONObject me = loggedIn("Ravi");
        // Drops the first three characters of the stored phone, leaving the mobile number that is
        // sent with country_code 91.
        String mobile = me.getString("phone").substring(3);
        JSONObject phone = new JSONObject().put("country_code", "91").put("mobile", mobile).put("device_id", "other-phone");
        post(Constant.LOGIN_URL, phone);
        // The OTP is every digit in the last SMS to that number. Verifying from "other-phone"
        // gives that device the session, so the stored token here is refused.
        post(Constant.VERIFY_URL, phone.put("otp", Backend.lastSms(mobile).replaceAll("[^0-9]", "")));

        ActivityController<BottomNavigation> home = Robolectric.buildActivity(BottomNavigation.class).setup();
        pressDialogButton(DialogInterface.BUTTON_NEGATIVE);   // contacts: not now
        // Waits for the home screen's status request to finish before the session check starts.
        waitFor("the status check", () -> MySingleton.getInstance().isLogin());
        // MyService is built from the start intent the home screen recorded.
        ServiceController<MyService> sessionCheck = Robolectric.buildService(MyService.class, startedService(MyService.class)).create();
        waitFor("the logout dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        pressDialogButton(DialogInterface.BUTTON_NEUTRAL);
        // Confirming the dialog clears the stored token and name.
        assertNull(SharedPreferenceManager.getToken(app));
        assertNull(SharedPreferenceManager.getUserName(app));
        follow(LoginOptionActivity.class);
        // The app also stopped the session service itself.
        assertEquals(MyService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // Torn down so the service and the activity do not outlive this test.
        sessionCheck.destroy();
        home.pause().stop().destroy();
    }

    /** Back on the main screen while in a room: update_status sets the room flags and the badge. */
    @Test
    public void resumeShowsRoomBadge() throws Exception {
        JSONObject me = loggedIn("Mira");
        String token = me.getString("token");
        // Room created through the API; its id is taken from the first entry of data.
        JSONObject room = post(Constant.ADD_ROOM, new JSONObject().put("token", token).put("room_name", "Tea"));
        String roomId = room.getJSONArray("data").getJSONObject(0).getString("id");
        // Entering with type "0" before the home screen opens is what makes update_status report
        // the room.
        post(Constant.ENTER_ROOM, new JSONObject().put("token", token).put("room_id", roomId).put("type", "0"));

        ActivityController<BottomNavigation> home = Robolectric.buildActivity(BottomNavigation.class).setup();
        BottomNavigationView nav = home.get().findViewById(R.id.nav_view);
        // Both the flag and the visible badge are awaited, since the badge follows the flag on the
        // UI.
        waitFor("the badge", () -> MySingleton.getInstance().getChat_room() == 1
                && nav.getBadge(R.id.navigation_dashboard).isVisible());
        // The same status answer sets private_room to 1 and leaves saved_room at 0.
        assertEquals(1, MySingleton.getInstance().getPrivate_room());
        assertEquals(0, MySingleton.getInstance().getSaved_room());
        assertFalse("no release set, no update offered", dialogShows("New Updates available ") || dialogShows("Mandatory Updates"));

        // Entering again with type "1" makes the next status answer clear the room flags.
        post(Constant.ENTER_ROOM, new JSONObject().put("token", token).put("room_id", roomId).put("type", "1"));
        // Pausing and resuming re-runs the status request.
        home.pause().resume();
        waitFor("the badge to go", () -> !nav.getBadge(R.id.navigation_dashboard).isVisible());
        assertEquals(0, MySingleton.getInstance().getChat_room());
    }

    /** A later release set on the backend brings the optional update dialog, a later minimum the forced one. */
    @Test
    public void updateDialogsFollowReleases() {
        loggedIn("Mira");
        // Cleared in finally, so the other tests see no release.
        System.setProperty("backend.latest_version", "1.1");
        try {
            ActivityController<BottomNavigation> home = Robolectric.buildActivity(BottomNavigation.class).setup();
            waitFor("the optional update", () -> dialogShows("New Updates available "));
            // A minimum of 1.0.1, set between screens, turns the next check into the forced
            // update.
            System.setProperty("backend.minimum_version", "1.0.1");
            home.pause().resume();
            waitFor("the forced update", () -> dialogShows("Mandatory Updates"));
        } finally {
            System.clearProperty("backend.latest_version");
            System.clearProperty("backend.minimum_version");
        }
    }

    /**
     * True when any dialog still showing contains the text anywhere in its view tree.
     */
    private static boolean dialogShows(String text) {
        return ShadowDialog.getShownDialogs().stream().anyMatch(dialog -> dialog.isShowing()
                && ChatTest.shows(dialog.getWindow().getDecorView(), text));
    }

    /** Contacts allowed on the main screen; a number in the address book belongs to a friend. */
    @Test
    public void addressBookFindsFriend() throws Exception {
        // The friend's account exists first but is not logged in; Asha logs in afterwards.
        JSONObject friend = account("Kiran");
        String number = friend.getString("phone").substring(3);
        // A single fake address-book row. The number is split by a space after five digits, so the
        // match must still find it.
        systemContent(ContactsContract.AUTHORITY, new String[]{ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER},
                new Object[]{"1", "Kiran", number.substring(0, 5) + " " + number.substring(5)});
        loggedIn("Asha");

        BottomNavigation home = Robolectric.buildActivity(BottomNavigation.class).setup().get();
        pressDialogButton(DialogInterface.BUTTON_NEUTRAL);   // contacts: allow
        answer(home, Manifest.permission.READ_CONTACTS, true);
        // Waits for the contacts-shared flag. The stored friends JSON must then hold exactly
        // Kiran's user id.
        waitFor("the contacts upload", () -> SharedPreferenceManager.isContactShared(app));
        JSONArray friends = new JSONArray(SharedPreferenceManager.getFriendsJson(app));
        assertEquals(1, friends.length());
        assertEquals(friend.getString("userid"), friends.getJSONObject(0).getString("_id"));
    }

    /** The start request the app made for this service, as the system would receive it. */
    private Intent startedService(Class<?> type) {
        // Drains the started-service queue; intents for other services are discarded on the way.
        // It fails if the type was never started.
        Intent next;
        while ((next = shadowOf(app).getNextStartedService()) != null) {
            if (next.getComponent().getClassName().equals(type.getName())) {
                return next;
            }
        }
        throw new AssertionError(type.getSimpleName() + " was not started");
    }
}
