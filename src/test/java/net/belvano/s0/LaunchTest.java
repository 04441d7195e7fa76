/*
 * Tests the launch flow. SplashActivity waits R.string.Duration seconds and then starts
 * PermissionActivity with request code 201. Granted permissions return RESULT_OK, after which the
 * splash opens MainWeb on site_url and finishes. A refusal or the back key finishes the splash
 * without MainWeb. A VIEW link skips the wait and goes straight to MainWeb, which loads site paths
 * itself and hands links to other hosts to the system. launch() records launchedAt and passDelay()
 * reads it, so launch() must run first; the link tests start the splash themselves.
 */
package net.belvano.s0;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import net.belvano.app.browser.MainWeb;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

public class LaunchTest extends AppTest {
    /**
     * The uptime when launch() built the splash. passDelay() counts the splash delay from here.
     */
    private long launchedAt;

    private SplashActivity launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // Recorded before setup(), so the deadline is never later than the one the splash
        // schedules while being set up.
        launchedAt = SystemClock.uptimeMillis();
        return Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
    }

    /** Runs the splash delay and returns PermissionActivity started from its intent. */
    private PermissionActivity passDelay(SplashActivity splash) {
        // Duration is a number of seconds kept as a string resource; e.g. "3" gives 3000 ms.
        long delay = Long.parseLong(app.getString(R.string.Duration)) * 1000;
        // Advances the clock to one millisecond before the deadline. For example, with launchedAt
        // 1000, a delay of 3000 and an uptime now of 1200, it idles 2799 ms, to 3999.
        ShadowLooper.idleMainLooper(launchedAt + delay - 1 - SystemClock.uptimeMillis(), TimeUnit.MILLISECONDS);
        // Nothing may have started a millisecond early.
        assertNull(shadowOf(splash).peekNextStartedActivityForResult());
        // The final millisecond must be enough to start PermissionActivity.
        ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
        ShadowActivity.IntentForResult next = shadowOf(splash).getNextStartedActivityForResult();
        assertEquals(PermissionActivity.class.getName(), next.intent.getComponent().getClassName());
        assertEquals(201, next.requestCode);
        return Robolectric.buildActivity(PermissionActivity.class, next.intent).setup().get();
    }

    /** The user answers the permission prompt. */
    private static void answer(PermissionActivity perm, int result) {
        ShadowActivity.PermissionsRequest request = shadowOf(perm).getLastRequestedPermission();
        // Every requested permission gets the same answer.
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, result);
        perm.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    private static void returnResult(Activity done, Activity caller) {
        // The done activity's own intent stands for the request, so the caller's onActivityResult
        // sees the code it used to start it.
        shadowOf(caller).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
    }

    /** The next started intent for the screen, skipping others (e.g. the permission prompt). */
    private static Intent opened(Activity from, Class<?> screen) {
        // getNextStartedActivity consumes the queue, so intents skipped here are gone for later
        // calls on the same activity.
        for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && screen.getName().equals(i.getComponent().getClassName())) return i;
        }
        return null;
    }

    @Test
    public void splashWaitsThenGrantedPermissionsOpenMainWebOnSite() {
        SplashActivity splash = launch();
        // Tapping the splash image must not cut the wait short.
        splash.findViewById(R.id.ivSplash).performClick();
        assertNull(shadowOf(splash).peekNextStartedActivityForResult());

        PermissionActivity perm = passDelay(splash);
        String[] asked = shadowOf(perm).getLastRequestedPermission().requestedPermissions;
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, asked);
        // The permissions are granted in the app before the callback runs, so any check the
        // activity makes afterwards sees them as granted.
        shadowOf(app).grantPermissions(asked);
        answer(perm, PackageManager.PERMISSION_GRANTED);
        assertTrue(perm.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(perm).getResultCode());

        returnResult(perm, splash);
        Intent main = opened(splash, MainWeb.class);
        assertTrue(splash.isFinishing());

        // Only created: the site URL must already be loaded in onCreate. The later lifecycle steps
        // check that MainWeb then stays open.
        ActivityController<MainWeb> web = Robolectric.buildActivity(MainWeb.class, main).create();
        assertEquals(app.getString(R.string.site_url),
                shadowOf((WebView) web.get().findViewById(R.id.webView)).getLastLoadedUrl());
        web.start().postCreate(null).resume().visible();
        assertFalse(web.get().isFinishing());
    }

    @Test
    public void refusedPermissionsOrBackCloseSplash() {
        SplashActivity splash = launch();
        PermissionActivity perm = passDelay(splash);
        answer(perm, PackageManager.PERMISSION_DENIED);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.message_permission_finish), dialog.getContentView().getText().toString());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(perm.isFinishing());
        returnResult(perm, splash);
        assertTrue(splash.isFinishing());
        assertNull(opened(splash, MainWeb.class));

        splash = launch();
        // A back press during the wait finishes the splash.
        splash.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(splash.isFinishing());
        // Running 10 s past the delay shows the pending start was cancelled, not just still
        // waiting.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertNull(opened(splash, PermissionActivity.class));
    }

    @Test
    public void linkWhileSplashWaitsOpensOnlyMainWeb() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup();
        // A link that arrives while the splash waits finishes it and opens MainWeb at once.
        splash.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(app.getString(R.string.site_url) + "/?type=1")));
        assertTrue(splash.get().isFinishing());
        assertTrue(opened(splash.get(), MainWeb.class) != null);
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertNull(opened(splash.get(), PermissionActivity.class));
    }

    private MainWeb openLink(String link) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
        // The manifest must route a browsable VIEW of this link to SplashActivity.
        assertEquals(SplashActivity.class.getName(),
                app.getPackageManager().resolveActivity(view, 0).activityInfo.name);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, view).setup().get();
        assertTrue(splash.isFinishing());
        Intent main = opened(splash, MainWeb.class);
        // Runs out any scheduled delay so a late PermissionActivity start would show up.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertNull(opened(splash, PermissionActivity.class));
        return Robolectric.buildActivity(MainWeb.class, main).create().get();
    }

    @Test
    public void linkOpensSitePageInMainWebAndOtherHostsInTheSystem() {
        String site = app.getString(R.string.site_url);
        // A relative web_url is joined to the site URL and loaded in the page, with no outside
        // activity started.
        MainWeb main = openLink(site + "/?web_url=/board/list");
        assertEquals(site + "/board/list", shadowOf((WebView) main.findViewById(R.id.webView)).getLastLoadedUrl());
        assertNull(shadowOf(main).getNextStartedActivity());

        // A web_url on another host is not loaded in the WebView: MainWeb hands it to the system
        // as an ACTION_VIEW intent.
        main = openLink(site + "/?web_url=https://example.com/page");
        assertNull(shadowOf((WebView) main.findViewById(R.id.webView)).getLastLoadedUrl());
        Intent system = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, system.getAction());
        assertEquals("https://example.com/page", system.getDataString());
    }
}
