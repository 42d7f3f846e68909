/*
 * Shared compile-time constants: broadcast action and extra keys, image URL bases, size and paging
 * limits, and permission request codes.
 */
package com.ralvimex.messenger.utility;

public interface Constants {

    String CALL_STATE = "call_state";
    String CHAT_ROOM_UPDATE_ACTION = "chat_room_update_action";
    String CALL_LOGS_UPDATE = "call_logs_update";
    String DELETE_ACTION = "delete_action";
    String SCROLL_ACTION = "scroll_action";
    String FULL_IMAGE_URL = "https://talkhub.example/uploads/userpic/";
    /**
     * Appends thumb/ to the full-image base, so thumbnails live in a subfolder of the full-size
     * upload path.
     */
    String THUMB_URL = FULL_IMAGE_URL + "thumb/";
    int THUMB_SIZE = 200;
    int MESSAGE_LIMIT = 30;
    String NETWORK_ACTION = "network_action";
    String IS_NETWORK_AVAILABLE = "is_network_available";
    String UI_UPDATE = "ui_update";
    String OFFLINE_MESSAGE_SEND = "offline_message_send";
    String CALL_TYPE = "call_type";
    String CALL_ACTION = "call_action";
    String CALL_TIME = "call_timer";
    /**
     * Codes 100 to 103 are each distinct, so a permission result can be matched to its request.
     */
    int LOCATION_PERMISSION = 101;
    int CONTACT_PERMISSION = 102;
    int APP_OVERLAP_PERMISSION = 100;
    int PHONE_STATE_PERMISSION = 103;
}
