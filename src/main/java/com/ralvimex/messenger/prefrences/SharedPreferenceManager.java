package com.ralvimex.messenger.prefrences;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralvimex.messenger.constant.Constant;

/**
 * The app's settings and the signed-in user's profile, kept in the APP_SETTINGS preferences file
 * under the key names of Constant, one key per getter and its setter. Strings read null when unset
 * (the bio reads ""), and setting null removes the key, so the logout reset brings back the
 * defaults.
 */
public class SharedPreferenceManager {

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(Constant.APP_SETTINGS, Context.MODE_PRIVATE);
    }

    /**
     * The login token; null when logged out. setUserToken writes the same key.
     */
    public static String getToken(Context context) {
        return preferences(context).getString(Constant.USER_TOKEN, null);
    }

    public static void setUserToken(Context context, String value) {
        preferences(context).edit().putString(Constant.USER_TOKEN, value).apply();
    }

    /**
     * The numeric user id as text. The local database file is named after it.
     */
    public static String getId(Context context) {
        return preferences(context).getString(Constant.ID, null);
    }

    public static void setId(Context context, String value) {
        preferences(context).edit().putString(Constant.ID, value).apply();
    }

    public static String getUserName(Context context) {
        return preferences(context).getString(Constant.USER_NAME, null);
    }

    public static void setUserName(Context context, String value) {
        preferences(context).edit().putString(Constant.USER_NAME, value).apply();
    }

    /**
     * The user's @handle (not the numeric id, see getId).
     */
    public static String getUserId(Context context) {
        return preferences(context).getString(Constant.USERID, null);
    }

    public static void setUserId(Context context, String value) {
        preferences(context).edit().putString(Constant.USERID, value).apply();
    }

    public static String getUserPhoto(Context context) {
        return preferences(context).getString(Constant.USER_PHOTO, null);
    }

    public static void setUserPhoto(Context context, String value) {
        preferences(context).edit().putString(Constant.USER_PHOTO, value).apply();
    }

    public static String getGender(Context context) {
        return preferences(context).getString(Constant.GENDER, null);
    }

    public static void setGender(Context context, String value) {
        preferences(context).edit().putString(Constant.GENDER, value).apply();
    }

    public static String getUserEmail(Context context) {
        return preferences(context).getString(Constant.USER_EMAIL, null);
    }

    public static void setUserEmail(Context context, String value) {
        preferences(context).edit().putString(Constant.USER_EMAIL, value).apply();
    }

    public static String getUserPhone(Context context) {
        return preferences(context).getString(Constant.USER_PHONE, null);
    }

    public static void setUserPhone(Context context, String value) {
        preferences(context).edit().putString(Constant.USER_PHONE, value).apply();
    }

    public static String getLoginType(Context context) {
        return preferences(context).getString(Constant.LOGIN_type, null);
    }

    public static void setLoginType(Context context, String value) {
        preferences(context).edit().putString(Constant.LOGIN_type, value).apply();
    }

    public static String getStatusID(Context context) {
        return preferences(context).getString(Constant.STATUS_ID, null);
    }

    public static void setStatusID(Context context, String value) {
        preferences(context).edit().putString(Constant.STATUS_ID, value).apply();
    }

    public static String getStatusValue(Context context) {
        return preferences(context).getString(Constant.STATUS_VALUE, null);
    }

    public static void setStatusValue(Context context, String value) {
        preferences(context).edit().putString(Constant.STATUS_VALUE, value).apply();
    }

    /**
     * Never null: "" when no bio is stored.
     */
    public static String getUserBio(Context context) {
        return preferences(context).getString(Constant.USER_BIO, "");
    }

    public static void setUserBio(Context context, String value) {
        preferences(context).edit().putString(Constant.USER_BIO, value).apply();
    }

    public static String getBioDate(Context context) {
        return preferences(context).getString(Constant.BIO_DATE, null);
    }

    public static void setBioDate(Context context, String value) {
        preferences(context).edit().putString(Constant.BIO_DATE, value).apply();
    }

    /**
     * JSON array of the bio texts to choose from (BioDetails).
     */
    public static String getBioJson(Context context) {
        return preferences(context).getString(Constant.BIO_JSON, null);
    }

    public static void setBioJson(Context context, String value) {
        preferences(context).edit().putString(Constant.BIO_JSON, value).apply();
    }

    /**
     * The day the optional update was last offered.
     */
    public static String getCurrentDate(Context context) {
        return preferences(context).getString(Constant.CURRENT_DATE, null);
    }

    public static void setCurrentDate(Context context, String value) {
        preferences(context).edit().putString(Constant.CURRENT_DATE, value).apply();
    }

    /**
     * JSON array of the users found from the address book (SearchDetails).
     */
    public static String getFriendsJson(Context context) {
        return preferences(context).getString(Constant.FRIENDS_JSON, null);
    }

    public static void setFriendsJson(Context context, String value) {
        preferences(context).edit().putString(Constant.FRIENDS_JSON, value).apply();
    }

    /**
     * JSON array of the blocked users (BlockDetails).
     */
    public static String getBlockJson(Context context) {
        return preferences(context).getString(Constant.BLOCKS_JSON, null);
    }

    public static void setBlockJson(Context context, String value) {
        preferences(context).edit().putString(Constant.BLOCKS_JSON, value).apply();
    }

    /**
     * JSON array of the blocked rooms (ChatSearchDetail).
     */
    public static String getBlockChatRoomJson(Context context) {
        return preferences(context).getString(Constant.BLOCKS_CHAT_ROOM_JSON, null);
    }

    public static void setBlockChatRoomJson(Context context, String value) {
        preferences(context).edit().putString(Constant.BLOCKS_CHAT_ROOM_JSON, value).apply();
    }

    public static String getGroupPhoto(Context context) {
        return preferences(context).getString(Constant.GROUP_PHOTO, null);
    }

    public static void setGroupPhoto(Context context, String value) {
        preferences(context).edit().putString(Constant.GROUP_PHOTO, value).apply();
    }

    /**
     * Whether private chats from rooms are refused.
     */
    public static boolean getChatRestriction(Context context) {
        return preferences(context).getBoolean(Constant.CHAT_RESTRICT, false);
    }

    public static void setChatRestriction(Context context, boolean value) {
        preferences(context).edit().putBoolean(Constant.CHAT_RESTRICT, value).apply();
    }

    /**
     * Whether joins, leaves and the like are shown in a room's history. setChatRoomLogs writes the
     * same key.
     */
    public static boolean isShowChatRoomLogs(Context context) {
        return preferences(context).getBoolean(Constant.CHAT_ROOM_LOGS, false);
    }

    public static void setChatRoomLogs(Context context, boolean value) {
        preferences(context).edit().putBoolean(Constant.CHAT_ROOM_LOGS, value).apply();
    }

    public static boolean isContactShared(Context context) {
        return preferences(context).getBoolean(Constant.CONTACT_SHARE, false);
    }

    public static void setContactShared(Context context, boolean value) {
        preferences(context).edit().putBoolean(Constant.CONTACT_SHARE, value).apply();
    }

    /**
     * Whether the room guidelines are shown before joining a room; true until stored otherwise.
     */
    public static boolean isShowGuidelinePopup(Context context) {
        return preferences(context).getBoolean(Constant.SHOW_UGC_GUIDELINE, true);
    }

    public static void setShowGuidelinePopup(Context context, boolean value) {
        preferences(context).edit().putBoolean(Constant.SHOW_UGC_GUIDELINE, value).apply();
    }
}
