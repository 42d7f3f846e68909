/*
 * Builds and opens the single SQLite file behind the app's Room database and hands out its four
 * DAOs. createOpenHelper wires a RoomOpenHelper delegate that creates, drops and opens the three
 * tables at schema version 7. createInvalidationTracker names the tables whose changes are
 * reported to query observers. clearAllTables empties them. Each DAO accessor builds its DAO on
 * first use and returns that same instance afterwards, so all callers share one DAO per type.
 */
package com.ralvimex.messenger.chatmodule.model;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Room finds this class by name (AppDatabase + "_Impl") when a repository builds the database.
 * The three tables are the ones the *Dao_Impl classes read and write: MessageBean, CallLogs and
 * SearchDetails, with one column per field of the stored class. All three live in one file, since
 * the call log and chat list queries join them.
 */
public final class AppDatabase_Impl extends AppDatabase {
    // Written into room_master_table; a file holding another hash is refused on open.
    private static final String IDENTITY_HASH = "8fdb946fd6f275a843d89ef0a17432ef";

    /**
     * Volatile so that a DAO built under the lock in an accessor is seen fully built by threads
     * reading it without the lock.
     */
    private volatile MessageDao _messageDao;

    private volatile CallLogsDao _callLogsDao;

    private volatile UserSearchDao _userSearchDao;

    private volatile SearchModelDao _searchModelDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // Version 7 is compared with the version stored in the file. A file at another version
        // must be migrated, or else dropped through dropAllTables. IDENTITY_HASH is passed twice,
        // as the identity hash and as the legacy hash.
        final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(7) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // mid is the only column filled by SQLite (AUTOINCREMENT). INTEGER NOT NULL
                // columns hold fields that cannot be null, while TEXT columns may hold null.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `MessageBean` (`mid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `downloading` INTEGER NOT NULL, `account` TEXT, `txt_message` TEXT, `message` TEXT, `cacheFile` TEXT, `thumbnailFile` TEXT, `background` INTEGER NOT NULL, `beSelf` INTEGER NOT NULL, `timestamp` INTEGER NOT NULL, `chat_id` TEXT, `message_type` INTEGER NOT NULL, `message_status` INTEGER NOT NULL, `reading_status` INTEGER NOT NULL, `client_timestamp` INTEGER NOT NULL)");
                // _id is the autoincremented row key. call_Id is a separate column, so several
                // rows may carry the same call id.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `CallLogs` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `photo` TEXT, `status` INTEGER NOT NULL, `name` TEXT, `userId` TEXT, `call_status` INTEGER NOT NULL, `call_direction` INTEGER NOT NULL, `beSelf` INTEGER NOT NULL, `call_start` TEXT, `call_end` TEXT, `timeStamp` INTEGER NOT NULL, `call_Id` INTEGER NOT NULL, `call_type` INTEGER NOT NULL, `blocked` INTEGER NOT NULL, `from_id` INTEGER NOT NULL, `to_id` INTEGER NOT NULL, `deleted` INTEGER NOT NULL)");
                // Keyed by the text _id with no autoincrement, so two rows cannot share a user id.
                // `index` is quoted because INDEX is an SQL keyword.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `SearchDetails` (`lastMessage` TEXT, `messageStatus` INTEGER NOT NULL, `messageType` INTEGER NOT NULL, `beSelf` INTEGER NOT NULL, `_id` TEXT NOT NULL, `firstname` TEXT, `username` TEXT, `photo` TEXT, `name` TEXT, `online_status` INTEGER NOT NULL, `timeStamp` INTEGER NOT NULL, `about` TEXT, `updated` INTEGER NOT NULL, `user_type` INTEGER NOT NULL, `wallpaper` TEXT, `mute` INTEGER NOT NULL, `saveToGallery` INTEGER NOT NULL, `report` INTEGER NOT NULL, `blocked` INTEGER NOT NULL, `from_id` INTEGER NOT NULL, `to_id` INTEGER NOT NULL, `report1` INTEGER NOT NULL, `blocked1` INTEGER NOT NULL, `from_id1` INTEGER NOT NULL, `to_id1` INTEGER NOT NULL, `deleted` INTEGER NOT NULL, `unReadCount` INTEGER NOT NULL, `readingStatus` INTEGER NOT NULL, `showStatus` INTEGER NOT NULL, `channelUID` INTEGER NOT NULL, `colorCode` INTEGER NOT NULL, `chatRestriction` INTEGER NOT NULL, `index` TEXT, PRIMARY KEY(`_id`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // The fixed id 42 with INSERT OR REPLACE keeps exactly one row in
                // room_master_table.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '" + IDENTITY_HASH + "')");
            }

            // Used by fallbackToDestructiveMigration when the file has another version.
            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                _db.execSQL("DROP TABLE IF EXISTS `MessageBean`");
                _db.execSQL("DROP TABLE IF EXISTS `CallLogs`");
                _db.execSQL("DROP TABLE IF EXISTS `SearchDetails`");
                // The callbacks registered on the database builder are told after the three tables
                // are gone, so they can reseed data.
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onDestructiveMigration(_db);
                    }
                }
            }

            @Override
            public void onCreate(SupportSQLiteDatabase _db) {
                // Runs only when the file is first created, after createAllTables.
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onCreate(_db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // The open database is stored before the tracker is set up, so tracking and the
                // builder callbacks work on this connection.
                mDatabase = _db;
                internalInitInvalidationTracker(_db);
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onOpen(_db);
                    }
                }
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase _db) {
                // Removes full-text sync triggers before migrations alter tables; none of the
                // three tables declares full-text search.
                DBUtil.dropFtsSyncTriggers(_db);
            }

            // Nothing is checked or rebuilt after a migration.
            @Override
            public void onPostMigrate(SupportSQLiteDatabase _db) {
            }

            // Only reached for a file that already holds tables; the tables are taken as they are.
            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, IDENTITY_HASH, IDENTITY_HASH);
        // The file name comes from the builder configuration. A null name gives an in-memory
        // database that is lost on close.
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                .name(configuration.name)
                .callback(_openCallback)
                .build();
        // The builder's helper factory (the framework SQLite one by default) creates the helper;
        // Room keeps it as its open helper.
        final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // No shadow tables and no views exist, so both maps stay empty.
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        // Writes to any of these three tables mark them changed, which re-runs observed queries
        // that read them.
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "MessageBean", "CallLogs", "SearchDetails");
    }

    /**
     * Empties all three tables in one transaction. Room refuses this call on the main thread.
     */
    @Override
    public void clearAllTables() {
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            // All three deletes are in one transaction, so a failure part way leaves every table
            // as it was.
            _db.execSQL("DELETE FROM `MessageBean`");
            _db.execSQL("DELETE FROM `CallLogs`");
            _db.execSQL("DELETE FROM `SearchDetails`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // This runs even if the transaction failed. The full checkpoint copies the write-ahead
            // log into the main file before VACUUM compacts it.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // VACUUM fails inside a transaction, so it is skipped when a caller's outer
            // transaction is still open.
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        // Maps each DAO interface to the type converters its implementation needs, so that Room
        // can check them against the converters given to the builder.
        final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
        _typeConvertersMap.put(MessageDao.class, MessageDao_Impl.getRequiredConverters());
        _typeConvertersMap.put(CallLogsDao.class, CallLogsDao_Impl.getRequiredConverters());
        _typeConvertersMap.put(UserSearchDao.class, UserSearchDao_Impl.getRequiredConverters());
        _typeConvertersMap.put(SearchModelDao.class, SearchModelDao_Impl.getRequiredConverters());
        return _typeConvertersMap;
    }

    /**
     * Returns the MessageDao under the name userDao.
     */
    @Override
    public MessageDao userDao() {
        // Double-checked locking: the fast path reads without a lock, and the second null check
        // under the lock stops two racing threads from each building a DAO.
        if (_messageDao != null) {
            return _messageDao;
        } else {
            synchronized (this) {
                if (_messageDao == null) {
                    _messageDao = new MessageDao_Impl(this);
                }
                return _messageDao;
            }
        }
    }

    /**
     * Same lazy, single-instance pattern as userDao, for call log rows.
     */
    @Override
    public CallLogsDao callLogsDao() {
        if (_callLogsDao != null) {
            return _callLogsDao;
        } else {
            synchronized (this) {
                if (_callLogsDao == null) {
                    _callLogsDao = new CallLogsDao_Impl(this);
                }
                return _callLogsDao;
            }
        }
    }

    /**
     * Same lazy, single-instance pattern, giving the UserSearchDao.
     */
    @Override
    public UserSearchDao userSearch() {
        if (_userSearchDao != null) {
            return _userSearchDao;
        } else {
            synchronized (this) {
                if (_userSearchDao == null) {
                    _userSearchDao = new UserSearchDao_Impl(this);
                }
                return _userSearchDao;
            }
        }
    }

    /**
     * Same lazy, single-instance pattern, giving the SearchModelDao.
     */
    @Override
    public SearchModelDao searchModelDao() {
        if (_searchModelDao != null) {
            return _searchModelDao;
        } else {
            synchronized (this) {
                if (_searchModelDao == null) {
                    _searchModelDao = new SearchModelDao_Impl(this);
                }
                return _searchModelDao;
            }
        }
    }
}
