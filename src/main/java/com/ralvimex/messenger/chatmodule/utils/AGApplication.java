/*
 * Keeps one static reference to the application, its ChatManager and a Volley queue that is made
 * on first use. A counter of started activities, kept by lifecycle callbacks, decides when the app
 * goes to the background and when it comes back. The callbacks and the ChatManager are created
 * together, only on the first onCreate, but ChatManager.init runs on every onCreate. Peer messages
 * are sent through the ChatManager's RTM client with its send options.
 */
package com.ralvimex.messenger.chatmodule.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.ralvimex.messenger.utility.MySingleton;

import io.agora.rtm.ErrorInfo;
import io.agora.rtm.ResultCallback;
import io.agora.rtm.RtmMessage;

/**
 * The application: holds the process's ChatManager and the request queue for uploads, and keeps
 * MySingleton's mainAppInBackground: true while none of the app's activities is started.
 */
public class AGApplication extends Application {

    private static AGApplication sInstance;
    private ChatManager mChatManager;
    private RequestQueue mRequestQueue;
    private int startedActivities;

    public static AGApplication the() {
        return sInstance;
    }

    public static AGApplication getInstance() {
        return sInstance;
    }

    /**
     * Runs once when the process starts, and again from BottomNavigation on a fresh run, so that
     * the ChatManager is initialised with the logged-in user.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        // sInstance is still null only on the process's first onCreate, so freshRun is set just
        // then and not on a repeated call from BottomNavigation.
        if (sInstance == null) {
            MySingleton.getInstance().setFreshRun(true);
        }
        sInstance = this;
        // The check stops a repeated onCreate from building a second ChatManager and registering
        // the callbacks again, which would count every start and stop twice.
        if (mChatManager == null) {
            mChatManager = new ChatManager(this);
            registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
                @Override
                public void onActivityStarted(Activity activity) {
                    // Post-increment compares the count from before this start, so only the step
                    // from 0 to 1 marks the app as in the foreground; opening a second screen (1
                    // to 2) does nothing.
                    if (startedActivities++ == 0) {
                        onAppForeground();
                    }
                }

                @Override
                public void onActivityStopped(Activity activity) {
                    // Pre-decrement tests the count after this stop. When switching screens the
                    // new activity starts before the old one stops, so the count goes 1, 2, 1 and
                    // never reaches 0.
                    if (--startedActivities == 0) {
                        MySingleton.getInstance().setMainAppInBackground(true);
                    }
                }

                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                }

                @Override
                public void onActivityResumed(Activity activity) {
                }

                @Override
                public void onActivityPaused(Activity activity) {
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                }
            });
        }
        // Runs on every onCreate, including repeated ones, against the same ChatManager.
        mChatManager.init();
    }

    public void onAppForeground() {
        MySingleton.getInstance().setMainAppInBackground(false);
    }

    public ChatManager getChatManager() {
        return mChatManager;
    }

    public void sendPeerMessage(RtmMessage message, String peerId) {
        // Both callbacks are empty, so a failed send is neither reported nor retried.
        mChatManager.getRtmClient().sendMessageToPeer(peerId, message, mChatManager.getSendMessageOptions(),
                new ResultCallback<Void>() {
                    @Override
                    public void onSuccess(Void responseInfo) {
                    }

                    @Override
                    public void onFailure(ErrorInfo errorInfo) {
                    }
                });
    }

    public <T> void addToRequestQueue(Request<T> request) {
        // Made on the first request and reused for all later ones.
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(this);
        }
        mRequestQueue.add(request);
    }
}
