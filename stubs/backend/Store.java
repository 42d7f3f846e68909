// Stand-in for the app's PHP backend (not reachable): the in-memory data it keeps, and the JSON
// shapes the app's models read (users, rooms, the logged-in user's own profile).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Everything lives in static maps guarded by LOCK; Backend takes the lock around each request.
 */
final class Store {

    static final Object LOCK = new Object();
    static final SecureRandom RANDOM = new SecureRandom();

    /** Where a room's history file is served, relative to the host (enter_leave_room file_url). */
    static final String HISTORY_DIR = "uploads/chathistory/";

    static final class User {
        int id;
        String phone = "";          // "+" and digits, "" for e-mail accounts
        String phoneDigits = "";
        String email = "";
        boolean emailVerified;
        String verifyCode;
        String otp;
        String loginType = "";      // "1" phone, "2" e-mail
        String name = "";
        String username = "";
        String gender = "";
        String status = "";
        String bio = "";
        long bioUpdated;            // seconds, 0 = never
        String photo = "";          // upload file name
        int onlineStatus = 1;       // 1 available, 2 invisible, 3 busy
        String token;
        boolean deleted;
        String deviceId = "";
        String deviceToken = "";
        String appVersion = "";
        long lastSeen;
        final Map<Integer, Integer> friends = new LinkedHashMap<>();   // friend id -> friend_type
        final Set<Integer> savedRooms = new LinkedHashSet<>();
        final Set<Integer> blockedRooms = new LinkedHashSet<>();
    }

    /** What one user set for another: user_action from_id -> to_id. */
    static final class Action {
        int mute;
        int report;
        int block;
    }

    static final class Room {
        int id;
        String name = "";
        String shortName = "";
        String city = "";
        String state = "";
        String country = "";
        String disc = "";
        int ownerId;                // 0 = a public city room the server opened
        long created;
        String lat = "";
        String lng = "";
        String type = "1";          // "0" public, "1" private
        String photo = "";
        String pin = "";
        boolean deleted;
        final Set<Integer> participants = new LinkedHashSet<>();
        StringBuilder history;      // null until the first save_message
    }

    static final class Upload {
        byte[] bytes;
        byte[] thumb;
    }

    static final Map<Integer, User> users = new LinkedHashMap<>();
    static final Map<String, Integer> sessions = new HashMap<>();
    static final Map<String, Action> actions = new HashMap<>();
    static final Map<Integer, Room> rooms = new LinkedHashMap<>();
    static final Map<String, Upload> uploads = new HashMap<>();
    /** Phone digits -> last SMS text, most recent last. */
    static final LinkedHashMap<String, String> sms = new LinkedHashMap<>();
    /** Lower-case e-mail -> last mail text. */
    static final Map<String, String> mails = new HashMap<>();
    /** Recipient user id -> FCM data payloads, oldest first. */
    static final Map<String, List<Map<String, String>>> pushes = new HashMap<>();
    static final Map<String, JsonObject> devices = new HashMap<>();
    static final List<JsonObject> reports = new ArrayList<>();
    static final List<JsonObject> helpRequests = new ArrayList<>();
    static int nextUserId = 1;
    static int nextRoomId = 1;

    private Store() {
    }

    static void clear() {
        users.clear();
        sessions.clear();
        actions.clear();
        rooms.clear();
        uploads.clear();
        sms.clear();
        mails.clear();
        pushes.clear();
        devices.clear();
        reports.clear();
        helpRequests.clear();
        nextUserId = 1;
        nextRoomId = 1;
    }

    // ------------------------------------------------------------------------------- helpers

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    static String digits(String s) {
        return s == null ? "" : s.replaceAll("[^0-9]", "");
    }

    static String newToken() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 16; i++) {
            sb.append(String.format("%02x", RANDOM.nextInt(256)));
        }
        return sb.toString();
    }

    static User newUser() {
        User u = new User();
        u.id = nextUserId++;
        u.username = "user" + u.id;
        u.lastSeen = now();
        users.put(u.id, u);
        return u;
    }

    static User user(int id) {
        User u = users.get(id);
        return u == null || u.deleted ? null : u;
    }

    static User userByToken(String token) {
        if (token == null) {
            return null;
        }
        Integer id = sessions.get(token);
        return id == null ? null : user(id);
    }

    /** Opens a new session for u; the one it had before stops being valid. */
    static String login(User u) {
        if (u.token != null) {
            sessions.remove(u.token);
        }
        u.token = newToken();
        sessions.put(u.token, u.id);
        u.lastSeen = now();
        return u.token;
    }

    static void logout(User u) {
        if (u.token != null) {
            sessions.remove(u.token);
        }
        u.token = null;
        for (Room room : rooms.values()) {
            room.participants.remove(u.id);
        }
    }

    static Action action(int from, int to) {
        return actions.get(from + ":" + to);
    }

    static Action actionFor(int from, int to) {
        Action a = actions.get(from + ":" + to);
        if (a == null) {
            a = new Action();
            actions.put(from + ":" + to, a);
        }
        return a;
    }

    static Room room(int id) {
        Room r = rooms.get(id);
        return r == null || r.deleted ? null : r;
    }

    static String photoUrl(String base, String name) {
        return name == null || name.isEmpty() ? "" : base + "/uploads/userpic/" + name;
    }

    static int flag(boolean b) {
        return b ? 1 : 0;
    }

    static boolean ownsRoom(User u) {
        for (Room r : rooms.values()) {
            if (!r.deleted && r.ownerId == u.id) {
                return true;
            }
        }
        return false;
    }

    static boolean hasSavedRoom(User u) {
        for (int id : u.savedRooms) {
            if (room(id) != null) {
                return true;
            }
        }
        return false;
    }

    static boolean inRoom(User u) {
        for (Room r : rooms.values()) {
            if (!r.deleted && r.participants.contains(u.id)) {
                return true;
            }
        }
        return false;
    }

    // ---------------------------------------------------------------------------- JSON shapes

    /**
     * A user as another user (viewer) sees it: the keys model.search.SearchModel reads. "mute",
     * "report1", "block1", "from_id1", "to_id1" are what the viewer set for this user; "report",
     * "block", "from_id", "to_id" what this user set for the viewer (0 when nothing was set).
     */
    static JsonObject userJson(User u, User viewer) {
        JsonObject o = new JsonObject();
        o.addProperty("userid", String.valueOf(u.id));
        o.addProperty("username", u.username);
        o.addProperty("firstname", u.name);
        o.addProperty("name", u.name);
        o.addProperty("photo", u.photo);
        o.addProperty("gender", u.gender);
        o.addProperty("online_status", u.onlineStatus);
        o.addProperty("about", u.bio);
        o.addProperty("updated", u.bioUpdated);
        if (viewer != null) {
            Action mine = action(viewer.id, u.id);
            Action theirs = action(u.id, viewer.id);
            o.addProperty("mute", mine == null ? 0 : mine.mute);
            o.addProperty("report", theirs == null ? 0 : theirs.report);
            o.addProperty("block", theirs == null ? 0 : theirs.block);
            o.addProperty("from_id", theirs == null ? 0 : u.id);
            o.addProperty("to_id", theirs == null ? 0 : viewer.id);
            o.addProperty("report1", mine == null ? 0 : mine.report);
            o.addProperty("block1", mine == null ? 0 : mine.block);
            o.addProperty("from_id1", mine == null ? 0 : viewer.id);
            o.addProperty("to_id1", mine == null ? 0 : u.id);
        }
        return o;
    }

    /**
     * The logged-in user's own profile: what the login screen stores and what user_update /
     * get_user_detail answer. "photo" is a full URL here (the app keeps it as one), "updated" the
     * bio date as text.
     */
    static JsonObject profileJson(User u, String base) {
        JsonObject o = new JsonObject();
        o.addProperty("userid", String.valueOf(u.id));
        o.addProperty("username", u.username);
        o.addProperty("firstname", u.name);
        o.addProperty("name", u.name);
        o.addProperty("gender", u.gender);
        o.addProperty("phone", u.phone);
        o.addProperty("email", u.email);
        o.addProperty("photo", photoUrl(base, u.photo));
        o.addProperty("about", u.bio);
        o.addProperty("updated", u.bioUpdated == 0 ? ""
                : new SimpleDateFormat("dd MMM yyyy HH:mm", Locale.US).format(new Date(u.bioUpdated * 1000)));
        o.addProperty("status", u.status);
        o.addProperty("online_status", String.valueOf(u.onlineStatus));
        o.addProperty("login_type", u.loginType);
        roomFlags(o, u);
        return o;
    }

    /** The three flags update_status answers: owns a room, has saved rooms, is in a room now. */
    static void roomFlags(JsonObject o, User u) {
        o.addProperty("private_room", flag(ownsRoom(u)));
        o.addProperty("saved_room", flag(hasSavedRoom(u)));
        o.addProperty("chat_room", flag(inRoom(u)));
    }

    /** A room: the keys model.chatroom.ChatSearchModel and model.own.OwnModel read. */
    static JsonObject roomJson(Room r, User viewer, Double distanceKm) {
        JsonObject o = new JsonObject();
        String count = String.valueOf(r.participants.size());
        User owner = users.get(r.ownerId);
        o.addProperty("id", String.valueOf(r.id));
        o.addProperty("room_name", r.name);
        o.addProperty("room_short_name", r.shortName);
        o.addProperty("room_city", r.city);
        o.addProperty("room_state", r.state);
        o.addProperty("room_country", r.country);
        o.addProperty("room_disc", r.disc);
        o.addProperty("room_profile_pic", r.photo);
        o.addProperty("room_status", "1");
        o.addProperty("total_participants", count);
        o.addProperty("user_count", count);
        o.addProperty("userid", String.valueOf(r.ownerId));
        o.addProperty("created", r.created);
        o.addProperty("created_by", owner == null ? "" : owner.name);
        o.addProperty("deleted", r.deleted ? "1" : "0");
        o.addProperty("device_id", "");
        o.addProperty("lat", r.lat);
        o.addProperty("lng", r.lng);
        o.addProperty("type", r.type);
        o.addProperty("photo", r.photo);
        o.addProperty("pin", r.pin);
        o.addProperty("distance", distanceKm == null ? "" : String.format(Locale.US, "%.2f", distanceKm));
        o.addProperty("saved_room", viewer != null && viewer.savedRooms.contains(r.id) ? 1 : 0);
        o.addProperty("owner_in_room", r.participants.contains(r.ownerId) ? "Yes" : "No");
        return o;
    }

    static JsonArray array(List<JsonObject> list) {
        JsonArray a = new JsonArray();
        for (JsonObject o : list) {
            a.add(o);
        }
        return a;
    }
}
