package com.ralvimex.messenger.chatmodule.model;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.io.Serializable;

/**
 * One call in the call log, a row of the CallLogs table. Each field is a column of the same name.
 * name, photo, blocked, from_id, to_id and deleted are overwritten from the peer's SearchDetails
 * row when the log is read with getAll or missedCall. call_start and call_end hold the start and
 * end times in milliseconds as text.
 */
@Entity(tableName = "CallLogs")
public class CallLogs implements Serializable {

    // Left at 0, the row gets the next id on insert.
    @PrimaryKey(autoGenerate = true)
    public int _id;

    private String photo;
    private int status;
    private String name;
    private String userId;
    private int call_status;
    private int call_direction;
    private boolean beSelf;
    private String call_start;
    private String call_end;
    private long timeStamp;
    private long call_Id;
    private int call_type;
    private int blocked;
    private int from_id;
    private int to_id;
    private int deleted;

    public CallLogs() {
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getCall_status() {
        return call_status;
    }

    public void setCall_status(int call_status) {
        this.call_status = call_status;
    }

    public int getCall_direction() {
        return call_direction;
    }

    public void setCall_direction(int call_direction) {
        this.call_direction = call_direction;
    }

    public boolean isBeSelf() {
        return beSelf;
    }

    public void setBeSelf(boolean beSelf) {
        this.beSelf = beSelf;
    }

    public String getCall_start() {
        return call_start;
    }

    public void setCall_start(String call_start) {
        this.call_start = call_start;
    }

    public String getCall_end() {
        return call_end;
    }

    public void setCall_end(String call_end) {
        this.call_end = call_end;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public long getCall_Id() {
        return call_Id;
    }

    public void setCall_Id(long call_Id) {
        this.call_Id = call_Id;
    }

    public int getCall_type() {
        return call_type;
    }

    public void setCall_type(int call_type) {
        this.call_type = call_type;
    }

    public int getBlocked() {
        return blocked;
    }

    public void setBlocked(int blocked) {
        this.blocked = blocked;
    }

    public int getFrom_id() {
        return from_id;
    }

    public void setFrom_id(int from_id) {
        this.from_id = from_id;
    }

    public int getTo_id() {
        return to_id;
    }

    public void setTo_id(int to_id) {
        this.to_id = to_id;
    }

    public int getDeleted() {
        return deleted;
    }

    public void setDeleted(int deleted) {
        this.deleted = deleted;
    }
}
