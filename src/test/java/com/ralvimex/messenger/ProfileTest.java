/*
 * Drives the profile screen under Robolectric and checks each edit twice: in the app's shared
 * preferences and in the account as onServer reads it back. Each test first calls loggedIn and
 * then opens the screen through profile(). It acts on the screen's views, waits until the
 * preference that the save writes has changed, and only then reads the server copy. The photo
 * tests feed a JPEG to the screen through a media row and an activity result. removePhoto first
 * gives the account a photo with uploadPhoto, which builds a multipart request by hand as a second
 * phone would.
 */
package com.ralvimex.messenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralvimex.messenger.activities.BioLayout;
import com.ralvimex.messenger.activities.LoginOptionActivity;
import com.ralvimex.messenger.activities.ProfileActivity;
import com.ralvimex.messenger.activities.UserNameActivity;
import com.ralvimex.messenger.constant.Constant;
import com.ralvimex.messenger.prefrences.SharedPreferenceManager;
import com.ralvimex.messenger.utility.MySingleton;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

/** The profile screen opened from the Settings tab's Edit: name, gender, photo, username, bio, logout. */
public class ProfileTest extends AppTest {

    /**
     * Sets up the main screen into the shared main field, clicks Edit on the settings tab and
     * follows the started activity to a ProfileActivity. changePhotoFromGallery later pauses and
     * resumes that same main controller. Each test calls loggedIn before this, so the screens open
     * with that account.
     */
    private ProfileActivity profile() {
        main = Robolectric.buildActivity(BottomNavigation.class).setup();
        settingsTab(main.get()).getView().findViewById(R.id.edit).performClick();
        return follow(ProfileActivity.class);
    }

    /** A new name saved with Done, then the gender switched; both on the server and in the prefs. */
    @Test
    public void editNameAndGender() throws Exception {
        // me is the account as loggedIn returns it. onServer(me) reads it from the server again
        // after each change, so the later asserts see the saved values.
        JSONObject me = loggedIn("Ravi");
        ProfileActivity profile = profile();
        ((TextView) profile.findViewById(R.id.firstNameEdit)).setText("Ravi Kumar");
        // Done (saveText) must be visible once the typed name differs from the stored one. It is
        // checked before the click so that a hidden button fails here rather than in the wait.
        View done = profile.findViewById(R.id.saveText);
        assertEquals(View.VISIBLE, done.getVisibility());
        done.performClick();
        // The preference write is what the test waits on. The server is read only after it, and
        // the gender, never touched, must still be M both locally and remotely.
        waitFor("the new name", () -> "Ravi Kumar".equals(SharedPreferenceManager.getUserName(app)));
        assertEquals("M", SharedPreferenceManager.getGender(app));
        assertEquals("Ravi Kumar", onServer(me).getString("name"));
        assertEquals("M", onServer(me).getString("gender"));

        // The female option saves with no Done click. The wait is on the preference turning F, and
        // only after that is the server's gender read.
        profile.findViewById(R.id.female).performClick();
        waitFor("the new gender", () -> "F".equals(SharedPreferenceManager.getGender(app)));
        assertEquals("F", onServer(me).getString("gender"));
    }

    /** A fresh run's status update keeps a stored female gender; the unchanged name shows no Done. */
    @Test
    public void freshRunKeepsGenderAndName() {
        loggedIn("Meera");
        // The stored gender is set to F before the screen opens, so the status update below has a
        // non-default value it could overwrite.
        SharedPreferenceManager.setGender(app, "F");
        // The singleton is marked as a fresh run that is not logged in. ProfileActivity is then
        // built on its own, without the main screen, so it starts in that state.
        MySingleton.getInstance().setFreshRun(true);
        MySingleton.getInstance().setLogin(false);
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        // The name field still holds the stored name, so Done stays GONE.
        assertEquals(View.GONE, profile.findViewById(R.id.saveText).getVisibility());
        // isLogin turning true is the sign that the status update ran. The stored F must still be
        // there after it.
        waitFor("the status update", () -> MySingleton.getInstance().isLogin());
        assertEquals("F", SharedPreferenceManager.getGender(app));
    }

    /** A name left empty cannot be saved: Done goes away. */
    @Test
    public void emptyNameCannotBeSaved() {
        loggedIn("Ravi");
        ProfileActivity profile = profile();
        TextView name = profile.findViewById(R.id.firstNameEdit);
        View done = profile.findViewById(R.id.saveText);
        // A changed but non-empty name shows Done. Clearing the field hides it again, and since
        // nothing was clicked the stored name stays the one loggedIn set.
        name.setText("Ravi K");
        assertEquals(View.VISIBLE, done.getVisibility());
        name.setText("");
        assertEquals(View.GONE, done.getVisibility());
        assertEquals("Ravi", SharedPreferenceManager.getUserName(app));
    }

    /** A picture picked from the gallery is uploaded; its new URL is stored and served. */
    @Test
    public void changePhotoFromGallery() throws Exception {
        JSONObject me = loggedIn("Ravi");
        // A 64 by 48 black JPEG in the app cache. Its 4:3 shape is what lets the avatar check at
        // the end tell it apart from a square image.
        File jpeg = new File(app.getCacheDir(), "beach.jpg");
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // systemContent is given the DATA column and the JPEG's path, so the content URI handed
        // back as the pick can be looked up to that file.
        systemContent("media", new String[]{MediaStore.Images.Media.DATA}, new Object[]{jpeg.getPath()});

        ProfileActivity profile = profile();
        profile.findViewById(R.id.imgLayout).performClick();
        // The first tap only asks for permissions, and the first one requested must be CAMERA.
        // After camera and storage are granted, the second tap opens the picker dialog.
        assertEquals(Manifest.permission.CAMERA, shadowOf(profile).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        profile.findViewById(R.id.imgLayout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.llGallery).performClick();
        // The gallery option starts an ACTION_PICK for a result. Answering it with RESULT_OK and
        // the content URI plays the user's choice.
        Intent pick = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));

        // The wait is on the prefs photo becoming non-empty, which marks the upload as finished.
        waitFor("the new photo", () -> !TextUtils.isEmpty(SharedPreferenceManager.getUserPhoto(app)));
        String url = SharedPreferenceManager.getUserPhoto(app);
        // Only paths are compared, so a difference in scheme, host or query between the server's
        // value and the stored URL does not fail the test.
        assertEquals(Uri.parse(onServer(me).getString("photo")).getPath(), Uri.parse(url).getPath());
        // Fetches the stored URL itself; a status of 200 and an image/jpeg type show that the
        // upload is served.
        HttpURLConnection http = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, http.getResponseCode());
        assertEquals("image/jpeg", http.getContentType());

        // The main screen is shown again by finishing the profile and cycling the main controller
        // through pause and resume before the avatar is read.
        profile.finish();
        main.pause().resume();
        // The wait below holds for the 64 by 48 picture, since 64 × 3 = 192 = 48 × 4. It fails for
        // any non-empty square bitmap, where width × 3 exceeds height × 4.
        ImageView avatar = main.get().findViewById(R.id.user_image);
        // the settings avatar shows the picked 4:3 picture from its URL, not the square default
        waitFor("the photo on the Settings tab", () -> avatar.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth() * 3
                == ((BitmapDrawable) avatar.getDrawable()).getBitmap().getHeight() * 4);
    }

    /** Remove in the photo picker deletes the photo on the server and on the phone. */
    @Test
    public void removePhoto() throws Exception {
        JSONObject me = loggedIn("Ravi");
        // uploadPhoto gives the account a photo on the server. saveSession then stores the
        // server's account with the login token added, so the phone starts out holding that photo.
        uploadPhoto(me);
        LoginOptionActivity.saveSession(app, onServer(me).put("token", me.getString("token")));
        // Permissions are granted up front, so the first tap opens the picker dialog straight
        // away.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        ProfileActivity profile = profile();
        profile.findViewById(R.id.imgLayout).performClick();
        View remove = ShadowDialog.getLatestDialog().findViewById(R.id.llRemove);
        // The remove option must be visible now that the stored account has a photo.
        assertEquals(View.VISIBLE, remove.getVisibility());
        remove.performClick();
        // The positive alert button confirms the removal. Afterwards the prefs photo is null, the
        // profile image has no drawable, and the server keeps an empty string as the photo.
        pressAlertButton(DialogInterface.BUTTON_POSITIVE);
        waitFor("the photo removed", () -> SharedPreferenceManager.getUserPhoto(app) == null);
        assertNull(((ImageView) profile.findViewById(R.id.user_image)).getDrawable());
        assertEquals("", onServer(me).getString("photo"));
    }

    /** A username someone has is refused; a free one is saved on the server and in the prefs. */
    @Test
    public void changeUsername() throws Exception {
        JSONObject me = loggedIn("Ravi");
        // A second account made by account; its username is the taken one that the check must
        // refuse.
        String taken = account("Meera").getString("username");
        ProfileActivity profile = profile();
        profile.findViewById(R.id.userNameText).performClick();
        UserNameActivity names = follow(UserNameActivity.class);
        TextView edit = names.findViewById(R.id.editInput);
        TextView check = names.findViewById(R.id.error);

        edit.setText(taken);
        // The availability text changes after typing, with no click. The wait is on its exact
        // wording.
        waitFor("the check", () -> check.getText().toString().equals("Username is not available"));
        // Saving anyway and confirming must still end in the refusal toast. getUserId holds the
        // username, so it must still equal the original one.
        names.findViewById(R.id.saveText).performClick();
        pressAlertButton(DialogInterface.BUTTON_POSITIVE);
        waitFor("the refusal", () -> "This username is not available".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(me.getString("username"), SharedPreferenceManager.getUserId(app));

        // The suffix is nanoTime modulo 1000000, so reruns are unlikely to pick a name that an
        // earlier run already took.
        String free = "ravi" + System.nanoTime() % 1000000;
        edit.setText(free);
        waitFor("the check", () -> check.getText().toString().equals("Username is available"));
        names.findViewById(R.id.saveText).performClick();
        pressAlertButton(DialogInterface.BUTTON_POSITIVE);
        // The screen finishing is the sign that the save went through. The prefs user id and the
        // server username must then both equal the new name.
        waitFor("the screen to close", names::isFinishing);
        assertEquals(free, SharedPreferenceManager.getUserId(app));
        assertEquals(free, onServer(me).getString("username"));
    }

    /** A preset bio from the list is saved on the server and in the prefs, with its date. */
    @Test
    public void setBioFromPresets() throws Exception {
        JSONObject me = loggedIn("Ravi");
        ProfileActivity profile = profile();
        profile.findViewById(R.id.bioText).performClick();
        BioLayout bio = follow(BioLayout.class);
        RecyclerView presets = bio.findViewById(R.id.recyle);
        // The list is measured and laid out by hand, 1000 by 5000 pixels, because without a layout
        // findViewHolderForAdapterPosition returns no bound rows.
        presets.measure(0, 0);
        presets.layout(0, 0, 1000, 5000);
        // There must be 11 presets, and the row at position 4 must read At work. Clicking its
        // parentLayout picks it.
        assertEquals(11, presets.getAdapter().getItemCount());
        View atWork = presets.findViewHolderForAdapterPosition(4).itemView;
        assertEquals("At work", ((TextView) atWork.findViewById(R.id.tvItem)).getText().toString());
        atWork.findViewById(R.id.parentLayout).performClick();
        // The wait is on the bio date. Once it is set, both the prefs bio and the server's about
        // field must read At work.
        waitFor("the bio date", () -> !TextUtils.isEmpty(SharedPreferenceManager.getBioDate(app)));
        assertEquals("At work", SharedPreferenceManager.getUserBio(app));
        assertEquals("At work", onServer(me).getString("about"));
    }

    /** Log out ends the session on the server, clears the prefs and returns to the login. */
    @Test
    public void logOut() throws Exception {
        JSONObject me = loggedIn("Ravi");
        ProfileActivity profile = profile();
        // reportLayout leads to the dialog whose neutral button logs out.
        profile.findViewById(R.id.reportLayout).performClick();
        pressDialogButton(DialogInterface.BUTTON_NEUTRAL);
        // A null token is the sign that the session was cleared. The id and the name must be null
        // too, and the profile must be finishing.
        waitFor("the session cleared", () -> SharedPreferenceManager.getToken(app) == null);
        assertNull(SharedPreferenceManager.getId(app));
        assertNull(SharedPreferenceManager.getUserName(app));
        assertTrue(profile.isFinishing());
        // follow must find LoginOptionActivity as the next started screen.
        follow(LoginOptionActivity.class);
        // The old token, checked with CHECK_TOKEN, must answer result 1 once the session has ended
        // on the server.
        assertEquals("1", post(Constant.CHECK_TOKEN, new JSONObject().put("token", me.getString("token"))).getString("result"));
    }

    /** The account's photo set from another phone: a multipart user_image_update. */
    private static void uploadPhoto(JSONObject me) throws Exception {
        // The boundary is built from nanoTime. multipart requires that it not occur inside any
        // part's content, including the JPEG bytes.
        String boundary = "b" + System.nanoTime();
        HttpURLConnection http = (HttpURLConnection) new URL("https://chat-service.example/api/user.php?activity=user_image_update").openConnection();
        http.setRequestMethod("POST");
        http.setDoOutput(true);
        http.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        // Body order: a token text part, then a photo part whose headers end in an empty line, the
        // 32 by 32 JPEG written straight into the stream, and the closing boundary with two
        // trailing dashes. Each CRLF matters, because multipart separates a part's headers from
        // its content by an empty line.
        try (OutputStream out = http.getOutputStream()) {
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"token\"\r\n\r\n" + me.getString("token")
                    + "\r\n--" + boundary + "\r\nContent-Disposition: form-data; name=\"photo\"; filename=\"me.jpg\"\r\n"
                    + "Content-Type: image/jpeg\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            ImageIO.write(new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB), "jpg", out);
            out.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        }
        // Reading the input stream completes the request and gives the JSON answer, in which the
        // test requires result 0.
        try (InputStream in = http.getInputStream()) {
            assertEquals("0", new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getString("result"));
        }
    }
}
