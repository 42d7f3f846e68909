/*
 * Exercises the message, call log and user repositories against Room under Robolectric, with the
 * user id set to "7" before each test. Each test queues its writes through insertTask or the
 * update calls and then reads through a callback. The await helper turns that callback into a
 * blocking call with a 20 second limit. The message, user and call helpers build the rows with
 * only the fields the assertions check.
 */
package com.ralvimex.messenger.chatmodule.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.ralvimex.messenger.chatmodule.utils.AsyncResponse;
import com.ralvimex.messenger.chatmodule.utils.RtmMessageImpl;
import com.ralvimex.messenger.model.search.SearchDetails;
import com.ralvimex.messenger.prefrences.SharedPreferenceManager;
import com.ralvimex.messenger.utility.MySingleton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

/**
 * The three repositories write through Room into the one per-user file and read back, as the app
 * calls them: writes queued on AsyncTask, reads answered through AsyncResponse.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RepositoriesTest {
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Sets the user id before any repository is built in the tests, as the repositories work
        // on the per-user file.
        SharedPreferenceManager.setId(context, "7");
    }

    @Test
    public void messagesOfOneChatComeBackNewestFirst() throws Exception {
        MessageRepository repository = new MessageRepository(context);
        for (int i = 1; i <= 3; i++) {
            repository.insertTask(message("12", 1000L * i, "text " + i));
        }
        // A message in another chat, with the latest timestamp of all, must not show up in chat
        // 12's page.
        repository.insertTask(message("13", 5000L, "other chat"));

        List<MessageBean> page = (List<MessageBean>) await(r -> repository.getAllPeerMessage("12", 0, r));

        assertEquals(3, page.size());
        // Newest first: of timestamps 1000, 2000 and 3000, the one at 3000 comes back first.
        assertEquals(3000L, page.get(0).getTimestamp());
        assertEquals("text 3", page.get(0).getTxt_message());
        // The message object is rebuilt from the stored row and carries the same text as
        // txt_message.
        assertEquals("text 3", page.get(0).getMessage().getText());
        assertEquals(MessageBean.MESSAGE_STATUS_SENDING, page.get(0).getMessage_status());
        assertTrue(page.get(0).isBeSelf());
        // The total recorded in MySingleton is 3, the count for chat 12 alone, not 4 for the whole
        // table.
        assertEquals(3, MySingleton.getInstance().getMessageTotalCount());
    }

    @Test
    public void callLogsComeBackWithThePeersName() throws Exception {
        UserSearchRepository users = new UserSearchRepository(context);
        users.insertTask(user("21", "Asha", 1));
        users.insertTask(user("22", "Ben", 1));
        CallLogsRepository calls = new CallLogsRepository(context);
        calls.insertTask(call("21", 101L, 1000L, MessageBean.CALL_NO_ANSWER, MessageBean.CALL_INCOMING));
        calls.insertTask(call("22", 102L, 2000L, MessageBean.CALL_DISCONNECTED, MessageBean.CALL_OUTGOING));
        calls.insertTask(call("21", 103L, 3000L, MessageBean.CALL_DISCONNECTED, MessageBean.CALL_OUTGOING));

        List<CallLogs> logs = (List<CallLogs>) await(calls::getAllMessage);

        assertEquals(3, logs.size());
        // Sorted by time, newest first: call 103 at 3000, then 102 at 2000, then 101 at 1000.
        assertEquals(103L, logs.get(0).getCall_Id());
        // The name is not set on the CallLogs rows; it comes from the user row whose id matches
        // the call's userId, here user 21.
        assertEquals("Asha", logs.get(0).getName());
        assertEquals("Ben", logs.get(1).getName());
        assertEquals(MessageBean.CALL_INCOMING, logs.get(2).getCall_direction());
        assertEquals(MessageBean.AUDIO_CALL, logs.get(2).getCall_type());
    }

    @Test
    public void usersComeBackWithProfileAndDeletionApplied() throws Exception {
        UserSearchRepository repository = new UserSearchRepository(context);
        repository.insertTask(user("31", "Carla", 1));
        repository.insertTask(user("32", "Dev", 0));
        repository.insertTask(user("33", "Esa", 1));
        repository.updateProfile("31", "Carla B", "F");
        repository.userDeleted("32", 1);

        List<SearchDetails> all = (List<SearchDetails>) await(r -> repository.getAllMessage("31", r));

        assertEquals(3, all.size());
        // The profile update shows on user 31, which comes back first.
        assertEquals("31", all.get(0).get_id());
        assertEquals("Carla B", all.get(0).getFirstname());
        assertEquals("33", all.get(1).get_id());
        // The deleted user comes back last, with its id prefixed "D-" and deleted set to 1.
        assertEquals("D-32", all.get(2).get_id());
        assertEquals(1, all.get(2).getDeleted());
    }

    private static Object await(Consumer<AsyncResponse> call) throws InterruptedException {
        // A one-slot array carries the answer out of the lambda, which may only write to
        // effectively final locals; the latch's countDown and await also make that write visible
        // to the test thread.
        final Object[] result = new Object[1];
        final CountDownLatch done = new CountDownLatch(1);
        call.accept(output -> {
            result[0] = output;
            done.countDown();
        });
        // A missing answer fails the test after 20 seconds instead of hanging it; callers cast the
        // returned Object to the list type they expect.
        assertTrue(done.await(20, TimeUnit.SECONDS));
        return result[0];
    }

    private static MessageBean message(String chatId, long timestamp, String text) {
        // The sender id "7" matches the id set in setUp.
        MessageBean bean = new MessageBean("7", new RtmMessageImpl(text), true);
        bean.setChat_id(chatId);
        bean.setTimestamp(timestamp);
        bean.setTxt_message(text);
        bean.setMessage_type(MessageBean.TEXT_MESSAGE);
        bean.setMessage_status(MessageBean.MESSAGE_STATUS_SENDING);
        return bean;
    }

    private static SearchDetails user(String id, String firstname, int userType) {
        SearchDetails details = new SearchDetails();
        details.set_id(id);
        details.setFirstname(firstname);
        details.setUsername(firstname.toLowerCase());
        details.setUser_type(userType);
        return details;
    }

    private static CallLogs call(String userId, long callId, long timeStamp, int status, int direction) {
        CallLogs log = new CallLogs();
        log.setUserId(userId);
        log.setCall_Id(callId);
        log.setTimeStamp(timeStamp);
        log.setCall_status(status);
        log.setCall_direction(direction);
        log.setCall_type(MessageBean.AUDIO_CALL);
        // Only outgoing calls are marked as made by self; every call built here is an audio call.
        log.setBeSelf(direction == MessageBean.CALL_OUTGOING);
        return log;
    }
}
