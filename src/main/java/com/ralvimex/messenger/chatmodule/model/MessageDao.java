/*
 * Room DAO over chatTable. Reads are ordered by timestamp, peer reads are paged by row offset, and
 * updates find rows by client_timestamp. Peer filters mostly use LIKE, so % or _ in a peer id act
 * as wildcards.
 */
package com.ralvimex.messenger.chatmodule.model;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

@Dao
public interface MessageDao {

  @Query("SELECT * FROM chatTable ORDER BY timestamp ASC")
  List<MessageBean> AllMessage();

    @Query("SELECT * FROM chatTable ORDER BY timestamp ASC")
    List<MessageBean> getAll();

    /**
     * SQLite reads LIMIT a,b as offset a and count b, so page_no is a row offset. A value of 40
     * returns the 41st to 80th newest rows.
     */
    @Query("SELECT * FROM chatTable WHERE chat_id LIKE  :peer_id ORDER BY timestamp DESC LIMIT :page_no,40")
    List<MessageBean> findByPeer(String peer_id, int page_no);
    /**
     * Total row count for a peer, read separately from any page.
     */
    @Query("SELECT COUNT(*) FROM chatTable WHERE chat_id LIKE  :peer_id")
    int getCount(String peer_id);

    /**
     * Returns only image and video rows, 20 per call from row offset page_no.
     */
    @Query("SELECT * FROM chatTable WHERE chat_id LIKE  :peer_id AND (message_type="+MessageBean.IMAGE_ATTACHMENT +" OR message_type="+MessageBean.VIDEO_ATTACHMENT +") ORDER BY timestamp DESC LIMIT :page_no,20")
    List<MessageBean> allMedia(String peer_id, int page_no);

    @Insert
  void insert(MessageBean users);

  /**
   * Without wildcards, LIKE on a number matches only the equal value.
   */
  @Query("Update chatTable Set  message_status =:message_status WHERE client_timestamp LIKE  :timestamp")
  void updateStatus(long timestamp, int message_status);

  @Query("Update chatTable Set  downloading=:downloading, cache_file =:cache_file WHERE client_timestamp LIKE  :timestamp")
  void updateFile(long timestamp, String cache_file, boolean downloading);

  @Query("Update chatTable Set  rtm_message =:message WHERE client_timestamp LIKE  :timestamp")
  void updateRTM(long timestamp, String message);

  @Delete
 void delete(MessageBean users);

  @Query("DELETE FROM chatTable WHERE chat_id LIKE  :peer_id")
  void deleteAll(String peer_id);

  /**
   * Uses exact equality; Room returns null when the peer has no rows.
   */
  @Query("SELECT * FROM chatTable WHERE chat_id = :peerId ORDER BY timestamp DESC LIMIT 1")
  MessageBean getLastMessage(String peerId);

   @Query("Update chatTable Set  message_status =:user  WHERE chat_id LIKE  :userId")
   void updateDeletedUserStatus(String userId, String user);

   @Query("UPDATE chatTable SET reading_status = :status where chat_id=:peer_id")
   void updateReadStatus(String peer_id, int status);

    /**
     * Returns rows with the given status whose type is text, image, video, audio message or call.
     */
    @Query("SELECT * FROM chatTable WHERE message_status = :pending_status AND (message_type="+MessageBean.TEXT_MESSAGE +" OR message_type="+MessageBean.IMAGE_ATTACHMENT
    +" OR message_type="+MessageBean.VIDEO_ATTACHMENT+" OR message_type="+MessageBean.AUDIO_MESSAGE
    +" OR message_type="+MessageBean.TYPE_CALL+")"  )
    List<MessageBean> findPendingMessagee(int pending_status);

    /**
     * The caller must add any % wildcards; a bare word matches only the whole text.
     */
    @Query("SELECT * FROM chatTable WHERE txt_message LIKE:name " )
    List<MessageBean> searchMessage(String name);

    /**
     * On a unique-index conflict, SQLite deletes the old row and inserts the new one.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public void insertAll(MessageBean... users);
}
