/*
 * Reads and writes chat messages in the same per-user Room database file that CallLogsRepository
 * opens. Each query runs in its own AsyncTask and passes its result to AsyncResponse.processFinish
 * on the worker thread. The update methods and deleteAllChats run synchronously on the caller's
 * thread. Room refuses such calls on the main thread because main-thread queries are not enabled.
 */
package com.ralvimex.messenger.chatmodule.model;

import android.content.Context;
import android.os.AsyncTask;

import androidx.room.Room;

import com.ralvimex.messenger.chatmodule.utils.AsyncResponse;
import com.ralvimex.messenger.prefrences.SharedPreferenceManager;
import com.ralvimex.messenger.utility.MySingleton;

import io.agora.rtm.RtmMessage;

import java.util.List;

public class MessageRepository {

    private final AppDatabase noteDatabase;
    private String DB_NAME="db_message";

    /**
     * Uses the same database class and file name as CallLogsRepository, so call logs and messages
     * share one file.
     */
    public MessageRepository(Context context) {
        DB_NAME="DB_"+ SharedPreferenceManager.getId(context);
        noteDatabase = Room.databaseBuilder(context,
                AppDatabase.class, DB_NAME).fallbackToDestructiveMigration().build();

    }
    public void insertTask(String account, RtmMessage message, boolean beSelf) {
       insertTask(new MessageBean(account,message,beSelf));

    }

    public void insertTask(final MessageBean note) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {

                noteDatabase.userDao().insert(note);
                return null;
            }


        }.execute();

    }

    /**
     * Stores the cache file and clears the downloading flag synchronously, matching on the bean's
     * timestamp value.
     */
    public void updateTask(final MessageBean note) {

        noteDatabase.userDao().updateFile(note.getTimestamp(),note.getCacheFile(),false);

    }

    public void updateStatus(final long timestamp, final int status) {

        noteDatabase.userDao().updateStatus(timestamp,status);

    }

    public void getAllMessage(AsyncResponse asyncResponse) {
        new AsyncTask<Void, Void, List<MessageBean>>() {
            @Override
            protected List<MessageBean> doInBackground(Void... voids) {

               List<MessageBean> messages = noteDatabase.userDao().AllMessage();
                asyncResponse.processFinish(messages);
                return null;
            }


        }.execute();
    }

    public void getAllPeerMessage(String peer_id, int page_no, AsyncResponse asyncResponse) {
        new AsyncTask<Void, Void, List<MessageBean>>() {
            @Override
            protected List<MessageBean> doInBackground(Void... voids) {
                // Total count for the peer is stored in the shared singleton before the page
                // loads, so the screen can tell when every row is shown.
                MySingleton.getInstance().setMessageTotalCount(noteDatabase.userDao().getCount(peer_id));
                // page_no is a row offset, not a page index.
                List<MessageBean> messages = noteDatabase.userDao().findByPeer(peer_id,page_no);
                asyncResponse.processFinish(messages);
                return null;
            }


        }.execute();
    }

    public void getAllPeerPendingMessage(AsyncResponse asyncResponse) {
        new AsyncTask<Void, Void, List<MessageBean>>() {
            @Override
            protected List<MessageBean> doInBackground(Void... voids) {

                // Pending means still at MESSAGE_STATUS_SENDING (3).
                List<MessageBean> messages = noteDatabase.userDao().findPendingMessagee(MessageBean.MESSAGE_STATUS_SENDING);
                asyncResponse.processFinish(messages);
                return null;
            }


        }.execute();
    }
    public void deleteTask(final MessageBean note) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
               noteDatabase.userDao().delete(note);
                return null;
            }
        }.execute();

    }
    public void deleteAll(String peer_id) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                noteDatabase.userDao().deleteAll(peer_id);
                return null;
            }
        }.execute();

    }



    /**
     * Clears every table in the shared database, including call logs.
     */
    public void deleteAllChats(){
        noteDatabase.clearAllTables();
    }

    public void searchMessage(final String name,AsyncResponse asyncResponse) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {

                // The name is wrapped in wildcards, so "abc" becomes "%abc%" and matches text
                // containing it.
                List<MessageBean> searchList = noteDatabase.userDao().searchMessage("%"+name+"%");
                asyncResponse.processFinish(searchList);
                return null;
            }


        }.execute();
    }
    public void getLastMessagefromPeerId(final String peer_id,AsyncResponse asyncResponse) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {

                MessageBean message = noteDatabase.userDao().getLastMessage(peer_id);
                // message is null when the peer has no stored rows.
                asyncResponse.processFinish(message);
                return null;
            }


        }.execute();
    }
    public void updateReadingStatus(final String peer_id) {

        // Marks every message of the peer as read (1), synchronously.
        noteDatabase.userDao().updateReadStatus(peer_id,1);

    }

    public void getAllMedia(String peer_id, int page_no, AsyncResponse asyncResponse) {
        new AsyncTask<Void, Void, List<MessageBean>>() {
            @Override
            protected List<MessageBean> doInBackground(Void... voids) {

                List<MessageBean> messages = noteDatabase.userDao().allMedia(peer_id,page_no);
                asyncResponse.processFinish(messages);
                return null;
            }


        }.execute();
    }
}
