// Stand-in for the Agora RTM 1.x SDK (not served): an in-JVM relay between clients logged in here.
package io.agora.rtm;

import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import io.agora.rtm.jni.PEER_MESSAGE_ERR_CODE;

/**
 * The relay. One thread keeps who is logged in, who joined which channel, the messages waiting for
 * offline users and the uploaded media, and it calls every callback, one task after another, so
 * results and events keep the order of the calls. The static maps and the clients' userId and the
 * channels' joined state are touched on that thread only.
 */
final class Relay {

    // getMessageType(): text and raw as the app's own RtmMessageImpl uses them; file and image are the relay's.
    private static final int TYPE_TEXT = 1;
    private static final int TYPE_RAW = 2;
    private static final int TYPE_FILE = 3;
    private static final int TYPE_IMAGE = 4;

    // Error codes. The app tests 3 and 4 after sendMessageToPeer, 6 after join and 1 and 2 after a
    // channel sendMessage; the peer-message codes are PEER_MESSAGE_ERR_CODE ordinals.
    private static final int ERR_FAILURE = 1;
    private static final int LOGIN_ERR_INVALID_ARGUMENT = 3;
    private static final int CHANNEL_ERR_NOT_IN_CHANNEL = 5;
    private static final int JOIN_CHANNEL_ERR_ALREADY_JOINED = 6;
    private static final int LOGIN_ERR_ALREADY_LOGIN = 8;
    private static final int ERR_NOT_LOGGED_IN = 102;

    // Reasons passed with onConnectionStateChanged.
    private static final int REASON_LOGIN = 1;
    private static final int REASON_LOGIN_SUCCESS = 2;
    private static final int REASON_LOGOUT = 6;
    private static final int REASON_REMOTE_LOGIN = 8;

    private static final ExecutorService THREAD = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "rtm-relay");
        thread.setDaemon(true);
        return thread;
    });

    /** Logged-in users by user id. */
    private static final Map<String, Client> online = new HashMap<>();
    /** Messages kept for users who were offline, by receiver id, in sending order. */
    private static final Map<String, List<Pending>> offline = new HashMap<>();
    /** Joined channel objects by channel id, in joining order. */
    private static final Map<String, List<Channel>> channels = new HashMap<>();
    /** Uploaded bytes by media id. */
    private static final Map<String, byte[]> media = new HashMap<>();

    private Relay() {
    }

    private static void post(Runnable task) {
        THREAD.execute(task);
    }

    private static <T> void ok(final ResultCallback<T> callback, final T value) {
        if (callback != null) {
            post(() -> callback.onSuccess(value));
        }
    }

    private static void fail(final ResultCallback<?> callback, final int code, final String description) {
        if (callback != null) {
            post(() -> callback.onFailure(new ErrorInfo(code, description)));
        }
    }

    private static void fail(ResultCallback<?> callback, PEER_MESSAGE_ERR_CODE code) {
        fail(callback, code.ordinal(), code.name());
    }

    // ----------------------------------------------------------------------------------- client

    static final class Client extends RtmClient {
        private final RtmClientListener listener;
        private final RtmCallManager callManager = new RtmCallManager();
        /** Channels made by createChannel and not released yet, by id (any thread). */
        private final Map<String, Channel> created = Collections.synchronizedMap(new HashMap<>());
        /** The id this client is logged in with, or null. */
        private String userId;

        Client(RtmClientListener listener) {
            this.listener = listener;
        }

        private void stateChanged(final int state, final int reason) {
            post(() -> listener.onConnectionStateChanged(state, reason));
        }

        /**
         * The token is never read, so any token, null included, logs in; with an App Certificate
         * enabled, the Agora SDK has its server check the token and refuses an invalid one.
         */
        @Override
        public void login(String token, final String id, final ResultCallback<Void> callback) {
            post(() -> {
                if (userId != null) {
                    fail(callback, LOGIN_ERR_ALREADY_LOGIN, "LOGIN_ERR_ALREADY_LOGIN");
                    return;
                }
                if (id == null || id.isEmpty()) {
                    fail(callback, LOGIN_ERR_INVALID_ARGUMENT, "LOGIN_ERR_INVALID_ARGUMENT");
                    return;
                }
                stateChanged(RtmStatusCode.ConnectionState.CONNECTION_STATE_CONNECTING, REASON_LOGIN);
                Client previous = online.get(id);
                if (previous != null) {
                    // the same user logged in elsewhere: the older session ends
                    previous.drop(RtmStatusCode.ConnectionState.CONNECTION_STATE_ABORTED, REASON_REMOTE_LOGIN);
                }
                online.put(id, this);
                userId = id;
                stateChanged(RtmStatusCode.ConnectionState.CONNECTION_STATE_CONNECTED, REASON_LOGIN_SUCCESS);
                ok(callback, null);
                List<Pending> waiting = offline.remove(id);
                if (waiting != null) {
                    for (Pending pending : waiting) {
                        deliverToPeer(this, pending.message, pending.from);
                    }
                }
            });
        }

        @Override
        public void logout(final ResultCallback<Void> callback) {
            post(() -> {
                if (userId == null) {
                    fail(callback, ERR_NOT_LOGGED_IN, "LOGOUT_ERR_NOT_LOGGED_IN");
                    return;
                }
                drop(RtmStatusCode.ConnectionState.CONNECTION_STATE_DISCONNECTED, REASON_LOGOUT);
                ok(callback, null);
            });
        }

        /** Ends the session: leaves the joined channels and goes offline. Relay thread. */
        private void drop(int state, int reason) {
            List<Channel> mine;
            synchronized (created) {
                mine = new ArrayList<>(created.values());
            }
            for (Channel channel : mine) {
                if (channel.joined) {
                    channel.removeMember();
                }
            }
            online.remove(userId);
            userId = null;
            stateChanged(state, reason);
        }

        @Override
        public RtmChannel createChannel(String channelId, RtmChannelListener channelListener) {
            if (channelId == null || channelId.isEmpty()) {
                return null;
            }
            synchronized (created) {
                if (created.containsKey(channelId)) {
                    return null;
                }
                Channel channel = new Channel(this, channelId, channelListener);
                created.put(channelId, channel);
                return channel;
            }
        }

        @Override
        public RtmMessage createMessage() {
            return new Data(TYPE_TEXT).wrap();
        }

        @Override
        public RtmMessage createMessage(String text) {
            Data data = new Data(TYPE_TEXT);
            data.text = text;
            return data.wrap();
        }

        @Override
        public RtmImageMessage createImageMessageByMediaId(String mediaId) {
            Data data = new Data(TYPE_IMAGE);
            data.mediaId = mediaId;
            return (RtmImageMessage) data.wrap();
        }

        @Override
        public void sendMessageToPeer(final String peerId, RtmMessage message, SendMessageOptions options,
                                      final ResultCallback<Void> callback) {
            // taken now, so later changes to the caller's object do not travel
            final Data data = Data.of(message);
            final boolean keep = options != null && options.enableOfflineMessaging;
            // Neither the message size nor the sending rate is checked here, so any length and any
            // number of calls go through; the Agora SDK rejects messages above its size limit and
            // calls made too often.
            post(() -> {
                if (userId == null) {
                    fail(callback, ERR_NOT_LOGGED_IN, "PEER_MESSAGE_ERR_NOT_LOGGED_IN");
                    return;
                }
                data.serverReceivedTs = System.currentTimeMillis();
                Client peer = online.get(peerId);
                data.offlineMessage = peer == null;
                if (peer != null) {
                    deliverToPeer(peer, data.wrap(), userId);
                    ok(callback, null);
                } else if (keep) {
                    // The waiting list has no cap and no expiry, so it lasts until the receiver
                    // logs in or the process ends; Agora's server keeps offline messages only for
                    // a limited time and up to a limited number per receiver.
                    List<Pending> waiting = offline.get(peerId);
                    if (waiting == null) {
                        waiting = new ArrayList<>();
                        offline.put(peerId, waiting);
                    }
                    waiting.add(new Pending(data.wrap(), userId));
                    fail(callback, PEER_MESSAGE_ERR_CODE.PEER_MESSAGE_ERR_CACHED_BY_SERVER);
                } else {
                    fail(callback, PEER_MESSAGE_ERR_CODE.PEER_MESSAGE_ERR_PEER_UNREACHABLE);
                }
            });
        }

        /**
         * The requestId is left as given and never filled, so the caller gets no id with which to
         * cancel the upload; the Agora SDK sets it when the upload starts.
         */
        @Override
        public void createImageMessageByUploading(final String filePath, RtmRequestId requestId,
                                                  final ResultCallback<RtmImageMessage> callback) {
            post(() -> {
                Data data = upload(filePath, TYPE_IMAGE, callback);
                if (data != null) {
                    BitmapFactory.Options bounds = new BitmapFactory.Options();
                    bounds.inJustDecodeBounds = true;
                    byte[] bytes = media.get(data.mediaId);
                    BitmapFactory.decodeByteArray(bytes, 0, bytes.length, bounds);
                    data.width = Math.max(bounds.outWidth, 0);
                    data.height = Math.max(bounds.outHeight, 0);
                    ok(callback, (RtmImageMessage) data.wrap());
                }
            });
        }

        @Override
        public void createFileMessageByUploading(final String filePath, RtmRequestId requestId,
                                                 final ResultCallback<RtmFileMessage> callback) {
            post(() -> {
                Data data = upload(filePath, TYPE_FILE, callback);
                if (data != null) {
                    ok(callback, (RtmFileMessage) data.wrap());
                }
            });
        }

        /** Stores the file's bytes under a new media id; on failure reports it and answers null. */
        private Data upload(String filePath, int type, ResultCallback<?> callback) {
            if (userId == null) {
                fail(callback, ERR_NOT_LOGGED_IN, "UPLOAD_MEDIA_ERR_NOT_LOGGED_IN");
                return null;
            }
            File file = new File(filePath);
            byte[] bytes;
            try {
                bytes = Files.readAllBytes(file.toPath());
            } catch (IOException e) {
                fail(callback, ERR_FAILURE, "UPLOAD_MEDIA_ERR_FAILURE: " + e);
                return null;
            }
            Data data = new Data(type);
            data.mediaId = UUID.randomUUID().toString();
            data.fileName = file.getName();
            data.size = bytes.length;
            // Bytes stay in this process's memory until it exits, with no expiry and no file-size
            // limit; the Agora SDK uploads to its server, caps the file size and keeps the media
            // only for a limited time.
            media.put(data.mediaId, bytes);
            return data;
        }

        /**
         * The requestId is ignored here as well, so this download cannot be cancelled by id,
         * unlike in the Agora SDK.
         */
        @Override
        public void downloadMediaToFile(final String mediaId, final String filePath, RtmRequestId requestId,
                                        final ResultCallback<Void> callback) {
            post(() -> {
                if (userId == null) {
                    fail(callback, ERR_NOT_LOGGED_IN, "DOWNLOAD_MEDIA_ERR_NOT_LOGGED_IN");
                    return;
                }
                byte[] bytes = media.get(mediaId);
                if (bytes == null) {
                    fail(callback, ERR_FAILURE, "DOWNLOAD_MEDIA_ERR_FAILURE: no media " + mediaId);
                    return;
                }
                try (OutputStream out = new FileOutputStream(filePath)) {
                    out.write(bytes);
                } catch (IOException e) {
                    fail(callback, ERR_FAILURE, "DOWNLOAD_MEDIA_ERR_FAILURE: " + e);
                    return;
                }
                ok(callback, null);
            });
        }

        @Override
        public RtmCallManager getRtmCallManager() {
            return callManager;
        }
    }

    private static void deliverToPeer(final Client peer, final RtmMessage message, final String from) {
        post(() -> {
            if (message instanceof RtmImageMessage) {
                peer.listener.onImageMessageReceivedFromPeer((RtmImageMessage) message, from);
            } else if (message instanceof RtmFileMessage) {
                peer.listener.onFileMessageReceivedFromPeer((RtmFileMessage) message, from);
            } else {
                peer.listener.onMessageReceived(message, from);
            }
        });
    }

    private static final class Pending {
        final RtmMessage message;
        final String from;

        Pending(RtmMessage message, String from) {
            this.message = message;
            this.from = from;
        }
    }

    // ---------------------------------------------------------------------------------- channel

    static final class Channel extends RtmChannel {
        private final Client owner;
        private final String id;
        private final RtmChannelListener listener;
        private boolean joined;
        /** The user id it joined as. */
        private String memberId;

        Channel(Client owner, String id, RtmChannelListener listener) {
            this.owner = owner;
            this.id = id;
            this.listener = listener;
        }

        @Override
        public void join(final ResultCallback<Void> callback) {
            post(() -> {
                if (owner.userId == null) {
                    fail(callback, ERR_NOT_LOGGED_IN, "JOIN_CHANNEL_ERR_NOT_LOGGED_IN");
                    return;
                }
                if (joined) {
                    fail(callback, JOIN_CHANNEL_ERR_ALREADY_JOINED, "JOIN_CHANNEL_ERR_ALREADY_JOINED");
                    return;
                }
                List<Channel> members = channels.get(id);
                if (members == null) {
                    members = new ArrayList<>();
                    channels.put(id, members);
                }
                joined = true;
                memberId = owner.userId;
                ok(callback, null);
                for (final Channel other : members) {
                    post(() -> other.listener.onMemberJoined(new RtmChannelMember(memberId)));
                }
                members.add(this);
                countUpdated(members);
            });
        }

        @Override
        public void leave(final ResultCallback<Void> callback) {
            post(() -> {
                if (!joined) {
                    fail(callback, CHANNEL_ERR_NOT_IN_CHANNEL, "LEAVE_CHANNEL_ERR_NOT_IN_CHANNEL");
                    return;
                }
                removeMember();
                ok(callback, null);
            });
        }

        @Override
        public void release() {
            owner.created.remove(id, this);
            post(() -> {
                if (joined) {
                    removeMember();
                }
            });
        }

        /** Relay thread. */
        private void removeMember() {
            joined = false;
            List<Channel> members = channels.get(id);
            members.remove(this);
            if (members.isEmpty()) {
                channels.remove(id);
            }
            final String leaving = memberId;
            for (final Channel other : members) {
                post(() -> other.listener.onMemberLeft(new RtmChannelMember(leaving)));
            }
            countUpdated(members);
        }

        private static void countUpdated(List<Channel> members) {
            final int count = members.size();
            for (final Channel member : members) {
                post(() -> member.listener.onMemberCountUpdated(count));
            }
        }

        @Override
        public void sendMessage(RtmMessage message, ResultCallback<Void> callback) {
            sendMessage(message, null, callback);
        }

        @Override
        public void sendMessage(RtmMessage message, SendMessageOptions options, final ResultCallback<Void> callback) {
            final Data data = Data.of(message);
            post(() -> {
                if (!joined) {
                    fail(callback, CHANNEL_ERR_NOT_IN_CHANNEL, "CHANNEL_MESSAGE_ERR_NOT_IN_CHANNEL");
                    return;
                }
                data.serverReceivedTs = System.currentTimeMillis();
                data.offlineMessage = false;
                for (final Channel other : channels.get(id)) {
                    if (other == this) {
                        continue;
                    }
                    // every member gets its own object
                    final RtmMessage copy = data.wrap();
                    final RtmChannelMember from = new RtmChannelMember(memberId);
                    post(() -> {
                        if (copy instanceof RtmImageMessage) {
                            other.listener.onImageMessageReceived((RtmImageMessage) copy, from);
                        } else if (copy instanceof RtmFileMessage) {
                            other.listener.onFileMessageReceived((RtmFileMessage) copy, from);
                        } else {
                            other.listener.onMessageReceived(copy, from);
                        }
                    });
                }
                ok(callback, null);
            });
        }

        @Override
        public void getMembers(final ResultCallback<List<RtmChannelMember>> callback) {
            post(() -> {
                if (!joined) {
                    fail(callback, CHANNEL_ERR_NOT_IN_CHANNEL, "GET_MEMBERS_ERR_NOT_IN_CHANNEL");
                    return;
                }
                List<RtmChannelMember> list = new ArrayList<>();
                for (Channel member : channels.get(id)) {
                    list.add(new RtmChannelMember(member.memberId));
                }
                ok(callback, list);
            });
        }
    }

    // --------------------------------------------------------------------------------- messages

    /** What a message carries; each of the relay's message objects holds its own. */
    private static final class Data {
        int type;
        String text = "";
        byte[] rawMessage = new byte[0];
        long serverReceivedTs;
        boolean offlineMessage;
        String mediaId = "";
        String fileName = "";
        long size;
        byte[] thumbnail = new byte[0];
        int width;
        int height;
        int thumbnailWidth;
        int thumbnailHeight;

        Data(int type) {
            this.type = type;
        }

        /** A copy of any message, the app's own subclasses included, read through its getters. */
        static Data of(RtmMessage message) {
            int type = message instanceof RtmImageMessage ? TYPE_IMAGE
                    : message instanceof RtmFileMessage ? TYPE_FILE : message.getMessageType();
            Data data = new Data(type);
            data.text = message.getText();
            data.rawMessage = message.getRawMessage();
            data.serverReceivedTs = message.getServerReceivedTs();
            data.offlineMessage = message.isOfflineMessage();
            if (message instanceof RtmFileMessage) {
                RtmFileMessage file = (RtmFileMessage) message;
                data.mediaId = file.getMediaId();
                data.fileName = file.getFileName();
                data.size = file.getSize();
                data.thumbnail = file.getThumbnail();
            }
            if (message instanceof RtmImageMessage) {
                RtmImageMessage image = (RtmImageMessage) message;
                data.width = image.getWidth();
                data.height = image.getHeight();
                data.thumbnailWidth = image.getThumbnailWidth();
                data.thumbnailHeight = image.getThumbnailHeight();
            }
            return data;
        }

        /** A new message object over a copy of this data. */
        RtmMessage wrap() {
            Data copy = new Data(type);
            copy.text = text;
            copy.rawMessage = rawMessage;
            copy.serverReceivedTs = serverReceivedTs;
            copy.offlineMessage = offlineMessage;
            copy.mediaId = mediaId;
            copy.fileName = fileName;
            copy.size = size;
            copy.thumbnail = thumbnail;
            copy.width = width;
            copy.height = height;
            copy.thumbnailWidth = thumbnailWidth;
            copy.thumbnailHeight = thumbnailHeight;
            if (type == TYPE_IMAGE) {
                return new PlainRtmImageMessageImpl(copy);
            }
            if (type == TYPE_FILE) {
                return new PlainRtmFileMessageImpl(copy);
            }
            return new PlainRtmMessageImpl(copy);
        }
    }

    // The class names matter: the app's RtmMessageConverter picks its Gson subtype by looking for
    // "RtmMessageImpl" and "RtmFileMessageImp" in getClass().getName(), anything else being an image.

    private static final class PlainRtmMessageImpl extends RtmMessage {
        private final Data d;

        PlainRtmMessageImpl(Data d) {
            this.d = d;
        }

        @Override
        public String getText() {
            return d.text;
        }

        @Override
        public void setText(String text) {
            d.text = text;
        }

        @Override
        public byte[] getRawMessage() {
            return d.rawMessage;
        }

        @Override
        public void setRawMessage(byte[] rawMessage) {
            d.rawMessage = rawMessage;
            d.type = TYPE_RAW;
        }

        @Override
        public void setRawMessage(byte[] rawMessage, String description) {
            setRawMessage(rawMessage);
            d.text = description;
        }

        @Override
        public int getMessageType() {
            return d.type;
        }

        @Override
        public long getServerReceivedTs() {
            return d.serverReceivedTs;
        }

        @Override
        public boolean isOfflineMessage() {
            return d.offlineMessage;
        }
    }

    private static class PlainRtmFileMessageImpl extends RtmFileMessage {
        final Data d;

        PlainRtmFileMessageImpl(Data d) {
            this.d = d;
        }

        @Override
        public String getText() {
            return d.text;
        }

        @Override
        public void setText(String text) {
            d.text = text;
        }

        @Override
        public byte[] getRawMessage() {
            return d.rawMessage;
        }

        @Override
        public void setRawMessage(byte[] rawMessage) {
            d.rawMessage = rawMessage;
        }

        @Override
        public void setRawMessage(byte[] rawMessage, String description) {
            d.rawMessage = rawMessage;
            d.text = description;
        }

        @Override
        public int getMessageType() {
            return d.type;
        }

        @Override
        public long getServerReceivedTs() {
            return d.serverReceivedTs;
        }

        @Override
        public boolean isOfflineMessage() {
            return d.offlineMessage;
        }

        @Override
        public long getSize() {
            return d.size;
        }

        @Override
        public String getMediaId() {
            return d.mediaId;
        }

        @Override
        public byte[] getThumbnail() {
            return d.thumbnail;
        }

        @Override
        public void setThumbnail(byte[] thumbnail) {
            d.thumbnail = thumbnail;
        }

        @Override
        public String getFileName() {
            return d.fileName;
        }

        @Override
        public void setFileName(String fileName) {
            d.fileName = fileName;
        }
    }

    private static final class PlainRtmImageMessageImpl extends RtmImageMessage {
        private final PlainRtmFileMessageImpl f;

        PlainRtmImageMessageImpl(Data d) {
            f = new PlainRtmFileMessageImpl(d);
        }

        @Override
        public String getText() {
            return f.getText();
        }

        @Override
        public void setText(String text) {
            f.setText(text);
        }

        @Override
        public byte[] getRawMessage() {
            return f.getRawMessage();
        }

        @Override
        public void setRawMessage(byte[] rawMessage) {
            f.setRawMessage(rawMessage);
        }

        @Override
        public void setRawMessage(byte[] rawMessage, String description) {
            f.setRawMessage(rawMessage, description);
        }

        @Override
        public int getMessageType() {
            return f.getMessageType();
        }

        @Override
        public long getServerReceivedTs() {
            return f.getServerReceivedTs();
        }

        @Override
        public boolean isOfflineMessage() {
            return f.isOfflineMessage();
        }

        @Override
        public long getSize() {
            return f.getSize();
        }

        @Override
        public String getMediaId() {
            return f.getMediaId();
        }

        @Override
        public byte[] getThumbnail() {
            return f.getThumbnail();
        }

        @Override
        public void setThumbnail(byte[] thumbnail) {
            f.setThumbnail(thumbnail);
        }

        @Override
        public String getFileName() {
            return f.getFileName();
        }

        @Override
        public void setFileName(String fileName) {
            f.setFileName(fileName);
        }

        @Override
        public int getWidth() {
            return f.d.width;
        }

        @Override
        public void setWidth(int width) {
            f.d.width = width;
        }

        @Override
        public int getHeight() {
            return f.d.height;
        }

        @Override
        public void setHeight(int height) {
            f.d.height = height;
        }

        @Override
        public int getThumbnailWidth() {
            return f.d.thumbnailWidth;
        }

        @Override
        public void setThumbnailWidth(int width) {
            f.d.thumbnailWidth = width;
        }

        @Override
        public int getThumbnailHeight() {
            return f.d.thumbnailHeight;
        }

        @Override
        public void setThumbnailHeight(int height) {
            f.d.thumbnailHeight = height;
        }
    }
}
