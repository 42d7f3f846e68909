/*
 * Converts a reply listing rooms into OwnRoomDetail objects. responseParseMethod parses the text,
 * fetches the "data" array and stores whatever the private builder returns in
 * ownRoomDetailArrayList. The builder makes one OwnRoomDetail per array element in order and
 * copies each key it finds through the matching setter, including user_count. Unlike the search
 * parser, it gives entries no index via setColor and reads no saved_room or owner_in_room keys.
 */
package com.ralvimex.messenger.model.own;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OwnModel {

    /**
     * Remains null until a reply with a "data" key parses; each later successful parse swaps in a
     * fresh list rather than adding to the old one.
     */
    public ArrayList<OwnRoomDetail> ownRoomDetailArrayList;


    public ArrayList<OwnRoomDetail> getOwnRoomDetailArrayList() {
        return ownRoomDetailArrayList;
    }


    public void setOwnRoomDetailArrayList(ArrayList<OwnRoomDetail> ownRoomDetailArrayList) {
        this.ownRoomDetailArrayList = ownRoomDetailArrayList;
    }

    /**
     * When the reply text is not a JSON object, the JSONException is printed and the existing list
     * stays; the same happens if "data" is missing.
     */
    public void responseParseMethod(Object response) {
        try {
            JSONObject jsonObject = new JSONObject(response.toString());

            if (jsonObject.has("data")) {
                JSONArray dataArray = jsonObject.optJSONArray("data");
                setOwnRoomDetailArrayList(getAreaDetailsArrayListMethod(dataArray));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private ArrayList<OwnRoomDetail> getAreaDetailsArrayListMethod(JSONArray dataArray) {

        ArrayList<OwnRoomDetail> arrayList = new ArrayList<>();
        // If "data" is present but not an array, optJSONArray gives null and the loop never runs,
        // so an empty list is stored; an array of two room objects gives a list of size 2.
        for (int i = 0; dataArray != null && i < dataArray.length(); i++) {
            OwnRoomDetail chatListDetail = new OwnRoomDetail();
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

            // Counts such as total_participants and user_count are stored as strings; a JSON
            // number 5 becomes "5" through optString.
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

            if (jsonObject.has("user_count")) {

                chatListDetail.setUser_count(jsonObject.optString("user_count"));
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
            // created is read as a long with optLong, so "42" and 42 both give 42L, while a
            // non-numeric value gives 0.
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
            // Each element is appended even when none of its keys matched, so the list length
            // equals the array length and keeps the array's order.
            arrayList.add(chatListDetail);
        }
        return arrayList;
    }
}
