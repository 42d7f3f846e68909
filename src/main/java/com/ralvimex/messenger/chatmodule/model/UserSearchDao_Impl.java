/*
 * Persists and reads user and chat rows of the SearchDetails table through Room, and for three of
 * its queries joins that table with MessageBean. Each write runs inside its own database
 * transaction: whole-entity inserts and deletes go through entity adapters, and single-column
 * changes go through reusable compiled statements held in final fields. Each read binds its
 * arguments into a pooled RoomSQLiteQuery, looks up column positions by name once, and then copies
 * every cursor row into a new SearchDetails. The cursor and the query are always released in a
 * finally block. Callers never see cursors or statements, only entities, lists of ids or null.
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

import com.ralvimex.messenger.model.search.SearchDetails;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Implements the UserSearchDao contract against one RoomDatabase. All state is fixed in the
 * constructor: the database handle, two entity adapters and one SharedSQLiteStatement per update
 * or delete query. The class therefore holds no mutable fields of its own. Every public method is
 * a blocking call that finishes its work, including closing cursors and returning statements,
 * before it returns. Each read method repeats the same row-to-entity mapping. If a column is added
 * to SearchDetails, the insert column list, the bind positions and the mapping in each read method
 * must all change together.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class UserSearchDao_Impl implements UserSearchDao {
  // The database that owns every statement, query and transaction in this class. Each adapter and
  // shared statement is created against this same instance, so all work here shares its connection
  // and transaction state.
  private final RoomDatabase __db;

  // Writes a whole SearchDetails row. The SQL and the binding for its 33 placeholders are defined
  // once in the constructor, and insert() wraps the call in a transaction.
  private final EntityInsertionAdapter<SearchDetails> __insertionAdapterOfSearchDetails;

  // Deletes a whole SearchDetails entity by matching only its _id value. None of the other fields
  // of the passed object take part in the match.
  private final EntityDeletionOrUpdateAdapter<SearchDetails> __deletionAdapterOfSearchDetails;

  // Compiled UPDATE that sets username, firstname and photo for one _id. Both updateFile and
  // updateUser acquire this same statement, so the two methods bind values into identical
  // positions.
  private final SharedSQLiteStatement __preparedStmtOfUpdateFile;

  // This field and the ones after it each hold one compiled UPDATE or DELETE keyed by _id. Keeping
  // each one compiled lets repeated calls reuse it instead of parsing the SQL again. Every holder
  // must get back the statement it handed out before the next caller can reuse that compiled form.
  private final SharedSQLiteStatement __preparedStmtOfUpdateUserStatus;

  private final SharedSQLiteStatement __preparedStmtOfUserDeleted;

  // Holds the only statement here that changes the _id value itself. Rows looked up later by the
  // old id will not be found after it runs.
  private final SharedSQLiteStatement __preparedStmtOfDeletedUserIdUpdate;

  private final SharedSQLiteStatement __preparedStmtOfUpdateUserTimeStamp;

  private final SharedSQLiteStatement __preparedStmtOfUpdateUserBio;

  private final SharedSQLiteStatement __preparedStmtOfUpdateUserName;

  private final SharedSQLiteStatement __preparedStmtOfUpdateUserProfile;

  private final SharedSQLiteStatement __preparedStmtOfUpdatePhoto;

  private final SharedSQLiteStatement __preparedStmtOfUpdateWallPaper;

  private final SharedSQLiteStatement __preparedStmtOfUpdateUserType;

  private final SharedSQLiteStatement __preparedStmtOfUpdateMute;

  private final SharedSQLiteStatement __preparedStmtOfUpdateSaveToGallery;

  // Holds a DELETE that removes rows whose _id equals one bound value. It is not a statement over
  // the whole table.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  private final SharedSQLiteStatement __preparedStmtOfUpdateReport;

  // Companion to the report statement above. It writes the separate report1 column, and the two
  // columns never change together.
  private final SharedSQLiteStatement __preparedStmtOfUpdateReport1;

  private final SharedSQLiteStatement __preparedStmtOfUpdateBlocked;

  // Like the blocked statement, this sets three columns in one UPDATE. Here they are blocked1,
  // from_id1 and to_id1, so the two sets stay independent.
  private final SharedSQLiteStatement __preparedStmtOfUpdateBlocked1;

  // Builds every adapter and shared statement against the given database. Each one gets its SQL
  // through a createQuery override, and that SQL is compiled on first use, not here. The
  // constructor runs no queries and opens no transaction, so creating the DAO costs nothing until
  // a method is called.
  public UserSearchDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Maps one SearchDetails to the INSERT below. bind() must fill placeholders 1 to 33 in exactly
    // the order of the column list in createQuery. A shift by one would store, for example, the
    // firstname in the username column without any error being raised.
    this.__insertionAdapterOfSearchDetails = new EntityInsertionAdapter<SearchDetails>(__db) {
      @Override
      public String createQuery() {
        // The 33 listed columns match the 33 question marks. INSERT OR ABORT means a row that
        // breaks a table constraint makes the statement fail and throw. The caller's transaction
        // is then never marked successful and is rolled back.
        return "INSERT OR ABORT INTO `SearchDetails` (`lastMessage`,`messageStatus`,`messageType`,`beSelf`,`_id`,`firstname`,`username`,`photo`,`name`,`online_status`,`timeStamp`,`about`,`updated`,`user_type`,`wallpaper`,`mute`,`saveToGallery`,`report`,`blocked`,`from_id`,`to_id`,`report1`,`blocked1`,`from_id1`,`to_id1`,`deleted`,`unReadCount`,`readingStatus`,`showStatus`,`channelUID`,`colorCode`,`chatRestriction`,`index`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SearchDetails value) {
        // Nullable text fields are written as SQL NULL rather than skipped. This keeps each later
        // position aligned. A null lastMessage, for example, still fills position 1, so
        // messageStatus remains at position 2.
        if (value.lastMessage == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.lastMessage);
        }
        // Primitive numeric fields have no null state, so they are bound directly with bindLong.
        // An int such as messageStatus 3 is widened to the long 3.
        stmt.bindLong(2, value.messageStatus);
        stmt.bindLong(3, value.messageType);
        final int _tmp;
        // SQLite has no boolean type, so beSelf is stored as an integer. true becomes 1 and false
        // becomes 0. The read methods turn it back with a nonzero test.
        _tmp = value.beSelf ? 1 : 0;
        stmt.bindLong(4, _tmp);
        // The _id value is bound as text at position 5. The deletion adapter and every keyed
        // update match on this same column.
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
        // From here the numeric profile and state fields follow the column list one by one.
        // timeStamp at 11 and updated at 13 are longs; the others are ints widened for bindLong.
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
        // The flag-like ints mute, saveToGallery, report, blocked and their companions are stored
        // as their raw numbers. No mapping to 0 or 1 is applied, so a value such as 2 is stored as
        // 2.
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
        final int _tmp_1;
        // chatRestriction uses the same 0/1 encoding as beSelf. It is read back the same way, with
        // any nonzero value counting as true.
        _tmp_1 = value.isChatRestriction() ? 1 : 0;
        stmt.bindLong(32, _tmp_1);
        // index is the last column at position 33. A null index is stored as SQL NULL, like the
        // other text fields.
        if (value.getIndex() == null) {
          stmt.bindNull(33);
        } else {
          stmt.bindString(33, value.getIndex());
        }
      }
    };
    // Deletes by primary key only. The passed object just needs a correct _id. A stale copy with
    // outdated other fields still deletes the right row.
    this.__deletionAdapterOfSearchDetails = new EntityDeletionOrUpdateAdapter<SearchDetails>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `SearchDetails` WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SearchDetails value) {
        // With a null id, the condition `_id = NULL` is never true in SQL. The statement then
        // deletes nothing and raises no error.
        if (value.get_id() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.get_id());
        }
      }
    };
    // Placeholder order is username, firstname, photo and finally the _id in the WHERE clause.
    // Callers bind by these positions, not by parameter names.
    this.__preparedStmtOfUpdateFile = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE SearchDetails SET username=?, firstname=?, photo =? WHERE _id = ?";
        return _query;
      }
    };
    // One value and one key. The status is at position 1 and the _id at position 2, a layout
    // shared by most single-column updates below.
    this.__preparedStmtOfUpdateUserStatus = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE SearchDetails SET online_status=? WHERE _id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUserDeleted = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE SearchDetails SET deleted=? WHERE _id = ?";
        return _query;
      }
    };
    // Sets a new _id for the row matching the old one. Position 1 is the new value and position 2
    // the current id. If the new id already exists on another row, a unique key on _id would make
    // the update fail.
    this.__preparedStmtOfDeletedUserIdUpdate = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE SearchDetails SET _id=? WHERE _id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateUserTimeStamp = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE SearchDetails SET timeStamp=? WHERE _id = ?";
        return _query;
      }
    };
    // Writes the about text together with its updated value in one statement. The two columns
    // therefore never disagree after a successful call.
    this.__preparedStmtOfUpdateUserBio = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE SearchDetails SET about=?, updated=? WHERE _id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateUserName = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE SearchDetails SET username=? WHERE _id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateUserProfile = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE SearchDetails SET firstname=? WHERE _id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdatePhoto = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE SearchDetails SET photo=? WHERE _id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateWallPaper = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE SearchDetails SET wallpaper=? WHERE _id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateUserType = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE SearchDetails SET user_type=? WHERE _id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateMute = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE SearchDetails SET mute=? WHERE _id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateSaveToGallery = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE SearchDetails SET saveToGallery=? WHERE _id = ?";
        return _query;
      }
    };
    // Removes only the rows whose _id equals the bound value. A null binding matches no row.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "Delete from SearchDetails WHERE _id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateReport = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE SearchDetails SET report=? WHERE _id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateReport1 = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE SearchDetails SET report1=? WHERE _id = ?";
        return _query;
      }
    };
    // Writes blocked, from_id and to_id together. Placeholders 1 to 3 hold those values and 4
    // holds the _id.
    this.__preparedStmtOfUpdateBlocked = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE SearchDetails SET blocked=?, from_id=?, to_id=? WHERE _id = ?";
        return _query;
      }
    };
    // Same three-column layout as the statement above, but for blocked1, from_id1 and to_id1.
    this.__preparedStmtOfUpdateBlocked1 = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE SearchDetails SET blocked1=?, from_id1=?, to_id1=? WHERE _id = ?";
        return _query;
      }
    };
  }

  // Inserts one entity inside its own transaction. If the insert throws, for example on a
  // constraint failure under OR ABORT, setTransactionSuccessful is skipped. endTransaction in the
  // finally block then rolls the insert back and the exception reaches the caller.
  @Override
  public void insert(final SearchDetails user) {
    // Rejects this blocking path when it is called from inside a Room suspending transaction. The
    // check runs before any work starts.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The adapter compiles and binds the INSERT and executes it once for this single entity.
      __insertionAdapterOfSearchDetails.insert(user);
      __db.setTransactionSuccessful();
    } finally {
      // endTransaction in finally always closes the transaction. It commits only if the line
      // before it was reached.
      __db.endTransaction();
    }
  }

  // Deletes one entity by _id in its own transaction. A row that does not exist is not an error;
  // the delete simply affects zero rows.
  @Override
  public void delete(final SearchDetails user) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle runs the DELETE once for this entity. The affected-row count it yields is not used
      // here.
      __deletionAdapterOfSearchDetails.handle(user);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Updates username, firstname and photo of the row whose _id is userid. Any null argument writes
  // NULL into its column rather than leaving the old value. All values are bound before the
  // transaction starts, and the statement is returned in finally whether or not the update
  // succeeds.
  @Override
  public void updateFile(final String userid, final String username, final String firstname,
      final String photo) {
    __db.assertNotSuspendingTransaction();
    // Takes the shared compiled statement for this query. It must be handed back with release,
    // which happens in the finally block below.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateFile.acquire();
    // _argIndex follows the SQL placeholder order, not the Java parameter order. userid is
    // declared first but is bound last, at position 4.
    int _argIndex = 1;
    if (username == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, username);
    }
    _argIndex = 2;
    if (firstname == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, firstname);
    }
    _argIndex = 3;
    if (photo == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, photo);
    }
    _argIndex = 4;
    if (userid == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, userid);
    }
    // The update runs in its own transaction so it commits on its own. If executeUpdateDelete
    // throws, the change is rolled back. An id that matches no row commits with zero rows changed.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // The statement is released only after the transaction has ended, so another caller cannot
      // take it while this update is still open.
      __preparedStmtOfUpdateFile.release(_stmt);
    }
  }

  // Shares the UPDATE used by updateFile. address is written to position 1, the username column,
  // name to position 2, firstname, photo to position 3, and userId selects the row. The
  // transaction and release steps follow the same order as in updateFile.
  @Override
  public void updateUser(final String userId, final String address, final String name,
      final String photo) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateFile.acquire();
    int _argIndex = 1;
    if (address == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, address);
    }
    _argIndex = 2;
    if (name == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, name);
    }
    _argIndex = 3;
    if (photo == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, photo);
    }
    _argIndex = 4;
    if (userId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, userId);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateFile.release(_stmt);
    }
  }

  // Writes only online_status for one _id. For example, updateUserStatus("u1", 1) binds 1 at
  // position 1 and "u1" at position 2. It changes no other column, including timeStamp.
  @Override
  public void updateUserStatus(final String userId, final int status) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateUserStatus.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, status);
    _argIndex = 2;
    if (userId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, userId);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateUserStatus.release(_stmt);
    }
  }

  // Stores the given status in the deleted column for one row and does not remove the row.
  // getAllDeletedUsers later returns the ids of rows whose deleted value is exactly 1.
  @Override
  public void userDeleted(final String userID, final int status) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUserDeleted.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, status);
    _argIndex = 2;
    if (userID == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, userID);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUserDeleted.release(_stmt);
    }
  }

  // Re-keys a row. deletedUserId is the value written and userId is the row matched. For example,
  // ("old", "new") binds "new" at position 1 and "old" at position 2. A null deletedUserId writes
  // NULL into _id.
  @Override
  public void deletedUserIdUpdate(final String userId, final String deletedUserId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeletedUserIdUpdate.acquire();
    int _argIndex = 1;
    if (deletedUserId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, deletedUserId);
    }
    _argIndex = 2;
    if (userId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, userId);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeletedUserIdUpdate.release(_stmt);
    }
  }

  // Writes timeStamp as a long. Some join queries below substitute a timestamp taken from
  // MessageBean, so the stored value is not what every read method returns.
  @Override
  public void updateUserTimeStamp(final String userId, final long timestamp) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateUserTimeStamp.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, timestamp);
    _argIndex = 2;
    if (userId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, userId);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateUserTimeStamp.release(_stmt);
    }
  }

  // about is bound at 1, updated at 2 and the key at 3, all in one transaction. A null about
  // clears the text but still writes the given updated value.
  @Override
  public void updateUserBio(final String userId, final String about, final long updated) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateUserBio.acquire();
    int _argIndex = 1;
    if (about == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, about);
    }
    _argIndex = 2;
    _stmt.bindLong(_argIndex, updated);
    _argIndex = 3;
    if (userId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, userId);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateUserBio.release(_stmt);
    }
  }

  // Writes the username column, whatever the parameter name suggests. The parameter called name
  // lands in username.
  @Override
  public void updateUserName(final String userId, final String name) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateUserName.acquire();
    int _argIndex = 1;
    if (name == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, name);
    }
    _argIndex = 2;
    if (userId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, userId);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateUserName.release(_stmt);
    }
  }

  // Writes the firstname column. getAllbyName and findByAccount search this column.
  @Override
  public void updateUserProfile(final String userId, final String name) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateUserProfile.acquire();
    int _argIndex = 1;
    if (name == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, name);
    }
    _argIndex = 2;
    if (userId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, userId);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateUserProfile.release(_stmt);
    }
  }

  // Changes only the photo column. The username and firstname set by updateFile stay as they were.
  @Override
  public void updatePhoto(final String userId, final String photo) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdatePhoto.acquire();
    int _argIndex = 1;
    if (photo == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, photo);
    }
    _argIndex = 2;
    if (userId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, userId);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdatePhoto.release(_stmt);
    }
  }

  // The parameter called photo is written to the wallpaper column. A null value clears it.
  @Override
  public void updateWallPaper(final String userId, final String photo) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateWallPaper.acquire();
    int _argIndex = 1;
    if (photo == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, photo);
    }
    _argIndex = 2;
    if (userId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, userId);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateWallPaper.release(_stmt);
    }
  }

  // Changes user_type. That changes which rows getAlls, getAllUserFromType and
  // getAllUserShowStatus select for a given type value.
  @Override
  public void updateUserType(final String userId, final int usertype) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateUserType.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, usertype);
    _argIndex = 2;
    if (userId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, userId);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateUserType.release(_stmt);
    }
  }

  // Stores the mute value exactly as given. No range check is applied, so any int is accepted.
  @Override
  public void updateMute(final String userId, final int mute) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateMute.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, mute);
    _argIndex = 2;
    if (userId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, userId);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateMute.release(_stmt);
    }
  }

  // Stores the saveToGallery value exactly as given, with the same per-id pattern as the other
  // flag updates.
  @Override
  public void updateSaveToGallery(final String userId, final int save) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateSaveToGallery.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, save);
    _argIndex = 2;
    if (userId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, userId);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateSaveToGallery.release(_stmt);
    }
  }

  // Deletes the single row whose _id equals userId inside a transaction. An id with no row, or a
  // null id, deletes nothing and commits quietly.
  @Override
  public void deleteAll(final String userId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    int _argIndex = 1;
    if (userId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, userId);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  // Sets report for one row. report1 is written separately by updateReport1, so setting one leaves
  // the other unchanged.
  @Override
  public void updateReport(final String userId, final int report) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateReport.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, report);
    _argIndex = 2;
    if (userId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, userId);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateReport.release(_stmt);
    }
  }

  // Sets report1 for one row, using the same two-position layout as updateReport.
  @Override
  public void updateReport1(final String userId, final int report) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateReport1.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, report);
    _argIndex = 2;
    if (userId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, userId);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateReport1.release(_stmt);
    }
  }

  // Sets blocked, from_id and to_id in one statement. They are bound in that order at positions 1
  // to 3, followed by the key. getAllBlockedUsers lists rows whose blocked value is exactly 1, so
  // storing 2 here would leave the row out of that list.
  @Override
  public void updateBlocked(final String userId, final int blocked, final int fromID, final int toID) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateBlocked.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, blocked);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, fromID);
    _argIndex = 3;
    _stmt.bindLong(_argIndex, toID);
    _argIndex = 4;
    if (userId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, userId);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateBlocked.release(_stmt);
    }
  }

  // Same as updateBlocked but for the companion columns blocked1, from_id1 and to_id1.
  // getAllBlockedUsers does not read these columns.
  @Override
  public void updateBlocked1(final String userId, final int blocked1, final int fromID, final int toID) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateBlocked1.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, blocked1);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, fromID);
    _argIndex = 3;
    _stmt.bindLong(_argIndex, toID);
    _argIndex = 4;
    if (userId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, userId);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateBlocked1.release(_stmt);
    }
  }

  // Returns every SearchDetails row ordered by _id ascending. An empty table gives an empty list,
  // never null. The cursor and the pooled query are released in finally, even when the mapping
  // throws.
  @Override
  public List<SearchDetails> getAll() {
    final String _sql = "SELECT * FROM SearchDetails ORDER BY _id ASC";
    // Takes a pooled query object sized for zero arguments. It is returned to the pool by release
    // in the finally block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // false asks for the cursor as it comes back from the database without copying it, and null
    // means no cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are resolved by name once, before the loop. A missing column throws at
      // this point instead of failing partway through the rows.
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
      // The list starts with a capacity equal to the row count. With 12 rows, for example, it
      // holds all of them without growing.
      final List<SearchDetails> _result = new ArrayList<SearchDetails>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final SearchDetails _item;
        _item = new SearchDetails();
        // Text columns are checked for NULL so that NULL stays null in Java. Primitive columns
        // below are read without such a check.
        if (_cursor.isNull(_cursorIndexOfLastMessage)) {
          _item.lastMessage = null;
        } else {
          _item.lastMessage = _cursor.getString(_cursorIndexOfLastMessage);
        }
        _item.messageStatus = _cursor.getInt(_cursorIndexOfMessageStatus);
        _item.messageType = _cursor.getInt(_cursorIndexOfMessageType);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfBeSelf);
        // Any nonzero stored value becomes true. A row holding 1 gives true and a row holding 0
        // gives false.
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
        // timeStamp and updated are read with getLong to match the longs bound on insert. Reading
        // them with getInt would cut off larger values.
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
        final int _tmp_9;
        _tmp_9 = _cursor.getInt(_cursorIndexOfChatRestriction);
        // chatRestriction is decoded like beSelf: first read as an int, then tested against zero.
        _tmp_8 = _tmp_9 != 0;
        _item.setChatRestriction(_tmp_8);
        final String _tmp_10;
        if (_cursor.isNull(_cursorIndexOfIndex)) {
          _tmp_10 = null;
        } else {
          _tmp_10 = _cursor.getString(_cursorIndexOfIndex);
        }
        _item.setIndex(_tmp_10);
        _result.add(_item);
      }
      // Returns the filled list. The finally block still runs and closes the cursor before the
      // caller receives it.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns every row whose user_type equals the argument, with the same full mapping as getAll.
  // No ORDER BY is given, so the row order is not fixed.
  @Override
  public List<SearchDetails> getAlls(final int usertype) {
    final String _sql = "SELECT * FROM SearchDetails WHERE user_type =?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The type is bound as an integer at the single placeholder. A type with no rows gives an
    // empty list.
    _statement.bindLong(_argIndex, usertype);
    __db.assertNotSuspendingTransaction();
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
        final int _tmp_9;
        _tmp_9 = _cursor.getInt(_cursorIndexOfChatRestriction);
        _tmp_8 = _tmp_9 != 0;
        _item.setChatRestriction(_tmp_8);
        final String _tmp_10;
        if (_cursor.isNull(_cursorIndexOfIndex)) {
          _tmp_10 = null;
        } else {
          _tmp_10 = _cursor.getString(_cursorIndexOfIndex);
        }
        _item.setIndex(_tmp_10);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Builds a chat list for one user type. MessageBean rows are joined to their user by chat_id,
  // and there is one result row per chat_id. SQLite fills bare columns in a single-MAX aggregate
  // from the row holding the maximum, so lastMessage, messageStatus, messageType, beSelf and
  // readingStatus come from each chat's newest message. The LEFT JOIN keeps messages with no
  // matching user, but the user_type filter drops them because NULL never equals the bound type.
  // Chats are ordered newest first.
  @Override
  public List<SearchDetails> getAllUserFromType(final int usertype) {
    final String _sql = "SELECT SearchDetails.*, MessageBean.txt_message AS lastMessage, MAX(MessageBean.timestamp) AS timeStamp, MessageBean.message_status AS messageStatus, MessageBean.message_type AS messageType, MessageBean.beSelf AS beSelf, MessageBean.reading_status As readingStatus  FROM MessageBean LEFT JOIN SearchDetails ON SearchDetails._id = MessageBean.chat_id WHERE user_type =? GROUP BY MessageBean.chat_id ORDER BY MessageBean.timestamp DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, usertype);
    __db.assertNotSuspendingTransaction();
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
      // A second set of positions is looked up for the aliased message columns. Their names repeat
      // names already in SearchDetails.*.
      final int _cursorIndexOfLastMessage_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "lastMessage");
      final int _cursorIndexOfTimeStamp_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "timeStamp");
      final int _cursorIndexOfMessageStatus_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "messageStatus");
      final int _cursorIndexOfMessageType_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "messageType");
      final int _cursorIndexOfBeSelf_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "beSelf");
      final int _cursorIndexOfReadingStatus_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "readingStatus");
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
        final int _tmp_9;
        _tmp_9 = _cursor.getInt(_cursorIndexOfChatRestriction);
        _tmp_8 = _tmp_9 != 0;
        _item.setChatRestriction(_tmp_8);
        final String _tmp_10;
        if (_cursor.isNull(_cursorIndexOfIndex)) {
          _tmp_10 = null;
        } else {
          _tmp_10 = _cursor.getString(_cursorIndexOfIndex);
        }
        _item.setIndex(_tmp_10);
        // These assignments come after the full entity mapping, so for these six fields the values
        // read through the second set of positions are the ones left on each item.
        if (_cursor.isNull(_cursorIndexOfLastMessage_1)) {
          _item.lastMessage = null;
        } else {
          _item.lastMessage = _cursor.getString(_cursorIndexOfLastMessage_1);
        }
        // Here timeStamp holds the MAX(MessageBean.timestamp) value for the chat, so a chat's
        // position in the list and the time shown on the item come from the same message.
        _item.setTimeStamp(_cursor.getLong(_cursorIndexOfTimeStamp_1));
        _item.messageStatus = _cursor.getInt(_cursorIndexOfMessageStatus_1);
        _item.messageType = _cursor.getInt(_cursorIndexOfMessageType_1);
        final int _tmp_11;
        _tmp_11 = _cursor.getInt(_cursorIndexOfBeSelf_1);
        _item.beSelf = _tmp_11 != 0;
        _item.setReadingStatus(_cursor.getInt(_cursorIndexOfReadingStatus_1));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Counts unread messages per chat. Only MessageBean rows with reading_status 0 whose chat_id
  // equals a SearchDetails _id are kept, then grouped by chat_id. A chat with three unread
  // messages gets unReadCount 3. A chat whose messages are all read produces no row at all, rather
  // than a count of 0.
  @Override
  public List<SearchDetails> getAllUserUnReadMessageCount() {
    final String _sql = "SELECT SearchDetails.*, COUNT(MessageBean.reading_status) AS  unReadCount FROM MessageBean LEFT JOIN SearchDetails  WHERE MessageBean.reading_status=0 AND chat_id = _id GROUP BY chat_id ORDER BY MessageBean.timestamp DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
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
      // unReadCount is looked up again for the COUNT alias. That name also exists among the table
      // columns from SearchDetails.*.
      final int _cursorIndexOfUnReadCount_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "unReadCount");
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
        final int _tmp_9;
        _tmp_9 = _cursor.getInt(_cursorIndexOfChatRestriction);
        _tmp_8 = _tmp_9 != 0;
        _item.setChatRestriction(_tmp_8);
        final String _tmp_10;
        if (_cursor.isNull(_cursorIndexOfIndex)) {
          _tmp_10 = null;
        } else {
          _tmp_10 = _cursor.getString(_cursorIndexOfIndex);
        }
        _item.setIndex(_tmp_10);
        // Assigned after the full mapping, so the item ends up with the value read for the count,
        // not the one set earlier in the mapping.
        _item.setUnReadCount(_cursor.getInt(_cursorIndexOfUnReadCount_1));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // For one user type, counts per chat the messages whose beSelf is 0 and stores the count in
  // showStatus. A chat with five such messages gets 5. Chats that have only beSelf 1 messages, or
  // no messages at all, are missing from the list.
  @Override
  public List<SearchDetails> getAllUserShowStatus(final int usertype) {
    final String _sql = "SELECT SearchDetails.*, COUNT(MessageBean.timestamp) AS  showStatus FROM MessageBean LEFT JOIN SearchDetails  WHERE user_type =? AND MessageBean.beSelf= 0 AND MessageBean.chat_id = _id GROUP BY chat_id ORDER BY MessageBean.timestamp DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, usertype);
    __db.assertNotSuspendingTransaction();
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
      // A second lookup of showStatus for the COUNT alias, whose name matches the table column.
      final int _cursorIndexOfShowStatus_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "showStatus");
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
        final int _tmp_9;
        _tmp_9 = _cursor.getInt(_cursorIndexOfChatRestriction);
        _tmp_8 = _tmp_9 != 0;
        _item.setChatRestriction(_tmp_8);
        final String _tmp_10;
        if (_cursor.isNull(_cursorIndexOfIndex)) {
          _tmp_10 = null;
        } else {
          _tmp_10 = _cursor.getString(_cursorIndexOfIndex);
        }
        _item.setIndex(_tmp_10);
        // Set after the common mapping, so the value read here is the one left on the item.
        _item.setShowStatus(_cursor.getInt(_cursorIndexOfShowStatus_1));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns only the _id values of all rows, in no fixed order. NULL ids come back as null list
  // elements rather than being skipped.
  @Override
  public List<String> getAllFriendsID() {
    final String _sql = "SELECT _id FROM SearchDetails";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<String> _result = new ArrayList<String>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final String _item;
        // Column 0 is used directly because the query selects exactly one column, so no name
        // lookup is needed.
        if (_cursor.isNull(0)) {
          _item = null;
        } else {
          _item = _cursor.getString(0);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Matches _id with LIKE instead of equality. With SQLite's default LIKE, ASCII letters match
  // without regard to case, and % or _ in the argument act as wildcards. An id such as "ab%"
  // therefore returns every id starting with "ab". A null argument matches nothing and gives an
  // empty list.
  @Override
  public List<SearchDetails> findByPeer(final String address) {
    final String _sql = "SELECT * FROM SearchDetails WHERE _id LIKE ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (address == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, address);
    }
    __db.assertNotSuspendingTransaction();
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
        final int _tmp_9;
        _tmp_9 = _cursor.getInt(_cursorIndexOfChatRestriction);
        _tmp_8 = _tmp_9 != 0;
        _item.setChatRestriction(_tmp_8);
        final String _tmp_10;
        if (_cursor.isNull(_cursorIndexOfIndex)) {
          _tmp_10 = null;
        } else {
          _tmp_10 = _cursor.getString(_cursorIndexOfIndex);
        }
        _item.setIndex(_tmp_10);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Same LIKE match as findByPeer, but it keeps only the first cursor row. When several ids match,
  // the row returned depends on the order in which SQLite produces them.
  @Override
  public SearchDetails findByPeerID(final String id) {
    final String _sql = "SELECT * FROM SearchDetails WHERE _id LIKE ?";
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
      final SearchDetails _result;
      // moveToFirst returns false for an empty result, so no entity is built and the method
      // returns null.
      if(_cursor.moveToFirst()) {
        _result = new SearchDetails();
        if (_cursor.isNull(_cursorIndexOfLastMessage)) {
          _result.lastMessage = null;
        } else {
          _result.lastMessage = _cursor.getString(_cursorIndexOfLastMessage);
        }
        _result.messageStatus = _cursor.getInt(_cursorIndexOfMessageStatus);
        _result.messageType = _cursor.getInt(_cursorIndexOfMessageType);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfBeSelf);
        _result.beSelf = _tmp != 0;
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndex_id)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndex_id);
        }
        _result.set_id(_tmp_1);
        final String _tmp_2;
        if (_cursor.isNull(_cursorIndexOfFirstname)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getString(_cursorIndexOfFirstname);
        }
        _result.setFirstname(_tmp_2);
        final String _tmp_3;
        if (_cursor.isNull(_cursorIndexOfUsername)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getString(_cursorIndexOfUsername);
        }
        _result.setUsername(_tmp_3);
        final String _tmp_4;
        if (_cursor.isNull(_cursorIndexOfPhoto)) {
          _tmp_4 = null;
        } else {
          _tmp_4 = _cursor.getString(_cursorIndexOfPhoto);
        }
        _result.setPhoto(_tmp_4);
        final String _tmp_5;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmp_5 = null;
        } else {
          _tmp_5 = _cursor.getString(_cursorIndexOfName);
        }
        _result.setName(_tmp_5);
        _result.setOnline_status(_cursor.getInt(_cursorIndexOfOnlineStatus));
        _result.setTimeStamp(_cursor.getLong(_cursorIndexOfTimeStamp));
        final String _tmp_6;
        if (_cursor.isNull(_cursorIndexOfAbout)) {
          _tmp_6 = null;
        } else {
          _tmp_6 = _cursor.getString(_cursorIndexOfAbout);
        }
        _result.setAbout(_tmp_6);
        _result.setUpdated(_cursor.getLong(_cursorIndexOfUpdated));
        _result.setUser_type(_cursor.getInt(_cursorIndexOfUserType));
        final String _tmp_7;
        if (_cursor.isNull(_cursorIndexOfWallpaper)) {
          _tmp_7 = null;
        } else {
          _tmp_7 = _cursor.getString(_cursorIndexOfWallpaper);
        }
        _result.setWallpaper(_tmp_7);
        _result.setMute(_cursor.getInt(_cursorIndexOfMute));
        _result.setSaveToGallery(_cursor.getInt(_cursorIndexOfSaveToGallery));
        _result.setReport(_cursor.getInt(_cursorIndexOfReport));
        _result.setBlocked(_cursor.getInt(_cursorIndexOfBlocked));
        _result.setFrom_id(_cursor.getInt(_cursorIndexOfFromId));
        _result.setTo_id(_cursor.getInt(_cursorIndexOfToId));
        _result.setReport1(_cursor.getInt(_cursorIndexOfReport1));
        _result.setBlocked1(_cursor.getInt(_cursorIndexOfBlocked1));
        _result.setFrom_id1(_cursor.getInt(_cursorIndexOfFromId1));
        _result.setTo_id1(_cursor.getInt(_cursorIndexOfToId1));
        _result.setDeleted(_cursor.getInt(_cursorIndexOfDeleted));
        _result.setUnReadCount(_cursor.getInt(_cursorIndexOfUnReadCount));
        _result.setReadingStatus(_cursor.getInt(_cursorIndexOfReadingStatus));
        _result.setShowStatus(_cursor.getInt(_cursorIndexOfShowStatus));
        _result.setChannelUID(_cursor.getInt(_cursorIndexOfChannelUID));
        _result.setColorCode(_cursor.getInt(_cursorIndexOfColorCode));
        final boolean _tmp_8;
        final int _tmp_9;
        _tmp_9 = _cursor.getInt(_cursorIndexOfChatRestriction);
        _tmp_8 = _tmp_9 != 0;
        _result.setChatRestriction(_tmp_8);
        final String _tmp_10;
        if (_cursor.isNull(_cursorIndexOfIndex)) {
          _tmp_10 = null;
        } else {
          _tmp_10 = _cursor.getString(_cursorIndexOfIndex);
        }
        _result.setIndex(_tmp_10);
      } else {
        // No match is reported as null rather than as an exception. Callers must check the result
        // before using it.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Finds rows whose firstname contains the argument anywhere. For example, "ann" becomes the
  // pattern "%ann%" and matches "Joanne". With a null argument the concatenation is NULL, LIKE
  // NULL is never true, and the list comes back empty.
  @Override
  public List<SearchDetails> getAllbyName(final String name) {
    // The wildcards are added in SQL around the bound value, so callers pass the plain text.
    // Wildcard characters typed by the caller still act as wildcards.
    final String _sql = "SELECT * FROM SearchDetails WHERE firstname LIKE  '%' || ? || '%'";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (name == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, name);
    }
    __db.assertNotSuspendingTransaction();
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
        final int _tmp_9;
        _tmp_9 = _cursor.getInt(_cursorIndexOfChatRestriction);
        _tmp_8 = _tmp_9 != 0;
        _item.setChatRestriction(_tmp_8);
        final String _tmp_10;
        if (_cursor.isNull(_cursorIndexOfIndex)) {
          _tmp_10 = null;
        } else {
          _tmp_10 = _cursor.getString(_cursorIndexOfIndex);
        }
        _item.setIndex(_tmp_10);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Binds the same account string to both placeholders and maps at most one row, since LIMIT 1
  // stops after the first. Returns null when there is no match. A null account binds NULL twice.
  @Override
  public SearchDetails findByAccount(final String account) {
    final String _sql = "SELECT * FROM SearchDetails WHERE firstname LIKE ? || username LIKE ?   LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (account == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, account);
    }
    _argIndex = 2;
    if (account == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, account);
    }
    __db.assertNotSuspendingTransaction();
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
      final SearchDetails _result;
      if(_cursor.moveToFirst()) {
        _result = new SearchDetails();
        if (_cursor.isNull(_cursorIndexOfLastMessage)) {
          _result.lastMessage = null;
        } else {
          _result.lastMessage = _cursor.getString(_cursorIndexOfLastMessage);
        }
        _result.messageStatus = _cursor.getInt(_cursorIndexOfMessageStatus);
        _result.messageType = _cursor.getInt(_cursorIndexOfMessageType);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfBeSelf);
        _result.beSelf = _tmp != 0;
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndex_id)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndex_id);
        }
        _result.set_id(_tmp_1);
        final String _tmp_2;
        if (_cursor.isNull(_cursorIndexOfFirstname)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getString(_cursorIndexOfFirstname);
        }
        _result.setFirstname(_tmp_2);
        final String _tmp_3;
        if (_cursor.isNull(_cursorIndexOfUsername)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getString(_cursorIndexOfUsername);
        }
        _result.setUsername(_tmp_3);
        final String _tmp_4;
        if (_cursor.isNull(_cursorIndexOfPhoto)) {
          _tmp_4 = null;
        } else {
          _tmp_4 = _cursor.getString(_cursorIndexOfPhoto);
        }
        _result.setPhoto(_tmp_4);
        final String _tmp_5;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmp_5 = null;
        } else {
          _tmp_5 = _cursor.getString(_cursorIndexOfName);
        }
        _result.setName(_tmp_5);
        _result.setOnline_status(_cursor.getInt(_cursorIndexOfOnlineStatus));
        _result.setTimeStamp(_cursor.getLong(_cursorIndexOfTimeStamp));
        final String _tmp_6;
        if (_cursor.isNull(_cursorIndexOfAbout)) {
          _tmp_6 = null;
        } else {
          _tmp_6 = _cursor.getString(_cursorIndexOfAbout);
        }
        _result.setAbout(_tmp_6);
        _result.setUpdated(_cursor.getLong(_cursorIndexOfUpdated));
        _result.setUser_type(_cursor.getInt(_cursorIndexOfUserType));
        final String _tmp_7;
        if (_cursor.isNull(_cursorIndexOfWallpaper)) {
          _tmp_7 = null;
        } else {
          _tmp_7 = _cursor.getString(_cursorIndexOfWallpaper);
        }
        _result.setWallpaper(_tmp_7);
        _result.setMute(_cursor.getInt(_cursorIndexOfMute));
        _result.setSaveToGallery(_cursor.getInt(_cursorIndexOfSaveToGallery));
        _result.setReport(_cursor.getInt(_cursorIndexOfReport));
        _result.setBlocked(_cursor.getInt(_cursorIndexOfBlocked));
        _result.setFrom_id(_cursor.getInt(_cursorIndexOfFromId));
        _result.setTo_id(_cursor.getInt(_cursorIndexOfToId));
        _result.setReport1(_cursor.getInt(_cursorIndexOfReport1));
        _result.setBlocked1(_cursor.getInt(_cursorIndexOfBlocked1));
        _result.setFrom_id1(_cursor.getInt(_cursorIndexOfFromId1));
        _result.setTo_id1(_cursor.getInt(_cursorIndexOfToId1));
        _result.setDeleted(_cursor.getInt(_cursorIndexOfDeleted));
        _result.setUnReadCount(_cursor.getInt(_cursorIndexOfUnReadCount));
        _result.setReadingStatus(_cursor.getInt(_cursorIndexOfReadingStatus));
        _result.setShowStatus(_cursor.getInt(_cursorIndexOfShowStatus));
        _result.setChannelUID(_cursor.getInt(_cursorIndexOfChannelUID));
        _result.setColorCode(_cursor.getInt(_cursorIndexOfColorCode));
        final boolean _tmp_8;
        final int _tmp_9;
        _tmp_9 = _cursor.getInt(_cursorIndexOfChatRestriction);
        _tmp_8 = _tmp_9 != 0;
        _result.setChatRestriction(_tmp_8);
        final String _tmp_10;
        if (_cursor.isNull(_cursorIndexOfIndex)) {
          _tmp_10 = null;
        } else {
          _tmp_10 = _cursor.getString(_cursorIndexOfIndex);
        }
        _result.setIndex(_tmp_10);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns rows whose blocked column is exactly 1, fully mapped. Rows with other nonzero blocked
  // values, and the blocked1 companion column, are not taken into account.
  @Override
  public List<SearchDetails> getAllBlockedUsers() {
    final String _sql = "SELECT * FROM SearchDetails WHERE blocked=1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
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
        final int _tmp_9;
        _tmp_9 = _cursor.getInt(_cursorIndexOfChatRestriction);
        _tmp_8 = _tmp_9 != 0;
        _item.setChatRestriction(_tmp_8);
        final String _tmp_10;
        if (_cursor.isNull(_cursorIndexOfIndex)) {
          _tmp_10 = null;
        } else {
          _tmp_10 = _cursor.getString(_cursorIndexOfIndex);
        }
        _item.setIndex(_tmp_10);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns the ids of rows whose deleted column is exactly 1, using the same single-column read
  // as getAllFriendsID. userDeleted is what sets that column.
  @Override
  public List<String> getAllDeletedUsers() {
    final String _sql = "SELECT _id FROM SearchDetails WHERE deleted=1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<String> _result = new ArrayList<String>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final String _item;
        if (_cursor.isNull(0)) {
          _item = null;
        } else {
          _item = _cursor.getString(0);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns an empty list because every column here is mapped with built-in cursor and statement
  // types. No Room type converter is needed.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
