/*
 * Central holder of string constants: endpoint URLs for the backend host, two endpoints on a
 * message-history host, plain key strings, and a list of host names. Backend endpoints share one
 * shape, a script path (user.php or chat.php) followed by an activity query parameter whose value
 * selects the operation. Every member except the last is static final, so callers read them
 * through the class name without creating an instance.
 */
package com.ralvimex.messenger.constant;

public class Constant {
    /**
     * Ends with a slash so a caller can append a further path segment. The same string is repeated
     * in CHATROOM_HISTORY_URL_AGORA, so changing one without the other leaves the two addresses
     * out of step.
     */
    public static final String END_POINT_URL = "https://api.agora.io/dev/v2/project/YOUR_AGORA_PROJECT_ID/rtm/message/history/query/";
    /**
     * Holds only the backend root with a trailing slash. Every chat.php and user.php endpoint
     * below starts with this same prefix, so a change of host has to be made in each of them, and
     * in HOSTNAME_ARRAY and HOST_NAME, as well as here.
     */
    public static final String CHATROOM_HISTORY_URL = "https://chat-backend.example/";
    public static final String REMOVE_ROOM_PHOTO = "https://chat-backend.example/api/chat.php?activity=delete_room_pic";
    public static final String UPDATE_ROOM = "https://chat-backend.example/api/chat.php?activity=update_chat_room";
    public static final String SAVE_UN_SAVE_ROOM = "https://chat-backend.example/api/chat.php?activity=save_unsave_room";
    public static final String VERIFY_URL = "https://chat-backend.example/api/user.php?activity=verify_otp";
    /* ********** Check User Availability **********/
    public static final String USER_AVAILIBILITY_URL = "https://chat-backend.example/api/user.php?activity=user_availability_check";
    /**
     * Differs from LOGIN_URL_EMAIL only in its activity value, user_add_mobile against user_add,
     * so the two select separate server operations on the same script.
     */
    public static final String LOGIN_URL = "https://chat-backend.example/api/user.php?activity=user_add_mobile";
    public static final String LOGIN_URL_EMAIL = "https://chat-backend.example/api/user.php?activity=user_add";
    public static final String SEARCH_USER = "https://chat-backend.example/api/user.php?activity=user_search";
    public static final String ADD_REMOVE_FRIEND = "https://chat-backend.example/api/user.php?activity=add_remove_friend";
    public static final String FRIENDS_FINDER = "https://chat-backend.example/api/user.php?activity=friend_finder_new";
    public static final String REMOVE_IMAGE = "https://chat-backend.example/api/user.php?activity=user_image_delete";
    public static final String ENTER_ROOM = "https://chat-backend.example/api/chat.php?activity=enter_leave_room";
    public static final String SAVE_ROOM_SEARCH = "https://chat-backend.example/api/chat.php?activity=saved_room_search";
    public static final String OWN_ROOM = "https://chat-backend.example/api/chat.php?activity=owned_room_search";
    public static final String APP_CHATROOM_HISTORY = "https://chat-backend.example/api/chat.php?activity=save_message";
    public static final String NOTIFICATION_URL = "https://chat-backend.example/api/user.php?activity=pushnotification";
    public static final String USER_ACTION = "https://chat-backend.example/api/user.php?activity=user_action";
    public static final String APP_BLOCK_URL = "https://chat-backend.example/api/chat.php?activity=block_unblock_room";
    public static final String APP_BLOCK_SEARCH = "https://chat-backend.example/api/chat.php?activity=blocked_room_search";
    public static final String APP_REPORT_URL = "https://chat-backend.example/api/user.php?activity=report";
    /**
     * Unlike its neighbours this is a bare key string, not a URL. The same mix of URLs and keys
     * runs through the rest of the class, so check a value before using it as an address.
     */
    public static final String USER_BIO = "user_bio";
    public static final String USER_PROFILE_PIC = "https://chat-backend.example/api/user.php?activity=user_image_update";
    public static final String HELP_URL = "https://chat-backend.example/api/user.php?activity=help";
    public static final String LOGOUT_URL = "https://chat-backend.example/api/user.php?activity=user_logout";
    public static final String BLOCK_CONTACTS = "https://chat-backend.example/api/user.php?activity=blocked_users";
    /**
     * Ends right after "activity=", so the caller appends the operation name. For example,
     * BASE_URL_NEW + "user_logout" yields exactly the string held in LOGOUT_URL.
     */
    public static final String BASE_URL_NEW = "https://chat-backend.example/api/user.php?activity=";
    /**
     * Same prefix pattern for chat.php: BASE_URL_CHAT + "room_delete" gives the same text as
     * DELETE_ROOM.
     */
    public static final String BASE_URL_CHAT = "https://chat-backend.example/api/chat.php?activity=";
    public static final String DELETE_USER = "https://chat-backend.example/api/user.php?activity=user_delete";
    public static final String DELETE_ROOM = "https://chat-backend.example/api/chat.php?activity=room_delete";
    public static final String USER_UPDATE_URL = "https://chat-backend.example/api/user.php?activity=user_update";
    public static final String COUNTRY_URL = "https://chat-backend.example/api/user.php?activity=country_list";
    public static final String GET_USER_DETAIL_URL = "https://chat-backend.example/api/user.php?activity=get_user_detail";
    public static final String ADD_ROOM = "https://chat-backend.example/api/chat.php?activity=add_chat_room";
    public static final String SHOW_UGC_GUIDELINE = "show_ugc_guideline";
    public static final String CHECK_ONLINE_STATUS = "https://chat-backend.example/api/user.php?activity=update_status";
    public static final String USER_STATUS_URL = "https://chat-backend.example/api/user.php?activity=user_status";
    /**
     * Each of these three keys holds its own name as its value, so the constant name and the
     * stored string match character for character.
     */
    public static final String APP_SETTINGS = "APP_SETTINGS";
    public static final String PREF_STRING_SET_KEY_ALLOW = "PREF_STRING_SET_KEY_ALLOW";
    public static final String PREF_STRING_SET_KEY_DENY = "PREF_STRING_SET_KEY_DENY";
    public static final String USER_STATUS_UPDATE = "https://chat-backend.example/api/user.php?activity=online_status_update";
    public static final String USER_STATUS_LIST = "https://chat-backend.example/api/user.php?activity=user_status_list";
    public static final String CHECK_TOKEN = "https://chat-backend.example/api/user.php?activity=check_token";
    public static final String ADD_USER_TEMP = "https://chat-backend.example/api/user.php?activity=user_add_temp";
    /**
     * From here down most entries are short key strings rather than endpoints. LOGIN_TAG is the
     * one with a capitalised word as its value.
     */
    public static final String LOGIN_TAG = "Login";
    public static final String LOGIN_type = "login_type";
    public static final String BIO_JSON = "bio_json";
    public static final String FRIENDS_JSON = "friends_json";
    public static final String USER_NAME = "user_name";
    public static final String USER_EMAIL = "user_email";
    public static final String USER_PHONE = "user_phone";
    public static final String USER_PHOTO = "user_photo";
    public static final String USER_TOKEN = "user_token";
    public static final String ID = "id";
    public static final String USERID = "userid";
    public static final String CHAT_ROOM_LOGS = "chat_room_logs";
    public static final String BLOCKS_JSON = "block_json";
    public static final String BLOCKS_CHAT_ROOM_JSON = "block_chat_room_json";
    public static final String BIO_DATE = "bio_date";
    public static final String CURRENT_DATE = "current_date";
    public static final String BIO_DETAILS = "bio_details";
    public static final String STATUS_ID = "status_id";
    public static final String STATUS_VALUE = "status_value";
    public static final String CHAT_RESTRICT = "chat_restrict";
    /**
     * A chat.php endpoint placed among the key strings. It follows the same activity-parameter
     * shape as the URLs above.
     */
    public static final String CHAT_ROOM_SEARCH = "https://chat-backend.example/api/chat.php?activity=chat_room_search";
    public static final String GENDER = "gender";
    public static final String CONTACT_SHARE = "contact_share";
    /**
     * Identical to END_POINT_URL, so either name yields the same address.
     */
    public static final String CHATROOM_HISTORY_URL_AGORA = "https://api.agora.io/dev/v2/project/YOUR_AGORA_PROJECT_ID/rtm/message/history/query/";
    public static final String GROUP_PHOTO = "group_photo";
    /**
     * Host names, one per element. Entries starting with "*." are written in wildcard form, and
     * several hosts appear both as a bare name and in that form. The first three elements repeat
     * HOST_NAME, HOST_NAME1 and HOST_NAME2 in the same order.
     */
    public static final String[] HOSTNAME_ARRAY = {
            "chat-backend.example",
            "api.agora.io",
            "firebase-settings.crashlytics.com",
            "*.facebook.com",
            "*.facebook.net",
            "*.fbcdn.net",
            "*.fbsbx.com",
            "*.m.facebook.com",
            "*.messenger.com",
            "*.xx.fbcdn.net",
            "*.xy.fbcdn.net",
            "*.xz.fbcdn.net",
            "facebook.com",
            "messenger.com",
            "graph.facebook.com",
            "*.google-analytics.com",
            "app-measurement.com",
            "google-analytics.com",
            "ssl.google-analytics.com",
            "www.google-analytics.com",
            "googletagmanager.com",
            "www.googletagmanager.com",
            "urchin.com",
            "service.urchin.com",
            " fps.goog",
            "*.fps.goog",
            "googleoptimize.com",
            "www.googleoptimize.com",
            "crashlyticsreports-pa.googleapis.com",
            "upload.video.google.com",
            "*.clients.google.com",
            "*.docs.google.com",
            "*.drive.google.com",
            "*.gdata.youtube.com",
            "*.googleapis.com",
            "*.photos.google.com",
            "*.youtube-3rd-party.com",
            "upload.google.com",
            "*.upload.google.com",
            "upload.youtube.com",
            "*.upload.youtube.com",
            "uploads.stage.gdata.youtube.com",
            "bg-call-donation.goog",
            "bg-call-donation-alpha.goog",
            "bg-call-donation-canary.goog",
            "bg-call-donation-dev.goog",
            "*.ipify.org",
            "ipify.org",
            "api64.ipify.org",
            "ip-api.com"};
    /**
     * These three single names repeat, in order, the first three elements of HOSTNAME_ARRAY.
     * Editing one copy without the other leaves them different.
     */
    public static final String HOST_NAME = "chat-backend.example";
    public static final String HOST_NAME1 = "api.agora.io";
    public static final String HOST_NAME2 = "firebase-settings.crashlytics.com";
    /**
     * Declared without static or final and with package access, so unlike every other member it
     * belongs to an instance of Constant and can be reassigned. Reading it needs an object, as in
     * new Constant().SMS_HASH.
     */
    String SMS_HASH = "YOUR_SMS_HASH";
}
