// Stand-in for the app's PHP backend, its photo host and the two IP lookup services (none can be
// reached): HTTPS on 127.0.0.1:443 and HTTP on 127.0.0.1:80, answering on every host name the code
// uses (stubs/hosts maps them here), keeping everything in memory. The SMS gateway, the mail
// server and FCM are stand-ins inside it: texts and pushes are recorded for the host part of a
// run to deliver.
package backend;

/*
 * The contract comes from the app's callers (../shared/survey/jobs-backend.md §2):
 *   POST https://<any host>/api/user.php?activity=<name> and /api/chat.php?activity=<name>.
 *   The body is raw JSON (JsonObjectRequest), form fields (StringRequest getParams) or multipart
 *   (photos: file part "photo", the rest string parts). The answer is a JSON object:
 *   "result":"0" on success, "1" otherwise, a "message", and "data" on every list and on every
 *   failure. Photos: lists carry the bare file name, served at /uploads/userpic/<name> and
 *   /uploads/userpic/thumb/<name>.
 *
 * Login by phone (LoginOptionActivity, written later). Fields chosen here:
 *   user_add_mobile {country_code: "91" (digits, as CountryCodeActivity returns COUNTRYCODE),
 *                    mobile: "9876543210", device_id, device_token (FCM token, optional)}
 *     creates or finds the account for "+<country_code><mobile>" and sends it an OTP:
 *     -> {"result":"0","message":"OTP sent to +919876543210",
 *         "data":{"userid":"3","phone":"+919876543210"}}
 *     The SMS text is "Your verification code is 123456" from SMS_SENDER (only the code's
 *     digits, as the app's SMS receivers keep every digit); read it with lastSms(phone).
 *   verify_otp {country_code, mobile, otp, device_id, device_token (optional)}
 *     -> {"result":"0","message":"Login successful","data":{
 *          "token"         -> SharedPreferenceManager.setUserToken (the session token)
 *          "userid"        -> setId (numeric id; also the RTM/RTC account)
 *          "username"      -> setUserId (the @handle, "user<id>" until changed)
 *          "firstname"     -> setUserName ("" for a new account: the first-run profile step)
 *          "name"          (same as firstname)
 *          "photo"         -> setUserPhoto (full URL, or "")
 *          "gender"        -> setGender ("" until set; the app sends "M"/"F")
 *          "phone"         -> setUserPhone ("+919876543210")
 *          "email"         -> setUserEmail ("" for a phone account)
 *          "login_type"    -> setLoginType ("1" phone, "2" e-mail)
 *          "online_status" -> setStatusID ("1" available, "2" invisible, "3" busy)
 *          "about"         -> setUserBio
 *          "updated"       -> setBioDate (the bio's date as text, "" if never set)
 *          "status"        (free text user_update keeps)
 *          "private_room", "saved_room", "chat_room" (ints, as update_status)}}
 *     A wrong code -> {"result":"1","message":"Invalid OTP","data":[]}. Each login replaces the
 *     account's previous token, so check_token fails on the older session.
 * Login by e-mail (LoginWithEmailActivity / VerificationMailActivity, written later):
 *   user_add {email, name (optional), device_id, device_token} -> the same data plus "token" and
 *     "email_verified" "0"/"1". While unverified, a mail holding the link
 *     https://chat-backend.example/api/user.php?activity=verify_email&code=<code> is recorded
 *     (lastMail(email)); opening the link verifies the address, and user_status {email, token}
 *     answers "0" from then on.
 * Defined here for screens not in the tree: report {token, user_id?, room_id?, message?, reason}
 *   (ReportFragment), help {token, message, email?} (HlpActivity).
 * Push (pushnotification {user_id, message_id, receiver_id, message_type, message, token}):
 *   recorded for receiver_id as FCM data {"title": sender's name, "body": "{\"message\": <the
 *   text, or the call JSON object>}"}, what reciver.FirebaseBackgroundService reads; read it with
 *   pushesFor(userId).
 */

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class Backend {

    /** The sender address of the OTP SMS (the app's SmsReceiver wants one ending in "GZCHAT"). */
    public static final String SMS_SENDER = "VM-GZCHAT";

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    /** The site's pages that TermsActivity, PrivacyPolicyActvity and CummunityActivity show. */
    private static final Map<String, String> PAGES = Map.of(
            "/mob_terms_conditions.php", page("Terms and Conditions", "By using the messenger you agree to use its chats,"
                    + " calls and chat rooms lawfully, to keep your account to yourself and not to send spam or anything"
                    + " that harms others. Accounts and rooms that break these terms may be blocked."),
            "/mob_privacy_policy.php", page("Privacy Policy", "The messenger keeps your phone number or e-mail address,"
                    + " your profile, your friends and the rooms you create so that the app can work. Your location is"
                    + " used only to show rooms near you. You can delete your account at any time under Settings, Privacy."),
            "/mob_community-standards.php", page("Community Standards", "Be respectful in chats and rooms: no harassment,"
                    + " hate, spam or illegal content. Report a user, a message or a room from its menu; reports are"
                    + " reviewed, and repeated breaches lead to a block."));

    private static HttpsServer httpsServer;
    private static HttpServer httpServer;
    private static ExecutorService pool;
    private static boolean verbose;

    private Backend() {
    }

    /**
     * Starts HTTPS on 127.0.0.1:443 and HTTP on 127.0.0.1:80; does nothing when already started.
     * The certificate comes from the key store named by javax.net.ssl.trustStore (the same file
     * the JVM trusts), else stubs/backend.jks, password "changeit".
     */
    public static synchronized void start() {
        if (httpsServer != null) {
            return;
        }
        ExecutorService executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend");
            t.setDaemon(true);
            return t;
        });
        HttpsServer https = null;
        HttpServer http = null;
        try {
            InetAddress loopback = InetAddress.getByAddress(new byte[]{127, 0, 0, 1});
            https = HttpsServer.create(new InetSocketAddress(loopback, 443), 64);
            https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
            https.createContext("/", Backend::handle);
            https.setExecutor(executor);
            http = HttpServer.create(new InetSocketAddress(loopback, 80), 64);
            http.createContext("/", Backend::handle);
            http.setExecutor(executor);
            // Started from a daemon thread, the servers' dispatcher threads are daemons too and
            // do not keep the JVM alive.
            final HttpsServer startHttps = https;
            final HttpServer startHttp = http;
            Thread starter = new Thread(() -> {
                startHttps.start();
                startHttp.start();
            }, "backend-start");
            starter.setDaemon(true);
            starter.start();
            starter.join();
        } catch (Exception e) {
            if (https != null) {
                https.stop(0);
            }
            if (http != null) {
                http.stop(0);
            }
            executor.shutdownNow();
            throw new IllegalStateException("The backend stand-in could not start: " + e, e);
        }
        httpsServer = https;
        httpServer = http;
        pool = executor;
    }

    /** Stops both servers and forgets everything they kept. */
    public static synchronized void stop() {
        if (httpsServer == null) {
            return;
        }
        httpsServer.stop(0);
        httpServer.stop(0);
        pool.shutdownNow();
        httpsServer = null;
        httpServer = null;
        synchronized (Store.LOCK) {
            Store.clear();
        }
    }

    /** The text of the last SMS sent to this phone number (any formatting; matched on its digits). */
    public static String lastSms(String phone) {
        String wanted = Store.digits(phone);
        String text = null;
        synchronized (Store.LOCK) {
            for (Map.Entry<String, String> e : Store.sms.entrySet()) {
                if (!wanted.isEmpty() && e.getKey().endsWith(wanted)) {
                    text = e.getValue();
                }
            }
        }
        return text;
    }

    /** The text of the last mail sent to this address. */
    public static String lastMail(String email) {
        synchronized (Store.LOCK) {
            return email == null ? null : Store.mails.get(email.trim().toLowerCase());
        }
    }

    /** The FCM data payloads ("title", "body") recorded for this user id, oldest first. */
    public static List<Map<String, String>> pushesFor(String userId) {
        synchronized (Store.LOCK) {
            List<Map<String, String>> list = Store.pushes.get(userId);
            List<Map<String, String>> copy = new ArrayList<>();
            if (list != null) {
                for (Map<String, String> m : list) {
                    copy.add(Collections.unmodifiableMap(new HashMap<>(m)));
                }
            }
            return copy;
        }
    }

    /**
     * Runs the stand-in alone until the process is killed, e.g. from /work/main:
     * java -Djavax.net.ssl.trustStore=stubs/backend.jks -cp target/classes:gson.jar backend.Backend
     */
    public static void main(String[] args) throws InterruptedException {
        verbose = true;
        start();
        System.out.println("Backend stand-in: https://127.0.0.1:443 and http://127.0.0.1:80 (hosts: stubs/hosts)");
        new CountDownLatch(1).await();
    }

    private static String page(String title, String text) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1><p>" + text + "</p></body></html>";
    }

    /** Shows what the stand-in delivered (an SMS, a mail, a push) when it runs alone. */
    static void note(String text) {
        if (verbose) {
            System.out.println(text);
        }
    }

    private static SSLContext sslContext() throws Exception {
        String path = System.getProperty("javax.net.ssl.trustStore", "stubs/backend.jks");
        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(path)) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        // Under Robolectric, Conscrypt is registered ahead of the JDK's providers, and the JDK's
        // own TLS engine then fails its handshakes; Conscrypt's engine serves in that case.
        Provider conscrypt = Security.getProvider("Conscrypt");
        SSLContext context = conscrypt != null ? SSLContext.getInstance("TLS", conscrypt) : SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    // --------------------------------------------------------------------------------- requests

    /** One call: its parameters (JSON body, form fields or multipart strings) and its files. */
    static final class Req {
        final JsonObject p = new JsonObject();
        final Map<String, byte[]> files = new HashMap<>();
        /** "https://<host the caller named>", for URLs handed back. */
        String base;

        String s(String key) {
            JsonElement e = p.get(key);
            if (e == null || e.isJsonNull()) {
                return null;
            }
            return e.isJsonPrimitive() ? e.getAsString() : e.toString();
        }

        String s(String key, String def) {
            String v = s(key);
            return v == null ? def : v;
        }

        int i(String key, int def) {
            String v = s(key);
            if (v == null) {
                return def;
            }
            try {
                return (int) Double.parseDouble(v.trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }

        boolean has(String key) {
            return s(key) != null;
        }
    }

    static JsonObject ok(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("result", "0");
        o.addProperty("message", message);
        return o;
    }

    static JsonObject ok(String message, JsonElement data) {
        JsonObject o = ok(message);
        o.add("data", data);
        return o;
    }

    static JsonObject fail(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("result", "1");
        o.addProperty("message", message);
        o.add("data", new JsonArray());
        return o;
    }

    private static void handle(HttpExchange ex) {
        try {
            String hostHeader = ex.getRequestHeaders().getFirst("Host");
            if (hostHeader == null) {
                hostHeader = "chat-backend.example";
            }
            String host = hostHeader.toLowerCase().replaceAll(":\\d+$", "");
            String path = ex.getRequestURI().getPath();
            Req r = read(ex);
            r.base = (ex instanceof HttpsExchange ? "https://" : "http://") + hostHeader;
            String remote = ex.getRemoteAddress().getAddress().getHostAddress();

            if (host.equals("api64.ipify.org")) {
                if ("json".equals(query(ex).get("format"))) {
                    JsonObject o = new JsonObject();
                    o.addProperty("ip", remote);
                    send(ex, 200, "application/json", GSON.toJson(o).getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, "text/plain", remote.getBytes(StandardCharsets.UTF_8));
                }
            } else if (host.equals("ip-api.com")) {
                String ip = path.startsWith("/json/") ? path.substring(6) : remote;
                send(ex, 200, "application/json", GSON.toJson(ipApi(ip)).getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/api/user.php") || path.equals("/api/chat.php")) {
                String activity = query(ex).get("activity");
                JsonObject out;
                synchronized (Store.LOCK) {
                    out = path.equals("/api/user.php") ? UserApi.handle(activity, r) : ChatApi.handle(activity, r);
                }
                if (verbose) {
                    String answer = out == null ? "404" : GSON.toJson(out);
                    System.out.println(ex.getRequestMethod() + " " + host + path + "?activity=" + activity + " "
                            + GSON.toJson(r.p) + " -> " + (answer.length() > 400 ? answer.substring(0, 400) + "..." : answer));
                }
                if (out == null) {
                    JsonObject o = new JsonObject();
                    o.addProperty("error", "Unknown activity: " + activity);
                    send(ex, 404, "application/json", GSON.toJson(o).getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, "application/json", GSON.toJson(out).getBytes(StandardCharsets.UTF_8));
                }
            } else if (path.startsWith("/uploads/userpic/")) {
                boolean thumb = path.startsWith("/uploads/userpic/thumb/");
                String name = path.substring(thumb ? "/uploads/userpic/thumb/".length() : "/uploads/userpic/".length());
                byte[] bytes = null;
                synchronized (Store.LOCK) {
                    Store.Upload u = Store.uploads.get(name);
                    if (u != null) {
                        bytes = thumb ? u.thumb : u.bytes;
                    }
                }
                if (bytes == null) {
                    send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, imageType(name), bytes);
                }
            } else if (path.startsWith("/" + Store.HISTORY_DIR)) {
                String text = null;
                synchronized (Store.LOCK) {
                    String file = path.substring(Store.HISTORY_DIR.length() + 1);
                    for (Store.Room room : Store.rooms.values()) {
                        if (file.equals(ChatApi.historyFile(room)) && room.history != null) {
                            text = room.history.toString();
                        }
                    }
                }
                if (text == null) {
                    send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
                }
            } else if (PAGES.containsKey(path)) {
                send(ex, 200, "text/html; charset=utf-8", PAGES.get(path).getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                JsonObject o = new JsonObject();
                o.addProperty("error", String.valueOf(e));
                send(ex, 500, "application/json", GSON.toJson(o).getBytes(StandardCharsets.UTF_8));
            } catch (IOException ignored) {
            }
        } finally {
            ex.close();
        }
    }

    private static Req read(HttpExchange ex) throws IOException {
        Req r = new Req();
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        InputStream in = ex.getRequestBody();
        byte[] chunk = new byte[8192];
        int n;
        while ((n = in.read(chunk)) > 0) {
            buffer.write(chunk, 0, n);
        }
        byte[] body = buffer.toByteArray();
        String boundary = null;
        List<String> types = ex.getRequestHeaders().get("Content-Type");
        if (types != null) {
            for (String type : types) {
                Matcher m = Pattern.compile("(?i)multipart/form-data.*boundary=\"?([^\";]+)\"?").matcher(type);
                if (m.find()) {
                    boundary = m.group(1).trim();
                }
            }
        }
        if (boundary != null) {
            readMultipart(body, boundary, r);
        } else {
            String text = new String(body, StandardCharsets.UTF_8).trim();
            if (text.startsWith("{")) {
                for (Map.Entry<String, JsonElement> e : JsonParser.parseString(text).getAsJsonObject().entrySet()) {
                    r.p.add(e.getKey(), e.getValue());
                }
            } else if (!text.isEmpty()) {
                for (Map.Entry<String, String> e : form(text).entrySet()) {
                    r.p.addProperty(e.getKey(), e.getValue());
                }
            }
        }
        // Query parameters too (a GET such as the e-mail link carries its fields there).
        for (Map.Entry<String, String> e : query(ex).entrySet()) {
            if (!e.getKey().equals("activity") && !r.p.has(e.getKey())) {
                r.p.addProperty(e.getKey(), e.getValue());
            }
        }
        return r;
    }

    private static void readMultipart(byte[] body, String boundary, Req r) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] next = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            int headersEnd = indexOf(body, headerEnd, start);
            if (headersEnd < 0) {
                break;
            }
            String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
            int dataStart = headersEnd + headerEnd.length;
            int dataEnd = indexOf(body, next, dataStart);
            if (dataEnd < 0) {
                break;
            }
            byte[] data = Arrays.copyOfRange(body, dataStart, dataEnd);
            String name = headerParam(headers, "name");
            String fileName = headerParam(headers, "filename");
            if (name != null) {
                if (fileName != null) {
                    if (data.length > 0) {
                        r.files.put(name, data);
                    }
                } else {
                    r.p.addProperty(name, new String(data, StandardCharsets.UTF_8));
                }
            }
            pos = dataEnd + 2;
        }
    }

    private static String headerParam(String headers, String key) {
        Matcher m = Pattern.compile("(?i)[;\\s]" + key + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static Map<String, String> query(HttpExchange ex) {
        String raw = ex.getRequestURI().getRawQuery();
        return raw == null ? new HashMap<String, String>() : form(raw);
    }

    private static Map<String, String> form(String text) {
        Map<String, String> map = new HashMap<>();
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            try {
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                map.put(key, value);
            } catch (IOException | IllegalArgumentException e) {
                // a malformed pair is left out
            }
        }
        return map;
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    private static String imageType(String name) {
        String lower = name.toLowerCase();
        if (lower.endsWith(".png")) {
            return "image/png";
        }
        if (lower.endsWith(".gif")) {
            return "image/gif";
        }
        if (lower.endsWith(".webp")) {
            return "image/webp";
        }
        return "image/jpeg";
    }

    // ------------------------------------------------------------------------- IP lookup (ip-api)

    /**
     * What ip-api answers for an address it has no place for: this stand-in has no location
     * data, so every address is one of those.
     */
    private static JsonObject ipApi(String ip) {
        JsonObject o = new JsonObject();
        o.addProperty("status", "fail");
        String message = "invalid query";
        if (ip.matches("\\d{1,3}(\\.\\d{1,3}){3}") || (ip.contains(":") && ip.matches("[0-9a-fA-F:.]+"))) {
            try {
                InetAddress a = InetAddress.getByName(ip);
                byte[] b = a.getAddress();
                boolean uniqueLocal = b.length == 16 && (b[0] & 0xfe) == 0xfc;
                if (a.isLoopbackAddress() || a.isSiteLocalAddress() || uniqueLocal) {
                    message = "private range";
                } else {
                    message = "reserved range";
                }
            } catch (IOException e) {
                message = "invalid query";
            }
        }
        o.addProperty("message", message);
        o.addProperty("query", ip);
        return o;
    }
}
