/*
 * Drives the app's start under Robolectric: the splash screen's permission questions and its
 * choice between the login and main screens, then the phone login through country pick, OTP SMS
 * and verification against the Backend HTTP server. Each test builds real activities and answers
 * dialogs and permission requests through helpers inherited from AppTest. It polls with waitFor
 * wherever the app finishes its work later. The phone tests share the Backend's in-memory store,
 * so each uses its own number and reads its code back with Backend.lastSms.
 */
package com.ralvimex.messenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralvimex.messenger.activities.CountryCodeActivity;
import com.ralvimex.messenger.activities.LoginOptionActivity;
import com.ralvimex.messenger.activities.ProfileActivity;
import com.ralvimex.messenger.prefrences.SharedPreferenceManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import backend.Backend;

public class StartTest extends AppTest {

    /** Logged out, both permission questions declined, the splash moves on to the login. */
    @Test
    public void loggedOutStartAsksPermissionsThenLogsIn() {
        // Makes Settings.canDrawOverlays report true, so the overlay grant is already in place and
        // the two negative presses below meet only the location and contacts questions, in that
        // order.
        ShadowSettings.setCanDrawOverlays(true);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        pressDialogButton(DialogInterface.BUTTON_NEGATIVE);   // location: not now
        pressDialogButton(DialogInterface.BUTTON_NEGATIVE);   // contacts: not now
        assertTrue(splash.isFinishing());
        follow(LoginOptionActivity.class);
    }

    /** Contacts allowed before, location declined: the splash moves on to the login. */
    @Test
    public void locationDeclinedWithContactsAllowedLogsIn() {
        ShadowSettings.setCanDrawOverlays(true);
        // With contacts granted before the splash is built, only the location question appears, so
        // a single press is enough before the splash finishes.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        pressDialogButton(DialogInterface.BUTTON_NEGATIVE);   // location: not now
        assertTrue(splash.isFinishing());
        follow(LoginOptionActivity.class);
    }

    /**
     * Location allowed since contacts was refused: one question at a time, and the question
     * still asked after the screen is turned.
     */
    @Test
    public void oneQuestionAtATime() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Stores READ_CONTACTS in the deny set in the default preferences, so contacts counts as
        // refused earlier while location is granted; commit rather than apply writes it before the
        // splash reads it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putStringSet("PREF_STRING_SET_KEY_DENY",
                Collections.singleton(Manifest.permission.READ_CONTACTS)).commit();
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        waitFor("a question", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // Exactly one fragment means the question is shown once, not stacked with a second dialog.
        assertEquals(1, splash.get().getSupportFragmentManager().getFragments().size());

        // Recreating the activity restores the fragment manager's state; the count staying at one
        // shows the question is neither lost nor added again.
        splash.recreate();
        waitFor("the question again", () -> ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, splash.get().getSupportFragmentManager().getFragments().size());
    }

    /** Logged in, the splash goes straight to the main screen and registers the device. */
    @Test
    public void loggedInStartOpensMainScreen() {
        loggedIn("Asha");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The splash moves on later rather than within setup, so the test polls for it to finish.
        waitFor("the splash to move on", splash::isFinishing);
        follow(BottomNavigation.class);
    }

    /** Phone number with its country code, RECEIVE_SMS allowed, the OTP read from the SMS, the session stored. */
    @Test
    public void phoneLoginWithOtpFromSms() throws Exception {
        LoginOptionActivity login = Robolectric.buildActivity(LoginOptionActivity.class).setup().get();
        login.findViewById(R.id.send_otp).performClick();
        // Pressing send before any country is picked gives only the country-code toast, with no
        // request sent.
        assertEquals(app.getString(R.string.login_select_country_code), ShadowToast.getTextOfLatestToast());

        login.findViewById(R.id.country_code).performClick();
        Intent pick = shadowOf(app).getNextStartedActivity();
        // Builds the country screen from the very intent the login started, so its result can be
        // handed back for that request below.
        CountryCodeActivity countries = Robolectric.buildActivity(CountryCodeActivity.class, pick).setup().get();
        RecyclerView list = countries.findViewById(R.id.amigos_recycler_my);
        waitFor("the country list", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        // Robolectric does no layout pass by itself, and without one
        // findViewHolderForAdapterPosition returns null; measuring and laying out in a tall box
        // creates the first row's holder.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 5000);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.cardViewParent).performClick();
        // Hands the country screen's result intent to the login as the answer to the pick, as the
        // system would on return.
        shadowOf(login).receiveResult(pick, Activity.RESULT_OK, shadowOf(countries).getResultIntent());

        // The suffix varies the number from run to run, and the two tests use different prefixes,
        // so lastSms, which matches on trailing digits, reads this test's code; for example a
        // remainder of 4217 gives 555014217, with no zero padding.
        String phone = "55501" + (System.nanoTime() % 100000);
        ((TextView) login.findViewById(R.id.phone_number)).setText(phone);
        login.findViewById(R.id.send_otp).performClick();
        answer(login, Manifest.permission.RECEIVE_SMS, true);
        waitFor("the OTP step", () -> login.findViewById(R.id.otp_layout).getVisibility() == View.VISIBLE);
        TextView otp = login.findViewById(R.id.otp_edit);
        // An SMS from any sender other than SMS_SENDER must leave the OTP field empty.
        sms("+15550100", "Your code is 424242");
        assertEquals("", otp.getText().toString());
        sms(Backend.SMS_SENDER, Backend.lastSms(phone));
        // The field gets only the digits of the SMS text, so the expected value strips everything
        // else from the same text.
        assertEquals(Backend.lastSms(phone).replaceAll("[^0-9]", ""), otp.getText().toString());
        login.findViewById(R.id.verify_otp).performClick();
        // The token is stored only after verify_otp answers, so the test waits for it.
        waitFor("the session", () -> SharedPreferenceManager.getToken(app) != null);
        assertFalse(SharedPreferenceManager.getId(app).isEmpty());
        follow(ProfileActivity.class);
    }

    /** RECEIVE_SMS denied, the OTP is still sent; its SMS doesn't reach the app and the code is typed. */
    @Test
    public void phoneLoginWithSmsDeniedTypesOtp() throws Exception {
        LoginOptionActivity login = Robolectric.buildActivity(LoginOptionActivity.class).setup().get();
        login.findViewById(R.id.country_code).performClick();
        // Skips the country screen by handing the login a result intent that carries COUNTRYCODE
        // and SHORTCODE directly.
        shadowOf(login).receiveResult(shadowOf(app).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("COUNTRYCODE", "91").putExtra("SHORTCODE", "IN"));
        String phone = "55502" + (System.nanoTime() % 100000);
        ((TextView) login.findViewById(R.id.phone_number)).setText(phone);
        login.findViewById(R.id.send_otp).performClick();
        answer(login, Manifest.permission.RECEIVE_SMS, false);
        waitFor("the OTP step", () -> login.findViewById(R.id.otp_layout).getVisibility() == View.VISIBLE);
        sms(Backend.SMS_SENDER, Backend.lastSms(phone));
        TextView otp = login.findViewById(R.id.otp_edit);
        // With RECEIVE_SMS denied, the SMS sent from the right sender still leaves the field
        // empty.
        assertEquals("", otp.getText().toString());

        // Types the code the user would read, the SMS text's digits, then verifies as in the test
        // above.
        otp.setText(Backend.lastSms(phone).replaceAll("[^0-9]", ""));
        login.findViewById(R.id.verify_otp).performClick();
        waitFor("the session", () -> SharedPreferenceManager.getToken(app) != null);
    }
}
