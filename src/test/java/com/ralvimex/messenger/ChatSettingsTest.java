/*
 * Tests the chat settings screen end to end. Accounts, blocks and rooms are set up by posting to
 * the backend, the main screen is started, and the settings activity is reached through the
 * Settings tab. The first test checks the blocked-contact and blocked-room counters, unblocks each
 * entry through its bottom sheet, and confirms the result both on screen and from the backend. The
 * second flips the two privacy switches, checks that another user is told of the restriction, and
 * checks that both switches come back checked when the screen reopens.
 */
package com.ralvimex.messenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.ralvimex.messenger.activities.BlockedActivty;
import com.ralvimex.messenger.activities.ChatSettingActivity;
import com.ralvimex.messenger.constant.Constant;
import com.ralvimex.messenger.prefrences.SharedPreferenceManager;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Settings → Chats: blocked contacts and rooms, and the chat privacy switches. */
public class ChatSettingsTest extends AppTest {

    /** The blocked contacts and the blocked room are listed, and each is unblocked from its list. */
    @Test
    public void blockedContactsAndRoomsUnblock() throws JSONException {
        JSONObject me = loggedIn("Ravi");
        JSONObject meera = account("Meera");
        // Blocked earlier, as UserInfoActicity and the room list's report dialog send it.
        for (JSONObject blocked : new JSONObject[]{meera, account("Arun")}) {
            // Each block sets mute and report to 0 and block to 1, so only the block flag is on
            // for Meera and Arun.
            post(Constant.USER_ACTION, new JSONObject().put("token", me.getString("token")).put("from_id", me.getString("userid"))
                    .put("to_id", blocked.getString("userid")).put("mute", 0).put("report", 0).put("block", 1));
        }
        // Meera creates the room, and its id is read from the first element of the reply's data
        // array; Ravi then blocks it with type "1".
        String room = post(Constant.ADD_ROOM, new JSONObject().put("token", meera.getString("token")).put("room_name", "Lake walkers"))
                .getJSONArray("data").getJSONObject(0).getString("id");
        post(Constant.APP_BLOCK_URL, new JSONObject().put("token", me.getString("token")).put("room_id", room).put("type", "1"));
        // Meera's peer connects before the main screen starts, so it can receive the message that
        // unblocking her sends later.
        Peer peer = peer(meera);
        startMain();
        // The screen is not opened until both stored block lists hold the names, so the counts
        // asserted next come from filled lists.
        waitFor("both blocked lists", () -> SharedPreferenceManager.getBlockJson(app).contains("Meera")
                && SharedPreferenceManager.getBlockChatRoomJson(app).contains("Lake walkers"));

        ChatSettingActivity settings = openChatSettings();
        // Two contacts and one room are blocked, so the counters read "2" and "1".
        assertEquals("2", ((TextView) settings.findViewById(R.id.blockvalueTxt)).getText().toString());
        assertEquals("1", ((TextView) settings.findViewById(R.id.blockchatroomTxt)).getText().toString());

        settings.findViewById(R.id.blockLayout).performClick();
        BlockedActivty blocked = follow(BlockedActivty.class);
        unblockFirst(blocked, "Unblock Meera?");
        // Unblocking Meera delivers her peer a type 17 message whose value is 0.
        assertEquals(0, peer.next(17).optInt("value"));
        RecyclerView list = blocked.findViewById(R.id.contacts_list);
        // The list must drop from 2 rows to 1 before the next tap, otherwise the first row would
        // still be Meera.
        waitFor("Meera off the list", () -> list.getAdapter().getItemCount() == 1);
        unblockFirst(blocked, "Unblock Arun?");
        // With Arun unblocked the list is empty and the activity finishes, and its result is
        // handed back so the counter reads "0".
        backTo(settings, blocked);
        assertEquals("0", ((TextView) settings.findViewById(R.id.blockvalueTxt)).getText().toString());
        // The backend agrees: its blocked-contacts reply has an empty data array.
        assertEquals(0, post(Constant.BLOCK_CONTACTS, new JSONObject().put("token", me.getString("token"))).getJSONArray("data").length());

        settings.findViewById(R.id.blockChatRoomLayout).performClick();
        blocked = follow(BlockedActivty.class);
        unblockFirst(blocked, "Unblock Lake walkers?");
        backTo(settings, blocked);
        assertEquals("0", ((TextView) settings.findViewById(R.id.blockchatroomTxt)).getText().toString());
        // The backend's blocked-room search likewise returns no entries.
        assertEquals(0, post(Constant.APP_BLOCK_SEARCH, new JSONObject().put("token", me.getString("token"))).getJSONArray("data").length());
    }

    /** Chat restriction goes with this user's profile to other users; both switches are kept. */
    @Test
    public void chatPrivacyToggles() throws JSONException {
        JSONObject me = online("Ravi");
        Peer meera = peer(account("Meera"));
        ChatSettingActivity settings = openChatSettings();
        // Both switches start off, so one click on each row turns it on, as the two preference
        // checks confirm.
        settings.findViewById(R.id.chatRestrictLayout).performClick();
        settings.findViewById(R.id.showLogLayout).performClick();
        assertTrue(SharedPreferenceManager.getChatRestriction(app));
        assertTrue(SharedPreferenceManager.isShowChatRoomLogs(app));

        // A room member's app asks for this user's profile (type 21) before a private chat.
        meera.send(me.getString("userid"), new JSONObject().put("type", 21).put("message_id", System.currentTimeMillis()));
        // Meera's peer receives a type 22 reply whose chat_restriction is true.
        assertTrue(meera.next(22).getBoolean("chat_restriction"));

        // Finishing and reopening the activity shows that both switches are restored from the
        // preferences, not from the old activity.
        settings.finish();
        ChatSettingActivity again = openChatSettings();
        assertTrue(((Switch) again.findViewById(R.id.blockSwitch1)).isChecked());
        assertTrue(((Switch) again.findViewById(R.id.logSwitch1)).isChecked());
    }

    /** The Settings tab, its "Chats" row. */
    private ChatSettingActivity openChatSettings() {
        // main.get() is the running main activity, and SharedLayout is the row that leads to the
        // chat settings.
        View settings = settingsTab(main.get()).getView();
        settings.findViewById(R.id.SharedLayout).performClick();
        return follow(ChatSettingActivity.class);
    }

    /** Unblocks the first entry of the blocked list, answering this question. */
    private static void unblockFirst(BlockedActivty blocked, String question) {
        RecyclerView list = blocked.findViewById(R.id.contacts_list);
        // A RecyclerView creates no rows until it is measured and laid out; the 1000 x 3000 bounds
        // give the first position a view holder.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 3000);
        // Tapping imgLayout on the first row opens the unblock sheet.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imgLayout).performClick();
        // The sheet appears later than the tap, so the latest dialog is polled until it is a
        // showing BottomSheetDialog.
        waitFor("the sheet", () -> ShadowDialog.getLatestDialog() instanceof BottomSheetDialog
                && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(question, ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title)).getText().toString());
        // delete_all is the sheet's confirm button.
        ShadowDialog.getLatestDialog().findViewById(R.id.delete_all).performClick();
    }

    /** The emptied blocked list closes, back to the settings. */
    private static void backTo(ChatSettingActivity settings, BlockedActivty blocked) {
        // The blocked list finishes on its own once it is empty; Robolectric does not pass its
        // result back, so its result code and intent are delivered to the settings activity by
        // hand.
        waitFor("the list closed", blocked::isFinishing);
        shadowOf(settings).receiveResult(blocked.getIntent(), shadowOf(blocked).getResultCode(), shadowOf(blocked).getResultIntent());
    }
}
