/*
 * Room database declaring three entity tables at schema version 7 and exposing four DAOs, whose
 * implementations Room generates.
 */
package com.ralvimex.messenger.chatmodule.model;

import androidx.room.Database;
import androidx.room.RoomDatabase;

import com.ralvimex.messenger.model.search.SearchDetails;

/**
 * Changing a listed entity's fields needs a higher version, because Room checks the stored schema
 * on open.
 */
@Database(entities = {MessageBean.class, CallLogs.class, SearchDetails.class}, version = 7, exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {
    public abstract MessageDao userDao();
    public abstract CallLogsDao callLogsDao();
    public abstract UserSearchDao userSearch();
    public abstract SearchModelDao searchModelDao();
}
