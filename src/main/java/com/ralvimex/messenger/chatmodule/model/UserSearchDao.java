/*
 * Declares Room queries on a table named search, which Room turns into SQL that reads and writes
 * SearchDetails objects. Most update methods change one or a few columns of the row whose _id
 * equals the given id and leave the other columns as they are.
 */
package com.ralvimex.messenger.chatmodule.model;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;

import com.ralvimex.messenger.model.search.SearchDetails;

import java.util.List;

/**
 * Room implements each method by running the SQL in its annotation and binding each :name to the
 * parameter with that name.
 */
@Dao
public interface UserSearchDao {


    @Query("SELECT * FROM search")
    List<SearchDetails> getAll();

    /**
     * LOWER makes the ordering ignore case, so alice sorts next to Bob instead of after every
     * capitalised name.
     */
    @Query("SELECT * FROM search WHERE user_type = :user_type ORDER BY LOWER(firstname) ASC")
    List<SearchDetails> getAlls(int user_type);

    /**
     * Wrapping key in % makes this a substring match: key ann matches Joanna. A null key makes the
     * pattern NULL, which matches no row.
     */
    @Query("SELECT * FROM search WHERE firstname LIKE '%' || :key || '%'")
    List<SearchDetails> getAllbyName(String key);

    @Query("SELECT * FROM search WHERE from_id = :key")
    List<SearchDetails> findByPeer(String key);

    /**
     * Returns one SearchDetails; when no row matches, Room returns null, and when several match it
     * returns the first.
     */
    @Query("SELECT * FROM search WHERE _id = :key")
    SearchDetails findByPeerID(String key);

    @Query("SELECT * FROM search WHERE user_type = :user_type")
    List<SearchDetails> getAllUserFromType(int user_type);

    @Query("SELECT * FROM search WHERE deleted = 0 AND blocked = 1")
    List<SearchDetails> getAllBlockedUsers();

    /**
     * Uses Room's default conflict strategy, which aborts the insert when a constraint is broken.
     */
    @Insert
    void insert(SearchDetails search);

    /**
     * Matches key against either username or firstname but returns a single object, so with
     * several matches only the first row comes back.
     */
    @Query("SELECT * FROM search WHERE username LIKE '%' || :key || '%' OR firstname LIKE '%' || :key || '%'")
    SearchDetails findByAccount(String key);

    @Delete
    void delete(SearchDetails search);

    /**
     * key is written into username, not firstname; firstname comes from its own parameter.
     */
    @Query("update search set firstname = :firstname,username = :key,photo = :photo where _id =  :id ")
    void updateFile(String id, String key, String firstname, String photo);

    @Query("update search set mute = :mute where _id =  :id ")
    void updateMute(String id,int mute);

    @Query("update search set photo = :photo where _id =  :id ")
    void updatePhoto(String id, String photo);

    /**
     * Here key is written into firstname, while username and name take their own parameters.
     */
    @Query("update search set firstname = :key,username = :username,name = :name where _id =  :id ")
    void updateUser(String id, String key,String username, String name);

    @Query("update search set name = :key where _id =  :id ")
    void updateUserName(String id, String key);

    @Query("update search set photo = :photo where _id =  :id ")
    void updateUserProfile(String id, String photo);

    @Query("update search set about = :about,updated = :updated where _id =  :id ")
    void updateUserBio(String id, String about,long updated);

    @Query("update search set online_status =:key where _id =  :id ")
    void updateUserStatus(String id, int key);

    @Query("update search set wallpaper =:wallpaper where _id =  :id ")
    void updateWallPaper(String id, String wallpaper);

    @Query("update search set timeStamp =:key where _id =  :id ")
    void updateUserTimeStamp(String id, long key);

    @Query("update search set user_type =:key where _id =  :id ")
    void updateUserType(String id, int key);



    @Query("update search set report =:report where _id =  :id ")
    void updateReport(String id, int report);

    /**
     * Sets blocked, from_id and to_id in one statement so the three columns change together.
     */
    @Query("update search set blocked =:blocked,from_id =:from_id,to_id = :to_id where _id =  :id ")
    void updateBlocked(String id, int blocked,int from_id,int to_id);

    @Query("update search set report1 =:report where _id =  :id ")
    void updateReport1(String id, int report);

    @Query("update search set blocked1 =:blocked,from_id1 =:from_id,to_id1 = :to_id where _id =  :id ")
    void updateBlocked1(String id, int blocked,int from_id,int to_id);

    @Query("update search set saveToGallery =:saveToGallery where _id =  :id ")
    void updateSaveToGallery(String id, int saveToGallery);


    @Query("SELECT * FROM search WHERE unReadCount > 0")
    List<SearchDetails> getAllUserUnReadMessageCount();


    @Query("update search set deleted =:deleted where _id =  :id ")
    void userDeleted(String id, int deleted);


    @Query("SELECT _id FROM search WHERE deleted = 1 ORDER BY LOWER(firstname) ASC")
    List<String> getAllDeletedUsers();

    @Query("SELECT _id FROM search WHERE user_type = 1 ORDER BY LOWER(firstname) ASC")
    List<String> getAllFriendsID();

    /**
     * Changes the _id of one row from oldID to newID; every query above that looks rows up by _id
     * then finds it only under newID.
     */
    @Query("update search set _id = :newID where _id =  :oldID ")
    void deletedUserIdUpdate(String newID, String oldID);

    /**
     * Deletes only the rows whose _id equals id, not the whole table.
     */
    @Query("DELETE FROM search where _id =  :id ")
    void deleteAll(String id);



    @Query("SELECT * FROM search WHERE showStatus = :key")
    List<SearchDetails> getAllUserShowStatus(int key);


}
