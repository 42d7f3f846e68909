/*
 * Converts a chat-room search reply into ChatSearchDetail objects. responseParseMethod parses the
 * reply text, takes the "data" array and passes it to the private builder. The builder makes one
 * detail per element in array order, copies each recognised key through its setter and tags the
 * entry with its position via setColor. The list then replaces chatSearchDetailArrayList for
 * getChatSearchDetailArrayList. Keys absent from an element leave that setter uncalled.
 */
package com.ralvimex.messenger.model.chatroom;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatSearchModel {

    /**
     * Stays null until a reply containing "data" has been parsed, and is replaced, not appended
     * to, by each such parse.
     */
    public ArrayList<ChatSearchDetail> chatSearchDetailArrayList;

    public ArrayList<ChatSearchDetail> getChatSearchDetailArrayList() {
        return chatSearchDetailArrayList;
    }


    public void setChatSearchDetailArrayList(ArrayList<ChatSearchDetail> chatSearchDetailArrayList) {
        this.chatSearchDetailArrayList = chatSearchDetailArrayList;
    }

    /**
     * A reply whose text is not a JSON object is caught, its trace printed, and the current list
     * kept.
     */
    public void responseParseMethod(Object response) {
        try {
            JSONObject jsonObject = new JSONObject(response.toString());

            if (jsonObject.has("data")) {
                JSONArray dataArray = jsonObject.optJSONArray("data");
                setChatSearchDetailArrayList(getAreaDetailsArrayListMethod(dataArray));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private ArrayList<ChatSearchDetail> getAreaDetailsArrayListMethod(JSONArray dataArray) {

        ArrayList<ChatSearchDetail> arrayList = new ArrayList<>();
        // The null check covers a "data" value that is not an array: optJSONArray then returns
        // null and the method returns an empty list.
        for (int i = 0; dataArray != null && i < dataArray.length(); i++) {
            ChatSearchDetail chatListDetail = new ChatSearchDetail();
            JSONObject jsonObject = dataArray.optJSONObject(i);

            if (jsonObject.has("id")) {
                chatListDetail.setId(jsonObject.optString("id"));
            }
            if (jsonObject.has("room_name")) {
                chatListDetail.setRoom_name(jsonObject.optString("room_name"));
            }

            if (jsonObject.has("room_city")) {
                chatListDetail.setRoom_city(jsonObject.optString("room_city"));
            }

            if (jsonObject.has("room_country")) {
                chatListDetail.setRoom_country(jsonObject.optString("room_country"));
            }

            // total_participants is kept as a string; a numeric 12 in the JSON is stored as "12"
            // because optString converts non-string values.
            if (jsonObject.has("total_participants")) {
                chatListDetail.setTotal_participants(jsonObject.optString("total_participants"));
            }

            if (jsonObject.has("userid")) {
                chatListDetail.setUserid(jsonObject.optString("userid"));
            }

            if (jsonObject.has("room_short_name")) {
                chatListDetail.setRoom_short_name(jsonObject.optString("room_short_name"));
            }

            if (jsonObject.has("room_state")) {
                chatListDetail.setRoom_state(jsonObject.optString("room_state"));
            }

            if (jsonObject.has("room_profile_pic")) {

                chatListDetail.setRoom_profile_pic(jsonObject.optString("room_profile_pic"));
            }

            if (jsonObject.has("room_disc")) {

                chatListDetail.setRoom_disc(jsonObject.optString("room_disc"));
            }
            if (jsonObject.has("room_status")) {
                chatListDetail.setRoom_status(jsonObject.optString("room_status"));
            }
            // created is read with optLong, which accepts a number or a numeric string, so both 42
            // and "42" give 42L; a value that cannot be converted gives 0.
            if (jsonObject.has("created")) {
                chatListDetail.setCreated(jsonObject.optLong("created"));
            }
            if (jsonObject.has("created_by")) {
                chatListDetail.setCreated_by(jsonObject.optString("created_by"));
            }
            if (jsonObject.has("deleted")) {
                chatListDetail.setDeleted(jsonObject.optString("deleted"));
            }
            if (jsonObject.has("device_id")) {
                chatListDetail.setDevice_id(jsonObject.optString("device_id"));
            }
            if (jsonObject.has("lat")) {
                chatListDetail.setLat(jsonObject.optString("lat"));
            }
            if (jsonObject.has("lng")) {
                chatListDetail.setLng(jsonObject.optString("lng"));
            }
            if (jsonObject.has("type")) {
                chatListDetail.setType(jsonObject.optString("type"));
            }
            if (jsonObject.has("photo")) {
                chatListDetail.setPhoto(jsonObject.optString("photo"));
            }
            if (jsonObject.has("pin")) {
                chatListDetail.setPin(jsonObject.optString("pin"));
            }
            if (jsonObject.has("distance")) {
                chatListDetail.setDistance(jsonObject.optString("distance"));
            }

            if (jsonObject.has("distance")) {
                chatListDetail.setDistance(jsonObject.optString("distance"));
            }

            // saved_room is read as an int with optInt; a value that cannot be converted, such as
            // "yes", becomes 0.
            if (jsonObject.has("saved_room")) {
                chatListDetail.setSaved_room(jsonObject.optInt("saved_room"));
            }
            if (jsonObject.has("owner_in_room")) {
                chatListDetail.setOwner_in_room(jsonObject.optString("owner_in_room"));
            }

            // Every entry receives its zero-based array index, so the third room in "data" gets
            // setColor(2), whether or not any of its keys were present.
            chatListDetail.setColor(i);
            arrayList.add(chatListDetail);

        }
        return arrayList;

    }


}
