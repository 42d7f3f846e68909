package com.ralvimex.messenger.chatmodule.utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import io.agora.rtm.RtmMessage;

/**
 * Shared values of the chat screens.
 */
public class MessageUtil {

    /**
     * Background colours (ARGB) given to senders so they can be told apart; a sender gets a random
     * entry the first time.
     */
    public static final int[] COLOR_ARRAY = new int[]{
            0xFFE57373, 0xFFF06292, 0xFFBA68C8, 0xFF9575CD,
            0xFF7986CB, 0xFF64B5F6, 0xFF4DB6AC, 0xFF81C784,
            0xFFFFB74D, 0xFFA1887F
    };

    public static final Random RANDOM = new Random();

    /**
     * Message lists kept in memory per peer for the session. Messages themselves live in the
     * database, so nothing else in the app fills this; it is emptied on logout.
     */
    private static final Map<String, List<RtmMessage>> messageListBeanList = new HashMap<>();

    /** Drops the in-memory message lists, called when the RTM session is logged out. */
    public static void cleanMessageListBeanList() {
        synchronized (messageListBeanList) {
            messageListBeanList.clear();
        }
    }
}
