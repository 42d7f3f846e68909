/*
 * Room DAO reading, updating, inserting and deleting CallLogs rows, where each :name placeholder
 * binds to the method parameter with the same name.
 */
package com.ralvimex.messenger.chatmodule.model;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;

import java.util.List;

@Dao
public interface CallLogsDao {

    @Query("SELECT * FROM CallLogs")
    List<CallLogs> getAll();

    @Query("SELECT * FROM CallLogs WHERE peer=:peer")
    List<CallLogs> findByPeer(String peer);

    /**
     * BETWEEN compares the status column and is inclusive at both ends, so missedCall(2, 3)
     * returns rows with status 2 or 3.
     */
    @Query("SELECT * FROM CallLogs WHERE status BETWEEN :startDate AND :endDate ")
    List<CallLogs> missedCall(int startDate, int endDate);

    /**
     * Each update touches only the row with this id, and an unknown id changes nothing.
     */
    @Query("UPDATE CallLogs SET endTime =:endTime WHERE id=:id")
    void updateEndTime(long id, long endTime);

    @Query("UPDATE CallLogs SET startTime =:startTime WHERE id=:id")
    void updateStartTime(long id, long startTime);

    @Query("UPDATE CallLogs SET status =:status WHERE id=:id")
    void updateStatus(long id, int status);

    @Query("UPDATE CallLogs SET name =:name WHERE id=:id")
    void updateName(long id, String name);

    @Insert
    void insert(CallLogs users);

    @Delete
    void delete(CallLogs users);

    @Insert
    void insertAll(CallLogs... users);

    /**
     * Moves every log for this peer from status 2 to 4, leaving other statuses unchanged.
     */
    @Query("Update CallLogs SET status = 4 WHERE peer =:userId AND status = 2")
    void updateDeletedUserStatus(String userId, String key);
}
