/*
 * Holds one owned room, in the same key-named shape as ChatSearchDetail. It adds user_count and
 * drops saved_room, color, token and owner_in_room. It is not Serializable, so it cannot go into
 * an Intent as a Serializable extra. Many fields have a setter but no getter, so they are filled
 * when parsed yet not read through this class.
 */
package com.ralvimex.messenger.model.own;

/**
 * One room of the owned_room_search response; the fields are named after its keys. user_count
 * is the number of users in the room now.
 */
public class OwnRoomDetail {
    /**
     * All strings, numeric ones included, so callers parse total_participants, user_count, lat and
     * lng themselves.
     */
    private String id, room_name, room_city, room_country, total_participants, userid, room_short_name, room_state, user_count, room_profile_pic, room_disc, room_status, created_by, deleted, device_id, lat, lng, type, photo, pin, distance;
    /**
     * Primitive, so 0 when the key is absent.
     */
    private long created;

    public OwnRoomDetail() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public void setRoom_country(String room_country) {
        this.room_country = room_country;
    }

    /**
     * Kept separate from user_count; the two are distinct keys and are not compared here.
     */
    public String getTotal_participants() {
        return total_participants;
    }

    public void setTotal_participants(String total_participants) {
        this.total_participants = total_participants;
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

    /**
     * Setter only; the live count is stored but has no getter here.
     */
    public void setUser_count(String user_count) {
        this.user_count = user_count;
    }

    public void setRoom_profile_pic(String room_profile_pic) {
        this.room_profile_pic = room_profile_pic;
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

    public void setLat(String lat) {
        this.lat = lat;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    /**
     * Raw string as sent; no set of allowed values is checked.
     */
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

    public void setPin(String pin) {
        this.pin = pin;
    }

    /**
     * Setter only, like several fields here: the value is stored but not read back through this
     * class.
     */
    public void setDistance(String distance) {
        this.distance = distance;
    }
}
