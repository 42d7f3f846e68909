// Stand-in for the app's PHP backend (not reachable): /api/user.php, accounts and people.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.Collator;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.imageio.ImageIO;

import backend.Backend.Req;
import backend.Store.Action;
import backend.Store.User;

final class UserApi {

    /** Country calling codes by region (ISO 3166), names come from the JDK's locale data. */
    private static final String CALLING_CODES = "AC247 AD376 AE971 AF93 AG1 AI1 AL355 AM374 AO244 AR54 AS1 AT43 AU61 "
            + "AW297 AX358 AZ994 BA387 BB1 BD880 BE32 BF226 BG359 BH973 BI257 BJ229 BL590 BM1 BN673 BO591 BQ599 BR55 "
            + "BS1 BT975 BW267 BY375 BZ501 CA1 CC61 CD243 CF236 CG242 CH41 CI225 CK682 CL56 CM237 CN86 CO57 CR506 CU53 "
            + "CV238 CW599 CX61 CY357 CZ420 DE49 DJ253 DK45 DM1 DO1 DZ213 EC593 EE372 EG20 EH212 ER291 ES34 ET251 FI358 "
            + "FJ679 FK500 FM691 FO298 FR33 GA241 GB44 GD1 GE995 GF594 GG44 GH233 GI350 GL299 GM220 GN224 GP590 GQ240 "
            + "GR30 GT502 GU1 GW245 GY592 HK852 HN504 HR385 HT509 HU36 ID62 IE353 IL972 IM44 IN91 IO246 IQ964 IR98 "
            + "IS354 IT39 JE44 JM1 JO962 JP81 KE254 KG996 KH855 KI686 KM269 KN1 KP850 KR82 KW965 KY1 KZ7 LA856 LB961 "
            + "LC1 LI423 LK94 LR231 LS266 LT370 LU352 LV371 LY218 MA212 MC377 MD373 ME382 MF590 MG261 MH692 MK389 ML223 "
            + "MM95 MN976 MO853 MP1 MQ596 MR222 MS1 MT356 MU230 MV960 MW265 MX52 MY60 MZ258 NA264 NC687 NE227 NF672 "
            + "NG234 NI505 NL31 NO47 NP977 NR674 NU683 NZ64 OM968 PA507 PE51 PF689 PG675 PH63 PK92 PL48 PM508 PR1 "
            + "PS970 PT351 PW680 PY595 QA974 RE262 RO40 RS381 RU7 RW250 SA966 SB677 SC248 SD249 SE46 SG65 SH290 SI386 "
            + "SJ47 SK421 SL232 SM378 SN221 SO252 SR597 SS211 ST239 SV503 SX1 SY963 SZ268 TA290 TC1 TD235 TG228 TH66 "
            + "TJ992 TK690 TL670 TM993 TN216 TO676 TR90 TT1 TV688 TW886 TZ255 UA380 UG256 US1 UY598 UZ998 VA39 VC1 "
            + "VE58 VG1 VI1 VN84 VU678 WF681 WS685 XK383 YE967 YT262 ZA27 ZM260 ZW263";

    private static final int THUMB_SIZE = 200;

    private UserApi() {
    }

    /** The answer to one activity, or null when there is no such activity. */
    static JsonObject handle(String activity, Req r) {
        if (activity == null) {
            return null;
        }
        switch (activity) {
            case "user_add_temp": return userAddTemp(r);
            case "user_add_mobile": return userAddMobile(r);
            case "verify_otp": return verifyOtp(r);
            case "user_add": return userAdd(r);
            case "verify_email": return verifyEmail(r);
            case "user_status": return userStatus(r);
            case "country_list": return countryList();
            default: break;
        }
        User me = Store.userByToken(r.s("token"));
        if (me == null) {
            switch (activity) {
                case "check_token": case "user_logout": case "user_delete": case "update_status":
                case "get_user_detail": case "user_update": case "user_availability_check":
                case "user_image_update": case "user_image_delete": case "online_status_update":
                case "user_search": case "friend_finder_new": case "add_remove_friend": case "user_action":
                case "blocked_users": case "report": case "help": case "pushnotification":
                    return Backend.fail("Your session has expired, please log in again");
                default:
                    return null;
            }
        }
        me.lastSeen = Store.now();
        switch (activity) {
            case "check_token": return checkToken(me, r);
            case "user_logout": return userLogout(me);
            case "user_delete": return userDelete(me);
            case "update_status": return updateStatus(me, r);
            case "get_user_detail": return Backend.ok("Profile", Store.profileJson(me, r.base));
            case "user_update": return userUpdate(me, r);
            case "user_availability_check": return availabilityCheck(me, r);
            case "user_image_update": return imageUpdate(me, r);
            case "user_image_delete": return imageDelete(me);
            case "online_status_update": return onlineStatusUpdate(me, r);
            case "user_search": return userSearch(me, r);
            case "friend_finder_new": return friendFinder(me, r);
            case "add_remove_friend": return addRemoveFriend(me, r);
            case "user_action": return userAction(me, r);
            case "blocked_users": return blockedUsers(me);
            case "report": return report(me, r);
            case "help": return help(me, r);
            case "pushnotification": return push(me, r);
            default: return null;
        }
    }

    // ---------------------------------------------------------------------------------- accounts

    private static JsonObject userAddTemp(Req r) {
        String deviceId = r.s("device_id", "");
        JsonObject device = new JsonObject();
        for (Map.Entry<String, JsonElement> e : r.p.entrySet()) {
            device.add(e.getKey(), e.getValue());
        }
        Store.devices.put(deviceId, device);
        JsonObject data = new JsonObject();
        data.addProperty("device_id", deviceId);
        return Backend.ok("Device registered", data);
    }

    private static String fullNumber(Req r) {
        return Store.digits(r.s("country_code")) + Store.digits(r.s("mobile"));
    }

    private static User userByPhone(String digits) {
        for (User u : Store.users.values()) {
            if (!u.deleted && u.phoneDigits.equals(digits)) {
                return u;
            }
        }
        return null;
    }

    private static void device(User u, Req r) {
        if (r.has("device_id")) {
            u.deviceId = r.s("device_id");
        }
        if (r.has("device_token")) {
            u.deviceToken = r.s("device_token");
        }
    }

    private static JsonObject userAddMobile(Req r) {
        if (Store.digits(r.s("mobile")).isEmpty()) {
            return Backend.fail("Please enter a valid mobile number");
        }
        String number = fullNumber(r);
        User u = userByPhone(number);
        if (u == null) {
            u = Store.newUser();
            u.phoneDigits = number;
            u.phone = "+" + number;
            u.loginType = "1";
        }
        device(u, r);
        u.otp = String.valueOf(100000 + Store.RANDOM.nextInt(900000));
        Store.sms.remove(number);
        Store.sms.put(number, "Your verification code is " + u.otp);
        Backend.note("SMS from " + Backend.SMS_SENDER + " to " + u.phone + ": " + Store.sms.get(number));
        JsonObject data = new JsonObject();
        data.addProperty("userid", String.valueOf(u.id));
        data.addProperty("phone", u.phone);
        return Backend.ok("OTP sent to " + u.phone, data);
    }

    private static JsonObject verifyOtp(Req r) {
        User u = userByPhone(fullNumber(r));
        String otp = Store.digits(r.s("otp"));
        if (u == null || u.otp == null || !u.otp.equals(otp)) {
            return Backend.fail("Invalid OTP");
        }
        u.otp = null;
        device(u, r);
        JsonObject data = Store.profileJson(u, r.base);
        data.addProperty("token", Store.login(u));
        return Backend.ok("Login successful", data);
    }

    private static JsonObject userAdd(Req r) {
        String email = r.s("email", "").trim().toLowerCase();
        if (!email.matches("[^@\\s]+@[^@\\s]+")) {
            return Backend.fail("Please enter a valid e-mail address");
        }
        User u = null;
        for (User each : Store.users.values()) {
            if (!each.deleted && each.email.equals(email)) {
                u = each;
            }
        }
        if (u == null) {
            u = Store.newUser();
            u.email = email;
            u.loginType = "2";
            u.name = r.s("name", "").trim();
        }
        device(u, r);
        String message = "Login successful";
        if (!u.emailVerified) {
            u.verifyCode = Store.newToken();
            Store.mails.put(email, "Open this link to verify your e-mail address: "
                    + "https://chat-backend.example/api/user.php?activity=verify_email&code=" + u.verifyCode);
            message = "A verification mail has been sent to " + email;
            Backend.note("Mail to " + email + ": " + Store.mails.get(email));
        }
        JsonObject data = Store.profileJson(u, r.base);
        data.addProperty("token", Store.login(u));
        data.addProperty("email_verified", u.emailVerified ? "1" : "0");
        return Backend.ok(message, data);
    }

    private static JsonObject verifyEmail(Req r) {
        String code = r.s("code");
        for (User u : Store.users.values()) {
            if (!u.deleted && code != null && code.equals(u.verifyCode)) {
                u.emailVerified = true;
                u.verifyCode = null;
                return Backend.ok("Your e-mail address is verified");
            }
        }
        return Backend.fail("This link is not valid");
    }

    private static JsonObject userStatus(Req r) {
        User u = Store.userByToken(r.s("token"));
        if (u == null) {
            return Backend.fail("Your session has expired, please log in again");
        }
        return u.emailVerified ? Backend.ok("E-mail verified") : Backend.fail("E-mail not verified yet");
    }

    private static JsonObject countryList() {
        TreeMap<String, JsonObject> byName = new TreeMap<>(Collator.getInstance(Locale.ENGLISH));
        for (String entry : CALLING_CODES.split(" ")) {
            String region = entry.substring(0, 2);
            String name = new Locale("", region).getDisplayCountry(Locale.ENGLISH);
            JsonObject o = new JsonObject();
            o.addProperty("country_code", entry.substring(2));
            o.addProperty("country_name", name);
            o.addProperty("short_code", region);
            byName.put(name + " " + region, o);
        }
        return Backend.ok("Country list", Store.array(new ArrayList<>(byName.values())));
    }

    /** Keeps the session; the user is no longer in any room but the one the app says it is in. */
    private static JsonObject checkToken(User me, Req r) {
        int roomId = r.i("room_id", 0);
        for (Store.Room room : Store.rooms.values()) {
            if (room.id != roomId) {
                room.participants.remove(me.id);
            }
        }
        return Backend.ok("Token is valid");
    }

    private static JsonObject userLogout(User me) {
        Store.logout(me);
        return Backend.ok("Logged out");
    }

    private static JsonObject userDelete(User me) {
        Store.logout(me);
        me.deleted = true;
        return Backend.ok("Your account has been deleted");
    }

    private static JsonObject updateStatus(User me, Req r) {
        if (r.has("app_version")) {
            me.appVersion = r.s("app_version");
        }
        JsonObject data = new JsonObject();
        // The latest and the minimum release are settings (system properties
        // backend.latest_version and backend.minimum_version); unset, each is the running version.
        String running = r.s("app_version", "");
        data.addProperty("app_update", later(System.getProperty("backend.latest_version", running), running) ? "1" : "0");
        data.addProperty("force_update", later(System.getProperty("backend.minimum_version", running), running) ? "1" : "0");
        Store.roomFlags(data, me);
        data.addProperty("app_package_name", "com.ralvimex.messenger");
        return Backend.ok("Status updated", data);
    }

    private static User usernameOwner(String username, User except) {
        for (User u : Store.users.values()) {
            if (!u.deleted && u != except && u.username.equalsIgnoreCase(username)) {
                return u;
            }
        }
        return null;
    }

    /** Changes only the keys sent. */
    private static JsonObject userUpdate(User me, Req r) {
        if (r.has("username")) {
            String username = r.s("username").trim();
            if (username.isEmpty() || usernameOwner(username, me) != null) {
                return Backend.fail("This username is not available");
            }
            me.username = username;
        }
        if (r.has("name")) {
            me.name = r.s("name");
        }
        if (r.has("gender")) {
            me.gender = r.s("gender");
        }
        if (r.has("status")) {
            me.status = r.s("status");
        }
        if (r.has("bio")) {
            me.bio = r.s("bio");
            me.bioUpdated = Store.now();
        }
        return Backend.ok("Profile updated", Store.profileJson(me, r.base));
    }

    /** Whether version a comes after version b, number by number ("1.10" after "1.9"). */
    private static boolean later(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long p = i < x.length ? Long.parseLong("0" + x[i].replaceAll("\\D", "")) : 0;
            long q = i < y.length ? Long.parseLong("0" + y[i].replaceAll("\\D", "")) : 0;
            if (p != q) {
                return p > q;
            }
        }
        return false;
    }

    private static JsonObject availabilityCheck(User me, Req r) {
        String username = r.s("username", "").trim();
        if (username.isEmpty() || usernameOwner(username, me) != null) {
            return Backend.fail("Username is not available");
        }
        return Backend.ok("Username is available");
    }

    /** Keeps an upload and its thumbnail; answers its file name. */
    static String saveUpload(byte[] bytes) {
        String ext = ".jpg";
        if (bytes.length > 8 && (bytes[0] & 0xff) == 0x89 && bytes[1] == 'P') {
            ext = ".png";
        } else if (bytes.length > 6 && bytes[0] == 'G' && bytes[1] == 'I' && bytes[2] == 'F') {
            ext = ".gif";
        }
        String name = System.currentTimeMillis() + "_" + Store.newToken().substring(0, 8) + ext;
        Store.Upload upload = new Store.Upload();
        upload.bytes = bytes;
        upload.thumb = thumbnail(bytes, ext.equals(".png") ? "png" : "jpg");
        Store.uploads.put(name, upload);
        return name;
    }

    /** The picture scaled to fit THUMB_SIZE, or the bytes as they are when they are no picture. */
    private static byte[] thumbnail(byte[] bytes, String format) {
        try {
            BufferedImage image = ImageIO.read(new ByteArrayInputStream(bytes));
            if (image == null) {
                return bytes;
            }
            int w = image.getWidth();
            int h = image.getHeight();
            if (w <= THUMB_SIZE && h <= THUMB_SIZE) {
                return bytes;
            }
            double scale = Math.min((double) THUMB_SIZE / w, (double) THUMB_SIZE / h);
            int tw = Math.max(1, (int) Math.round(w * scale));
            int th = Math.max(1, (int) Math.round(h * scale));
            BufferedImage thumb = new BufferedImage(tw, th,
                    format.equals("png") ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
            Graphics2D g = thumb.createGraphics();
            g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            g.drawImage(image, 0, 0, tw, th, null);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            if (!ImageIO.write(thumb, format, out)) {
                return bytes;
            }
            return out.toByteArray();
        } catch (IOException | RuntimeException e) {
            return bytes;
        }
    }

    private static JsonObject imageUpdate(User me, Req r) {
        byte[] photo = r.files.get("photo");
        if (photo == null) {
            return Backend.fail("No photo received");
        }
        if (!me.photo.isEmpty()) {
            Store.uploads.remove(me.photo);
        }
        me.photo = saveUpload(photo);
        JsonObject o = new JsonObject();
        o.addProperty("photo", Store.photoUrl(r.base, me.photo));
        JsonArray data = new JsonArray();
        data.add(o);
        return Backend.ok("Profile photo updated", data);
    }

    private static JsonObject imageDelete(User me) {
        if (!me.photo.isEmpty()) {
            Store.uploads.remove(me.photo);
        }
        me.photo = "";
        return Backend.ok("Profile photo removed");
    }

    private static JsonObject onlineStatusUpdate(User me, Req r) {
        int status = r.i("online_status", 0);
        if (status < 1 || status > 3) {
            return Backend.fail("Unknown status");
        }
        me.onlineStatus = status;
        JsonObject data = new JsonObject();
        data.addProperty("online_status", String.valueOf(status));
        return Backend.ok("Status updated", data);
    }

    // ------------------------------------------------------------------------------------ people

    /** By user_id (that one user), or by userwildcard (handle or name containing it). */
    private static JsonObject userSearch(User me, Req r) {
        List<JsonObject> found = new ArrayList<>();
        if (r.has("user_id")) {
            User u = Store.user(r.i("user_id", -1));
            if (u != null) {
                found.add(Store.userJson(u, me));
            }
        } else {
            String wildcard = r.s("userwildcard", "").trim().toLowerCase();
            int exclude = r.i("exclude_id", -1);
            if (!wildcard.isEmpty()) {
                for (User u : Store.users.values()) {
                    if (!u.deleted && u.id != exclude && (u.username.toLowerCase().contains(wildcard)
                            || u.name.toLowerCase().contains(wildcard))) {
                        found.add(Store.userJson(u, me));
                    }
                }
            }
        }
        return Backend.ok(found.isEmpty() ? "No user found" : "Users found", Store.array(found));
    }

    /** Whether an address-book number is this user's phone, written with or without country code. */
    private static boolean samePhone(User u, String contact) {
        String number = Store.digits(contact);
        if (u.phoneDigits.isEmpty() || number.isEmpty()) {
            return false;
        }
        if (number.startsWith("00")) {
            number = number.substring(2);
        }
        if (number.equals(u.phoneDigits)) {
            return true;
        }
        String national = number.replaceFirst("^0+", "");
        return national.length() >= 6 && u.phoneDigits.endsWith(national)
                && u.phoneDigits.length() - national.length() <= 3;
    }

    private static JsonObject friendFinder(User me, Req r) {
        List<JsonObject> found = new ArrayList<>();
        Set<Integer> seen = new LinkedHashSet<>();
        JsonElement contacts = r.p.get("data");
        if (contacts != null && contacts.isJsonArray()) {
            for (JsonElement c : contacts.getAsJsonArray()) {
                if (!c.isJsonObject()) {
                    continue;
                }
                JsonObject contact = c.getAsJsonObject();
                String number = contact.has("contact_number") && !contact.get("contact_number").isJsonNull()
                        ? contact.get("contact_number").getAsString() : "";
                for (User u : Store.users.values()) {
                    if (!u.deleted && u.id != me.id && !seen.contains(u.id) && samePhone(u, number)) {
                        seen.add(u.id);
                        JsonObject o = Store.userJson(u, me);
                        if (contact.has("contact_name") && !contact.get("contact_name").isJsonNull()) {
                            o.addProperty("name", contact.get("contact_name").getAsString());
                        }
                        found.add(o);
                    }
                }
            }
        }
        return Backend.ok(found.isEmpty() ? "No friends found" : "Friends found", Store.array(found));
    }

    /** type "1" removes the friend, anything else adds it with its friend_type; answers the list. */
    private static JsonObject addRemoveFriend(User me, Req r) {
        int friendId = r.i("friend_id", -1);
        User friend = Store.user(friendId);
        if (friend == null) {
            return Backend.fail("User not found");
        }
        String message;
        if ("1".equals(r.s("type"))) {
            me.friends.remove(friendId);
            message = "Friend removed";
        } else {
            me.friends.put(friendId, r.i("friend_type", 0));
            message = "Friend added";
        }
        List<JsonObject> list = new ArrayList<>();
        for (int id : me.friends.keySet()) {
            User u = Store.user(id);
            if (u != null) {
                list.add(Store.userJson(u, me));
            }
        }
        return Backend.ok(message, Store.array(list));
    }

    /** What the logged-in user sets for to_id (the session's user is the one acting). */
    private static JsonObject userAction(User me, Req r) {
        User target = Store.users.get(r.i("to_id", -1));
        if (target == null) {
            return Backend.fail("User not found");
        }
        Action a = Store.actionFor(me.id, target.id);
        int wasBlocked = a.block;
        a.mute = r.i("mute", a.mute);
        a.report = r.i("report", a.report);
        a.block = r.i("block", a.block);
        String message = "Settings saved";
        if (a.block == 1 && wasBlocked != 1) {
            message = "User blocked";
        } else if (a.block != 1 && wasBlocked == 1) {
            message = "User unblocked";
        }
        JsonArray data = new JsonArray();
        data.add(Store.userJson(target, me));
        return Backend.ok(message, data);
    }

    private static JsonObject blockedUsers(User me) {
        List<JsonObject> list = new ArrayList<>();
        for (User u : Store.users.values()) {
            Action a = Store.action(me.id, u.id);
            if (!u.deleted && a != null && a.block == 1) {
                JsonObject o = new JsonObject();
                o.addProperty("userid", String.valueOf(u.id));
                o.addProperty("username", u.username);
                o.addProperty("firstname", u.name);
                o.addProperty("photo", u.photo);
                o.addProperty("block", "1");
                list.add(o);
            }
        }
        return Backend.ok(list.isEmpty() ? "No blocked users" : "Blocked users", Store.array(list));
    }

    /** A report on a user, a room or a message; a reported user is also flagged for the reporter. */
    private static JsonObject report(User me, Req r) {
        JsonObject o = new JsonObject();
        o.addProperty("from_id", me.id);
        o.addProperty("user_id", r.s("user_id", ""));
        o.addProperty("room_id", r.s("room_id", ""));
        o.addProperty("message", r.s("message", ""));
        o.addProperty("reason", r.s("reason", ""));
        o.addProperty("time", Store.now());
        Store.reports.add(o);
        User u = Store.users.get(r.i("user_id", -1));
        if (u != null) {
            Store.actionFor(me.id, u.id).report = 1;
        }
        return Backend.ok("Thank you, your report has been received");
    }

    private static JsonObject help(User me, Req r) {
        String text = r.s("message", "").trim();
        if (text.isEmpty()) {
            return Backend.fail("Please write your question");
        }
        JsonObject o = new JsonObject();
        o.addProperty("from_id", me.id);
        o.addProperty("email", r.s("email", me.email));
        o.addProperty("message", text);
        o.addProperty("time", Store.now());
        Store.helpRequests.add(o);
        return Backend.ok("Thank you, we will get back to you soon");
    }

    /** Records the FCM data message the receiver's device would get. */
    private static JsonObject push(User me, Req r) {
        User receiver = Store.user(r.i("receiver_id", -1));
        if (receiver == null) {
            return Backend.fail("User not found");
        }
        JsonObject body = new JsonObject();
        JsonElement message = r.p.get("message");
        if (message == null || message.isJsonNull()) {
            body.addProperty("message", "");
        } else {
            body.add("message", message);
        }
        Map<String, String> data = new HashMap<>();
        data.put("title", me.name.isEmpty() ? me.username : me.name);
        data.put("body", Backend.GSON.toJson(body));
        String key = String.valueOf(receiver.id);
        List<Map<String, String>> list = Store.pushes.get(key);
        if (list == null) {
            list = new ArrayList<>();
            Store.pushes.put(key, list);
        }
        list.add(data);
        Backend.note("Push to user " + key + ": " + data);
        return Backend.ok("Notification sent");
    }
}
