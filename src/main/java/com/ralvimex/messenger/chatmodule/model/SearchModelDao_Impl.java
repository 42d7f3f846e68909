/*
 * Stores and reads SearchDetails rows through Room's RoomDatabase. The constructor builds two
 * adapters that hold the SQL and the per-field binding: one writes all 33 columns, the other
 * deletes by _id. insertAll, insert and delete each wrap their adapter call in a transaction that
 * commits only once setTransactionSuccessful is reached. getAll and findByPeer run a read query
 * and look up every column index once. They then copy each cursor row into a new SearchDetails,
 * turning SQL NULL into null only for String fields and integers into booleans.
 */
package com.ralvimex.messenger.chatmodule.model;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.ralvimex.messenger.model.search.SearchDetails;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Implements SearchModelDao on top of one RoomDatabase, so every method runs against the same
 * database and its transaction state.
 */
@SuppressWarnings("unchecked")
public final class SearchModelDao_Impl implements SearchModelDao {
  /**
   * The database every query and transaction goes through; each write method begins and ends its
   * own transaction on it.
   */
  private final RoomDatabase __db;

  /**
   * Built once in the constructor and reused for every insert, so the INSERT statement and its 33
   * bindings are defined in one place.
   */
  private final EntityInsertionAdapter<SearchDetails> __insertionAdapterOfSearchDetails;

  /**
   * Deletes a SearchDetails by its _id value alone; the other fields of the object passed in are
   * ignored.
   */
  private final EntityDeletionOrUpdateAdapter<SearchDetails> __deletionAdapterOfSearchDetails;

  /**
   * Only stores the database and builds the two adapters; it runs no SQL.
   */
  public SearchModelDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // The adapter compiles the SQL from createQuery and calls bind once per entity before
    // executing it.
    this.__insertionAdapterOfSearchDetails = new EntityInsertionAdapter<SearchDetails>(__db) {
      @Override
      public String createQuery() {
        // The column order here fixes the parameter positions used in bind: placeholder n takes
        // column n, so adding or reordering a column means changing both this list and every bind
        // index below. OR ABORT makes a constraint violation throw and cancel the statement.
        return "INSERT OR ABORT INTO `SearchDetails` (`lastMessage`,`messageStatus`,`messageType`,`beSelf`,`_id`,`firstname`,`username`,`photo`,`name`,`online_status`,`timeStamp`,`about`,`updated`,`user_type`,`wallpaper`,`mute`,`saveToGallery`,`report`,`blocked`,`from_id`,`to_id`,`report1`,`blocked1`,`from_id1`,`to_id1`,`deleted`,`unReadCount`,`readingStatus`,`showStatus`,`channelUID`,`colorCode`,`chatRestriction`,`index`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Fills placeholders 1 to 33 in the same order as the column list. String fields are checked
      // for null because bindString cannot take null; primitive fields are bound directly.
      @Override
      public void bind(SupportSQLiteStatement stmt, SearchDetails value) {
        // lastMessage is read as a field rather than through a getter, unlike most columns, so it
        // is set the same way when reading rows back.
        if (value.lastMessage == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.lastMessage);
        }
        stmt.bindLong(2, value.messageStatus);
        stmt.bindLong(3, value.messageType);
        // SQLite has no boolean type, so beSelf is stored as 1 for true and 0 for false; the
        // readers treat any nonzero value as true.
        final int _tmp;
        _tmp = value.beSelf ? 1 : 0;
        stmt.bindLong(4, _tmp);
        if (value.get_id() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.get_id());
        }
        if (value.getFirstname() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getFirstname());
        }
        if (value.getUsername() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getUsername());
        }
        if (value.getPhoto() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getPhoto());
        }
        if (value.getName() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getName());
        }
        // online_status and timeStamp are primitives, so they can't be null and are bound as
        // 64-bit integers; an int value widens without loss.
        stmt.bindLong(10, value.getOnline_status());
        stmt.bindLong(11, value.getTimeStamp());
        if (value.getAbout() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getAbout());
        }
        stmt.bindLong(13, value.getUpdated());
        stmt.bindLong(14, value.getUser_type());
        if (value.getWallpaper() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getWallpaper());
        }
        stmt.bindLong(16, value.getMute());
        stmt.bindLong(17, value.getSaveToGallery());
        stmt.bindLong(18, value.getReport());
        stmt.bindLong(19, value.getBlocked());
        stmt.bindLong(20, value.getFrom_id());
        stmt.bindLong(21, value.getTo_id());
        stmt.bindLong(22, value.getReport1());
        stmt.bindLong(23, value.getBlocked1());
        stmt.bindLong(24, value.getFrom_id1());
        stmt.bindLong(25, value.getTo_id1());
        stmt.bindLong(26, value.getDeleted());
        stmt.bindLong(27, value.getUnReadCount());
        stmt.bindLong(28, value.getReadingStatus());
        stmt.bindLong(29, value.getShowStatus());
        stmt.bindLong(30, value.getChannelUID());
        stmt.bindLong(31, value.getColorCode());
        // chatRestriction is stored as 1 or 0 in the same way as beSelf.
        final int _tmp_1;
        _tmp_1 = value.isChatRestriction() ? 1 : 0;
        stmt.bindLong(32, _tmp_1);
        // index is the last placeholder, 33, which matches the 33 question marks in the VALUES
        // list.
        if (value.getIndex() == null) {
          stmt.bindNull(33);
        } else {
          stmt.bindString(33, value.getIndex());
        }
      }
    };
    // This adapter is used only for deletion; its single placeholder takes the entity's _id.
    this.__deletionAdapterOfSearchDetails = new EntityDeletionOrUpdateAdapter<SearchDetails>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `SearchDetails` WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SearchDetails value) {
        // A null _id binds NULL, and the SQL test _id = NULL is never true, so such an entity
        // deletes no row instead of throwing.
        if (value.get_id() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.get_id());
        }
      }
    };
  }

  /**
   * Inserts each entity in the array inside one transaction, so either all rows are written or, if
   * one insert throws, none are kept. An empty array commits a transaction that writes nothing.
   */
  @Override
  public void insertAll(final SearchDetails... details) {
    // Throws if a suspending Room transaction is open on this thread, because this method blocks
    // while it runs.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // If this throws, for example on a constraint violation, setTransactionSuccessful is skipped
      // and endTransaction rolls back every row inserted so far.
      __insertionAdapterOfSearchDetails.insert(details);
      __db.setTransactionSuccessful();
    } finally {
      // Runs even after an exception, so the transaction begun above is always closed and the
      // database is not left locked.
      __db.endTransaction();
    }
  }

  /**
   * Single-entity form of insertAll, with the same transaction and rollback behaviour.
   */
  @Override
  public void insert(final SearchDetails details) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfSearchDetails.insert(details);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Removes the row whose _id matches the entity; if no row matches, the transaction still commits
   * and nothing changes.
   */
  @Override
  public void delete(final SearchDetails details) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle returns the number of rows deleted, which is discarded here, so callers can't tell
      // whether a row was removed.
      __deletionAdapterOfSearchDetails.handle(details);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Loads every row of the table into a list in whatever order SQLite returns them; an empty table
   * gives an empty list, never null.
   */
  @Override
  public List<SearchDetails> getAll() {
    // SQLite table names are not case-sensitive, so searchdetails names the same table that the
    // adapters write as SearchDetails.
    final String _sql = "SELECT * FROM searchdetails";
    // acquire takes a pooled query object sized for zero arguments; it must be handed back with
    // release, which the finally block does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // The false argument means the result is not copied into memory first, and null means the
    // query can't be cancelled.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are resolved once before the loop instead of once per row;
      // getColumnIndexOrThrow fails straight away if the table lacks any expected column.
      final int _cursorIndexOfLastMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "lastMessage");
      final int _cursorIndexOfMessageStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "messageStatus");
      final int _cursorIndexOfMessageType = CursorUtil.getColumnIndexOrThrow(_cursor, "messageType");
      final int _cursorIndexOfBeSelf = CursorUtil.getColumnIndexOrThrow(_cursor, "beSelf");
      final int _cursorIndex_id = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfFirstname = CursorUtil.getColumnIndexOrThrow(_cursor, "firstname");
      final int _cursorIndexOfUsername = CursorUtil.getColumnIndexOrThrow(_cursor, "username");
      final int _cursorIndexOfPhoto = CursorUtil.getColumnIndexOrThrow(_cursor, "photo");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfOnlineStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "online_status");
      final int _cursorIndexOfTimeStamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timeStamp");
      final int _cursorIndexOfAbout = CursorUtil.getColumnIndexOrThrow(_cursor, "about");
      final int _cursorIndexOfUpdated = CursorUtil.getColumnIndexOrThrow(_cursor, "updated");
      final int _cursorIndexOfUserType = CursorUtil.getColumnIndexOrThrow(_cursor, "user_type");
      final int _cursorIndexOfWallpaper = CursorUtil.getColumnIndexOrThrow(_cursor, "wallpaper");
      final int _cursorIndexOfMute = CursorUtil.getColumnIndexOrThrow(_cursor, "mute");
      final int _cursorIndexOfSaveToGallery = CursorUtil.getColumnIndexOrThrow(_cursor, "saveToGallery");
      final int _cursorIndexOfReport = CursorUtil.getColumnIndexOrThrow(_cursor, "report");
      final int _cursorIndexOfBlocked = CursorUtil.getColumnIndexOrThrow(_cursor, "blocked");
      final int _cursorIndexOfFromId = CursorUtil.getColumnIndexOrThrow(_cursor, "from_id");
      final int _cursorIndexOfToId = CursorUtil.getColumnIndexOrThrow(_cursor, "to_id");
      final int _cursorIndexOfReport1 = CursorUtil.getColumnIndexOrThrow(_cursor, "report1");
      final int _cursorIndexOfBlocked1 = CursorUtil.getColumnIndexOrThrow(_cursor, "blocked1");
      final int _cursorIndexOfFromId1 = CursorUtil.getColumnIndexOrThrow(_cursor, "from_id1");
      final int _cursorIndexOfToId1 = CursorUtil.getColumnIndexOrThrow(_cursor, "to_id1");
      final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted");
      final int _cursorIndexOfUnReadCount = CursorUtil.getColumnIndexOrThrow(_cursor, "unReadCount");
      final int _cursorIndexOfReadingStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "readingStatus");
      final int _cursorIndexOfShowStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "showStatus");
      final int _cursorIndexOfChannelUID = CursorUtil.getColumnIndexOrThrow(_cursor, "channelUID");
      final int _cursorIndexOfColorCode = CursorUtil.getColumnIndexOrThrow(_cursor, "colorCode");
      final int _cursorIndexOfChatRestriction = CursorUtil.getColumnIndexOrThrow(_cursor, "chatRestriction");
      final int _cursorIndexOfIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "index");
      // Presizes the list to the row count, so adding rows never has to grow it.
      final List<SearchDetails> _result = new ArrayList<SearchDetails>(_cursor.getCount());
      // moveToNext starts before the first row and returns false after the last, so each row is
      // visited exactly once.
      while(_cursor.moveToNext()) {
        final SearchDetails _item;
        _item = new SearchDetails();
        if (_cursor.isNull(_cursorIndexOfLastMessage)) {
          _item.lastMessage = null;
        } else {
          _item.lastMessage = _cursor.getString(_cursorIndexOfLastMessage);
        }
        // Integer columns are read without a null check; Android's SQLite cursor returns 0 for a
        // NULL integer, so a NULL here becomes 0 rather than failing.
        _item.messageStatus = _cursor.getInt(_cursorIndexOfMessageStatus);
        _item.messageType = _cursor.getInt(_cursorIndexOfMessageType);
        final int _tmp;
        // Decodes the stored flag: 0 gives false and any other value gives true, so a stored 2
        // also reads as true.
        _tmp = _cursor.getInt(_cursorIndexOfBeSelf);
        _item.beSelf = _tmp != 0;
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndex_id)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndex_id);
        }
        // _id and the later String fields are set through setters, while lastMessage,
        // messageStatus, messageType and beSelf are written straight to fields.
        _item.set_id(_tmp_1);
        final String _tmp_2;
        if (_cursor.isNull(_cursorIndexOfFirstname)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getString(_cursorIndexOfFirstname);
        }
        _item.setFirstname(_tmp_2);
        final String _tmp_3;
        if (_cursor.isNull(_cursorIndexOfUsername)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getString(_cursorIndexOfUsername);
        }
        _item.setUsername(_tmp_3);
        final String _tmp_4;
        if (_cursor.isNull(_cursorIndexOfPhoto)) {
          _tmp_4 = null;
        } else {
          _tmp_4 = _cursor.getString(_cursorIndexOfPhoto);
        }
        _item.setPhoto(_tmp_4);
        final String _tmp_5;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmp_5 = null;
        } else {
          _tmp_5 = _cursor.getString(_cursorIndexOfName);
        }
        _item.setName(_tmp_5);
        _item.setOnline_status(_cursor.getInt(_cursorIndexOfOnlineStatus));
        // timeStamp and updated are read as long; the other numeric columns are read as int, which
        // would keep only the low 32 bits of a larger stored value.
        _item.setTimeStamp(_cursor.getLong(_cursorIndexOfTimeStamp));
        final String _tmp_6;
        if (_cursor.isNull(_cursorIndexOfAbout)) {
          _tmp_6 = null;
        } else {
          _tmp_6 = _cursor.getString(_cursorIndexOfAbout);
        }
        _item.setAbout(_tmp_6);
        _item.setUpdated(_cursor.getLong(_cursorIndexOfUpdated));
        _item.setUser_type(_cursor.getInt(_cursorIndexOfUserType));
        final String _tmp_7;
        if (_cursor.isNull(_cursorIndexOfWallpaper)) {
          _tmp_7 = null;
        } else {
          _tmp_7 = _cursor.getString(_cursorIndexOfWallpaper);
        }
        _item.setWallpaper(_tmp_7);
        _item.setMute(_cursor.getInt(_cursorIndexOfMute));
        _item.setSaveToGallery(_cursor.getInt(_cursorIndexOfSaveToGallery));
        _item.setReport(_cursor.getInt(_cursorIndexOfReport));
        _item.setBlocked(_cursor.getInt(_cursorIndexOfBlocked));
        _item.setFrom_id(_cursor.getInt(_cursorIndexOfFromId));
        _item.setTo_id(_cursor.getInt(_cursorIndexOfToId));
        _item.setReport1(_cursor.getInt(_cursorIndexOfReport1));
        _item.setBlocked1(_cursor.getInt(_cursorIndexOfBlocked1));
        _item.setFrom_id1(_cursor.getInt(_cursorIndexOfFromId1));
        _item.setTo_id1(_cursor.getInt(_cursorIndexOfToId1));
        _item.setDeleted(_cursor.getInt(_cursorIndexOfDeleted));
        _item.setUnReadCount(_cursor.getInt(_cursorIndexOfUnReadCount));
        _item.setReadingStatus(_cursor.getInt(_cursorIndexOfReadingStatus));
        _item.setShowStatus(_cursor.getInt(_cursorIndexOfShowStatus));
        _item.setChannelUID(_cursor.getInt(_cursorIndexOfChannelUID));
        _item.setColorCode(_cursor.getInt(_cursorIndexOfColorCode));
        final boolean _tmp_8;
        // chatRestriction is decoded like beSelf, with nonzero meaning true.
        _tmp_8 = _cursor.getInt(_cursorIndexOfChatRestriction) != 0;
        _item.setChatRestriction(_tmp_8);
        final String _tmp_9;
        if (_cursor.isNull(_cursorIndexOfIndex)) {
          _tmp_9 = null;
        } else {
          _tmp_9 = _cursor.getString(_cursorIndexOfIndex);
        }
        _item.setIndex(_tmp_9);
        // Each row gets its own SearchDetails, so changing one item in the returned list does not
        // touch another.
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing the cursor and then releasing the statement in finally frees both even when a
      // column lookup throws.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns every row whose _id matches the given value as a LIKE pattern, so it can return
   * several rows or none.
   */
  @Override
  public List<SearchDetails> findByPeer(final String id) {
    // Because the value goes through LIKE, a % or _ in id acts as a wildcard. With neither,
    // matching is exact except that SQLite's LIKE ignores case for ASCII letters, so abc also
    // matches ABC.
    final String _sql = "SELECT * FROM searchdetails WHERE _id LIKE ?";
    // Sized for one argument, which is bound at position 1 below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null id binds NULL, and _id LIKE NULL is never true, so the result is an empty list.
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    __db.assertNotSuspendingTransaction();
    // From here on the row mapping is the same as in getAll; a change to one must be copied to the
    // other.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfLastMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "lastMessage");
      final int _cursorIndexOfMessageStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "messageStatus");
      final int _cursorIndexOfMessageType = CursorUtil.getColumnIndexOrThrow(_cursor, "messageType");
      final int _cursorIndexOfBeSelf = CursorUtil.getColumnIndexOrThrow(_cursor, "beSelf");
      final int _cursorIndex_id = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfFirstname = CursorUtil.getColumnIndexOrThrow(_cursor, "firstname");
      final int _cursorIndexOfUsername = CursorUtil.getColumnIndexOrThrow(_cursor, "username");
      final int _cursorIndexOfPhoto = CursorUtil.getColumnIndexOrThrow(_cursor, "photo");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfOnlineStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "online_status");
      final int _cursorIndexOfTimeStamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timeStamp");
      final int _cursorIndexOfAbout = CursorUtil.getColumnIndexOrThrow(_cursor, "about");
      final int _cursorIndexOfUpdated = CursorUtil.getColumnIndexOrThrow(_cursor, "updated");
      final int _cursorIndexOfUserType = CursorUtil.getColumnIndexOrThrow(_cursor, "user_type");
      final int _cursorIndexOfWallpaper = CursorUtil.getColumnIndexOrThrow(_cursor, "wallpaper");
      final int _cursorIndexOfMute = CursorUtil.getColumnIndexOrThrow(_cursor, "mute");
      final int _cursorIndexOfSaveToGallery = CursorUtil.getColumnIndexOrThrow(_cursor, "saveToGallery");
      final int _cursorIndexOfReport = CursorUtil.getColumnIndexOrThrow(_cursor, "report");
      final int _cursorIndexOfBlocked = CursorUtil.getColumnIndexOrThrow(_cursor, "blocked");
      final int _cursorIndexOfFromId = CursorUtil.getColumnIndexOrThrow(_cursor, "from_id");
      final int _cursorIndexOfToId = CursorUtil.getColumnIndexOrThrow(_cursor, "to_id");
      final int _cursorIndexOfReport1 = CursorUtil.getColumnIndexOrThrow(_cursor, "report1");
      final int _cursorIndexOfBlocked1 = CursorUtil.getColumnIndexOrThrow(_cursor, "blocked1");
      final int _cursorIndexOfFromId1 = CursorUtil.getColumnIndexOrThrow(_cursor, "from_id1");
      final int _cursorIndexOfToId1 = CursorUtil.getColumnIndexOrThrow(_cursor, "to_id1");
      final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted");
      final int _cursorIndexOfUnReadCount = CursorUtil.getColumnIndexOrThrow(_cursor, "unReadCount");
      final int _cursorIndexOfReadingStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "readingStatus");
      final int _cursorIndexOfShowStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "showStatus");
      final int _cursorIndexOfChannelUID = CursorUtil.getColumnIndexOrThrow(_cursor, "channelUID");
      final int _cursorIndexOfColorCode = CursorUtil.getColumnIndexOrThrow(_cursor, "colorCode");
      final int _cursorIndexOfChatRestriction = CursorUtil.getColumnIndexOrThrow(_cursor, "chatRestriction");
      final int _cursorIndexOfIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "index");
      final List<SearchDetails> _result = new ArrayList<SearchDetails>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final SearchDetails _item;
        _item = new SearchDetails();
        if (_cursor.isNull(_cursorIndexOfLastMessage)) {
          _item.lastMessage = null;
        } else {
          _item.lastMessage = _cursor.getString(_cursorIndexOfLastMessage);
        }
        _item.messageStatus = _cursor.getInt(_cursorIndexOfMessageStatus);
        _item.messageType = _cursor.getInt(_cursorIndexOfMessageType);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfBeSelf);
        _item.beSelf = _tmp != 0;
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndex_id)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndex_id);
        }
        _item.set_id(_tmp_1);
        final String _tmp_2;
        if (_cursor.isNull(_cursorIndexOfFirstname)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getString(_cursorIndexOfFirstname);
        }
        _item.setFirstname(_tmp_2);
        final String _tmp_3;
        if (_cursor.isNull(_cursorIndexOfUsername)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getString(_cursorIndexOfUsername);
        }
        _item.setUsername(_tmp_3);
        final String _tmp_4;
        if (_cursor.isNull(_cursorIndexOfPhoto)) {
          _tmp_4 = null;
        } else {
          _tmp_4 = _cursor.getString(_cursorIndexOfPhoto);
        }
        _item.setPhoto(_tmp_4);
        final String _tmp_5;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmp_5 = null;
        } else {
          _tmp_5 = _cursor.getString(_cursorIndexOfName);
        }
        _item.setName(_tmp_5);
        _item.setOnline_status(_cursor.getInt(_cursorIndexOfOnlineStatus));
        _item.setTimeStamp(_cursor.getLong(_cursorIndexOfTimeStamp));
        final String _tmp_6;
        if (_cursor.isNull(_cursorIndexOfAbout)) {
          _tmp_6 = null;
        } else {
          _tmp_6 = _cursor.getString(_cursorIndexOfAbout);
        }
        _item.setAbout(_tmp_6);
        _item.setUpdated(_cursor.getLong(_cursorIndexOfUpdated));
        _item.setUser_type(_cursor.getInt(_cursorIndexOfUserType));
        final String _tmp_7;
        if (_cursor.isNull(_cursorIndexOfWallpaper)) {
          _tmp_7 = null;
        } else {
          _tmp_7 = _cursor.getString(_cursorIndexOfWallpaper);
        }
        _item.setWallpaper(_tmp_7);
        _item.setMute(_cursor.getInt(_cursorIndexOfMute));
        _item.setSaveToGallery(_cursor.getInt(_cursorIndexOfSaveToGallery));
        _item.setReport(_cursor.getInt(_cursorIndexOfReport));
        _item.setBlocked(_cursor.getInt(_cursorIndexOfBlocked));
        _item.setFrom_id(_cursor.getInt(_cursorIndexOfFromId));
        _item.setTo_id(_cursor.getInt(_cursorIndexOfToId));
        _item.setReport1(_cursor.getInt(_cursorIndexOfReport1));
        _item.setBlocked1(_cursor.getInt(_cursorIndexOfBlocked1));
        _item.setFrom_id1(_cursor.getInt(_cursorIndexOfFromId1));
        _item.setTo_id1(_cursor.getInt(_cursorIndexOfToId1));
        _item.setDeleted(_cursor.getInt(_cursorIndexOfDeleted));
        _item.setUnReadCount(_cursor.getInt(_cursorIndexOfUnReadCount));
        _item.setReadingStatus(_cursor.getInt(_cursorIndexOfReadingStatus));
        _item.setShowStatus(_cursor.getInt(_cursorIndexOfShowStatus));
        _item.setChannelUID(_cursor.getInt(_cursorIndexOfChannelUID));
        _item.setColorCode(_cursor.getInt(_cursorIndexOfColorCode));
        final boolean _tmp_8;
        _tmp_8 = _cursor.getInt(_cursorIndexOfChatRestriction) != 0;
        _item.setChatRestriction(_tmp_8);
        final String _tmp_9;
        if (_cursor.isNull(_cursorIndexOfIndex)) {
          _tmp_9 = null;
        } else {
          _tmp_9 = _cursor.getString(_cursorIndexOfIndex);
        }
        _item.setIndex(_tmp_9);
        _result.add(_item);
      }
      // An empty list is returned, not null, when nothing matches.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns no type converters because every stored field maps directly to an integer or text
   * column.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
