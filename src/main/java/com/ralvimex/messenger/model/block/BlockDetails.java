package com.ralvimex.messenger.model.block;

/**
 * One blocked user from the blocked_users response. The block list is kept in preferences as
 * JSON and read back with Gson, so the field names are the response keys.
 */
public class BlockDetails {
    private String userid, username, firstname, photo, block;

    public BlockDetails() {
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getFirstname() {
        return firstname;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getBlock() {
        return block;
    }

    public void setBlock(String block) {
        this.block = block;
    }
}
