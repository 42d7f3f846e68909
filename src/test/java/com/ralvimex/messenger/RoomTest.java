/*
 * Runs chat-room flows under Robolectric between this phone's app and further accounts built as
 * OtherPhone. Each OtherPhone logs its own RTM client in, joins a room's channel, and records the
 * channel and peer messages it receives. Set-up clears the room state held in MySingleton, allows
 * overlays, grants location, phone and audio permissions, and places the phone at LAT, LNG through
 * the network provider. After each test the other clients log out. Rooms are created and searched
 * with direct posts to the chat API and entered through enter(), with the guidelines accepted. The
 * tests check the texts and member counts that the room screen shows, as well as what the other
 * phones hear.
 */
package com.ralvimex.messenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.PopupMenu;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.ralvimex.messenger.activities.ChatRoomNewActivity;
import com.ralvimex.messenger.activities.CreateActivity;
import com.ralvimex.messenger.activities.FloatingWidgetService;
import com.ralvimex.messenger.activities.ForgroundServicesForCallnChatRoom;
import com.ralvimex.messenger.activities.OwnRoomActivity;
import com.ralvimex.messenger.model.chatroom.ChatSearchDetail;
import com.ralvimex.messenger.model.chatroom.ChatSearchModel;
import com.ralvimex.messenger.prefrences.SharedPreferenceManager;
import com.ralvimex.messenger.utility.MySingleton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import io.agora.rtm.RtmChannel;
import io.agora.rtm.RtmChannelAttribute;
import io.agora.rtm.RtmChannelListener;
import io.agora.rtm.RtmChannelMember;
import io.agora.rtm.RtmClient;
import io.agora.rtm.RtmClientListener;
import io.agora.rtm.RtmFileMessage;
import io.agora.rtm.RtmImageMessage;
import io.agora.rtm.RtmMediaOperationProgress;
import io.agora.rtm.RtmMessage;

/** Chat rooms: this phone against another member's phone in the same room. */
public class RoomTest extends AppTest {

    /**
     * The prefix for each chat API call; the activity name is appended to it.
     */
    private static final String CHAT_API = "https://messenger.example/api/chat.php?activity=";
    /**
     * The phone's position. Rooms are created 0.01 degrees of latitude north of it, and OtherPhone
     * searches from 0.02 degrees north. Each step is about 1.1 km.
     */
    private static final double LAT = 18.5204;
    private static final double LNG = 73.8567;

    /**
     * The controller of the room screen that open() built most recently. Tests pause, resume and
     * destroy the screen through it, and a later open() replaces it.
     */
    private ActivityController<ChatRoomNewActivity> roomController;
    /**
     * Every OtherPhone adds itself here in its constructor, so otherPhonesLogOut reaches each one.
     */
    private final List<OtherPhone> others = new ArrayList<>();

    @Before
    public void setUpRoomPhone() {
        // a fresh process holds no room
        MySingleton.getInstance().setChatSearchDetail(null);
        MySingleton.getInstance().setChatRoomModel(null);
        MySingleton.getInstance().getMessageBeanList().clear();
        MySingleton.getInstance().getUserListChatRoom().clear();
        // Overlay permission is needed for the floating head that minimising starts.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.RECORD_AUDIO);
        // The network provider is enabled and given LAT, LNG as its last known location, so
        // location lookups return this point.
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(LAT);
        here.setLongitude(LNG);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(locations).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
    }

    /** The other phones log out of RTM. */
    @After
    public void otherPhonesLogOut() {
        for (OtherPhone other : others) {
            // logout is passed null, so no result callback is given.
            other.client.logout(null);
        }
    }

    /** A private room near this phone is listed on the dashboard, found by its name, and joined. */
    @Test
    public void nearbyRoomIsListedAndJoined() throws Exception {
        // The other phone creates and enters the room before this phone goes online, so the room
        // already has one member when it is listed.
        OtherPhone bela = new OtherPhone(app, "Bela");
        JSONObject room = bela.createRoom("Riverside", "");
        bela.enter(room);
        online("Asha");

        RecyclerView list = dashboard();
        waitFor("the nearby room", () -> row(list, room) != null);
        ((TextView) main.get().findViewById(R.id.searchEdit)).setText("riverside");
        waitFor("the room found by its name", () -> row(list, room) != null && list.getAdapter().getItemCount() == 1);
        row(list, room).findViewById(R.id.card).performClick();
        ChatRoomNewActivity inRoom = agreeToGuidelines(follow(ChatRoomNewActivity.class));

        // Type 19 is what the other phone must hear once this phone joins. Both the screen's count
        // and the server's total_participants must then read 2.
        waitFor("Bela to hear Asha join", () -> bela.heard(19) != null);
        assertEquals("Asha joined the room", bela.heard(19).getString("message"));
        waitFor("both members listed", () -> "2".contentEquals(members(inRoom)));
        assertEquals("2", bela.search(room).getString("total_participants"));
    }

    /** A wrong pin keeps a locked room shut; asking its owner, who lets Asha in, opens it. */
    @Test
    public void wrongPinKeepsRoomShutUntilOwnerLetsIn() throws Exception {
        OtherPhone bela = new OtherPhone(app, "Bela");
        // The room is locked with pin 246810. The entered 135799 differs, so the dialog must show
        // error_pin_lock and start no activity.
        JSONObject room = bela.createRoom("Courtyard", "246810");
        bela.enter(room);
        online("Asha");

        RecyclerView list = dashboard();
        waitFor("the locked room", () -> row(list, room) != null);
        row(list, room).findViewById(R.id.card).performClick();
        Dialog pin = ShadowDialog.getLatestDialog();
        ((TextView) pin.findViewById(R.id.pinEdit)).setText("135799");
        pin.findViewById(R.id.okButton).performClick();
        TextView error = pin.findViewById(R.id.error);
        assertEquals(app.getString(R.string.error_pin_lock), error.getText().toString());
        assertNull(shadowOf(app).getNextStartedActivity());

        // The middle button sends the owner a type 26 peer message naming this account. The owner
        // answers the peer it came from with type 27 and value 1, which must close the pin dialog
        // and open the room.
        pin.findViewById(R.id.middle).performClick();
        waitFor("Bela to be asked", () -> bela.told(26) != null);
        assertEquals("Asha", bela.told(26).getString("from"));
        bela.tell(bela.told(26).getString("peer"), new JSONObject().put("message_id", System.currentTimeMillis())
                .put("type", 27).put("value", 1));
        waitFor("the room to open", () -> !pin.isShowing());
        follow(ChatRoomNewActivity.class);
    }

    /** A room created on the dashboard opens, is found by a nearby phone's search and joined. */
    @Test
    public void createdRoomIsFoundNearbyAndJoined() throws Exception {
        OtherPhone bela = new OtherPhone(app, "Bela");
        online("Asha");

        dashboard();
        // The room button on the dashboard opens CreateActivity.
        main.get().findViewById(R.id.room).performClick();
        CreateActivity create = follow(CreateActivity.class);
        ((TextView) create.findViewById(R.id.roomEdit)).setText("Hilltop");
        ((TextView) create.findViewById(R.id.descEdit)).setText("Evening walks");
        create.findViewById(R.id.saveText).performClick();
        waitFor("the new room to open", create::isFinishing);
        ChatRoomNewActivity inRoom = agreeToGuidelines(follow(ChatRoomNewActivity.class));

        // The other phone's nearby search must find the new room along with its description, so
        // both typed fields reached the server.
        JSONObject room = bela.nearby("Hilltop");
        assertNotNull(room);
        assertEquals("Evening walks", room.getString("room_disc"));
        bela.enter(room);
        // sayJoined sends the type 19 join text; the count of 2 is awaited after it.
        bela.sayJoined();
        waitFor("Bela listed", () -> "2".contentEquals(members(inRoom)));
    }

    /**
     * The owner renames the saved room, which stays saved, and the member hears it; then
     * deletes it, and the member hears that.
     */
    @Test
    public void ownerEditsThenDeletesRoom() throws Exception {
        OtherPhone bela = new OtherPhone(app, "Bela");
        JSONObject me = online("Asha");
        // mine is the id and token body that saved_room_search is posted with.
        JSONObject mine = token(me);
        JSONObject room = createRoom(me, "Orchard", "");
        ChatRoomNewActivity inRoom = enter(room);
        bela.enter(room);
        inRoom.findViewById(R.id.saveLayout).performClick();
        // The saved state is read from the screen's private chatSearchDetail field through
        // field().
        waitFor("the room saved", () -> ((ChatSearchDetail) field(inRoom, "chatSearchDetail")).getSaved_room() == 1);

        CreateActivity edit = edit(inRoom);
        ((TextView) edit.findViewById(R.id.roomEdit)).setText("Orchard Lane");
        edit.findViewById(R.id.saveText).performClick();
        waitFor("the update", edit::isFinishing);
        // Robolectric does not deliver results between activities that were built separately, so
        // the edit screen's result intent is handed to the room screen by hand.
        shadowOf(inRoom).receiveResult(edit.getIntent(), Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        // After the rename, the member hears type 25 with the new name. The result detail must
        // still have saved_room 1, and the saved rooms search must list the new name.
        waitFor("Bela to hear the new name", () -> bela.heard(25) != null);
        assertEquals("Orchard Lane", bela.heard(25).getString("room_name"));
        assertEquals(1, ((ChatSearchDetail) shadowOf(edit).getResultIntent().getSerializableExtra("ChatSearchDetail")).getSaved_room());
        assertTrue(post(CHAT_API + "saved_room_search", mine).toString().contains("Orchard Lane"));

        CreateActivity delete = edit(inRoom);
        // exitLayout1 asks for confirmation, and its positive button deletes the room.
        delete.findViewById(R.id.exitLayout1).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the deletion", delete::isFinishing);
        // The deletion result is handed back the same way. The member hears type 24, the room
        // screen finishes, and the nearby search no longer finds the room.
        shadowOf(inRoom).receiveResult(delete.getIntent(), Activity.RESULT_OK, shadowOf(delete).getResultIntent());
        waitFor("Bela to hear it", () -> bela.heard(24) != null);
        assertTrue(inRoom.isFinishing());
        assertNull(bela.nearby("Orchard Lane"));
    }

    /** A message sent in the room reaches the other member and the room's history; hers reaches this phone. */
    @Test
    public void messageReachesOtherMemberAndHistory() throws Exception {
        OtherPhone bela = new OtherPhone(app, "Bela");
        JSONObject room = bela.createRoom("Lakeview", "");
        // history is the file_url that the other phone got on entering. It is fetched below a host
        // prefix until the sent text appears in it.
        String history = bela.enter(room);
        online("Asha");
        ChatRoomNewActivity inRoom = enter(room);

        ((TextView) inRoom.findViewById(R.id.editTextMessage)).setText("Hello lake");
        inRoom.findViewById(R.id.imageViewSend).performClick();
        waitFor("Bela to hear it", () -> bela.heard(1) != null);
        assertEquals("Hello lake", bela.heard(1).getString("message"));
        assertEquals("Asha", bela.heard(1).getString("name"));
        waitFor("the history", () -> get("https://app-backend.example/" + history).contains("Hello lake"));

        // A full type 1 room message from the other phone. It must appear in some text view of the
        // room screen.
        bela.say(new JSONObject().put("message", "Hi Asha").put("message_id", System.currentTimeMillis()).put("type", 1)
                .put("photo", "").put("color", 3).put("channelUID", 0).put("name", "Bela").put("chat_restriction", false));
        waitFor("her message shown", () -> shows(inRoom, "Hi Asha"));
    }

    /** A message sent after the room screen was left for another screen and resumed still reaches the other member. */
    @Test
    public void messageAfterResumeReachesOtherMember() throws Exception {
        OtherPhone bela = new OtherPhone(app, "Bela");
        JSONObject room = bela.createRoom("Lakeview", "");
        bela.enter(room);
        online("Asha");
        ChatRoomNewActivity inRoom = enter(room);

        // The room screen goes through pause and resume before sending, so the send runs after
        // that cycle.
        roomController.pause().resume();
        ((TextView) inRoom.findViewById(R.id.editTextMessage)).setText("Back again");
        inRoom.findViewById(R.id.imageViewSend).performClick();
        waitFor("Bela to hear it", () -> bela.heard(1) != null);
        assertEquals("Back again", bela.heard(1).getString("message"));
    }

    /** The owner removes a member from the member list; the member is told and drops from the list. */
    @Test
    public void ownerRemovesMember() throws Exception {
        OtherPhone bela = new OtherPhone(app, "Bela");
        // This phone's account owns the room here, which is why the member popup is expected to
        // offer remove.
        JSONObject room = createRoom(online("Asha"), "Garden", "");
        ChatRoomNewActivity inRoom = enter(room);
        bela.enter(room);
        bela.sayJoined();
        waitFor("Bela listed", () -> "2".contentEquals(members(inRoom)));

        // The member list is laid out by hand so that view holders exist. Position 1 is taken as
        // the other member.
        RecyclerView memberList = inRoom.findViewById(R.id.userList);
        memberList.measure(0, 0);
        memberList.layout(0, 0, 1000, 2000);
        memberList.findViewHolderForAdapterPosition(1).itemView.performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The test waits until the screen's finalSearchDetails field is set before it picks
        // remove.
        waitFor("Bela looked up", () -> field(inRoom, "finalSearchDetails") != null);
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.remove));

        // The member must hear type 28 carrying its own user_id, and the count must drop to 1.
        waitFor("Bela to be told", () -> bela.heard(28) != null);
        assertEquals(bela.id, bela.heard(28).getString("user_id"));
        assertEquals("1", members(inRoom).toString());
    }

    /** After the owner blocks one member from the member list, the next member's popup still offers Block. */
    @Test
    public void nextMemberPopupShowsItsOwnBlock() throws Exception {
        OtherPhone bela = new OtherPhone(app, "Bela");
        OtherPhone cara = new OtherPhone(app, "Cara");
        JSONObject room = createRoom(online("Asha"), "Meadow", "");
        ChatRoomNewActivity inRoom = enter(room);
        bela.enter(room);
        bela.sayJoined();
        waitFor("Bela listed", () -> "2".contentEquals(members(inRoom)));
        cara.enter(room);
        cara.sayJoined();
        waitFor("Cara listed", () -> "3".contentEquals(members(inRoom)));

        RecyclerView memberList = inRoom.findViewById(R.id.userList);
        memberList.measure(0, 0);
        memberList.layout(0, 0, 1000, 2000);
        // The member at position 1 is blocked and the block is confirmed with delete_all. It must
        // then appear in the stored block JSON under its userid.
        memberList.findViewHolderForAdapterPosition(1).itemView.performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        waitFor("Bela looked up", () -> field(inRoom, "finalSearchDetails") != null);
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.block));
        ShadowDialog.getLatestDialog().findViewById(R.id.delete_all).performClick();
        waitFor("Bela blocked", () -> String.valueOf(SharedPreferenceManager.getBlockJson(app))
                .contains("\"userid\":\"" + bela.id + "\""));
        // The popup for the member at position 2 must still title its block item Block.
        memberList.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals("Block", ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(R.id.block).getTitle().toString());
    }

    /** A room entered while the app is logged out of RTM is joined once the app logs in again. */
    @Test
    public void roomJoinedOnceRtmLogsInAgain() throws Exception {
        OtherPhone bela = new OtherPhone(app, "Bela");
        JSONObject room = bela.createRoom("Jetty", "");
        bela.enter(room);
        online("Asha");
        // The service is destroyed and the field nulled, so the room is entered while the app is
        // logged out of RTM.
        service.destroy();
        service = null;
        // open is used instead of enter() because enter waits for the joined text, which is
        // expected only after startMain.
        ChatRoomNewActivity inRoom = agreeToGuidelines(open(new Intent(app, ChatRoomNewActivity.class)
                .putExtra("ChatSearchDetail", detail(room)).putExtra("ChatRoomType", 1)));

        startMain();
        waitFor("the room joined", () -> shows(inRoom, "You joined the room"));
        waitFor("Bela to hear Asha join", () -> bela.heard(19) != null);
    }

    /** A member the owner removes leaves the room. */
    @Test
    public void removedMemberLeaves() throws Exception {
        OtherPhone bela = new OtherPhone(app, "Bela");
        JSONObject room = bela.createRoom("Terrace", "");
        bela.enter(room);
        JSONObject asha = online("Asha");
        ChatRoomNewActivity inRoom = enter(room);

        // A type 28 channel message from the owner naming this phone's userid. The room screen
        // must finish, and the server count must fall back to 1.
        bela.say(new JSONObject().put("message_id", System.currentTimeMillis()).put("message", "Asha removed by Bela")
                .put("user_id", asha.getString("userid")).put("type", 28));
        waitFor("Asha to leave", inRoom::isFinishing);
        assertEquals("1", bela.search(room).getString("total_participants"));
    }

    /** The drawer's save switch saves the room; the dashboard's saved tab lists it. */
    @Test
    public void savedRoomIsListed() throws Exception {
        OtherPhone bela = new OtherPhone(app, "Bela");
        JSONObject room = bela.createRoom("Boathouse", "");
        JSONObject mine = token(online("Asha"));
        ChatRoomNewActivity inRoom = enter(room);

        inRoom.findViewById(R.id.saveLayout).performClick();
        // The save is confirmed through saved_room_search before the dashboard's saved tab is
        // opened and searched for the room's row.
        waitFor("the room saved", () -> post(CHAT_API + "saved_room_search", mine).toString().contains("Boathouse"));
        RecyclerView list = dashboard();
        main.get().findViewById(R.id.savedLayout).performClick();
        waitFor("the saved room listed", () -> row(list, room) != null);
    }

    /**
     * Minimising keeps the room in a floating head that reopens it, the voice channel joined
     * again without a crash; leaving then tells the other member.
     */
    @Test
    public void minimiseThenLeaveRoom() throws Exception {
        OtherPhone bela = new OtherPhone(app, "Bela");
        JSONObject room = bela.createRoom("Pier", "");
        bela.enter(room);
        online("Asha");
        ChatRoomNewActivity inRoom = enter(room);

        // Back followed by the positive button minimises the room. The screen finishes,
        // FloatingWidgetService must have been started, and the old screen is then destroyed.
        inRoom.onBackPressed();
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);   // Minimise
        assertTrue(inRoom.isFinishing());
        assertTrue(started(FloatingWidgetService.class));
        roomController.pause().stop().destroy();
        // The service is built by hand because Robolectric only records started services and does
        // not run them. Its overlay view added last holds root_container.
        FloatingWidgetService head = Robolectric.buildService(FloatingWidgetService.class).create().get();
        ShadowWindowManagerImpl overlay = Shadow.extract(head.getSystemService(Context.WINDOW_SERVICE));
        View tap = overlay.getViews().get(overlay.getViews().size() - 1).findViewById(R.id.root_container);
        // While the floating head reopens the room and the room is then left, a default uncaught
        // handler records crashes from any thread. The finally block puts the previous handler
        // back.
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            // A down and an up at the same point (5, 5), with no move between them, is a tap.
            tap.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
            tap.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
            ChatRoomNewActivity back = open(shadowOf(app).getNextStartedActivity());
            waitFor("the voice channel joined again", () -> started(ForgroundServicesForCallnChatRoom.class));
            // No type 20 yet: after minimising, the member must not have heard that this phone
            // left.
            assertNull(bela.heard(20));

            // Back followed by the negative button leaves. roomController now holds back's
            // controller, because open replaced it, so destroying it ends the reopened screen.
            back.onBackPressed();
            pressDialogButton(DialogInterface.BUTTON_NEGATIVE);   // Leave
            waitFor("Asha to leave", back::isFinishing);
            roomController.pause().stop().destroy();
            waitFor("Bela to hear it", () -> bela.heard(20) != null);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        // After the handler is restored: the leave text, a count of 1, and no recorded crash.
        assertEquals("Asha left the room", bela.heard(20).getString("message"));
        assertEquals("1", bela.search(room).getString("total_participants"));
        assertEquals(Collections.emptyList(), crashes);
    }

    /** Reporting a room from its drawer, with block ticked, blocks it and leaves it. */
    @Test
    public void reportAndBlockRoom() throws Exception {
        OtherPhone bela = new OtherPhone(app, "Bela");
        JSONObject room = bela.createRoom("Arcade", "");
        JSONObject asha = online("Asha");
        ChatRoomNewActivity inRoom = enter(room);
        // Reporting waits until the blocked rooms JSON has been stored.
        waitFor("the main screen's blocked rooms", () -> SharedPreferenceManager.getBlockChatRoomJson(app) != null);

        inRoom.findViewById(R.id.reportLayout).performClick();
        // The report fragment is found by its type once it has a view. Then the first reason is
        // checked, block is ticked and send is pressed.
        waitFor("the report", () -> fragment(inRoom, ReportFragment.class) != null
                && fragment(inRoom, ReportFragment.class).getView() != null);
        View report = fragment(inRoom, ReportFragment.class).getView();
        RadioGroup reasons = report.findViewById(R.id.report_reasons);
        reasons.check(reasons.getChildAt(0).getId());
        ((CheckBox) report.findViewById(R.id.report_block)).setChecked(true);
        report.findViewById(R.id.report_send).performClick();

        waitFor("the room left", inRoom::isFinishing);
        // The blocked_room_search API must then list the room.
        assertTrue(post(CHAT_API + "blocked_room_search", token(asha)).toString().contains("Arcade"));
    }

    /** The rooms this phone's account owns are listed. */
    @Test
    public void roomsIOwnAreListed() throws Exception {
        JSONObject room = createRoom(loggedIn("Asha"), "Bandstand", "");
        // OwnRoomActivity is built directly, without the main screen, for the account that created
        // the room.
        OwnRoomActivity own = Robolectric.buildActivity(OwnRoomActivity.class).setup().get();
        RecyclerView list = own.findViewById(R.id.contacts_list);
        waitFor("my room listed", () -> row(list, room) != null);
    }

    // ------------------------------------------------------------------------------------ helpers

    /**
     * The dashboard tab of the main screen: once it showed the public rooms near this phone, its
     * private rooms near it. Answers the room list.
     */
    private RecyclerView dashboard() {
        BottomNavigation screen = main.get();
        ((BottomNavigationView) screen.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_dashboard);
        // The wait ends when the tab's progress bar is GONE and either the no-data text shows or
        // the list has an adapter. Only after that is the private tab picked.
        waitFor("the public rooms near this phone", () -> {
            Fragment host = screen.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
            Fragment tab = host.getChildFragmentManager().getPrimaryNavigationFragment();
            View view = tab == null ? null : tab.getView();
            return view != null && view.findViewById(R.id.progressBar).getVisibility() == View.GONE
                    && (view.findViewById(R.id.no_data_messages).getVisibility() == View.VISIBLE
                    || ((RecyclerView) view.findViewById(R.id.recyle)).getAdapter() != null);
        });
        screen.findViewById(R.id.privateLayout).performClick();
        // The list is returned from the screen and not from the tab, so row() reads whatever the
        // private tab put in it.
        return screen.findViewById(R.id.recyle);
    }

    /** The row of a private room in a room list, or null. */
    private static View row(RecyclerView list, JSONObject room) {
        // The list is laid out at 1000 by 8000 on each call, so rows added since the last call get
        // holders. Rows with no holder are skipped, and a null adapter ends the loop.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 8000);
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            View item = holder == null ? null : holder.itemView;
            // A row matches when name_two reads "ID " followed by the room id, for example "ID 42"
            // for id 42.
            if (item != null && ("ID " + room.optString("id"))
                    .contentEquals(((TextView) item.findViewById(R.id.name_two)).getText())) {
                return item;
            }
        }
        return null;
    }

    /** Starts the room screen the app started. */
    private ChatRoomNewActivity open(Intent intent) {
        // Asserts that the intent targets the room screen, then builds the screen with setup() and
        // keeps its controller in roomController.
        assertEquals(ChatRoomNewActivity.class.getName(), intent.getComponent().getClassName());
        roomController = Robolectric.buildActivity(ChatRoomNewActivity.class, intent).setup();
        return roomController.get();
    }

    /** Opens the room as the dashboard opens it and joins it, agreeing to the guidelines. */
    private ChatRoomNewActivity enter(JSONObject room) throws JSONException {
        // Returns only after "You joined the room" shows, so later sends go to a joined channel.
        Intent intent = new Intent(app, ChatRoomNewActivity.class).putExtra("ChatSearchDetail", detail(room))
                .putExtra("ChatRoomType", 1);
        ChatRoomNewActivity inRoom = agreeToGuidelines(open(intent));
        waitFor("the room joined", () -> shows(inRoom, "You joined the room"));
        return inRoom;
    }

    /** Agrees to the room guidelines the room shows on a first entry, as the user would. */
    private static ChatRoomNewActivity agreeToGuidelines(ChatRoomNewActivity room) {
        // Waits for a GuidelineFragment that has a view, then clicks guideline_agree.
        waitFor("the guidelines", () -> fragment(room, GuidelineFragment.class) != null
                && fragment(room, GuidelineFragment.class).getView() != null);
        fragment(room, GuidelineFragment.class).getView().findViewById(R.id.guideline_agree).performClick();
        return room;
    }

    /**
     * Returns the first fragment in the activity's fragment manager that is an instance of type,
     * or null. Child fragments are not searched.
     */
    private static Fragment fragment(FragmentActivity activity, Class<? extends Fragment> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment;
            }
        }
        return null;
    }

    /** The owner's drawer "edit": CreateActivity as the room starts it. */
    private static CreateActivity edit(ChatRoomNewActivity inRoom) {
        inRoom.findViewById(R.id.editLayout).performClick();
        return follow(CreateActivity.class);
    }

    /** Whether the app started this service since it was last asked. */
    private boolean started(Class<?> service) {
        // Drains the queue of started services up to the first match. Every entry read is
        // consumed, so a second call sees only services started after the first.
        Intent next;
        while ((next = shadowOf(app).getNextStartedService()) != null) {
            if (next.getComponent().getClassName().equals(service.getName())) {
                return true;
            }
        }
        return false;
    }

    /** The room's member count. */
    private static CharSequence members(ChatRoomNewActivity inRoom) {
        // The user_status text, which the tests compare as the member count.
        return ((TextView) inRoom.findViewById(R.id.user_status)).getText();
    }

    /** Whether a text view on the screen shows this text. */
    private static boolean shows(Activity activity, String text) {
        return shows(activity.getWindow().getDecorView(), text);
    }

    /**
     * Depth-first search of the view tree. It returns true at the first TextView whose text equals
     * the string exactly.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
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

    /** A private room near the phones, created on the backend as an account's CreateActivity does. */
    private static JSONObject createRoom(JSONObject account, String roomName, String pin) throws JSONException {
        // Posts add_chat_room with lat LAT + 0.01 as a string, type 1 and the given pin, which is
        // empty for the unlocked rooms here. It returns the first room in data.
        JSONObject answer = post(CHAT_API + "add_chat_room", new JSONObject().put("room_name", roomName)
                .put("room_disc", "").put("user_id", account.getString("userid")).put("lat", String.valueOf(LAT + 0.01))
                .put("lng", String.valueOf(LNG)).put("type", "1").put("pin", pin).put("token", account.getString("token")));
        return answer.getJSONArray("data").getJSONObject(0);
    }

    /** The room as this phone's app holds it, from a room JSON of the backend. */
    private static ChatSearchDetail detail(JSONObject room) throws JSONException {
        // The backend room is wrapped as a result 0 answer holding one room, so ChatSearchModel's
        // parser builds the detail the same way it does for a search.
        ChatSearchModel model = new ChatSearchModel();
        model.responseParseMethod(new JSONObject().put("result", "0").put("data", new JSONArray().put(room)));
        return model.getChatSearchDetailArrayList().get(0);
    }

    /**
     * The id and token body used for the saved and blocked room searches.
     */
    private static JSONObject token(JSONObject account) throws JSONException {
        return new JSONObject().put("id", account.getString("userid")).put("token", account.getString("token"));
    }

    /** GETs a page of the backend, "" when there is none. */
    static String get(String url) {
        // Any IOException, including one from an error status, gives an empty string, so a caller
        // polling with contains keeps waiting.
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "";
        }
    }

    /** A screen's field, read to wait for work it does in the background. */
    private static Object field(Object owner, String name) {
        // Reads a declared field, which may be private, of the object's own class only, not an
        // inherited one. A missing field fails the test with an AssertionError.
        try {
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Another member's phone: its RTM client logged in as its own account. In a room's channel it
     * keeps what it hears, and it answers a member lookup (type 21) with its profile (type 22) as
     * its app does.
     */
    private final class OtherPhone implements RtmClientListener, RtmChannelListener {
        final JSONObject account;
        final String name;
        final String id;
        final String token;
        final RtmClient client;
        RtmChannel channel;
        /**
         * Both lists are CopyOnWriteArrayLists because RTM callbacks add to them while the test's
         * waits read them.
         */
        final List<JSONObject> heard = new CopyOnWriteArrayList<>();
        final List<JSONObject> told = new CopyOnWriteArrayList<>();

        OtherPhone(Context context, String name) throws Exception {
            account = account(name);
            this.name = name;
            id = account.getString("userid");
            token = account.getString("token");
            // The client is created with an empty app id, and login passes null as the token and
            // the account's userid as the user id.
            client = RtmClient.createInstance(context, "", this);
            client.login(null, id, null);
            others.add(this);
        }

        JSONObject createRoom(String roomName, String pin) throws JSONException {
            return RoomTest.createRoom(account, roomName, pin);
        }

        /** Enters the room on the backend and joins its channel; answers the history file's address. */
        String enter(JSONObject room) throws JSONException {
            // Posts enter_leave_room with type "0" and creates the channel named by the room id,
            // with this object as its listener. It joins without a callback and returns
            // data.file_url.
            JSONObject entered = post(CHAT_API + "enter_leave_room", new JSONObject().put("user_id", id)
                    .put("room_id", room.getString("id")).put("token", token).put("type", "0"));
            channel = client.createChannel(room.getString("id"), this);
            channel.join(null);
            return entered.getJSONObject("data").getString("file_url");
        }

        /** Tells the room it joined, as its app does on joining. */
        void sayJoined() throws JSONException {
            say(new JSONObject().put("photo", "").put("message_id", System.currentTimeMillis())
                    .put("message", name + " joined the room").put("name", name).put("gender", "F").put("type", 19)
                    .put("color", 2).put("channelUID", 0).put("chat_restriction", false));
        }

        /** The private rooms its search by position near the phones finds. */
        JSONArray nearbyRooms() throws JSONException {
            // Searches from LAT + 0.02, about 1.1 km north of rooms created at LAT + 0.01.
            return post(CHAT_API + "chat_room_search", new JSONObject().put("id", id).put("lat", LAT + 0.02)
                    .put("lng", LNG).put("type", 1).put("address", "").put("token", token)).getJSONArray("data");
        }

        /** The room of this name its search by position finds, or null. */
        JSONObject nearby(String roomName) throws JSONException {
            JSONArray rooms = nearbyRooms();
            for (int i = 0; i < rooms.length(); i++) {
                if (rooms.getJSONObject(i).getString("room_name").equals(roomName)) {
                    return rooms.getJSONObject(i);
                }
            }
            return null;
        }

        /** The room as this phone's search by its id finds it now. */
        JSONObject search(JSONObject room) throws JSONException {
            // room_city carries the room id here, and the first entry of data is taken.
            return post(CHAT_API + "chat_room_search", new JSONObject().put("room_city", room.getString("id"))
                    .put("type", 1).put("token", token)).getJSONArray("data").getJSONObject(0);
        }

        void say(JSONObject text) {
            // Sends the JSON as an RTM text message with no send options.
            channel.sendMessage(client.createMessage(text.toString()), null);
        }

        void tell(String peer, JSONObject text) {
            // Sends the JSON to one peer as an RTM text message, with no options or result
            // callback.
            client.sendMessageToPeer(peer, client.createMessage(text.toString()), null, null);
        }

        /** The last channel message of this type it heard, or null. */
        JSONObject heard(int type) {
            return last(heard, type);
        }

        /** The last peer message of this type it was sent, or null. */
        JSONObject told(int type) {
            return last(told, type);
        }

        /**
         * Scans every message and keeps overwriting the match, so the latest one of that type
         * wins. A message without a type counts as 0 through optInt.
         */
        private JSONObject last(List<JSONObject> messages, int type) {
            JSONObject found = null;
            for (JSONObject message : messages) {
                if (message.optInt("type") == type) {
                    found = message;
                }
            }
            return found;
        }

        @Override
        public void onMessageReceived(RtmMessage message, String peerId) {
            try {
                // The stored copy gets a peer field with the sender's id, which tell uses to
                // answer. It is parsed separately, so text stays without that field.
                JSONObject text = new JSONObject(message.getText());
                told.add(new JSONObject(message.getText()).put("peer", peerId));
                // A type 21 message gets an immediate type 22 reply to its sender.
                if (text.optInt("type") == 21) {
                    tell(peerId, new JSONObject().put("photo", "").put("message_id", System.currentTimeMillis())
                            .put("name", name).put("gender", "F").put("type", 22).put("chat_restriction", false));
                }
            } catch (JSONException e) {
                // Text that is not JSON fails the test with an AssertionError thrown from this
                // callback.
                throw new AssertionError(e);
            }
        }

        @Override
        public void onMessageReceived(RtmMessage message, RtmChannelMember fromMember) {
            try {
                // Each channel message is kept along with its sender's user id under from.
                heard.add(new JSONObject(message.getText()).put("from", fromMember.getUserId()));
            } catch (JSONException e) {
                throw new AssertionError(e);
            }
        }

        /**
         * The remaining callbacks are required by the two listener interfaces and do nothing.
         */
        @Override
        public void onConnectionStateChanged(int state, int reason) {
        }

        @Override
        public void onImageMessageReceivedFromPeer(RtmImageMessage message, String peerId) {
        }

        @Override
        public void onFileMessageReceivedFromPeer(RtmFileMessage message, String peerId) {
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

        @Override
        public void onMemberCountUpdated(int memberCount) {
        }

        @Override
        public void onAttributesUpdated(List<RtmChannelAttribute> attributes) {
        }

        @Override
        public void onImageMessageReceived(RtmImageMessage message, RtmChannelMember fromMember) {
        }

        @Override
        public void onFileMessageReceived(RtmFileMessage message, RtmChannelMember fromMember) {
        }

        @Override
        public void onMemberJoined(RtmChannelMember member) {
        }

        @Override
        public void onMemberLeft(RtmChannelMember member) {
        }
    }
}
