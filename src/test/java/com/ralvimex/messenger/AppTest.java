package com.ralvimex.messenger;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.os.Looper;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSigningInfo;

import com.ralvimex.messenger.activities.LoginOptionActivity;
import com.ralvimex.messenger.constant.Constant;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import backend.Backend;

/**
 * The host part of a run: the backend stand-in, the phone's signing info and device id, and a
 * wait that lets the main looper run while worker threads (HTTP, RTM relay) answer.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    private static final AtomicInteger NUMBERS = new AtomicInteger();

    protected Application app;

    @Before
    public void setUpPhone() {
        Backend.start();
        app = RuntimeEnvironment.getApplication();
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        Signature signature = new Signature(new byte[]{48, 3, 2, 1, 0});
        info.signatures = new Signature[]{signature};
        info.signingInfo = new SigningInfo();
        ((ShadowSigningInfo) Shadow.extract(info.signingInfo)).setSignatures(info.signatures);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-" + System.nanoTime());
    }

    /** Runs the main looper, its clock going with real time, until the condition holds (10 s at most). */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** POSTs a JSON body to the backend as another phone would, and returns its answer. */
    public static JSONObject post(String url, JSONObject body) {
        try {
            HttpURLConnection http = (HttpURLConnection) new URL(url).openConnection();
            http.setRequestMethod("POST");
            http.setDoOutput(true);
            http.setRequestProperty("Content-Type", "application/json");
            http.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
            try (InputStream in = http.getInputStream()) {
                return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** An account on the backend with this name, logged in by phone; its verify_otp data. */
    public static JSONObject account(String name) {
        try {
            String mobile = String.valueOf(6000000000L + NUMBERS.incrementAndGet() * 7919 + System.nanoTime() % 1000);
            JSONObject phone = new JSONObject().put("country_code", "91").put("mobile", mobile).put("device_id", mobile);
            post(Constant.LOGIN_URL, phone);
            String sms = Backend.lastSms(mobile);
            JSONObject data = post(Constant.VERIFY_URL, phone.put("otp", sms.replaceAll("[^0-9]", ""))).getJSONObject("data");
            post(Constant.USER_UPDATE_URL, new JSONObject().put("token", data.getString("token")).put("name", name).put("gender", "M").put("status", ""));
            return data.put("firstname", name).put("name", name).put("gender", "M");
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
    }

    /** This phone's app logged in as a new account with this name, as after LoginOptionActivity. */
    public JSONObject loggedIn(String name) {
        JSONObject me = account(name);
        LoginOptionActivity.saveSession(app, me);
        return me;
    }

    /** Presses a button of the dialog on screen. */
    public static void pressDialogButton(int which) {
        waitFor("a dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the next activity the app started, as the system would. */
    public static <T extends Activity> T follow(Class<T> type) {
        Intent next = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next == null || !next.getComponent().getClassName().equals(type.getName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " to start, got " + next);
        }
        ActivityController<T> controller = Robolectric.buildActivity(type, next);
        return controller.setup().get();
    }
}
