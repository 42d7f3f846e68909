/*
 * Walks the app from its splash screen one activity at a time, at most ten screens: each screen is
 * built and resumed, given up to three seconds to start another, and the intent it starts becomes
 * the next screen. visibleText and png record what each screen shows, and shown carries across
 * iterations so a dialog is reported once. The walk ends when a screen starts nothing in time.
 */
package com.ralvimex.messenger;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start (README): launches the launcher activity under Robolectric with the app's
 * Application, follows the activities it starts, and prints each screen's visible text, with a PNG
 * of it in target/screens/. With -Dstart.user=NAME the phone is logged in as a new account first.
 * Run with: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {

    @Test
    public void start() {
        // An empty property, the default, skips loggedIn.
        String user = System.getProperty("start.user", "");
        if (!user.isEmpty()) {
            loggedIn(user);
        }
        Intent next = new Intent(app, SplashActivity.class);
        Dialog shown = null;
        // The cap of ten stops screens that start each other from running the walk forever.
        for (int screen = 1; next != null && screen <= 10; screen++) {
            Activity activity = Robolectric.buildActivity(activityClass(next), next).setup().get();
            Intent started = null;
            long quiet = System.currentTimeMillis() + 3000;
            // Polls until this screen starts an activity or three seconds pass; only the first
            // started intent is followed.
            while (started == null && System.currentTimeMillis() < quiet) {
                waitFor("a moment", () -> true);
                started = shadowOf(app).getNextStartedActivity();
            }
            StringBuilder text = new StringBuilder();
            visibleText(activity.getWindow().getDecorView(), text);
            Dialog dialog = ShadowDialog.getLatestDialog();
            // Only a dialog that differs from the last one reported and is still showing is added
            // to this screen's text.
            if (dialog != null && dialog != shown && dialog.isShowing()) {
                shown = dialog;
                text.append(" | dialog:");
                visibleText(dialog.getWindow().getDecorView(), text);
            }
            System.out.println("Screen " + screen + ": " + activity.getClass().getSimpleName() + " —" + text);
            png(activity.getWindow().getDecorView(), screen + "-" + activity.getClass().getSimpleName());
            next = started;
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            // The intent must name a component, as the explicit intents followed here do; an
            // unknown class name fails the run as an AssertionError.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static void visibleText(View view, StringBuilder out) {
        // A hidden view skips its whole subtree; text is gathered depth first, in the order of the
        // view hierarchy.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(" [").append(((TextView) view).getText()).append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                visibleText(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private static void png(View view, String name) {
        try {
            // Bitmap.createBitmap throws on a zero width or height, so a view that was never laid
            // out still gets a 1×1 image.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1), Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(bitmap));
            File file = new File("target/screens/" + name + ".png");
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        } catch (Throwable e) {
            System.out.println("(no PNG of " + name + ": " + e + ")");
        }
    }
}
