/*
 * Robolectric tests of the home screen's chat list and search. Peers send messages to the
 * logged-in user, and each test polls the screen with waitFor until the expected rows appear. The
 * rows helper turns a RecyclerView into plain strings of name and unread count, so expectations
 * read as short lists. openSearch digs the search fragment out of the nested navigation fragments,
 * and type feeds text into its field. Each test first brings one account online, because its user
 * id is the address the peers send to.
 */
package com.ralvimex.messenger;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.ralvimex.messenger.chatmodule.activity.MessageActivity;

import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class HomeTest extends AppTest {

    /** Two chats, newest first with their unread counts; a new message moves its chat up. */
    @Test
    public void recentChatsNewestFirstAndANewMessageMovesItsChatUp() throws Exception {
        // The online account's user id is where the peers send, and each row reads as name plus
        // unread count, e.g. "Ravi 1" after one unread message.
        String me = online("Mira").getString("userid");
        Peer ravi = peer(account("Ravi"));
        Peer sita = peer(account("Sita"));
        RecyclerView chats = main.get().findViewById(R.id.chat_list_recycler_view);

        ravi.send(me, text("Ravi", "Lunch today?"));
        waitFor("Ravi's chat", () -> rows(chats).equals(Arrays.asList("Ravi 1")));
        sita.send(me, text("Sita", "Hi Mira"));
        sita.send(me, text("Sita", "Call me back"));
        // Two messages from Sita give her a count of 2, and because they are newer her row sits
        // above Ravi's.
        waitFor("Sita's chat on top", () -> rows(chats).equals(Arrays.asList("Sita 2", "Ravi 1")));

        ravi.send(me, text("Ravi", "At one?"));
        // Ravi's second message lifts his chat back to the top with a count of 2, while Sita's
        // count stays 2.
        waitFor("Ravi's chat on top", () -> rows(chats).equals(Arrays.asList("Ravi 2", "Sita 2")));
    }

    /** A chat by name and a message by its text from Room, a user from the server; a hit opens the chat. */
    @Test
    public void searchFindsChatMessageAndUser() throws Exception {
        String me = online("Mira").getString("userid");
        // The nanoTime suffix, at most five digits, makes it unlikely that this name matches an
        // account left by earlier runs, so the server search should return only this one.
        JSONObject zubin = account("Zubin" + System.nanoTime() % 100000);
        peer(account("Ravi")).send(me, text("Ravi", "Meet at the lake"));
        // The chat must exist locally before it or its message can be found by name or text.
        waitFor("Ravi's chat, with his name from the backend", () -> rows(main.get().findViewById(R.id.chat_list_recycler_view)).equals(Arrays.asList("Ravi 1")));

        View search = openSearch();
        // The chats first: the server's answer to a longer query shares the screen's result list.
        type(search, "rav");
        // rec_chats lists local chats whose name matches, so "rav" should give only Ravi.
        RecyclerView users = search.findViewById(R.id.rec_chats);
        waitFor("the chat hit", () -> rows(users).equals(Arrays.asList("Ravi")));
        type(search, "lake");
        RecyclerView messages = search.findViewById(R.id.chat_messages);
        // A message hit is listed under its sender's name, not the message text.
        waitFor("the message hit", () -> rows(messages).equals(Arrays.asList("Ravi")));
        String name = zubin.getString("name");
        type(search, name);
        RecyclerView global = search.findViewById(R.id.amigos_recycler_my);
        waitFor("the server hit", () -> rows(global).equals(Arrays.asList(name)));

        // The found user's card should start MessageActivity with that user's id in the targetName
        // extra, read from the next intent Robolectric recorded.
        global.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.card).performClick();
        Intent chat = shadowOf(app).getNextStartedActivity();
        assertEquals(MessageActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(zubin.getString("userid"), chat.getStringExtra("targetName"));
    }

    /** The search starts at two letters; one letter asks nothing. */
    @Test
    public void oneLetterSearchesNothing() {
        online("Mira");
        View search = openSearch();
        View progress = search.findViewById(R.id.progressBar);
        type(search, "r");
        // The hidden progress bar shows that no search started for one letter, while two letters
        // make it visible.
        assertEquals(View.GONE, progress.getVisibility());
        type(search, "ra");
        assertEquals(View.VISIBLE, progress.getVisibility());
    }

    /** Presses the home tab's search button and answers the search's view once it shows. */
    private View openSearch() {
        main.get().findViewById(R.id.search_chats).performClick();
        // A one-slot array lets the polling lambda hand out the fragment it found, since a lambda
        // may only capture effectively final locals.
        final Fragment[] shown = new Fragment[1];
        waitFor("the search", () -> {
            // The search fragment sits two levels down: the nav host's primary child is the home
            // fragment, whose own child manager holds it by tag, and home may be null while
            // navigation settles.
            Fragment host = main.get().getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
            Fragment home = host.getChildFragmentManager().getPrimaryNavigationFragment();
            shown[0] = home == null ? null : home.getChildFragmentManager().findFragmentByTag("ChatSearchFragment");
            // Waiting for getView too keeps this from returning before the fragment has built its
            // layout.
            return shown[0] != null && shown[0].getView() != null;
        });
        return shown[0].getView();
    }

    private static void type(View search, String text) {
        ((EditText) search.findViewById(R.id.searchEdit)).setText(text);
    }

    private static JSONObject text(String name, String message) throws Exception {
        // The payload peers send for a text message: type 1, the text, the sender's name, and the
        // current time as message id.
        return new JSONObject().put("type", 1).put("message", message)
                .put("message_id", System.currentTimeMillis()).put("name", name);
    }

    /** Each row shown: the name, and the unread count where one shows. */
    private static List<String> rows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        // With no adapter there are no rows yet, so a waitFor keeps polling instead of failing on
        // null.
        if (list.getAdapter() == null) {
            return rows;
        }
        // Measuring and laying out in a 1000 by 5000 box makes RecyclerView bind a holder for each
        // item; before layout, findViewHolderForAdapterPosition can return null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 5000);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            String text = ((TextView) row.findViewById(R.id.name_1)).getText().toString();
            TextView unread = row.findViewById(R.id.unreadCount);
            // Rows without an unreadCount view, such as search hits, or with it hidden give just
            // the name.
            if (unread != null && unread.getVisibility() == View.VISIBLE) {
                text += " " + unread.getText();
            }
            rows.add(text);
        }
        return rows;
    }
}
