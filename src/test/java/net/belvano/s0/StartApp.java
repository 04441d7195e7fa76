/*
 * Launches the app's launcher screen and then plays the host around it, step by step. Each screen
 * gets up to the app's Duration seconds plus one to act. During that time every permission request
 * is granted, finished screens hand their result to the screen below, and the first started
 * activity from this app's own package becomes the next screen launched. The run ends when a
 * screen starts nothing within its wait, and prints the top screen and the last URL that a WebView
 * screen loaded at creation.
 */
package net.belvano.s0;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.concurrent.TimeUnit;

/**
 * Starts the app as a device would (README: mvn -B -o test -Dtest=StartApp
 * -Dsurefire.failIfNoSpecifiedTests=false). Only the host's part is done here: the launcher
 * intent, time passing, each started screen launched from its intent, results handed back to the
 * caller, and a user who allows every permission asked for.
 */
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        // With a Duration of 3, waitSeconds is 4 and the inner loop runs for s = 0 to 4, idling up
        // to five seconds per screen.
        int waitSeconds = Integer.parseInt(app.getString(R.string.Duration)) + 1;
        Deque<Activity> screens = new ArrayDeque<>();
        ShadowActivity.PermissionsRequest answered = null;
        String loaded = null;
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        while (intent != null) {
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).create();
            WebView web = controller.get().findViewById(R.id.webView);
            // Read right after create(), so it holds what the screen loaded while being created; a
            // later screen with a WebView overwrites it.
            if (web != null) loaded = shadowOf(web).getLastLoadedUrl();
            screens.push(controller.start().postCreate(null).resume().visible().get());
            intent = null;
            for (int s = 0; intent == null && s <= waitSeconds; s++) {
                ShadowActivity.PermissionsRequest asked = shadowOf(screens.peek()).getLastRequestedPermission();
                // Compared by identity, so the same request is answered only once across the
                // steps.
                if (asked != null && asked != answered) {
                    answered = asked;
                    shadowOf(app).grantPermissions(asked.requestedPermissions);
                    int[] granted = new int[asked.requestedPermissions.length];
                    Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
                    screens.peek().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
                }
                // The bottom screen is never popped, so peek() always has a screen to read.
                while (screens.size() > 1 && screens.peek().isFinishing()) {
                    Activity done = screens.pop();
                    shadowOf(screens.peek()).receiveResult(done.getIntent(),
                            shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
                }
                // Started activities from other packages, or with no component, are taken off the
                // queue and dropped; the loop stops at the first one from this app.
                for (Intent i; intent == null && (i = shadowOf(app).getNextStartedActivity()) != null; ) {
                    if (i.getComponent() != null && app.getPackageName().equals(i.getComponent().getPackageName())) intent = i;
                }
                if (intent == null) ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            }
        }
        System.out.println("Screen: " + screens.peek().getClass().getName());
        System.out.println("Loaded: " + loaded);
    }
}
