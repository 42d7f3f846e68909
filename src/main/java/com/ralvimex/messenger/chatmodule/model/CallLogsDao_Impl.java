/*
 * Stores and reads call-log rows in a Room database. The constructor builds one insert adapter,
 * one delete adapter and five reusable UPDATE statements, all tied to the single RoomDatabase
 * passed in. Every write method checks for a suspending transaction, opens a transaction, runs its
 * statement and marks success before ending it, so a thrown error rolls the write back. The three
 * query methods bind their arguments to a pooled RoomSQLiteQuery and walk the cursor once to build
 * a list of CallLogs. They close the cursor and release the query in a finally block, and getAll
 * and missedCall also join each log to its SearchDetails row.
 */
package com.ralvimex.messenger.chatmodule.model;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Implements CallLogsDao by running SQL directly against the CallLogs and SearchDetails tables.
 * Its fields hold only the database and the statement holders; each call acquires or builds its
 * own statement and binds its own arguments.
 */
@SuppressWarnings("unchecked")
public final class CallLogsDao_Impl implements CallLogsDao {
  /**
   * Database that every adapter and shared statement below is bound to; it also supplies the
   * begin, success and end transaction calls that wrap each write.
   */
  private final RoomDatabase __db;

  /**
   * Insert adapter used by both insert and insertAll; it binds all 17 columns of a CallLogs in the
   * order of the column list in its query.
   */
  private final EntityInsertionAdapter<CallLogs> __insertionAdapterOfCallLogs;

  /**
   * Delete adapter that matches rows by _id alone, so only the _id of the object passed to delete
   * matters and every other field is ignored.
   */
  private final EntityDeletionOrUpdateAdapter<CallLogs> __deletionAdapterOfCallLogs;

  /**
   * Holds the call_status UPDATE; acquire hands out a compiled statement for reuse and release
   * must give it back, which each update method does in its finally block.
   */
  private final SharedSQLiteStatement __updateStatusStatement;

  /**
   * Same pattern for call_start, keyed by call_Id.
   */
  private final SharedSQLiteStatement __updateStartTimeStatement;

  /**
   * Same pattern for call_end, keyed by call_Id.
   */
  private final SharedSQLiteStatement __updateEndTimeStatement;

  /**
   * Same pattern for name, keyed by call_Id.
   */
  private final SharedSQLiteStatement __updateNameStatement;

  /**
   * Unlike the other four, this statement matches on userId rather than call_Id, so one call can
   * change many rows: every log carrying the old userId gets the new value.
   */
  private final SharedSQLiteStatement __updateDeletedUserStatusStatement;

  /**
   * Only creates the holders; each one asks its createQuery for SQL when a statement is first
   * needed, not here.
   */
  public CallLogsDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCallLogs = new EntityInsertionAdapter<CallLogs>(__db) {
      @Override
      public String createQuery() {
        // Under OR ABORT a row that breaks a constraint aborts the statement and throws. nullif(?,
        // 0) writes a 0 _id as NULL rather than the literal key 0; any other _id is inserted as
        // given.
        return "INSERT OR ABORT INTO `CallLogs` (`_id`,`photo`,`status`,`name`,`userId`,`call_status`,`call_direction`,`beSelf`,`call_start`,`call_end`,`timeStamp`,`call_Id`,`call_type`,`blocked`,`from_id`,`to_id`,`deleted`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CallLogs value) {
        // _id is read as a public field, not through a getter; this value feeds the nullif
        // placeholder, so an unsaved CallLogs with _id 0 reaches the table as NULL.
        stmt.bindLong(1, value._id);
        // Each nullable String column binds NULL explicitly when its getter returns null, so
        // bindString is only ever handed a non-null value.
        if (value.getPhoto() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getPhoto());
        }
        stmt.bindLong(3, value.getStatus());
        if (value.getName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getName());
        }
        if (value.getUserId() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getUserId());
        }
        stmt.bindLong(6, value.getCall_status());
        stmt.bindLong(7, value.getCall_direction());
        final int _tmp;
        // beSelf is stored as an integer: true becomes 1 and false 0. The readers turn any nonzero
        // value back into true.
        _tmp = value.isBeSelf() ? 1 : 0;
        stmt.bindLong(8, _tmp);
        // call_start and call_end are written here as text.
        if (value.getCall_start() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getCall_start());
        }
        if (value.getCall_end() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getCall_end());
        }
        // The remaining columns are numeric and bound as longs with no null case; int getters
        // widen to long without loss.
        stmt.bindLong(11, value.getTimeStamp());
        stmt.bindLong(12, value.getCall_Id());
        stmt.bindLong(13, value.getCall_type());
        stmt.bindLong(14, value.getBlocked());
        stmt.bindLong(15, value.getFrom_id());
        stmt.bindLong(16, value.getTo_id());
        stmt.bindLong(17, value.getDeleted());
      }
    };
    this.__deletionAdapterOfCallLogs = new EntityDeletionOrUpdateAdapter<CallLogs>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `CallLogs` WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CallLogs value) {
        stmt.bindLong(1, value._id);
      }
    };
    this.__updateStatusStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The first placeholder is the new value and the second the call_Id to match; the update
        // methods bind them in that order. SQLite matches table names without regard to case, so
        // calllogs names the same table as CallLogs in the insert.
        final String _query = "UPDATE calllogs SET call_status =? WHERE call_Id = ?";
        return _query;
      }
    };
    this.__updateStartTimeStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE calllogs SET call_start =? WHERE call_Id = ?";
        return _query;
      }
    };
    this.__updateEndTimeStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE calllogs SET call_end=? WHERE call_Id = ?";
        return _query;
      }
    };
    this.__updateNameStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE calllogs SET name=? WHERE call_Id = ?";
        return _query;
      }
    };
    this.__updateDeletedUserStatusStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Both placeholders are userId values: the first is written, the second selects which rows
        // change.
        final String _query = "UPDATE calllogs SET userId =? WHERE userId = ?";
        return _query;
      }
    };
  }

  /**
   * All objects go in through one transaction. If inserting any element throws, for example on a
   * constraint conflict under OR ABORT, endTransaction runs without setTransactionSuccessful, and
   * the elements already inserted by the same call roll back too. An empty array inserts nothing.
   */
  @Override
  public void insertAll(final CallLogs... details) {
    // Library check that throws when this thread carries the context of a suspending transaction
    // it is not inside, so the blocking write cannot run outside that transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfCallLogs.insert(details);
      // Marking success before endTransaction is what makes the insert commit; if insert throws,
      // this line is skipped and the finally block rolls back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Same transaction pattern as insertAll for a single object; a conflict throws out of this
   * method and nothing is stored.
   */
  @Override
  public void insert(final CallLogs details) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfCallLogs.insert(details);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Deletes the row whose _id equals details._id. When no row has that _id, nothing changes and no
   * error is raised, because the affected-row count from handle is not used.
   */
  @Override
  public void delete(final CallLogs details) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfCallLogs.handle(details);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Sets call_status on every row whose call_Id equals id. For updateStatus(42, 3) the statement
   * runs as call_status = 3 WHERE call_Id = 42. If no row has call_Id 42, nothing changes and the
   * method still returns normally.
   */
  @Override
  public void updateStatus(final long id, final int status) {
    __db.assertNotSuspendingTransaction();
    // Arguments are bound before the transaction opens. The statement must go back to its holder
    // whatever happens, so release sits in the finally block after endTransaction.
    final SupportSQLiteStatement _stmt = __updateStatusStatement.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, status);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, id);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __updateStatusStatement.release(_stmt);
    }
  }

  /**
   * Binds start as an integer into call_start, while insert writes that column as text. The query
   * methods read it with getString, so callers see the decimal text of the number, e.g. 1500 comes
   * back as "1500".
   */
  @Override
  public void updateStartTime(final long id, final long start) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __updateStartTimeStatement.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, start);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, id);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __updateStartTimeStatement.release(_stmt);
    }
  }

  /**
   * Same as updateStartTime, but for call_end: end is bound as an integer and read back by the
   * queries as its decimal text.
   */
  @Override
  public void updateEndTime(final long id, final long end) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __updateEndTimeStatement.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, end);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, id);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __updateEndTimeStatement.release(_stmt);
    }
  }

  /**
   * Sets name on the rows with call_Id equal to id; a null name binds NULL, so the stored name is
   * cleared.
   */
  @Override
  public void updateName(final long id, final String name) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __updateNameStatement.acquire();
    int _argIndex = 1;
    if (name == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, name);
    }
    _argIndex = 2;
    _stmt.bindLong(_argIndex, id);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __updateNameStatement.release(_stmt);
    }
  }

  /**
   * Rewrites userId on every log whose userId equals id, e.g. ("u1", "gone") moves all of u1's
   * rows to "gone". A null id binds NULL, and since userId = NULL is never true in SQL, no row
   * changes. A null status writes NULL into the matched rows. Rows whose new userId matches no
   * SearchDetails._id drop out of getAll and missedCall, which use an inner join.
   */
  @Override
  public void updateDeletedUserStatus(final String id, final String status) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __updateDeletedUserStatusStatement.acquire();
    int _argIndex = 1;
    if (status == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, status);
    }
    _argIndex = 2;
    if (id == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, id);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __updateDeletedUserStatusStatement.release(_stmt);
    }
  }

  /**
   * Returns every call log that has a SearchDetails row whose _id equals its userId, with the
   * largest timeStamp first. Logs without a matching contact, or with a null userId, are left out
   * by the join. An empty table gives an empty list, never null.
   */
  @Override
  public List<CallLogs> getAll() {
    final String _sql = "SELECT CallLogs.*, SearchDetails.firstname AS name, SearchDetails.photo AS photo, SearchDetails.blocked AS blocked, SearchDetails.from_id AS from_id, SearchDetails.to_id AS to_id, SearchDetails.deleted AS deleted FROM calllogs, SearchDetails WHERE CallLogs.userId = SearchDetails._id ORDER BY timeStamp DESC";
    // Pooled query with zero argument slots; it must be released, which the finally block does
    // after closing the cursor.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // false means the cursor is not copied into memory first; null means no cancellation signal is
    // passed.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Each lookup throws if the named column is absent from the result, so a schema change that
      // drops a column fails here, before any row is read.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfPhoto = CursorUtil.getColumnIndexOrThrow(_cursor, "photo");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfCallStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "call_status");
      final int _cursorIndexOfCallDirection = CursorUtil.getColumnIndexOrThrow(_cursor, "call_direction");
      final int _cursorIndexOfBeSelf = CursorUtil.getColumnIndexOrThrow(_cursor, "beSelf");
      final int _cursorIndexOfCallStart = CursorUtil.getColumnIndexOrThrow(_cursor, "call_start");
      final int _cursorIndexOfCallEnd = CursorUtil.getColumnIndexOrThrow(_cursor, "call_end");
      final int _cursorIndexOfTimeStamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timeStamp");
      final int _cursorIndexOfCallId = CursorUtil.getColumnIndexOrThrow(_cursor, "call_Id");
      final int _cursorIndexOfCallType = CursorUtil.getColumnIndexOrThrow(_cursor, "call_type");
      final int _cursorIndexOfBlocked = CursorUtil.getColumnIndexOrThrow(_cursor, "blocked");
      final int _cursorIndexOfFromId = CursorUtil.getColumnIndexOrThrow(_cursor, "from_id");
      final int _cursorIndexOfToId = CursorUtil.getColumnIndexOrThrow(_cursor, "to_id");
      final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted");
      // The six contact columns are looked up a second time under the same names; these _1 indexes
      // feed the second round of setters below.
      final int _cursorIndexOfName_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfPhoto_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "photo");
      final int _cursorIndexOfBlocked_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "blocked");
      final int _cursorIndexOfFromId_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "from_id");
      final int _cursorIndexOfToId_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "to_id");
      final int _cursorIndexOfDeleted_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted");
      // Sized to the row count so the list does not grow while it is filled.
      final List<CallLogs> _result = new ArrayList<CallLogs>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final CallLogs _item;
        _item = new CallLogs();
        // _id is assigned directly as a field, the same way the insert adapter reads it.
        _item._id = _cursor.getInt(_cursorIndexOfId);
        final String _tmpPhoto;
        if (_cursor.isNull(_cursorIndexOfPhoto)) {
          _tmpPhoto = null;
        } else {
          _tmpPhoto = _cursor.getString(_cursorIndexOfPhoto);
        }
        _item.setPhoto(_tmpPhoto);
        _item.setStatus(_cursor.getInt(_cursorIndexOfStatus));
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        _item.setName(_tmpName);
        final String _tmpUserId;
        if (_cursor.isNull(_cursorIndexOfUserId)) {
          _tmpUserId = null;
        } else {
          _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        }
        _item.setUserId(_tmpUserId);
        _item.setCall_status(_cursor.getInt(_cursorIndexOfCallStatus));
        _item.setCall_direction(_cursor.getInt(_cursorIndexOfCallDirection));
        final boolean _tmpBeSelf;
        final int _tmp;
        // Any nonzero integer in beSelf reads as true; only 0 reads as false.
        _tmp = _cursor.getInt(_cursorIndexOfBeSelf);
        _tmpBeSelf = _tmp != 0;
        _item.setBeSelf(_tmpBeSelf);
        final String _tmpCall_start;
        if (_cursor.isNull(_cursorIndexOfCallStart)) {
          _tmpCall_start = null;
        } else {
          _tmpCall_start = _cursor.getString(_cursorIndexOfCallStart);
        }
        _item.setCall_start(_tmpCall_start);
        final String _tmpCall_end;
        if (_cursor.isNull(_cursorIndexOfCallEnd)) {
          _tmpCall_end = null;
        } else {
          _tmpCall_end = _cursor.getString(_cursorIndexOfCallEnd);
        }
        _item.setCall_end(_tmpCall_end);
        // Numeric columns are read without a null check, unlike the text columns above.
        _item.setTimeStamp(_cursor.getLong(_cursorIndexOfTimeStamp));
        _item.setCall_Id(_cursor.getLong(_cursorIndexOfCallId));
        _item.setCall_type(_cursor.getInt(_cursorIndexOfCallType));
        _item.setBlocked(_cursor.getInt(_cursorIndexOfBlocked));
        _item.setFrom_id(_cursor.getInt(_cursorIndexOfFromId));
        _item.setTo_id(_cursor.getInt(_cursorIndexOfToId));
        _item.setDeleted(_cursor.getInt(_cursorIndexOfDeleted));
        // In this second round, name, photo, blocked, from_id, to_id and deleted are set again
        // from the _1 indexes. For these six fields, the values read here are the ones the
        // returned object keeps.
        final String _tmpName_1;
        if (_cursor.isNull(_cursorIndexOfName_1)) {
          _tmpName_1 = null;
        } else {
          _tmpName_1 = _cursor.getString(_cursorIndexOfName_1);
        }
        _item.setName(_tmpName_1);
        final String _tmpPhoto_1;
        if (_cursor.isNull(_cursorIndexOfPhoto_1)) {
          _tmpPhoto_1 = null;
        } else {
          _tmpPhoto_1 = _cursor.getString(_cursorIndexOfPhoto_1);
        }
        _item.setPhoto(_tmpPhoto_1);
        _item.setBlocked(_cursor.getInt(_cursorIndexOfBlocked_1));
        _item.setFrom_id(_cursor.getInt(_cursorIndexOfFromId_1));
        _item.setTo_id(_cursor.getInt(_cursorIndexOfToId_1));
        _item.setDeleted(_cursor.getInt(_cursorIndexOfDeleted_1));
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the query run even if mapping a row throws. release
      // returns the query to a shared pool, so it must not be touched afterwards.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Matches the call log's own _id column, binding id as text, with no join. name and photo are
   * therefore the values stored in calllogs itself. A null id binds NULL and returns an empty
   * list, since _id = NULL matches no row.
   */
  @Override
  public List<CallLogs> findByPeer(final String id) {
    final String _sql = "SELECT * FROM calllogs WHERE _id =?";
    // One argument slot, for the single _id placeholder.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfPhoto = CursorUtil.getColumnIndexOrThrow(_cursor, "photo");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfCallStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "call_status");
      final int _cursorIndexOfCallDirection = CursorUtil.getColumnIndexOrThrow(_cursor, "call_direction");
      final int _cursorIndexOfBeSelf = CursorUtil.getColumnIndexOrThrow(_cursor, "beSelf");
      final int _cursorIndexOfCallStart = CursorUtil.getColumnIndexOrThrow(_cursor, "call_start");
      final int _cursorIndexOfCallEnd = CursorUtil.getColumnIndexOrThrow(_cursor, "call_end");
      final int _cursorIndexOfTimeStamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timeStamp");
      final int _cursorIndexOfCallId = CursorUtil.getColumnIndexOrThrow(_cursor, "call_Id");
      final int _cursorIndexOfCallType = CursorUtil.getColumnIndexOrThrow(_cursor, "call_type");
      final int _cursorIndexOfBlocked = CursorUtil.getColumnIndexOrThrow(_cursor, "blocked");
      final int _cursorIndexOfFromId = CursorUtil.getColumnIndexOrThrow(_cursor, "from_id");
      final int _cursorIndexOfToId = CursorUtil.getColumnIndexOrThrow(_cursor, "to_id");
      final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted");
      // Each column is mapped once; there is no second round because no SearchDetails columns are
      // selected.
      final List<CallLogs> _result = new ArrayList<CallLogs>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final CallLogs _item;
        _item = new CallLogs();
        _item._id = _cursor.getInt(_cursorIndexOfId);
        final String _tmpPhoto;
        if (_cursor.isNull(_cursorIndexOfPhoto)) {
          _tmpPhoto = null;
        } else {
          _tmpPhoto = _cursor.getString(_cursorIndexOfPhoto);
        }
        _item.setPhoto(_tmpPhoto);
        _item.setStatus(_cursor.getInt(_cursorIndexOfStatus));
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        _item.setName(_tmpName);
        final String _tmpUserId;
        if (_cursor.isNull(_cursorIndexOfUserId)) {
          _tmpUserId = null;
        } else {
          _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        }
        _item.setUserId(_tmpUserId);
        _item.setCall_status(_cursor.getInt(_cursorIndexOfCallStatus));
        _item.setCall_direction(_cursor.getInt(_cursorIndexOfCallDirection));
        final boolean _tmpBeSelf;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfBeSelf);
        _tmpBeSelf = _tmp != 0;
        _item.setBeSelf(_tmpBeSelf);
        final String _tmpCall_start;
        if (_cursor.isNull(_cursorIndexOfCallStart)) {
          _tmpCall_start = null;
        } else {
          _tmpCall_start = _cursor.getString(_cursorIndexOfCallStart);
        }
        _item.setCall_start(_tmpCall_start);
        final String _tmpCall_end;
        if (_cursor.isNull(_cursorIndexOfCallEnd)) {
          _tmpCall_end = null;
        } else {
          _tmpCall_end = _cursor.getString(_cursorIndexOfCallEnd);
        }
        _item.setCall_end(_tmpCall_end);
        _item.setTimeStamp(_cursor.getLong(_cursorIndexOfTimeStamp));
        _item.setCall_Id(_cursor.getLong(_cursorIndexOfCallId));
        _item.setCall_type(_cursor.getInt(_cursorIndexOfCallType));
        _item.setBlocked(_cursor.getInt(_cursorIndexOfBlocked));
        _item.setFrom_id(_cursor.getInt(_cursorIndexOfFromId));
        _item.setTo_id(_cursor.getInt(_cursorIndexOfToId));
        _item.setDeleted(_cursor.getInt(_cursorIndexOfDeleted));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Same join and ordering as getAll, narrowed to logs whose call_status and call_direction equal
   * the two arguments. The method does not decide which codes count as missed; the caller passes
   * them. missedCall(2, 1) returns only rows with call_status 2 and call_direction 1.
   */
  @Override
  public List<CallLogs> missedCall(final int call_status, final int call_direction) {
    final String _sql = "SELECT CallLogs.*, SearchDetails.firstname AS name, SearchDetails.photo AS photo,SearchDetails.blocked AS blocked, SearchDetails.from_id AS from_id, SearchDetails.to_id AS to_id, SearchDetails.deleted AS deleted FROM calllogs, SearchDetails WHERE CallLogs.userId = SearchDetails._id AND call_status =? AND call_direction=? ORDER BY timeStamp DESC";
    // Two argument slots, bound in query order: status first, direction second.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, call_status);
    _argIndex = 2;
    _statement.bindLong(_argIndex, call_direction);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfPhoto = CursorUtil.getColumnIndexOrThrow(_cursor, "photo");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfCallStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "call_status");
      final int _cursorIndexOfCallDirection = CursorUtil.getColumnIndexOrThrow(_cursor, "call_direction");
      final int _cursorIndexOfBeSelf = CursorUtil.getColumnIndexOrThrow(_cursor, "beSelf");
      final int _cursorIndexOfCallStart = CursorUtil.getColumnIndexOrThrow(_cursor, "call_start");
      final int _cursorIndexOfCallEnd = CursorUtil.getColumnIndexOrThrow(_cursor, "call_end");
      final int _cursorIndexOfTimeStamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timeStamp");
      final int _cursorIndexOfCallId = CursorUtil.getColumnIndexOrThrow(_cursor, "call_Id");
      final int _cursorIndexOfCallType = CursorUtil.getColumnIndexOrThrow(_cursor, "call_type");
      final int _cursorIndexOfBlocked = CursorUtil.getColumnIndexOrThrow(_cursor, "blocked");
      final int _cursorIndexOfFromId = CursorUtil.getColumnIndexOrThrow(_cursor, "from_id");
      final int _cursorIndexOfToId = CursorUtil.getColumnIndexOrThrow(_cursor, "to_id");
      final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted");
      // As in getAll, the contact columns get a second set of indexes for the later setters.
      final int _cursorIndexOfName_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfPhoto_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "photo");
      final int _cursorIndexOfBlocked_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "blocked");
      final int _cursorIndexOfFromId_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "from_id");
      final int _cursorIndexOfToId_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "to_id");
      final int _cursorIndexOfDeleted_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted");
      final List<CallLogs> _result = new ArrayList<CallLogs>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final CallLogs _item;
        _item = new CallLogs();
        _item._id = _cursor.getInt(_cursorIndexOfId);
        final String _tmpPhoto;
        if (_cursor.isNull(_cursorIndexOfPhoto)) {
          _tmpPhoto = null;
        } else {
          _tmpPhoto = _cursor.getString(_cursorIndexOfPhoto);
        }
        _item.setPhoto(_tmpPhoto);
        _item.setStatus(_cursor.getInt(_cursorIndexOfStatus));
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        _item.setName(_tmpName);
        final String _tmpUserId;
        if (_cursor.isNull(_cursorIndexOfUserId)) {
          _tmpUserId = null;
        } else {
          _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        }
        _item.setUserId(_tmpUserId);
        _item.setCall_status(_cursor.getInt(_cursorIndexOfCallStatus));
        _item.setCall_direction(_cursor.getInt(_cursorIndexOfCallDirection));
        final boolean _tmpBeSelf;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfBeSelf);
        _tmpBeSelf = _tmp != 0;
        _item.setBeSelf(_tmpBeSelf);
        final String _tmpCall_start;
        if (_cursor.isNull(_cursorIndexOfCallStart)) {
          _tmpCall_start = null;
        } else {
          _tmpCall_start = _cursor.getString(_cursorIndexOfCallStart);
        }
        _item.setCall_start(_tmpCall_start);
        final String _tmpCall_end;
        if (_cursor.isNull(_cursorIndexOfCallEnd)) {
          _tmpCall_end = null;
        } else {
          _tmpCall_end = _cursor.getString(_cursorIndexOfCallEnd);
        }
        _item.setCall_end(_tmpCall_end);
        _item.setTimeStamp(_cursor.getLong(_cursorIndexOfTimeStamp));
        _item.setCall_Id(_cursor.getLong(_cursorIndexOfCallId));
        _item.setCall_type(_cursor.getInt(_cursorIndexOfCallType));
        _item.setBlocked(_cursor.getInt(_cursorIndexOfBlocked));
        _item.setFrom_id(_cursor.getInt(_cursorIndexOfFromId));
        _item.setTo_id(_cursor.getInt(_cursorIndexOfToId));
        _item.setDeleted(_cursor.getInt(_cursorIndexOfDeleted));
        // These setters replace the name, photo, blocked, from_id, to_id and deleted values
        // assigned earlier in the same row.
        final String _tmpName_1;
        if (_cursor.isNull(_cursorIndexOfName_1)) {
          _tmpName_1 = null;
        } else {
          _tmpName_1 = _cursor.getString(_cursorIndexOfName_1);
        }
        _item.setName(_tmpName_1);
        final String _tmpPhoto_1;
        if (_cursor.isNull(_cursorIndexOfPhoto_1)) {
          _tmpPhoto_1 = null;
        } else {
          _tmpPhoto_1 = _cursor.getString(_cursorIndexOfPhoto_1);
        }
        _item.setPhoto(_tmpPhoto_1);
        _item.setBlocked(_cursor.getInt(_cursorIndexOfBlocked_1));
        _item.setFrom_id(_cursor.getInt(_cursorIndexOfFromId_1));
        _item.setTo_id(_cursor.getInt(_cursorIndexOfToId_1));
        _item.setDeleted(_cursor.getInt(_cursorIndexOfDeleted_1));
        _result.add(_item);
      }
      // Rows are added in cursor order, so the list keeps the query's newest-first timeStamp
      // order.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns an empty list because every column here is bound and read directly as a String, int,
   * long or boolean, so no type converter class is needed.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
