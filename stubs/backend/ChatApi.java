// Stand-in for the app's PHP backend (not reachable): /api/chat.php, the chat rooms.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import backend.Backend.Req;
import backend.Store.Room;
import backend.Store.User;

final class ChatApi {

    /** How far "near" reaches for chat_room_search by position. */
    private static final double RADIUS_KM = 50;

    private ChatApi() {
    }

    /** The answer to one activity, or null when there is no such activity. */
    static JsonObject handle(String activity, Req r) {
        if (activity == null) {
            return null;
        }
        switch (activity) {
            case "add_chat_room": case "update_chat_room": case "delete_room_pic": case "room_delete":
            case "chat_room_search": case "saved_room_search": case "save_unsave_room":
            case "owned_room_search": case "enter_leave_room": case "save_message":
            case "block_unblock_room": case "blocked_room_search":
                break;
            default:
                return null;
        }
        User me = Store.userByToken(r.s("token"));
        if (me == null) {
            return Backend.fail("Your session has expired, please log in again");
        }
        me.lastSeen = Store.now();
        switch (activity) {
            case "add_chat_room": return addRoom(me, r);
            case "update_chat_room": return updateRoom(me, r);
            case "delete_room_pic": return deleteRoomPic(me, r);
            case "room_delete": return deleteRoom(me, r);
            case "chat_room_search": return search(me, r);
            case "saved_room_search": return savedRooms(me);
            case "save_unsave_room": return saveUnsave(me, r);
            case "owned_room_search": return ownedRooms(me);
            case "enter_leave_room": return enterLeave(me, r);
            case "save_message": return saveMessage(me, r);
            case "block_unblock_room": return blockUnblock(me, r);
            default: return blockedRooms(me);
        }
    }

    /** The history file's name under Store.HISTORY_DIR. */
    static String historyFile(Room room) {
        return "room_" + room.id + ".txt";
    }

    private static JsonObject one(String message, Room room, User me) {
        JsonArray data = new JsonArray();
        data.add(Store.roomJson(room, me, null));
        return Backend.ok(message, data);
    }

    private static JsonObject addRoom(User me, Req r) {
        String name = r.s("room_name", "").trim();
        if (name.isEmpty()) {
            return Backend.fail("Please enter a room name");
        }
        Room room = new Room();
        room.id = Store.nextRoomId++;
        room.name = name;
        room.shortName = r.s("room_short_name", "");
        room.city = r.s("room_city", "");
        room.state = r.s("room_state", "");
        room.country = r.s("room_country", "");
        room.disc = r.s("room_disc", "");
        room.lat = r.s("lat", "");
        room.lng = r.s("lng", "");
        room.type = r.s("type", "1");
        room.pin = r.s("pin", "");
        room.ownerId = me.id;
        room.created = Store.now();
        byte[] photo = r.files.get("photo");
        if (photo != null) {
            room.photo = UserApi.saveUpload(photo);
        }
        Store.rooms.put(room.id, room);
        return one("Room created", room, me);
    }

    private static Room ownRoom(User me, Req r, String key) {
        Room room = Store.room(r.i(key, -1));
        return room != null && room.ownerId == me.id ? room : null;
    }

    /** Changes only the keys sent; pin "-1" clears the pin. */
    private static JsonObject updateRoom(User me, Req r) {
        Room room = ownRoom(me, r, "room_id");
        if (room == null) {
            return Backend.fail("Only the owner of this room can change it");
        }
        if (r.has("room_name") && !r.s("room_name").trim().isEmpty()) {
            room.name = r.s("room_name").trim();
        }
        if (r.has("room_disc")) {
            room.disc = r.s("room_disc");
        }
        if (r.has("pin")) {
            room.pin = "-1".equals(r.s("pin")) ? "" : r.s("pin");
        }
        if (r.has("lat")) {
            room.lat = r.s("lat");
        }
        if (r.has("lng")) {
            room.lng = r.s("lng");
        }
        byte[] photo = r.files.get("photo");
        if (photo != null) {
            if (!room.photo.isEmpty()) {
                Store.uploads.remove(room.photo);
            }
            room.photo = UserApi.saveUpload(photo);
        }
        return one("Room updated", room, me);
    }

    private static JsonObject deleteRoomPic(User me, Req r) {
        Room room = ownRoom(me, r, "room_id");
        if (room == null) {
            return Backend.fail("Only the owner of this room can change it");
        }
        if (!room.photo.isEmpty()) {
            Store.uploads.remove(room.photo);
        }
        room.photo = "";
        return one("Room photo removed", room, me);
    }

    private static JsonObject deleteRoom(User me, Req r) {
        Room room = ownRoom(me, r, "chatroom_id");
        if (room == null) {
            return Backend.fail("Only the owner of this room can delete it");
        }
        room.deleted = true;
        room.participants.clear();
        return Backend.ok("Room deleted");
    }

    private static double coordinate(String s) {
        try {
            return s == null ? Double.NaN : Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    /** Kilometres between two points, null when either is unknown (missing, "null" or 0,0). */
    private static Double distance(String lat1, String lng1, String lat2, String lng2) {
        double a1 = coordinate(lat1);
        double o1 = coordinate(lng1);
        double a2 = coordinate(lat2);
        double o2 = coordinate(lng2);
        if (Double.isNaN(a1) || Double.isNaN(o1) || Double.isNaN(a2) || Double.isNaN(o2)
                || (a1 == 0 && o1 == 0) || (a2 == 0 && o2 == 0)) {
            return null;
        }
        double dLat = Math.toRadians(a2 - a1);
        double dLng = Math.toRadians(o2 - o1);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(a1)) * Math.cos(Math.toRadians(a2))
                * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h));
    }

    /**
     * By text ({room_city, type}): rooms of that type whose name or city holds the text, or whose
     * id it is. By position ({id, lat, lng, type, city, country, state, ...}): public rooms
     * (type 0) of the caller's city or near the point, the city's public room being opened on
     * its first search; private rooms (type 1) near the point, and the caller's own.
     * Deleted rooms and rooms the caller blocked are left out; nearest first.
     */
    private static JsonObject search(User me, Req r) {
        String type = String.valueOf(r.i("type", 0));
        final Map<Room, Double> distances = new HashMap<>();
        List<Room> found = new ArrayList<>();
        if (r.has("room_city") && !r.has("lat")) {
            String text = r.s("room_city").trim().toLowerCase();
            String id = Store.digits(text);
            for (Room room : Store.rooms.values()) {
                if (!room.deleted && room.type.equals(type) && !me.blockedRooms.contains(room.id) && !text.isEmpty()
                        && (room.name.toLowerCase().contains(text) || room.city.toLowerCase().contains(text)
                        || id.equals(String.valueOf(room.id)))) {
                    found.add(room);
                }
            }
        } else {
            String lat = r.s("lat");
            String lng = r.s("lng");
            String city = r.s("city", "").trim();
            if (type.equals("0") && !city.isEmpty() && !city.equalsIgnoreCase("null")) {
                openCityRoom(r, city);
            }
            for (Room room : Store.rooms.values()) {
                if (room.deleted || !room.type.equals(type) || me.blockedRooms.contains(room.id)) {
                    continue;
                }
                Double km = distance(lat, lng, room.lat, room.lng);
                boolean near = km != null && km <= RADIUS_KM;
                boolean match = type.equals("0")
                        ? near || (!city.isEmpty() && room.city.equalsIgnoreCase(city))
                        : near || room.ownerId == me.id;
                if (match) {
                    found.add(room);
                    distances.put(room, km);
                }
            }
        }
        Collections.sort(found, new Comparator<Room>() {
            @Override
            public int compare(Room a, Room b) {
                Double da = distances.get(a);
                Double db = distances.get(b);
                if (da != null && db != null && !da.equals(db)) {
                    return Double.compare(da, db);
                }
                if (da != null && db == null) {
                    return -1;
                }
                if (da == null && db != null) {
                    return 1;
                }
                return Integer.compare(a.id, b.id);
            }
        });
        List<JsonObject> list = new ArrayList<>();
        for (Room room : found) {
            list.add(Store.roomJson(room, me, distances.get(room)));
        }
        return Backend.ok(list.isEmpty() ? "No rooms found" : "Rooms found", Store.array(list));
    }

    /** Each city has one public room, opened by the server when the city is first searched. */
    private static void openCityRoom(Req r, String city) {
        String country = r.s("country", "");
        for (Room room : Store.rooms.values()) {
            if (!room.deleted && room.type.equals("0") && room.city.equalsIgnoreCase(city)
                    && room.country.equalsIgnoreCase(country)) {
                return;
            }
        }
        Room room = new Room();
        room.id = Store.nextRoomId++;
        room.name = city;
        room.city = city;
        room.state = r.s("state", "");
        room.country = country;
        room.lat = r.s("lat", "");
        room.lng = r.s("lng", "");
        room.type = "0";
        room.ownerId = 0;
        room.created = Store.now();
        Store.rooms.put(room.id, room);
    }

    private static JsonObject list(String message, List<Room> rooms, User me) {
        List<JsonObject> list = new ArrayList<>();
        for (Room room : rooms) {
            list.add(Store.roomJson(room, me, null));
        }
        return Backend.ok(list.isEmpty() ? "No rooms found" : message, Store.array(list));
    }

    private static JsonObject savedRooms(User me) {
        List<Room> rooms = new ArrayList<>();
        for (int id : me.savedRooms) {
            Room room = Store.room(id);
            if (room != null && !me.blockedRooms.contains(id)) {
                rooms.add(room);
            }
        }
        return list("Saved rooms", rooms, me);
    }

    private static JsonObject saveUnsave(User me, Req r) {
        Room room = Store.room(r.i("room_id", -1));
        if (room == null) {
            return Backend.fail("Room not found");
        }
        if ("1".equals(r.s("type"))) {
            me.savedRooms.add(room.id);
            return Backend.ok("Room saved");
        }
        me.savedRooms.remove(room.id);
        return Backend.ok("Room removed from saved rooms");
    }

    private static JsonObject ownedRooms(User me) {
        List<Room> rooms = new ArrayList<>();
        for (Room room : Store.rooms.values()) {
            if (!room.deleted && room.ownerId == me.id) {
                rooms.add(room);
            }
        }
        return list("Your rooms", rooms, me);
    }

    /** type "0" enters (answers the participants and the history file), "1" leaves. */
    private static JsonObject enterLeave(User me, Req r) {
        Room room = Store.room(r.i("room_id", -1));
        if (room == null) {
            return Backend.fail("Room not found");
        }
        JsonObject data = new JsonObject();
        data.addProperty("room_id", String.valueOf(room.id));
        String message;
        if ("1".equals(r.s("type"))) {
            room.participants.remove(me.id);
            message = "Left the room";
        } else {
            room.participants.add(me.id);
            data.addProperty("file_url", Store.HISTORY_DIR + historyFile(room));
            message = "Entered the room";
        }
        JsonArray participants = new JsonArray();
        for (int id : room.participants) {
            participants.add(String.valueOf(id));
        }
        data.addProperty("total_participants", String.valueOf(room.participants.size()));
        data.add("participants", participants);
        return Backend.ok(message, data);
    }

    /** The message JSON text a saved "msg" carries: its "text", at the top or inside. */
    private static String findText(JsonElement e) {
        if (e == null || e.isJsonNull()) {
            return null;
        }
        if (e.isJsonPrimitive()) {
            String s = e.getAsString().trim();
            if (!s.startsWith("{")) {
                return null;
            }
            try {
                return findText(JsonParser.parseString(s));
            } catch (RuntimeException ex) {
                return null;
            }
        }
        if (!e.isJsonObject()) {
            return null;
        }
        JsonObject o = e.getAsJsonObject();
        JsonElement text = o.get("text");
        if (text != null && text.isJsonPrimitive()) {
            return text.getAsString();
        }
        for (Map.Entry<String, JsonElement> entry : o.entrySet()) {
            if (entry.getValue().isJsonObject()) {
                String found = findText(entry.getValue());
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Appends {"user_id":…,"msg":"{\"text\":<message JSON>}"} and a comma to the room's history
     * file, the form the room screen reads back.
     */
    private static JsonObject saveMessage(User me, Req r) {
        Room room = Store.room(r.i("room_id", -1));
        if (room == null) {
            return Backend.fail("Room not found");
        }
        JsonElement msg = r.p.get("msg");
        String text = findText(msg);
        String stored;
        if (text != null) {
            JsonObject wrapped = new JsonObject();
            wrapped.addProperty("text", text);
            stored = Backend.GSON.toJson(wrapped);
        } else {
            stored = msg == null || msg.isJsonNull() ? "" : msg.isJsonPrimitive() ? msg.getAsString() : msg.toString();
        }
        JsonObject entry = new JsonObject();
        entry.addProperty("user_id", r.s("user_id", String.valueOf(me.id)));
        entry.addProperty("msg", stored);
        if (room.history == null) {
            room.history = new StringBuilder();
        }
        room.history.append(Backend.GSON.toJson(entry)).append(",\n");
        return Backend.ok("Message saved");
    }

    private static JsonObject blockUnblock(User me, Req r) {
        int id = r.i("room_id", -1);
        if (Store.room(id) == null) {
            return Backend.fail("Room not found");
        }
        if ("1".equals(r.s("type"))) {
            me.blockedRooms.add(id);
            return Backend.ok("Room blocked");
        }
        me.blockedRooms.remove(id);
        return Backend.ok("Room unblocked");
    }

    private static JsonObject blockedRooms(User me) {
        List<Room> rooms = new ArrayList<>();
        for (int id : me.blockedRooms) {
            Room room = Store.room(id);
            if (room != null) {
                rooms.add(room);
            }
        }
        return list("Blocked rooms", rooms, me);
    }
}
