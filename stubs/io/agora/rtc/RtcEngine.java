// Stand-in for the Agora RTC 3.x SDK (native, unusable here): no audio or video; engines in one JVM meet by channel name.
package io.agora.rtc;

import android.app.ActivityThread;
import android.content.Context;
import android.media.AudioManager;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import io.agora.rtc.models.ChannelMediaOptions;
import io.agora.rtc.models.UserInfo;
import io.agora.rtc.video.VideoCanvas;

/**
 * The media engine. Engines created in this JVM that join the same channel name see each other:
 * leaving and muting reach the other engines' handlers, and a joiner and the members learn each
 * other's muted microphones; a join itself is told only to the joiner. Handlers are called on one
 * event thread, in order. No sound or picture is carried.
 */
public abstract class RtcEngine {

    private static final int ERR_INVALID_ARGUMENT = -2;
    private static final int ERR_NOT_INITIALIZED = -7;
    private static final int ERR_JOIN_CHANNEL_REJECTED = -17;
    private static final int USER_OFFLINE_QUIT = 0;

    private static final Object LOCK = new Object();
    /** Live engines, oldest first. */
    private static final List<Engine> engines = new ArrayList<>();
    /** The uid given to each user account, so an account keeps its uid. */
    private static final Map<String, Integer> accountUids = new HashMap<>();
    private static int nextUid = 1000000001;

    private static final ExecutorService EVENTS = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "rtc-events");
        thread.setDaemon(true);
        return thread;
    });

    public static RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) throws Exception {
        Engine engine = new Engine(context, handler);
        synchronized (LOCK) {
            engines.add(engine);
        }
        return engine;
    }

    /**
     * Destroys this process's engine, leaving its channel first: the one created last from the
     * running application's context. Each application stands for one phone, so an engine made from
     * another phone's context (one that is its own application context) is left alone; with no
     * engine of this process left, nothing happens.
     */
    public static void destroy() {
        Context application = ActivityThread.currentApplication();
        synchronized (LOCK) {
            for (int i = engines.size() - 1; i >= 0; i--) {
                Engine engine = engines.get(i);
                if (engine.context.getApplicationContext() == application) {
                    engines.remove(i);
                    engine.leaveChannel();
                    engine.destroyed = true;
                    return;
                }
            }
        }
    }

    public static SurfaceView CreateRendererView(Context context) {
        return new SurfaceView(context);
    }

    public abstract int setChannelProfile(int profile);

    /** uid 0 lets the engine pick one. */
    public abstract int joinChannel(String token, String channelName, String optionalInfo, int uid);

    public abstract int joinChannelWithUserAccount(String token, String channelName, String userAccount);

    public abstract int joinChannelWithUserAccount(String token, String channelName, String userAccount,
                                                   ChannelMediaOptions options);

    public abstract int leaveChannel();

    public abstract int enableAudioVolumeIndication(int interval, int smooth, boolean reportVad);

    public abstract int muteLocalAudioStream(boolean muted);

    public abstract int muteRemoteAudioStream(int uid, boolean muted);

    public abstract int setEnableSpeakerphone(boolean enabled);

    public abstract int enableVideo();

    public abstract int setupRemoteVideo(VideoCanvas canvas);

    /** Fills the account a user of this engine's channel joined with; 0 when found. */
    public abstract int getUserInfoByUid(int uid, UserInfo userInfo);

    private static void post(Runnable event) {
        EVENTS.execute(event);
    }

    private static final class Engine extends RtcEngine {
        private final Context context;
        private final IRtcEngineEventHandler handler;
        // guarded by LOCK
        private boolean destroyed;
        private String channel;
        private int uid;
        private String account;
        private boolean localAudioMuted;

        Engine(Context context, IRtcEngineEventHandler handler) {
            this.context = context;
            this.handler = handler;
        }

        @Override
        public int setChannelProfile(int profile) {
            // only the communication profile exists here
            return 0;
        }

        @Override
        public int joinChannel(String token, String channelName, String optionalInfo, int uid) {
            return join(channelName, uid, null);
        }

        @Override
        public int joinChannelWithUserAccount(String token, String channelName, String userAccount) {
            return joinChannelWithUserAccount(token, channelName, userAccount, null);
        }

        @Override
        public int joinChannelWithUserAccount(String token, String channelName, String userAccount,
                                              ChannelMediaOptions options) {
            if (userAccount == null || userAccount.isEmpty()) {
                return ERR_INVALID_ARGUMENT;
            }
            synchronized (LOCK) {
                Integer known = accountUids.get(userAccount);
                if (known == null) {
                    known = nextUid++;
                    accountUids.put(userAccount, known);
                }
                return join(channelName, known, userAccount);
            }
        }

        private int join(final String channelName, int requestedUid, String userAccount) {
            if (channelName == null || channelName.isEmpty()) {
                return ERR_INVALID_ARGUMENT;
            }
            synchronized (LOCK) {
                if (destroyed) {
                    return ERR_NOT_INITIALIZED;
                }
                if (channel != null) {
                    return ERR_JOIN_CHANNEL_REJECTED;
                }
                final long start = System.currentTimeMillis();
                channel = channelName;
                uid = requestedUid != 0 ? requestedUid : nextUid++;
                account = userAccount;
                final int myUid = uid;
                post(() -> handler.onJoinChannelSuccess(channelName, myUid, (int) (System.currentTimeMillis() - start)));
                for (final Engine other : engines) {
                    if (other == this || !channelName.equals(other.channel)) {
                        continue;
                    }
                    // each side learns the other's muted microphone
                    if (other.localAudioMuted) {
                        final int otherUid = other.uid;
                        post(() -> handler.onUserMuteAudio(otherUid, true));
                    }
                    if (localAudioMuted) {
                        post(() -> other.handler.onUserMuteAudio(myUid, true));
                    }
                }
                return 0;
            }
        }

        @Override
        public int leaveChannel() {
            synchronized (LOCK) {
                if (channel == null) {
                    return 0;
                }
                final int myUid = uid;
                for (final Engine other : engines) {
                    if (other != this && channel.equals(other.channel)) {
                        post(() -> other.handler.onUserOffline(myUid, USER_OFFLINE_QUIT));
                    }
                }
                channel = null;
                return 0;
            }
        }

        @Override
        public int enableAudioVolumeIndication(int interval, int smooth, boolean reportVad) {
            // accepted; with no audio there are no volumes to report
            return 0;
        }

        @Override
        public int muteLocalAudioStream(final boolean muted) {
            synchronized (LOCK) {
                boolean changed = localAudioMuted != muted;
                localAudioMuted = muted;
                if (changed && channel != null) {
                    final int myUid = uid;
                    for (final Engine other : engines) {
                        if (other != this && channel.equals(other.channel)) {
                            post(() -> other.handler.onUserMuteAudio(myUid, muted));
                        }
                    }
                }
                return 0;
            }
        }

        @Override
        public int muteRemoteAudioStream(int uid, boolean muted) {
            // no remote audio is played, so there is nothing to silence
            return 0;
        }

        @Override
        public int setEnableSpeakerphone(boolean enabled) {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            audioManager.setSpeakerphoneOn(enabled);
            return 0;
        }

        @Override
        public int enableVideo() {
            // no camera or decoder: video stays off, which the caller cannot tell apart
            return 0;
        }

        @Override
        public int setupRemoteVideo(VideoCanvas canvas) {
            // the canvas' view is left as it is: there is no picture to draw
            return 0;
        }

        @Override
        public int getUserInfoByUid(int uid, UserInfo userInfo) {
            synchronized (LOCK) {
                if (channel == null) {
                    return ERR_INVALID_ARGUMENT;
                }
                for (Engine engine : engines) {
                    if (channel.equals(engine.channel) && engine.uid == uid) {
                        userInfo.uid = uid;
                        userInfo.userAccount = engine.account;
                        return 0;
                    }
                }
                return ERR_INVALID_ARGUMENT;
            }
        }
    }
}
