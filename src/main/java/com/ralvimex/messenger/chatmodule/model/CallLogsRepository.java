/*
 * Stores and reads call log rows in a Room database named after the stored user id. Inserts,
 * deletes and list queries each run in a new AsyncTask and pass their list to the AsyncResponse
 * callback from the worker thread. The update methods and deleteAll run on the caller's thread.
 * The builder does not enable main-thread queries, so Room rejects those synchronous calls on the
 * main thread.
 */
package com.ralvimex.messenger.chatmodule.model;

import android.content.Context;
import android.os.AsyncTask;

import androidx.room.Room;

import com.ralvimex.messenger.chatmodule.utils.AsyncResponse;
import com.ralvimex.messenger.prefrences.SharedPreferenceManager;

import java.util.List;

public class CallLogsRepository {
    /**
     * Built once per repository instance; every method reaches the call log table through
     * callLogsDao.
     */
    private final AppDatabase noteDatabase;
    private String DB_NAME="db_message";


    public CallLogsRepository(Context context) {
        // Each account gets its own database file, so an id of 42 gives DB_42. Destructive
        // migration drops and recreates the tables when the schema version changes with no
        // migration, so stored logs are lost.
        DB_NAME="DB_"+ SharedPreferenceManager.getId(context);
        noteDatabase = Room.databaseBuilder(context,
                AppDatabase.class, DB_NAME).fallbackToDestructiveMigration().build();

    }

    /**
     * Insert runs in the background and the caller gets no signal when it finishes or fails.
     */
    public void insertTask(final CallLogs note) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {

                noteDatabase.callLogsDao().insert(note);
                return null;
            }


        }.execute();

    }


    /**
     * Runs synchronously and matches rows by client time; an unmatched time changes nothing.
     */
    public void updateName(final long client_time, String name) {

        noteDatabase.callLogsDao().updateName(client_time,name);

    }
    public void updateStatus(final long client_time, final int message_status) {

        noteDatabase.callLogsDao().updateStatus(client_time,message_status);

    }

    public void updateStartTime(final long client_time, final long timestamp) {

        noteDatabase.callLogsDao().updateStartTime(client_time,timestamp);

    }
    public void updateEndTime(final long client_time, final long timestamp) {

        noteDatabase.callLogsDao().updateEndTime(client_time,timestamp);

    }

    public void getAllMessage(AsyncResponse asyncResponse) {
        new AsyncTask<Void, Void, List<CallLogs>>() {
            @Override
            protected List<CallLogs> doInBackground(Void... voids) {

                List<CallLogs> callLogs = noteDatabase.callLogsDao().getAll();
                // processFinish is called on the worker thread, so the callback must switch to the
                // main thread before touching views.
                asyncResponse.processFinish(callLogs);
                return null;
            }


        }.execute();
    }

    public void getMissedMessage(AsyncResponse asyncResponse) {
        new AsyncTask<Void, Void, List<CallLogs>>() {
            @Override
            protected List<CallLogs> doInBackground(Void... voids) {

                // Missed calls are chosen with MessageBean's no-answer status and incoming
                // direction constants.
                List<CallLogs> callLogs = noteDatabase.callLogsDao().missedCall(MessageBean.CALL_NO_ANSWER,MessageBean.CALL_INCOMING);
                asyncResponse.processFinish(callLogs);
                return null;
            }


        }.execute();
    }

    public void getAllPeerMessage(String peer_id,String page_no, AsyncResponse asyncResponse) {
        new AsyncTask<Void, Void, List<CallLogs>>() {
            @Override
            protected List<CallLogs> doInBackground(Void... voids) {

                List<CallLogs> callLogs = noteDatabase.callLogsDao().findByPeer(peer_id);
                asyncResponse.processFinish(callLogs);
                return null;
            }


        }.execute();
    }

    public void deleteTask(final CallLogs note) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                noteDatabase.callLogsDao().delete(note);
                return null;
            }
        }.execute();

    }

    public void deleteLogs(final CallLogs note) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                noteDatabase.callLogsDao().delete(note);
                return null;
            }
        }.execute();

    }
    public void searchMessage(final String name, AsyncResponse asyncResponse) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                return null;
            }
        }.execute();
    }
    /**
     * Wipes every table in this database, not only call logs, on the calling thread.
     */
    public void deleteAll(){
        noteDatabase.clearAllTables();
    }
}
