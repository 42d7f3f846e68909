/*
 * Keeps a per-account Room cache of searched or contacted users (SearchDetails rows) and runs
 * reads and writes against it. The database file is chosen once in the constructor from the stored
 * account id, so each account gets its own file. Most methods wrap one DAO call in an AsyncTask
 * started with execute(), which runs tasks one at a time in submit order on a shared worker. Query
 * results reach the AsyncResponse callback from that worker thread. The methods that call the DAO
 * directly block the caller and must not run on the main thread.
 */
package com.ralvimex.messenger.chatmodule.model;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import androidx.room.Room;

import com.ralvimex.messenger.chatmodule.utils.AsyncResponse;
import com.ralvimex.messenger.model.search.SearchDetails;
import com.ralvimex.messenger.prefrences.SharedPreferenceManager;

import java.util.List;

public class UserSearchRepository {
    /**
     * Only a default; the constructor always replaces it before the database is built.
     */
    private String DB_NAME = "db_message";


    /**
     * Shared by every task this instance starts, so all reads and writes for one account go
     * through the same Room instance.
     */
    private final AppDatabase noteDatabase;

    public UserSearchRepository(Context context) {
        // An id of 42 gives the file name "DB_42". A repository built before the stored id changes
        // keeps pointing at the earlier account's file.
        DB_NAME = "DB_" + SharedPreferenceManager.getId(context);
        // fallbackToDestructiveMigration makes Room drop and recreate all tables when the schema
        // version changes without a migration, so cached users, messages and call logs are lost
        // then. No allowMainThreadQueries call is made, so Room rejects queries issued from the
        // main thread.
        noteDatabase = Room.databaseBuilder(context, AppDatabase.class, DB_NAME).fallbackToDestructiveMigration().build();
        noteDatabase.userDao();
    }

    /**
     * Upsert keyed on get_id(). A null note is ignored without any error.
     */
    public void insertTask(final SearchDetails note) {

        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... voids) {
                if (note != null) {
                    List<SearchDetails> all = noteDatabase.userSearch().findByPeer(note.get_id());
                    // An existing row is not written here. updateTask queues a second task, which
                    // runs after this one finishes.
                    if (all.size() > 0) {
                        updateTask(note);
                    } else {
                        noteDatabase.userSearch().insert(note);
                    }
                }

                return null;
            }
        }.execute();
    }

    /**
     * Only the username, first name and photo columns are written for the row matching get_id().
     * Other fields set on the note are not saved, and no row is inserted when none matches.
     */
    public void updateTask(final SearchDetails note) {

        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... voids) {
                noteDatabase.userSearch().updateFile(note.get_id(), note.getUsername(), note.getFirstname(), note.getPhoto());
                return null;
            }
        }.execute();
    }

    public void updateStatus(String peer, int status) {

        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... voids) {
                noteDatabase.userSearch().updateUserStatus(peer, status);
                return null;
            }
        }.execute();
    }

    /**
     * Marks a user as deleted across three tables. Each call is keyed by the original peer and
     * stores the same marker, so peer "42" becomes "D-42" in the search, message and call-log
     * tables. The four writes run in the order shown inside one task.
     */
    public void userDeleted(String peer, int status) {

        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... voids) {
                noteDatabase.userSearch().userDeleted(peer, status);
                noteDatabase.userSearch().deletedUserIdUpdate(peer, "D-" + peer);
                noteDatabase.userDao().updateDeletedUserStatus(peer, "D-" + peer);
                noteDatabase.callLogsDao().updateDeletedUserStatus(peer, "D-" + peer);
                return null;
            }
        }.execute();
    }

    public void updateBio(String peer, String bio, long bio_date) {

        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... voids) {
                noteDatabase.userSearch().updateUserBio(peer, bio, bio_date);
                return null;
            }
        }.execute();
    }

    public void updateUserName(String peer, String username) {

        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... voids) {
                noteDatabase.userSearch().updateUserName(peer, username);
                return null;
            }
        }.execute();
    }

    public void updateProfile(String peer, String name, String gender) {

        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... voids) {
                noteDatabase.userSearch().updateUserProfile(peer, name);
                return null;
            }
        }.execute();
    }

    public void updatePhoto(String peer, String photo) {

        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... voids) {
                noteDatabase.userSearch().updatePhoto(peer, photo);
                return null;
            }
        }.execute();
    }

    public void updateWallPaper(String peer, String photo) {

        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... voids) {
                noteDatabase.userSearch().updateWallPaper(peer, photo);
                return null;
            }
        }.execute();
    }

    public void updateTimeStamp(String peer, long status_timestamp) {

        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... voids) {
                noteDatabase.userSearch().updateUserTimeStamp(peer, status_timestamp);
                return null;
            }
        }.execute();
    }

    /**
     * The peer argument is not used: every cached user is returned.
     */
    public void getAllMessage(String peer, AsyncResponse asyncResponse) {

        new AsyncTask<Void, Void, List<SearchDetails>>() {

            @Override
            protected List<SearchDetails> doInBackground(Void... voids) {
                List<SearchDetails> all = noteDatabase.userSearch().getAll();
                // The callback runs on the worker thread, so UI changes made in it have to be
                // posted to the main thread. The task returns null, so nothing reaches
                // onPostExecute.
                asyncResponse.processFinish(all);
                return null;
            }
        }.execute();

    }

    /**
     * Looks users up by the int key through getAlls. When any match exists, the message rows for
     * the first match's id are counted only for the log line. The callback gets the user list
     * either way.
     */
    public void getAllMessage1(int peer, AsyncResponse asyncResponse) {

        new AsyncTask<Void, Void, List<SearchDetails>>() {

            @Override
            protected List<SearchDetails> doInBackground(Void... voids) {
                List<SearchDetails> all = noteDatabase.userSearch().getAlls(peer);
                if (all.size() > 0) {
                    List<?> all1 = noteDatabase.userDao().findByPeer(all.get(0).get_id(), 0);
                    Log.e("Message Exist", "user message " + all1.size());
                }
                asyncResponse.processFinish(all);
                return null;
            }
        }.execute();

    }

    public void getAllMessagebyName(String peer_name, AsyncResponse asyncResponse) {

        new AsyncTask<Void, Void, List<SearchDetails>>() {

            @Override
            protected List<SearchDetails> doInBackground(Void... voids) {
                List<SearchDetails> all = noteDatabase.userSearch().getAllbyName(peer_name);
                asyncResponse.processFinish(all);
                return null;
            }
        }.execute();
    }

    /**
     * Loads users of the given type, then copies showStatus onto them from a second query using
     * the same state. Rows are matched by equal _id in a nested loop, costing rows times rows
     * comparisons.
     */
    public void getAllUserType(final int state, AsyncResponse asyncResponse) {
        new AsyncTask<Void, Void, List<SearchDetails>>() {
            @Override
            protected List<SearchDetails> doInBackground(Void... voids) {

                List<SearchDetails> all = noteDatabase.userSearch().getAllUserFromType(state);
                List<SearchDetails> all1 = noteDatabase.userSearch().getAllUserShowStatus(state);
                // If either query returns null, the first list is passed on unmerged, and it may
                // itself be null.
                if (all != null && all1 != null) {
                    for (int i = 0; i < all.size(); i++) {
                        for (int j = 0; j < all1.size(); j++) {
                            // Example: if all holds id "7" with showStatus 0 and all1 holds id "7"
                            // with showStatus 1, the row in all ends with 1. A later duplicate in
                            // all1 would overwrite an earlier one.
                            if (all1.get(j).get_id().equals(all.get(i).get_id())) {
                                all.get(i).setShowStatus(all1.get(j).getShowStatus());
                            }
                        }
                    }
                }
                asyncResponse.processFinish(all);
                return null;
            }

        }.execute();
    }

    public void getAllUserUnread(final int state, AsyncResponse asyncResponse) {
        new AsyncTask<Void, Void, List<SearchDetails>>() {
            @Override
            protected List<SearchDetails> doInBackground(Void... voids) {
                List<SearchDetails> all = noteDatabase.userSearch().getAllUserUnReadMessageCount();
                asyncResponse.processFinish(all);
                return null;
            }

        }.execute();
    }

    /**
     * Returns every row whose id matches peer_id. The page number does not affect the query.
     */
    public void getAllPeerMessage(String peer_id, String page_no, AsyncResponse asyncResponse) {
        new AsyncTask<Void, Void, List<SearchDetails>>() {
            @Override
            protected List<SearchDetails> doInBackground(Void... voids) {
                List<SearchDetails> all = noteDatabase.userSearch().findByPeer(peer_id);
                asyncResponse.processFinish(all);
                return null;
            }
        }.execute();
    }

    public void deleteTask(final SearchDetails note) {

        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... voids) {
                noteDatabase.userSearch().delete(note);
                return null;
            }
        }.execute();
    }

    /**
     * Runs on the caller's thread and returns the DAO result directly. Given the builder settings,
     * a call from the main thread is rejected by Room.
     */
    public SearchDetails getUserByPeer(String peer_id) {
        return noteDatabase.userSearch().findByPeerID(peer_id);
    }

    public void getUserByPeerTask(String peer_id, AsyncResponse asyncResponse) {
        new AsyncTask<Void, Void, SearchDetails>() {
            @Override
            protected SearchDetails doInBackground(Void... voids) {
                SearchDetails all = noteDatabase.userSearch().findByPeerID(peer_id);
                asyncResponse.processFinish(all);
                return null;
            }
        }.execute();

    }

    /**
     * The callback receives a list of id strings rather than SearchDetails rows, even though the
     * task's declared result type is List<SearchDetails>.
     */
    public void getAllFriendsID(AsyncResponse asyncResponse) {

        new AsyncTask<Void, Void, List<SearchDetails>>() {

            @Override
            protected List<SearchDetails> doInBackground(Void... voids) {
                List<String> all = noteDatabase.userSearch().getAllFriendsID();
                asyncResponse.processFinish(all);
                return null;
            }
        }.execute();
    }

    /**
     * This method and the state setters below call the DAO synchronously, unlike the task-based
     * methods above. They must therefore run off the main thread, and they are not ordered with
     * writes already queued.
     */
    public void switchFriend(String peer_id, int type) {
        noteDatabase.userSearch().updateUserType(peer_id, type);
    }

    public void mute(String peer_id, int state) {
        noteDatabase.userSearch().updateMute(peer_id, state);
    }

    public void saveToGallery(String peer_id, int state) {
        noteDatabase.userSearch().updateSaveToGallery(peer_id, state);
    }

    public void report(String peer_id, int state) {
        noteDatabase.userSearch().updateReport(peer_id, state);
    }

    public void blocked(String peer_id, int blockedBy, int fromID, int toID) {
        noteDatabase.userSearch().updateBlocked(peer_id, blockedBy, fromID , toID);
    }

    public void report1(String peer_id, int state) {
        noteDatabase.userSearch().updateReport1(peer_id, state);
    }

    public void blocked1(String peer_id, int blockedBy, int fromID, int toID) {
        noteDatabase.userSearch().updateBlocked1(peer_id, blockedBy,fromID, toID);
    }

    public void getAllBlockedUsers(AsyncResponse asyncResponse) {
        new AsyncTask<Void, Void, List<SearchDetails>>() {

            @Override
            protected List<SearchDetails> doInBackground(Void... voids) {
                List<SearchDetails> all = noteDatabase.userSearch().getAllBlockedUsers();
                asyncResponse.processFinish(all);
                return null;
            }
        }.execute();
    }

    /**
     * As with getAllFriendsID, the callback gets a list of strings from the DAO, not user rows.
     */
    public void getAllDeletedUsers(AsyncResponse asyncResponse) {
        new AsyncTask<Void, Void, List<SearchDetails>>() {

            @Override
            protected List<SearchDetails> doInBackground(Void... voids) {
                List<String> all = noteDatabase.userSearch().getAllDeletedUsers();
                asyncResponse.processFinish(all);
                return null;
            }
        }.execute();
    }

    /**
     * Empties every table in this account's database, including messages and call logs, not just
     * search rows. It is synchronous, and Room does not allow it on the main thread.
     */
    public void deleteAll() {
        noteDatabase.clearAllTables();
    }
}
