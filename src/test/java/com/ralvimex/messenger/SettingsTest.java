/*
 * Drives the Settings tab under Robolectric: each test builds the main activity, clicks a row of
 * the tab's view, follows the screen that row opens and checks what that screen sends to the
 * backend, stores or shows. Most steps that wait on the backend poll with waitFor rather than
 * assume an order of replies. settings() gives a fresh tab view on each call, while presence and
 * helpAndOtherRows keep one view for several clicks. pickStatus and page fail with an assertion
 * when a status row or a page's text is missing.
 */
package com.ralvimex.messenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralvimex.messenger.activities.ChatScreenActivity;
import com.ralvimex.messenger.activities.CummunityActivity;
import com.ralvimex.messenger.activities.DeleteAccountActivity;
import com.ralvimex.messenger.activities.FriendsFinderActivity;
import com.ralvimex.messenger.activities.HlpActivity;
import com.ralvimex.messenger.activities.LoginOptionActivity;
import com.ralvimex.messenger.activities.PrivacyActivity;
import com.ralvimex.messenger.activities.PrivacyPolicyActvity;
import com.ralvimex.messenger.activities.Socket1;
import com.ralvimex.messenger.activities.TermsActivity;
import com.ralvimex.messenger.chatmodule.model.UserSearchRepository;
import com.ralvimex.messenger.constant.Constant;
import com.ralvimex.messenger.model.search.SearchModel;
import com.ralvimex.messenger.prefrences.SharedPreferenceManager;
import com.ralvimex.messenger.utility.MySingleton;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;



/** The Settings tab of the main screen and the screens its rows open. */
public class SettingsTest extends AppTest {

    private View settings() {
        // setup() takes the new activity through create, start and resume, so the tab has a view
        // to return; every call starts from a new main screen.
        return settingsTab(Robolectric.buildActivity(BottomNavigation.class).setup().get()).getView();
    }

    /**
     * The friend finder asks for the contacts, uploads them and lists the ones on the app, one
     * who has not set a name yet among them.
     */
    @Test
    public void friendFinderListsContactsOnTheApp() throws Exception {
        loggedIn("Ravi");
        JSONObject meera = account("Meera");
        JSONObject unnamed = account("");
        // Three phone contacts: the first and third carry the numbers of accounts just made (the
        // third with an empty name), the middle one a number with no account, so the finder is
        // expected to list two of them.
        systemContent(ContactsContract.AUTHORITY, new String[]{ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                        ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER},
                new Object[]{1, "Meera", meera.getString("phone")}, new Object[]{2, "Plumber", "+1 555 0100"},
                new Object[]{3, "Neighbour", unnamed.getString("phone")});

        settings().findViewById(R.id.friend_finder).performClick();
        FriendsFinderActivity finder = follow(FriendsFinderActivity.class);
        pressDialogButton(DialogInterface.BUTTON_NEUTRAL);   // Allow
        ShadowActivity.PermissionsRequest asked = shadowOf(finder).getLastRequestedPermission();
        // The permission is only asked after the Allow button of the finder's own dialog; the
        // grant is recorded on the application and then delivered by calling
        // onRequestPermissionsResult directly.
        assertEquals(Manifest.permission.READ_CONTACTS, asked.requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        finder.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});

        RecyclerView list = finder.findViewById(R.id.contacts_list);
        // The upload and lookup finish in the background, so the test polls until the adapter
        // exists and holds exactly two items, the named and the unnamed account.
        waitFor("the friends found", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        // A RecyclerView creates its view holders only during layout; without measure and layout,
        // findViewHolderForAdapterPosition would return null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 5000);
        assertEquals("Meera", ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.name)).getText().toString());
    }

    /** Busy, Invisible and Available go to the server and, as RTM type 11, to the chat users. */
    @Test
    public void presence() throws Exception {
        JSONObject me = online("Ravi");
        Peer meera = peer(account("Meera"));
        // Meera is someone Ravi has chatted with: a row in his chat list. The main screen, opened
        // again, loads the chat users (the peers told of status changes) in the background.
        SearchModel found = new SearchModel();
        // Parses the server's search answer for the peer into a SearchModel and stores its first
        // entry locally, the row a past chat would leave.
        found.responseParseMethod(post(Constant.SEARCH_USER, new JSONObject().put("token", me.getString("token")).put("user_id", meera.id)));
        new UserSearchRepository(app).insertTask(found.getSearchDetailsArrayList().get(0));
        BottomNavigation again = Robolectric.buildActivity(BottomNavigation.class).setup().get();
        // Status changes are only made after the peer's id is in the singleton's user list.
        waitFor("the chat users", () -> MySingleton.getInstance().getUserList().contains(meera.id));
        View settings = settingsTab(again).getView();

        // Each pair is the label shown in the picker and the code expected everywhere else: Busy
        // 3, Invisible 2, Available 1, so the run ends on Available.
        String[][] statuses = {{"Busy", "3"}, {"Invisible", "2"}, {"Available", "1"}};
        for (String[] status : statuses) {
            pickStatus(settings, status[0]);
            assertEquals(status[0], ((TextView) settings.findViewById(R.id.onlineText)).getText().toString());
            // For every pick the code must match in three places: the type 11 message the peer
            // reads, the server's online_status field (polled, since that update is asynchronous)
            // and the status ID kept in shared preferences.
            assertEquals(status[1], meera.next(11).getString("status"));
            waitFor("the status on the server", () -> status[1].equals(onServer(me).optString("online_status")));
            assertEquals(status[1], SharedPreferenceManager.getStatusID(app));
        }
    }

    /**
     * Opens the status picker on the given settings view and clicks the first row whose TextView
     * with id text equals status exactly; the AssertionError names the status when no row matches.
     */
    private static void pickStatus(View settings, String status) {
        ViewGroup rows = settings.findViewById(R.id.dynamicLayout);
        settings.findViewById(R.id.onlineLayout).performClick();
        // The same view is reused across picks in presence, so the picker can still be open from
        // the previous pick.
        if (rows.getChildCount() == 0) {
            settings.findViewById(R.id.onlineLayout).performClick();   // the picker toggles
        }
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (((TextView) rows.getChildAt(i).findViewById(R.id.text)).getText().toString().equals(status)) {
                rows.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError(status + " is not offered");
    }

    /** The account is deleted from Privacy once the box is ticked; the phone is back at the login. */
    @Test
    public void deleteAccount() throws Exception {
        JSONObject me = loggedIn("Ravi");
        JSONObject meera = account("Meera");
        settings().findViewById(R.id.galleryLayout1).performClick();
        follow(PrivacyActivity.class).findViewById(R.id.deleteLayout).performClick();
        DeleteAccountActivity delete = follow(DeleteAccountActivity.class);
        View button = delete.findViewById(R.id.deleteAccount);
        // The delete button stays disabled until the check box is ticked; the two asserts pin both
        // states.
        assertFalse(button.isEnabled());
        delete.findViewById(R.id.check).performClick();
        assertTrue(button.isEnabled());
        button.performClick();
        // Confirming the alert starts the deletion; the token is cleared in the background, so the
        // test polls for that before checking the finished screen and the login option screen.
        pressAlertButton(DialogInterface.BUTTON_POSITIVE);
        waitFor("the session cleared", () -> SharedPreferenceManager.getToken(app) == null);
        assertTrue(delete.isFinishing());
        follow(LoginOptionActivity.class);
        // A second account searches for the deleted user id; an empty data array shows the server
        // no longer returns that account.
        JSONObject search = post(Constant.SEARCH_USER, new JSONObject().put("token", meera.getString("token")).put("user_id", me.getString("userid")));
        assertEquals(0, search.getJSONArray("data").length());
    }

    /** Invite friends shares the store link as text. */
    @Test
    public void inviteFriends() {
        loggedIn("Ravi");
        settings().findViewById(R.id.invite_layout).performClick();
        // The intent is read straight from the started activities, so it must be the ACTION_SEND
        // intent itself with plain text, not one wrapped in a chooser.
        Intent share = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("https://play.google.com/store/apps/details?id=com.ralvimex.messenger"));
    }

    /** Help sends the question to the backend; the other rows open Socket1 and the chat rooms screen. */
    @Test
    public void helpAndOtherRows() {
        loggedIn("Ravi");
        // One settings view serves all three rows, so the report and wallpaper rows are clicked
        // after the help screen has finished.
        View settings = settings();
        settings.findViewById(R.id.helpLayout).performClick();
        HlpActivity help = follow(HlpActivity.class);
        ((TextView) help.findViewById(R.id.help_message)).setText("How do I leave a chat room?");
        help.findViewById(R.id.help_send).performClick();
        // The help screen finishes once the backend answers; the toast is then compared word for
        // word.
        waitFor("the answer", help::isFinishing);
        assertEquals("Thank you, we will get back to you soon", ShadowToast.getTextOfLatestToast());

        settings.findViewById(R.id.reportLayout).performClick();
        // For these two rows only the class of the opened screen is checked.
        follow(Socket1.class);
        settings.findViewById(R.id.wallpaperdLayout).performClick();
        follow(ChatScreenActivity.class);
    }

    /** Terms, privacy policy and community guidelines load their pages, which have text. */
    @Test
    public void termsPrivacyAndCommunityPages() {
        loggedIn("Ravi");
        settings().findViewById(R.id.galleryLayout1).performClick();
        PrivacyActivity privacy = follow(PrivacyActivity.class);
        // All three rows are clicked on the same PrivacyActivity, and page checks both the URL
        // each screen loaded and that the page has text.
        privacy.findViewById(R.id.SharedLayout).performClick();
        assertEquals("https://app-site.example/mob_terms_conditions.php", page(follow(TermsActivity.class)));
        privacy.findViewById(R.id.wallpaperdLayout).performClick();
        assertEquals("https://app-site.example/mob_privacy_policy.php", page(follow(PrivacyPolicyActvity.class)));
        privacy.findViewById(R.id.communityLayout).performClick();
        assertEquals("https://app.example/mob_community-standards.php", page(follow(CummunityActivity.class)));
    }

    /**
     * Reads the last URL the screen's WebView loaded, fetches it through RoomTest.get and returns
     * it; the URL is the assertion message, so a failure names the page.
     */
    private static String page(android.app.Activity screen) {
        String url = shadowOf((WebView) screen.findViewById(R.id.webview)).getLastLoadedUrl();
        // The body needs an h1 starting with a word character, then a p straight after it doing
        // the same; (?s) lets .* cross line breaks. For example <h1>Terms</h1><p>These rules
        // matches, while <h1></h1> or a heading followed by whitespace before the p does not.
        assertTrue(url, RoomTest.get(url).matches("(?s).*<h1>\\w.*</h1><p>\\w.*"));
        return url;
    }
}
