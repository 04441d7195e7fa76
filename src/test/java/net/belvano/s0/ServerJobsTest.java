/*
 * Tests MainWeb's background server checks against the test server. The app status check runs 5 to
 * 14 seconds after start; the server's answer shows a non-cancelable stop dialog whose button
 * finishes MainWeb. The admin check, a second after first resume, stores IsClientAdmin and
 * ClientAdminID and then downloads splash and banner pictures. The splash screen and MainWeb's
 * exit dialog then show these downloads instead of the bundled drawables. A web login reported
 * through the JavaScript bridge makes the next MainWeb's check find this device is the admin's.
 */
package net.belvano.s0;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ImageView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import net.belvano.app.browser.JsBridge;
import net.belvano.app.browser.MainWeb;
import net.belvano.s0.Util.AppUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;

public class ServerJobsTest extends AppTest {
    @Test
    public void appStatusCheckShowsTheServersStopMessageAndClosesMainWeb() throws Exception {
        // Server answers arrive on OkHttp threads, so the checks below combine idling the looper
        // with real waiting.
        MainWeb web = Robolectric.buildActivity(MainWeb.class).setup().get();
        // MainWeb asks after a delay of 5 to 14 seconds: nothing before (given time to answer).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
        // Real time for any early request to be answered, so its dialog would be on screen by the
        // next assertion.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(stopDialog());
        // 4.9 s plus 10 s is 14.9 s, past the 14-second upper bound of the delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        waitFor(() -> stopDialog() != null);
        MaterialDialog stop = stopDialog();
        assertEquals("이 앱의 사용 승인을 확인할 수 없어 앱을 종료합니다.", stop.getContentView().getText().toString());
        // The dialog cannot be dismissed; only its button closes the app.
        assertFalse(shadowOf(stop).isCancelable());
        stop.getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(web.isFinishing());
    }

    @Test
    public void adminCheckStoresTheAdminAndBannerPicturesServeSplashAndExitDialog() throws Exception {
        // Kept as a controller so this MainWeb can be torn down before the second one starts.
        ActivityController<MainWeb> plain = Robolectric.buildActivity(MainWeb.class).setup();
        // The admin check runs a second after MainWeb first resumes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // This device is not the admin's yet: IsClientAdmin is "N", while the admin id is stored
        // anyway.
        waitFor(() -> "N".equals(AppUtil.GetSharedPreferences(app, "IsClientAdmin")));
        assertEquals("admin", AppUtil.GetSharedPreferences(app, "ClientAdminID"));
        // Then, with ChangeBanner on, both pictures are fetched into the app's files.
        File splashFile = new File(app.getFilesDir(), "splash.png");
        File bannerFile = new File(app.getFilesDir(), "banner.png");
        // Both files must be non-empty, i.e. fully written, before their stored paths are checked.
        waitFor(() -> bannerFile.length() > 0 && splashFile.length() > 0);
        assertEquals(splashFile.getPath(), AppUtil.GetSharedPreferences(app, "Splash"));
        assertEquals(bannerFile.getPath(), AppUtil.GetSharedPreferences(app, "Banner"));

        // The page reports the admin's web login; the next MainWeb finds this device is the admin's.
        JsBridge page = (JsBridge) shadowOf((WebView) plain.get().findViewById(R.id.webView))
                .getJavascriptInterface("android");
        // Calls the JavaScript interface registered under "android" as the page would, reporting a
        // login by "admin".
        page.loginComplete("admin");
        waitFor(() -> "admin".equals(AppUtil.GetSharedPreferences(app, "LastLoginID")));
        // The first MainWeb is torn down before a second one runs its own admin check.
        plain.pause().stop().destroy();
        MainWeb web = Robolectric.buildActivity(MainWeb.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // With LastLoginID "admin", the check now marks this device as the admin's.
        waitFor(() -> "Y".equals(AppUtil.GetSharedPreferences(app, "IsClientAdmin")));

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ImageView splashView = splash.findViewById(R.id.ivSplash);
        // The splash image is no longer the bundled R.drawable.splash; the stored path is still
        // the downloaded file.
        assertNotEquals(R.drawable.splash, shadowOf(splashView.getDrawable()).getCreatedFromResId());
        assertEquals(splashFile.getPath(), AppUtil.GetSharedPreferences(app, "Splash"));

        // The exit dialog, as back on the first page opens it (BrowsingTest).
        web.AppFinish();
        MaterialDialog exit = (MaterialDialog) ShadowDialog.getLatestDialog();
        ImageView banner = exit.getCustomView().findViewById(R.id.ivImage);
        assertNotNull(banner.getDrawable());
        assertNotEquals(R.drawable.bn, shadowOf(banner.getDrawable()).getCreatedFromResId());
        assertEquals(bannerFile.getPath(), AppUtil.GetSharedPreferences(app, "Banner"));
    }

    /** The app status check's dialog, once shown. */
    private static MaterialDialog stopDialog() {
        // Only a showing, non-cancelable MaterialDialog counts; anything else gives null, so
        // waitFor keeps polling.
        Dialog d = ShadowDialog.getLatestDialog();
        return d instanceof MaterialDialog && d.isShowing() && !shadowOf(d).isCancelable()
                ? (MaterialDialog) d : null;
    }
}
