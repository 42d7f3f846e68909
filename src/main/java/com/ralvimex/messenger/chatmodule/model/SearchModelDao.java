/*
 * Room DAO for SearchDetails rows in the search table. getAll returns rows unordered, while
 * findByPeer orders a peer's rows by message_id. A plain insert fails on a key conflict, whereas
 * insertAll replaces the conflicting row.
 */
package com.ralvimex.messenger.chatmodule.model;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.ralvimex.messenger.model.search.SearchDetails;

import java.util.List;

@Dao
public interface SearchModelDao {
    @Query("SELECT * FROM search")
    List<SearchDetails> getAll();

    @Query("SELECT * FROM search WHERE chat_id LIKE  :peer_id ORDER BY message_id ASC")
    List<SearchDetails> findByPeer(String peer_id);

    @Insert
    void insert(SearchDetails users);

    @Delete
    void delete(SearchDetails users);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public void insertAll(SearchDetails... users);
}
