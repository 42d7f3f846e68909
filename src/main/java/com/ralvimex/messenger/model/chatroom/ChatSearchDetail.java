/*
 * Holds one chat room with no logic of its own: every field is reached only through plain
 * accessors. Several fields (room_short_name, room_state, room_profile_pic, room_status, created,
 * created_by, deleted, device_id, distance, color, token) have a setter but no getter here. They
 * are still filled when parsed and still travel with the object when it is serialized. No
 * serialVersionUID is declared, so Java derives one from the class shape, and adding, removing or
 * retyping a field changes it.
 */
package com.ralvimex.messenger.model.chatroom;

import java.io.Serializable;

/**
 * One chat room, as the room search responses send it; the fields are named after its keys. The
 * list of blocked rooms is kept in preferences as that JSON and read back with Gson. A room travels
 * between screens as an Intent extra, hence Serializable. color is set from the room's position in
 * the response, not from a key; token is the room's RTM access token.
 */
public class ChatSearchDetail implements Serializable {
    /**
     * All strings, including numbers such as lat, lng, total_participants and distance, so readers
     * must parse them. Gson matches keys to these exact names, so renaming a field breaks both
     * response parsing and the stored blocked-room JSON.
     */
    private String id, room_name, room_city, room_country, total_participants, userid, room_short_name, room_state, room_profile_pic, room_disc, room_status, created_by, deleted, device_id, lat, lng, type, photo, pin, distance, owner_in_room, token;
    /**
     * A primitive long, so it reads 0 when never set.
     */
    private long created;
    /**
     * Primitives, so each is 0 until set.
     */
    private int saved_room, color;

    public ChatSearchDetail() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getRoom_name() {
        return room_name;
    }

    public void setRoom_name(String room_name) {
        this.room_name = room_name;
    }

    public String getRoom_city() {
        return room_city;
    }

    public void setRoom_city(String room_city) {
        this.room_city = room_city;
    }

    public String getRoom_country() {
        return room_country;
    }

    public void setRoom_country(String room_country) {
        this.room_country = room_country;
    }

    public String getTotal_participants() {
        return total_participants;
    }

    public void setTotal_participants(String total_participants) {
        this.total_participants = total_participants;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public void setRoom_short_name(String room_short_name) {
        this.room_short_name = room_short_name;
    }

    public void setRoom_state(String room_state) {
        this.room_state = room_state;
    }

    public void setRoom_profile_pic(String room_profile_pic) {
        this.room_profile_pic = room_profile_pic;
    }

    public String getRoom_disc() {
        return room_disc;
    }

    public void setRoom_disc(String room_disc) {
        this.room_disc = room_disc;
    }

    public void setRoom_status(String room_status) {
        this.room_status = room_status;
    }

    public void setCreated(long created) {
        this.created = created;
    }

    public void setCreated_by(String created_by) {
        this.created_by = created_by;
    }

    public void setDeleted(String deleted) {
        this.deleted = deleted;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    /**
     * Returned as the raw string; null if the response had no lat.
     */
    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLng() {
        return lng;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getPin() {
        return pin;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    /**
     * 0 both when the key was absent and when it was sent as 0.
     */
    public int getSaved_room() {
        return saved_room;
    }

    public void setSaved_room(int saved_room) {
        this.saved_room = saved_room;
    }

    public String getOwner_in_room() {
        return owner_in_room;
    }

    public void setOwner_in_room(String owner_in_room) {
        this.owner_in_room = owner_in_room;
    }

    public void setColor(int color) {
        this.color = color;
    }

    /**
     * Setter only; the token is carried inside the object but not read through this class.
     */
    public void setToken(String token) {
        this.token = token;
    }
}
