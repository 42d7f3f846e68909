/*
 * Stores chat messages as rows of the MessageBean table through Room and turns query results back
 * into MessageBean objects. Inserts and deletes go through two entity adapters that bind bean
 * fields to fixed SQL positions. Six single-purpose statements update or delete rows: each is
 * acquired, bound, run inside a transaction and released. Every query that returns beans builds a
 * RoomSQLiteQuery, runs it with DBUtil, looks up each column index once, then passes account, the
 * decoded RtmMessage and beSelf to the MessageBean constructor and sets the other fields. The
 * message column holds a String from RtmMessageConverter.fromObject that is read back with
 * fromString, and booleans are stored as 1 or 0.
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

import com.ralvimex.messenger.chatmodule.utils.RtmMessageConverter;

import io.agora.rtm.RtmMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Implements MessageDao over one RoomDatabase. Every instance method runs synchronously on the
 * calling thread and returns only after SQLite has finished.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class MessageDao_Impl implements MessageDao {
  // The database that every adapter, shared statement and query in this class is bound to; it also
  // supplies the transactions that wrap each write.
  private final RoomDatabase __db;

  // Writes one MessageBean row per call, binding its fields in the column order of the INSERT text
  // below.
  private final EntityInsertionAdapter<MessageBean> __insertionAdapterOfMessageBean;

  // Removes rows by primary key; no bean field other than mid reaches SQLite.
  private final EntityDeletionOrUpdateAdapter<MessageBean> __deletionAdapterOfMessageBean;

  // Reusable UPDATE that sets cacheFile and downloading on rows matched by timestamp.
  private final SharedSQLiteStatement __preparedStmtOfUpdateFile;

  // Reusable UPDATE that replaces the stored message string on rows matched by timestamp.
  private final SharedSQLiteStatement __preparedStmtOfUpdateRTM;

  // Reusable UPDATE of message_status on rows matched by timestamp.
  private final SharedSQLiteStatement __preparedStmtOfUpdateStatus;

  // Reusable UPDATE of reading_status on every row of one chat_id.
  private final SharedSQLiteStatement __preparedStmtOfUpdateReadStatus;

  // Reusable UPDATE that moves rows from one chat_id value to another.
  private final SharedSQLiteStatement __preparedStmtOfUpdateDeletedUserStatus;

  // Reusable DELETE of every row with one chat_id.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  // Only builds the adapters and statement holders; no SQL runs in the constructor, so building
  // this object does not touch the table.
  public MessageDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfMessageBean = new EntityInsertionAdapter<MessageBean>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint conflict throw out of insert. nullif(?, 0) turns a bound mid
        // of 0 into NULL, so a new bean whose mid is still 0 is not written with a literal key of
        // 0.
        return "INSERT OR ABORT INTO `MessageBean` (`mid`,`downloading`,`account`,`txt_message`,`message`,`cacheFile`,`thumbnailFile`,`background`,`beSelf`,`timestamp`,`chat_id`,`message_type`,`message_status`,`reading_status`,`client_timestamp`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MessageBean value) {
        // Position 1 must stay mid because it is the argument wrapped in nullif; each later
        // position has to follow the column list in the INSERT text.
        stmt.bindLong(1, value.mid);
        final int _tmp;
        // SQLite has no boolean type, so true is written as 1 and false as 0; readers convert back
        // by testing for a nonzero value.
        _tmp = value.downloading ? 1 : 0;
        stmt.bindLong(2, _tmp);
        // A null getter result is written as NULL instead of calling bindString, which does not
        // take null.
        if (value.getAccount() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getAccount());
        }
        if (value.getTxt_message() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getTxt_message());
        }
        // The RtmMessage is stored as the String that RtmMessageConverter.fromObject returns. When
        // that String is null, column 5 holds NULL, and readers pass the NULL to fromString.
        final String _tmp_1 = RtmMessageConverter.fromObject(value.getMessage());
        if (_tmp_1 == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, _tmp_1);
        }
        if (value.getCacheFile() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getCacheFile());
        }
        if (value.getThumbnailFile() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getThumbnailFile());
        }
        // background is an int in the bean and is widened to long for binding.
        stmt.bindLong(8, value.getBackground());
        final int _tmp_2;
        _tmp_2 = value.isBeSelf() ? 1 : 0;
        stmt.bindLong(9, _tmp_2);
        // timestamp is the value that updateFile, updateRTM and updateStatus match on, so whatever
        // is stored here decides which rows those updates reach.
        stmt.bindLong(10, value.getTimestamp());
        if (value.getChat_id() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getChat_id());
        }
        stmt.bindLong(12, value.getMessage_type());
        stmt.bindLong(13, value.getMessage_status());
        stmt.bindLong(14, value.getReading_status());
        // client_timestamp fills position 15, the last placeholder; the INSERT has 15 columns and
        // 15 bound values.
        stmt.bindLong(15, value.getClient_timestamp());
      }
    };
    this.__deletionAdapterOfMessageBean = new EntityDeletionOrUpdateAdapter<MessageBean>(__db) {
      @Override
      public String createQuery() {
        // Matches on mid alone. A bean that still carries mid 0 matches no row, because rows
        // inserted with mid 0 had their key replaced by nullif.
        return "DELETE FROM `MessageBean` WHERE `mid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MessageBean value) {
        // Only the primary key is read from the bean, so the other fields of the passed bean do
        // not affect which row is removed.
        stmt.bindLong(1, value.mid);
      }
    };
    this.__preparedStmtOfUpdateFile = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Placeholders in order: new cacheFile, downloading flag as 1 or 0, then the timestamp
        // that picks the rows.
        final String _query = "UPDATE messagebean SET cacheFile =?, downloading=? WHERE timestamp = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateRTM = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Placeholders in order: new message string, then timestamp.
        final String _query = "UPDATE messagebean SET message =? WHERE timestamp = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateStatus = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Placeholders in order: new status, then timestamp.
        final String _query = "UPDATE messagebean SET message_status =? WHERE timestamp = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateReadStatus = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Placeholders in order: new reading status, then chat_id; every matching row of that chat
        // changes at once.
        final String _query = "UPDATE messagebean SET reading_status =? WHERE chat_id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateDeletedUserStatus = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The first placeholder is the new chat_id value and the second is the old one being
        // replaced.
        final String _query = "UPDATE messagebean SET chat_id =? WHERE chat_id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes only the rows whose chat_id equals the bound value; other chats are untouched.
        final String _query = "Delete FROM MessageBean WHERE chat_id=?";
        return _query;
      }
    };
  }

  @Override
  public void insertAll(final MessageBean... users) {
    // Room throws here if the call comes from inside a suspending transaction of its coroutine
    // API, because this blocking method cannot take part in one.
    __db.assertNotSuspendingTransaction();
    // The batch runs in one transaction. If a row throws, setTransactionSuccessful is skipped and
    // endTransaction rolls back the rows already written. Example: for three beans where the
    // second conflicts, the first is undone too and nothing is stored.
    __db.beginTransaction();
    try {
      // The adapter binds and executes the INSERT once for each element of the varargs array; an
      // empty array writes nothing and still commits.
      __insertionAdapterOfMessageBean.insert(users);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insert(final MessageBean user) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Runs the same INSERT as insertAll for one bean. The transaction means a failure leaves no
      // partial state and the exception reaches the caller.
      __insertionAdapterOfMessageBean.insert(user);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final MessageBean user) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle binds the bean's mid and runs the DELETE. The affected-row count is dropped, so a
      // bean with no stored row returns normally.
      __deletionAdapterOfMessageBean.handle(user);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateFile(final long timestramp, final String file, final boolean downloading) {
    __db.assertNotSuspendingTransaction();
    // acquire hands back the shared compiled statement when it is free, or a new one when it is
    // already in use, so concurrent callers do not overwrite each other's bindings.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateFile.acquire();
    // A null file path writes NULL to cacheFile.
    if (file == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindString(1, file);
    }
    // Position 2 is downloading, stored as 1 or 0 to match how the insert adapter writes it.
    int _argIndex = 2;
    final int _tmp;
    _tmp = downloading ? 1 : 0;
    _stmt.bindLong(_argIndex, _tmp);
    _argIndex = 3;
    // Every row with this timestamp is updated. If two messages share a timestamp, both get the
    // same file and flag.
    _stmt.bindLong(_argIndex, timestramp);
    __db.beginTransaction();
    try {
      // The number of changed rows is dropped, so a timestamp that matches nothing passes without
      // any signal.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // The statement is released in finally, after the transaction ends, so it goes back to the
      // shared holder even when the update throws.
      __preparedStmtOfUpdateFile.release(_stmt);
    }
  }

  @Override
  public void updateRTM(final long timestamp, final String message) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateRTM.acquire();
    if (message == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindString(1, message);
    }
    int _argIndex = 2;
    // Position 2 is the timestamp; every row with that timestamp gets the new message string.
    _stmt.bindLong(_argIndex, timestamp);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateRTM.release(_stmt);
    }
  }

  @Override
  public void updateStatus(final long timestamp, final int status) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateStatus.acquire();
    int _argIndex = 1;
    // The status is bound before the timestamp because the SET placeholder comes before the WHERE
    // placeholder.
    _stmt.bindLong(_argIndex, status);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, timestamp);
    __db.beginTransaction();
    try {
      // As in the other updates, a timestamp with no row changes nothing and raises no error.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateStatus.release(_stmt);
    }
  }

  @Override
  public void updateReadStatus(final String chat_id, final int read_status) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateReadStatus.acquire();
    int _argIndex = 1;
    // read_status fills the SET placeholder and chat_id fills the WHERE placeholder. Swapping them
    // would write the chat id into reading_status.
    _stmt.bindLong(_argIndex, read_status);
    _argIndex = 2;
    // With a null chat_id, the WHERE clause compares against NULL and matches no row, so nothing
    // is updated.
    if (chat_id == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, chat_id);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateReadStatus.release(_stmt);
    }
  }

  @Override
  public void updateDeletedUserStatus(final String userId, final String newUserId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateDeletedUserStatus.acquire();
    int _argIndex = 1;
    // A null newUserId sets chat_id to NULL on the matched rows. Those rows then no longer match
    // any equality filter on chat_id.
    if (newUserId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, newUserId);
    }
    _argIndex = 2;
    // A null userId matches no row, because chat_id = NULL is never true.
    if (userId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, userId);
    }
    __db.beginTransaction();
    try {
      // All matched rows change in one statement, so a failure leaves every row with its old
      // chat_id.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateDeletedUserStatus.release(_stmt);
    }
  }

  @Override
  public void deleteAll(final String user) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    int _argIndex = 1;
    if (user == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, user);
    }
    __db.beginTransaction();
    try {
      // The delete runs inside a transaction and commits only if it returns normally.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public List<MessageBean> getAll() {
    final String _sql = "SELECT * FROM messagebean";
    // The second argument is the number of bind arguments; 0 here because the SQL has no
    // placeholders.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // false asks DBUtil not to copy the cursor into memory first, and null means no cancellation
    // signal; rows are read straight from this cursor.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Each index is looked up once before the loop. getColumnIndexOrThrow throws if the result
      // has no column of that name.
      final int _cursorIndexOfMid = CursorUtil.getColumnIndexOrThrow(_cursor, "mid");
      final int _cursorIndexOfDownloading = CursorUtil.getColumnIndexOrThrow(_cursor, "downloading");
      final int _cursorIndexOfAccount = CursorUtil.getColumnIndexOrThrow(_cursor, "account");
      final int _cursorIndexOfTxtMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "txt_message");
      final int _cursorIndexOfMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "message");
      final int _cursorIndexOfCacheFile = CursorUtil.getColumnIndexOrThrow(_cursor, "cacheFile");
      final int _cursorIndexOfThumbnailFile = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnailFile");
      final int _cursorIndexOfBackground = CursorUtil.getColumnIndexOrThrow(_cursor, "background");
      final int _cursorIndexOfBeSelf = CursorUtil.getColumnIndexOrThrow(_cursor, "beSelf");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfChatId = CursorUtil.getColumnIndexOrThrow(_cursor, "chat_id");
      final int _cursorIndexOfMessageType = CursorUtil.getColumnIndexOrThrow(_cursor, "message_type");
      final int _cursorIndexOfMessageStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "message_status");
      final int _cursorIndexOfReadingStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_status");
      final int _cursorIndexOfClientTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "client_timestamp");
      // The list is sized to the row count up front; an empty table gives an empty list, never
      // null.
      final List<MessageBean> _result = new ArrayList<MessageBean>(_cursor.getCount());
      // Each step of moveToNext turns one row into one bean until the cursor is past the last row.
      while(_cursor.moveToNext()) {
        // Nullable text columns are checked with isNull first, so a NULL in the table becomes null
        // in the bean rather than a cursor-specific default.
        final String _tmpAccount;
        if (_cursor.isNull(_cursorIndexOfAccount)) {
          _tmpAccount = null;
        } else {
          _tmpAccount = _cursor.getString(_cursorIndexOfAccount);
        }
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfMessage)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfMessage);
        }
        // fromString also receives null when the column is NULL; the bean gets whatever the
        // converter returns for it.
        final RtmMessage _tmpMessage = RtmMessageConverter.fromString(_tmp);
        final boolean _tmpBeSelf;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfBeSelf);
        _tmpBeSelf = _tmp_1 != 0;
        // account, message and beSelf must be read before the bean exists because they are
        // constructor arguments; the other columns are set on it afterwards.
        final MessageBean _item = new MessageBean(_tmpAccount,_tmpMessage,_tmpBeSelf);
        // mid is read as int and assigned straight to the public field.
        _item.mid = _cursor.getInt(_cursorIndexOfMid);
        final boolean _tmpDownloading;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfDownloading);
        _tmpDownloading = _tmp_2 != 0;
        // downloading is a public field like mid, so it is assigned directly; the remaining values
        // go through setters.
        _item.downloading = _tmpDownloading;
        final String _tmpTxt_message;
        if (_cursor.isNull(_cursorIndexOfTxtMessage)) {
          _tmpTxt_message = null;
        } else {
          _tmpTxt_message = _cursor.getString(_cursorIndexOfTxtMessage);
        }
        _item.setTxt_message(_tmpTxt_message);
        final String _tmpCacheFile;
        if (_cursor.isNull(_cursorIndexOfCacheFile)) {
          _tmpCacheFile = null;
        } else {
          _tmpCacheFile = _cursor.getString(_cursorIndexOfCacheFile);
        }
        _item.setCacheFile(_tmpCacheFile);
        final String _tmpThumbnailFile;
        if (_cursor.isNull(_cursorIndexOfThumbnailFile)) {
          _tmpThumbnailFile = null;
        } else {
          _tmpThumbnailFile = _cursor.getString(_cursorIndexOfThumbnailFile);
        }
        _item.setThumbnailFile(_tmpThumbnailFile);
        _item.setBackground(_cursor.getInt(_cursorIndexOfBackground));
        // timestamp and client_timestamp are read with getLong, matching the long values written
        // by the insert adapter.
        _item.setTimestamp(_cursor.getLong(_cursorIndexOfTimestamp));
        final String _tmpChat_id;
        if (_cursor.isNull(_cursorIndexOfChatId)) {
          _tmpChat_id = null;
        } else {
          _tmpChat_id = _cursor.getString(_cursorIndexOfChatId);
        }
        _item.setChat_id(_tmpChat_id);
        _item.setMessage_type(_cursor.getInt(_cursorIndexOfMessageType));
        _item.setMessage_status(_cursor.getInt(_cursorIndexOfMessageStatus));
        _item.setReading_status(_cursor.getInt(_cursorIndexOfReadingStatus));
        _item.setClient_timestamp(_cursor.getLong(_cursorIndexOfClientTimestamp));
        _result.add(_item);
      }
      // All rows have been mapped when the loop ends.
      return _result;
    } finally {
      // The finally block closes the cursor and releases the query even when mapping throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<MessageBean> findByPeer(final String chat_id, final int offset) {
    // chat_id is compared with LIKE, so % and _ in the argument act as wildcards and ASCII letters
    // match regardless of case.
    final String _sql = "SELECT * FROM messagebean WHERE chat_id LIKE ? ORDER BY timestamp DESC limit?,30";
    // Declares two bind arguments: the chat_id pattern at position 1 and the offset at position 2.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (chat_id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, chat_id);
    }
    _argIndex = 2;
    // The int offset is bound as a long. A negative offset passes through to SQLite unchanged.
    _statement.bindLong(_argIndex, offset);
    __db.assertNotSuspendingTransaction();
    // The query runs as an ordinary read, outside any explicit transaction.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfMid = CursorUtil.getColumnIndexOrThrow(_cursor, "mid");
      final int _cursorIndexOfDownloading = CursorUtil.getColumnIndexOrThrow(_cursor, "downloading");
      final int _cursorIndexOfAccount = CursorUtil.getColumnIndexOrThrow(_cursor, "account");
      final int _cursorIndexOfTxtMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "txt_message");
      final int _cursorIndexOfMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "message");
      final int _cursorIndexOfCacheFile = CursorUtil.getColumnIndexOrThrow(_cursor, "cacheFile");
      final int _cursorIndexOfThumbnailFile = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnailFile");
      final int _cursorIndexOfBackground = CursorUtil.getColumnIndexOrThrow(_cursor, "background");
      final int _cursorIndexOfBeSelf = CursorUtil.getColumnIndexOrThrow(_cursor, "beSelf");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfChatId = CursorUtil.getColumnIndexOrThrow(_cursor, "chat_id");
      final int _cursorIndexOfMessageType = CursorUtil.getColumnIndexOrThrow(_cursor, "message_type");
      final int _cursorIndexOfMessageStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "message_status");
      final int _cursorIndexOfReadingStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_status");
      final int _cursorIndexOfClientTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "client_timestamp");
      // A page can hold fewer than 30 rows, or none, once the offset passes the end of the chat.
      final List<MessageBean> _result = new ArrayList<MessageBean>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final String _tmpAccount;
        if (_cursor.isNull(_cursorIndexOfAccount)) {
          _tmpAccount = null;
        } else {
          _tmpAccount = _cursor.getString(_cursorIndexOfAccount);
        }
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfMessage)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfMessage);
        }
        final RtmMessage _tmpMessage = RtmMessageConverter.fromString(_tmp);
        final boolean _tmpBeSelf;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfBeSelf);
        _tmpBeSelf = _tmp_1 != 0;
        // Rows are mapped to beans the same way as in getAll.
        final MessageBean _item = new MessageBean(_tmpAccount,_tmpMessage,_tmpBeSelf);
        _item.mid = _cursor.getInt(_cursorIndexOfMid);
        final boolean _tmpDownloading;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfDownloading);
        _tmpDownloading = _tmp_2 != 0;
        _item.downloading = _tmpDownloading;
        final String _tmpTxt_message;
        if (_cursor.isNull(_cursorIndexOfTxtMessage)) {
          _tmpTxt_message = null;
        } else {
          _tmpTxt_message = _cursor.getString(_cursorIndexOfTxtMessage);
        }
        _item.setTxt_message(_tmpTxt_message);
        final String _tmpCacheFile;
        if (_cursor.isNull(_cursorIndexOfCacheFile)) {
          _tmpCacheFile = null;
        } else {
          _tmpCacheFile = _cursor.getString(_cursorIndexOfCacheFile);
        }
        _item.setCacheFile(_tmpCacheFile);
        final String _tmpThumbnailFile;
        if (_cursor.isNull(_cursorIndexOfThumbnailFile)) {
          _tmpThumbnailFile = null;
        } else {
          _tmpThumbnailFile = _cursor.getString(_cursorIndexOfThumbnailFile);
        }
        _item.setThumbnailFile(_tmpThumbnailFile);
        _item.setBackground(_cursor.getInt(_cursorIndexOfBackground));
        _item.setTimestamp(_cursor.getLong(_cursorIndexOfTimestamp));
        final String _tmpChat_id;
        if (_cursor.isNull(_cursorIndexOfChatId)) {
          _tmpChat_id = null;
        } else {
          _tmpChat_id = _cursor.getString(_cursorIndexOfChatId);
        }
        _item.setChat_id(_tmpChat_id);
        _item.setMessage_type(_cursor.getInt(_cursorIndexOfMessageType));
        _item.setMessage_status(_cursor.getInt(_cursorIndexOfMessageStatus));
        _item.setReading_status(_cursor.getInt(_cursorIndexOfReadingStatus));
        _item.setClient_timestamp(_cursor.getLong(_cursorIndexOfClientTimestamp));
        _result.add(_item);
      }
      // The list keeps the descending timestamp order from the SQL.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<MessageBean> allMedia(final String chat_id, final int offset) {
    // Example: with 45 matching rows, offset 0 returns 30 rows and offset 30 returns the remaining
    // 15.
    final String _sql = "SELECT * FROM messagebean WHERE chat_id =? AND message_type=4 ORDER BY timestamp DESC limit?,30";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (chat_id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, chat_id);
    }
    _argIndex = 2;
    // The offset takes the second placeholder, the one inside LIMIT.
    _statement.bindLong(_argIndex, offset);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfMid = CursorUtil.getColumnIndexOrThrow(_cursor, "mid");
      final int _cursorIndexOfDownloading = CursorUtil.getColumnIndexOrThrow(_cursor, "downloading");
      final int _cursorIndexOfAccount = CursorUtil.getColumnIndexOrThrow(_cursor, "account");
      final int _cursorIndexOfTxtMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "txt_message");
      final int _cursorIndexOfMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "message");
      final int _cursorIndexOfCacheFile = CursorUtil.getColumnIndexOrThrow(_cursor, "cacheFile");
      final int _cursorIndexOfThumbnailFile = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnailFile");
      final int _cursorIndexOfBackground = CursorUtil.getColumnIndexOrThrow(_cursor, "background");
      final int _cursorIndexOfBeSelf = CursorUtil.getColumnIndexOrThrow(_cursor, "beSelf");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfChatId = CursorUtil.getColumnIndexOrThrow(_cursor, "chat_id");
      final int _cursorIndexOfMessageType = CursorUtil.getColumnIndexOrThrow(_cursor, "message_type");
      final int _cursorIndexOfMessageStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "message_status");
      final int _cursorIndexOfReadingStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_status");
      final int _cursorIndexOfClientTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "client_timestamp");
      // An unknown chat or one without type-4 rows gives an empty list.
      final List<MessageBean> _result = new ArrayList<MessageBean>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final String _tmpAccount;
        if (_cursor.isNull(_cursorIndexOfAccount)) {
          _tmpAccount = null;
        } else {
          _tmpAccount = _cursor.getString(_cursorIndexOfAccount);
        }
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfMessage)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfMessage);
        }
        final RtmMessage _tmpMessage = RtmMessageConverter.fromString(_tmp);
        final boolean _tmpBeSelf;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfBeSelf);
        _tmpBeSelf = _tmp_1 != 0;
        final MessageBean _item = new MessageBean(_tmpAccount,_tmpMessage,_tmpBeSelf);
        _item.mid = _cursor.getInt(_cursorIndexOfMid);
        final boolean _tmpDownloading;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfDownloading);
        _tmpDownloading = _tmp_2 != 0;
        _item.downloading = _tmpDownloading;
        final String _tmpTxt_message;
        if (_cursor.isNull(_cursorIndexOfTxtMessage)) {
          _tmpTxt_message = null;
        } else {
          _tmpTxt_message = _cursor.getString(_cursorIndexOfTxtMessage);
        }
        _item.setTxt_message(_tmpTxt_message);
        final String _tmpCacheFile;
        if (_cursor.isNull(_cursorIndexOfCacheFile)) {
          _tmpCacheFile = null;
        } else {
          _tmpCacheFile = _cursor.getString(_cursorIndexOfCacheFile);
        }
        _item.setCacheFile(_tmpCacheFile);
        final String _tmpThumbnailFile;
        if (_cursor.isNull(_cursorIndexOfThumbnailFile)) {
          _tmpThumbnailFile = null;
        } else {
          _tmpThumbnailFile = _cursor.getString(_cursorIndexOfThumbnailFile);
        }
        _item.setThumbnailFile(_tmpThumbnailFile);
        _item.setBackground(_cursor.getInt(_cursorIndexOfBackground));
        _item.setTimestamp(_cursor.getLong(_cursorIndexOfTimestamp));
        final String _tmpChat_id;
        if (_cursor.isNull(_cursorIndexOfChatId)) {
          _tmpChat_id = null;
        } else {
          _tmpChat_id = _cursor.getString(_cursorIndexOfChatId);
        }
        _item.setChat_id(_tmpChat_id);
        _item.setMessage_type(_cursor.getInt(_cursorIndexOfMessageType));
        _item.setMessage_status(_cursor.getInt(_cursorIndexOfMessageStatus));
        _item.setReading_status(_cursor.getInt(_cursorIndexOfReadingStatus));
        _item.setClient_timestamp(_cursor.getLong(_cursorIndexOfClientTimestamp));
        _result.add(_item);
      }
      // Rows stay newest first, as the SQL orders them.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int getCount(final String chat_id) {
    // COUNT(chat_id) skips rows whose chat_id is NULL; with a null argument, LIKE yields NULL for
    // every row and the result is 0.
    final String _sql = "SELECT COUNT(chat_id) FROM messagebean WHERE chat_id like?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (chat_id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, chat_id);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      // An aggregate query returns one row. The 0 fallback only applies if the cursor is empty.
      if (_cursor.moveToFirst()) {
        // Column 0 is the only column of the result, the count itself.
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<MessageBean> findPendingMessagee(final int status) {
    final String _sql = "SELECT * FROM messagebean WHERE message_status = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The status is bound as a long and compared with = against message_status.
    _statement.bindLong(_argIndex, status);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfMid = CursorUtil.getColumnIndexOrThrow(_cursor, "mid");
      final int _cursorIndexOfDownloading = CursorUtil.getColumnIndexOrThrow(_cursor, "downloading");
      final int _cursorIndexOfAccount = CursorUtil.getColumnIndexOrThrow(_cursor, "account");
      final int _cursorIndexOfTxtMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "txt_message");
      final int _cursorIndexOfMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "message");
      final int _cursorIndexOfCacheFile = CursorUtil.getColumnIndexOrThrow(_cursor, "cacheFile");
      final int _cursorIndexOfThumbnailFile = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnailFile");
      final int _cursorIndexOfBackground = CursorUtil.getColumnIndexOrThrow(_cursor, "background");
      final int _cursorIndexOfBeSelf = CursorUtil.getColumnIndexOrThrow(_cursor, "beSelf");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfChatId = CursorUtil.getColumnIndexOrThrow(_cursor, "chat_id");
      final int _cursorIndexOfMessageType = CursorUtil.getColumnIndexOrThrow(_cursor, "message_type");
      final int _cursorIndexOfMessageStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "message_status");
      final int _cursorIndexOfReadingStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_status");
      final int _cursorIndexOfClientTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "client_timestamp");
      // A status that no row holds gives an empty list.
      final List<MessageBean> _result = new ArrayList<MessageBean>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final String _tmpAccount;
        if (_cursor.isNull(_cursorIndexOfAccount)) {
          _tmpAccount = null;
        } else {
          _tmpAccount = _cursor.getString(_cursorIndexOfAccount);
        }
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfMessage)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfMessage);
        }
        final RtmMessage _tmpMessage = RtmMessageConverter.fromString(_tmp);
        final boolean _tmpBeSelf;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfBeSelf);
        _tmpBeSelf = _tmp_1 != 0;
        final MessageBean _item = new MessageBean(_tmpAccount,_tmpMessage,_tmpBeSelf);
        _item.mid = _cursor.getInt(_cursorIndexOfMid);
        final boolean _tmpDownloading;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfDownloading);
        _tmpDownloading = _tmp_2 != 0;
        _item.downloading = _tmpDownloading;
        final String _tmpTxt_message;
        if (_cursor.isNull(_cursorIndexOfTxtMessage)) {
          _tmpTxt_message = null;
        } else {
          _tmpTxt_message = _cursor.getString(_cursorIndexOfTxtMessage);
        }
        _item.setTxt_message(_tmpTxt_message);
        final String _tmpCacheFile;
        if (_cursor.isNull(_cursorIndexOfCacheFile)) {
          _tmpCacheFile = null;
        } else {
          _tmpCacheFile = _cursor.getString(_cursorIndexOfCacheFile);
        }
        _item.setCacheFile(_tmpCacheFile);
        final String _tmpThumbnailFile;
        if (_cursor.isNull(_cursorIndexOfThumbnailFile)) {
          _tmpThumbnailFile = null;
        } else {
          _tmpThumbnailFile = _cursor.getString(_cursorIndexOfThumbnailFile);
        }
        _item.setThumbnailFile(_tmpThumbnailFile);
        _item.setBackground(_cursor.getInt(_cursorIndexOfBackground));
        _item.setTimestamp(_cursor.getLong(_cursorIndexOfTimestamp));
        final String _tmpChat_id;
        if (_cursor.isNull(_cursorIndexOfChatId)) {
          _tmpChat_id = null;
        } else {
          _tmpChat_id = _cursor.getString(_cursorIndexOfChatId);
        }
        _item.setChat_id(_tmpChat_id);
        _item.setMessage_type(_cursor.getInt(_cursorIndexOfMessageType));
        _item.setMessage_status(_cursor.getInt(_cursorIndexOfMessageStatus));
        _item.setReading_status(_cursor.getInt(_cursorIndexOfReadingStatus));
        _item.setClient_timestamp(_cursor.getLong(_cursorIndexOfClientTimestamp));
        _result.add(_item);
      }
      // Rows come back in whatever order SQLite returns, since the SQL has no ORDER BY.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public MessageBean getLastMessage(final String chat_id) {
    // LIMIT 1 with ORDER BY timestamp DESC keeps only the newest row; the chat is matched with =
    // like allMedia.
    final String _sql = "SELECT * FROM messagebean WHERE chat_id =? ORDER BY timestamp DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null chat_id matches no row, so the method returns null.
    if (chat_id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, chat_id);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfMid = CursorUtil.getColumnIndexOrThrow(_cursor, "mid");
      final int _cursorIndexOfDownloading = CursorUtil.getColumnIndexOrThrow(_cursor, "downloading");
      final int _cursorIndexOfAccount = CursorUtil.getColumnIndexOrThrow(_cursor, "account");
      final int _cursorIndexOfTxtMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "txt_message");
      final int _cursorIndexOfMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "message");
      final int _cursorIndexOfCacheFile = CursorUtil.getColumnIndexOrThrow(_cursor, "cacheFile");
      final int _cursorIndexOfThumbnailFile = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnailFile");
      final int _cursorIndexOfBackground = CursorUtil.getColumnIndexOrThrow(_cursor, "background");
      final int _cursorIndexOfBeSelf = CursorUtil.getColumnIndexOrThrow(_cursor, "beSelf");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfChatId = CursorUtil.getColumnIndexOrThrow(_cursor, "chat_id");
      final int _cursorIndexOfMessageType = CursorUtil.getColumnIndexOrThrow(_cursor, "message_type");
      final int _cursorIndexOfMessageStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "message_status");
      final int _cursorIndexOfReadingStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_status");
      final int _cursorIndexOfClientTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "client_timestamp");
      final MessageBean _result;
      // moveToFirst is false on an empty result, which is the only case that leads to the null
      // below.
      if(_cursor.moveToFirst()) {
        final String _tmpAccount;
        if (_cursor.isNull(_cursorIndexOfAccount)) {
          _tmpAccount = null;
        } else {
          _tmpAccount = _cursor.getString(_cursorIndexOfAccount);
        }
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfMessage)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfMessage);
        }
        final RtmMessage _tmpMessage = RtmMessageConverter.fromString(_tmp);
        final boolean _tmpBeSelf;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfBeSelf);
        _tmpBeSelf = _tmp_1 != 0;
        // The bean is built with the same constructor arguments and the same field order as in the
        // list queries.
        _result = new MessageBean(_tmpAccount,_tmpMessage,_tmpBeSelf);
        _result.mid = _cursor.getInt(_cursorIndexOfMid);
        final boolean _tmpDownloading;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfDownloading);
        _tmpDownloading = _tmp_2 != 0;
        _result.downloading = _tmpDownloading;
        final String _tmpTxt_message;
        if (_cursor.isNull(_cursorIndexOfTxtMessage)) {
          _tmpTxt_message = null;
        } else {
          _tmpTxt_message = _cursor.getString(_cursorIndexOfTxtMessage);
        }
        _result.setTxt_message(_tmpTxt_message);
        final String _tmpCacheFile;
        if (_cursor.isNull(_cursorIndexOfCacheFile)) {
          _tmpCacheFile = null;
        } else {
          _tmpCacheFile = _cursor.getString(_cursorIndexOfCacheFile);
        }
        _result.setCacheFile(_tmpCacheFile);
        final String _tmpThumbnailFile;
        if (_cursor.isNull(_cursorIndexOfThumbnailFile)) {
          _tmpThumbnailFile = null;
        } else {
          _tmpThumbnailFile = _cursor.getString(_cursorIndexOfThumbnailFile);
        }
        _result.setThumbnailFile(_tmpThumbnailFile);
        _result.setBackground(_cursor.getInt(_cursorIndexOfBackground));
        _result.setTimestamp(_cursor.getLong(_cursorIndexOfTimestamp));
        final String _tmpChat_id;
        if (_cursor.isNull(_cursorIndexOfChatId)) {
          _tmpChat_id = null;
        } else {
          _tmpChat_id = _cursor.getString(_cursorIndexOfChatId);
        }
        _result.setChat_id(_tmpChat_id);
        _result.setMessage_type(_cursor.getInt(_cursorIndexOfMessageType));
        _result.setMessage_status(_cursor.getInt(_cursorIndexOfMessageStatus));
        _result.setReading_status(_cursor.getInt(_cursorIndexOfReadingStatus));
        _result.setClient_timestamp(_cursor.getLong(_cursorIndexOfClientTimestamp));
      } else {
        // Callers have to handle null here; every other read method in this class returns an empty
        // list instead.
        _result = null;
      }
      return _result;
    } finally {
      // Cursor and query are freed whether a bean or null is returned.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<MessageBean> searchMessage(final String searchTxt) {
    final String _sql = "SELECT * FROM messagebean WHERE txt_message LIKE ? Group By chat_id LIMIT 10 ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The argument is bound as given, with no wildcards added, so a caller wanting a substring
    // match must add % itself. Example: "%hi%" matches any text containing hi, while "hi" matches
    // only text equal to hi, ignoring ASCII case.
    if (searchTxt == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, searchTxt);
    }
    __db.assertNotSuspendingTransaction();
    // Rows whose txt_message is NULL never match LIKE, so messages without text are never
    // returned.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfMid = CursorUtil.getColumnIndexOrThrow(_cursor, "mid");
      final int _cursorIndexOfDownloading = CursorUtil.getColumnIndexOrThrow(_cursor, "downloading");
      final int _cursorIndexOfAccount = CursorUtil.getColumnIndexOrThrow(_cursor, "account");
      final int _cursorIndexOfTxtMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "txt_message");
      final int _cursorIndexOfMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "message");
      final int _cursorIndexOfCacheFile = CursorUtil.getColumnIndexOrThrow(_cursor, "cacheFile");
      final int _cursorIndexOfThumbnailFile = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnailFile");
      final int _cursorIndexOfBackground = CursorUtil.getColumnIndexOrThrow(_cursor, "background");
      final int _cursorIndexOfBeSelf = CursorUtil.getColumnIndexOrThrow(_cursor, "beSelf");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfChatId = CursorUtil.getColumnIndexOrThrow(_cursor, "chat_id");
      final int _cursorIndexOfMessageType = CursorUtil.getColumnIndexOrThrow(_cursor, "message_type");
      final int _cursorIndexOfMessageStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "message_status");
      final int _cursorIndexOfReadingStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_status");
      final int _cursorIndexOfClientTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "client_timestamp");
      // With no ORDER BY, which 10 chats are returned when more than 10 match is left to SQLite.
      final List<MessageBean> _result = new ArrayList<MessageBean>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final String _tmpAccount;
        if (_cursor.isNull(_cursorIndexOfAccount)) {
          _tmpAccount = null;
        } else {
          _tmpAccount = _cursor.getString(_cursorIndexOfAccount);
        }
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfMessage)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfMessage);
        }
        final RtmMessage _tmpMessage = RtmMessageConverter.fromString(_tmp);
        final boolean _tmpBeSelf;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfBeSelf);
        _tmpBeSelf = _tmp_1 != 0;
        final MessageBean _item = new MessageBean(_tmpAccount,_tmpMessage,_tmpBeSelf);
        _item.mid = _cursor.getInt(_cursorIndexOfMid);
        final boolean _tmpDownloading;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfDownloading);
        _tmpDownloading = _tmp_2 != 0;
        _item.downloading = _tmpDownloading;
        final String _tmpTxt_message;
        if (_cursor.isNull(_cursorIndexOfTxtMessage)) {
          _tmpTxt_message = null;
        } else {
          _tmpTxt_message = _cursor.getString(_cursorIndexOfTxtMessage);
        }
        _item.setTxt_message(_tmpTxt_message);
        final String _tmpCacheFile;
        if (_cursor.isNull(_cursorIndexOfCacheFile)) {
          _tmpCacheFile = null;
        } else {
          _tmpCacheFile = _cursor.getString(_cursorIndexOfCacheFile);
        }
        _item.setCacheFile(_tmpCacheFile);
        final String _tmpThumbnailFile;
        if (_cursor.isNull(_cursorIndexOfThumbnailFile)) {
          _tmpThumbnailFile = null;
        } else {
          _tmpThumbnailFile = _cursor.getString(_cursorIndexOfThumbnailFile);
        }
        _item.setThumbnailFile(_tmpThumbnailFile);
        _item.setBackground(_cursor.getInt(_cursorIndexOfBackground));
        _item.setTimestamp(_cursor.getLong(_cursorIndexOfTimestamp));
        final String _tmpChat_id;
        if (_cursor.isNull(_cursorIndexOfChatId)) {
          _tmpChat_id = null;
        } else {
          _tmpChat_id = _cursor.getString(_cursorIndexOfChatId);
        }
        _item.setChat_id(_tmpChat_id);
        _item.setMessage_type(_cursor.getInt(_cursorIndexOfMessageType));
        _item.setMessage_status(_cursor.getInt(_cursorIndexOfMessageStatus));
        _item.setReading_status(_cursor.getInt(_cursorIndexOfReadingStatus));
        _item.setClient_timestamp(_cursor.getLong(_cursorIndexOfClientTimestamp));
        _result.add(_item);
      }
      // The result can hold between 0 and 10 beans.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<MessageBean> AllMessage() {
    // GROUP BY chat_id reduces each chat to a single row, and ORDER BY then sorts those rows by
    // their timestamp.
    final String _sql = "SELECT * FROM messagebean  GROUP BY chat_id ORDER BY timestamp DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Runs with no bind arguments and no page limit, so every chat in the table appears once.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfMid = CursorUtil.getColumnIndexOrThrow(_cursor, "mid");
      final int _cursorIndexOfDownloading = CursorUtil.getColumnIndexOrThrow(_cursor, "downloading");
      final int _cursorIndexOfAccount = CursorUtil.getColumnIndexOrThrow(_cursor, "account");
      final int _cursorIndexOfTxtMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "txt_message");
      final int _cursorIndexOfMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "message");
      final int _cursorIndexOfCacheFile = CursorUtil.getColumnIndexOrThrow(_cursor, "cacheFile");
      final int _cursorIndexOfThumbnailFile = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnailFile");
      final int _cursorIndexOfBackground = CursorUtil.getColumnIndexOrThrow(_cursor, "background");
      final int _cursorIndexOfBeSelf = CursorUtil.getColumnIndexOrThrow(_cursor, "beSelf");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfChatId = CursorUtil.getColumnIndexOrThrow(_cursor, "chat_id");
      final int _cursorIndexOfMessageType = CursorUtil.getColumnIndexOrThrow(_cursor, "message_type");
      final int _cursorIndexOfMessageStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "message_status");
      final int _cursorIndexOfReadingStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "reading_status");
      final int _cursorIndexOfClientTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "client_timestamp");
      // An empty table gives an empty list.
      final List<MessageBean> _result = new ArrayList<MessageBean>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final String _tmpAccount;
        if (_cursor.isNull(_cursorIndexOfAccount)) {
          _tmpAccount = null;
        } else {
          _tmpAccount = _cursor.getString(_cursorIndexOfAccount);
        }
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfMessage)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfMessage);
        }
        final RtmMessage _tmpMessage = RtmMessageConverter.fromString(_tmp);
        final boolean _tmpBeSelf;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfBeSelf);
        _tmpBeSelf = _tmp_1 != 0;
        final MessageBean _item = new MessageBean(_tmpAccount,_tmpMessage,_tmpBeSelf);
        _item.mid = _cursor.getInt(_cursorIndexOfMid);
        final boolean _tmpDownloading;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfDownloading);
        _tmpDownloading = _tmp_2 != 0;
        _item.downloading = _tmpDownloading;
        final String _tmpTxt_message;
        if (_cursor.isNull(_cursorIndexOfTxtMessage)) {
          _tmpTxt_message = null;
        } else {
          _tmpTxt_message = _cursor.getString(_cursorIndexOfTxtMessage);
        }
        _item.setTxt_message(_tmpTxt_message);
        final String _tmpCacheFile;
        if (_cursor.isNull(_cursorIndexOfCacheFile)) {
          _tmpCacheFile = null;
        } else {
          _tmpCacheFile = _cursor.getString(_cursorIndexOfCacheFile);
        }
        _item.setCacheFile(_tmpCacheFile);
        final String _tmpThumbnailFile;
        if (_cursor.isNull(_cursorIndexOfThumbnailFile)) {
          _tmpThumbnailFile = null;
        } else {
          _tmpThumbnailFile = _cursor.getString(_cursorIndexOfThumbnailFile);
        }
        _item.setThumbnailFile(_tmpThumbnailFile);
        _item.setBackground(_cursor.getInt(_cursorIndexOfBackground));
        _item.setTimestamp(_cursor.getLong(_cursorIndexOfTimestamp));
        final String _tmpChat_id;
        if (_cursor.isNull(_cursorIndexOfChatId)) {
          _tmpChat_id = null;
        } else {
          _tmpChat_id = _cursor.getString(_cursorIndexOfChatId);
        }
        _item.setChat_id(_tmpChat_id);
        _item.setMessage_type(_cursor.getInt(_cursorIndexOfMessageType));
        _item.setMessage_status(_cursor.getInt(_cursorIndexOfMessageStatus));
        _item.setReading_status(_cursor.getInt(_cursorIndexOfReadingStatus));
        _item.setClient_timestamp(_cursor.getLong(_cursorIndexOfClientTimestamp));
        _result.add(_item);
      }
      // The list is ordered as the SQL ordered it.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns an empty list because this class needs no converter instances supplied from outside;
  // RtmMessageConverter is only called through its static methods.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
