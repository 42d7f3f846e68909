/*
 * Checks that two setter and getter pairs with differing names read and write the same key:
 * setUserToken with getToken, and setChatRoomLogs with isShowChatRoomLogs. It also checks their
 * defaults, a missing token and false, and that writing null or false takes each pair back to that
 * default.
 */
package com.ralvimex.messenger.prefrences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The two setter/getter pairs whose names differ still share one key each.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SharedPreferenceManagerTest {

    @Test
    public void tokenAndChatRoomLogsRoundTrip() {
        Context context = RuntimeEnvironment.getApplication();
        // A fresh application has no token, so the getter starts at null.
        assertNull(SharedPreferenceManager.getToken(context));
        SharedPreferenceManager.setUserToken(context, "tok-1");
        assertEquals("tok-1", SharedPreferenceManager.getToken(context));
        SharedPreferenceManager.setUserToken(context, null);
        // Setting null brings the getter back to null rather than leaving the old token.
        assertNull(SharedPreferenceManager.getToken(context));

        // With nothing stored, the chat room logs flag reads as false.
        assertFalse(SharedPreferenceManager.isShowChatRoomLogs(context));
        SharedPreferenceManager.setChatRoomLogs(context, true);
        assertTrue(SharedPreferenceManager.isShowChatRoomLogs(context));
        SharedPreferenceManager.setChatRoomLogs(context, false);
        assertFalse(SharedPreferenceManager.isShowChatRoomLogs(context));
    }
}
