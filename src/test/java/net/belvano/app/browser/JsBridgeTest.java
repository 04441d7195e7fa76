/*
 * Calls the JsBridge that MainWeb registered on its web view under the name android, as a page
 * script would, and checks the effects. Answers to the page arrive as javascript: URLs loaded into
 * the web view, so page() reads the last of them once queued work has run, and started() does the
 * same for system intents. Stored settings are read back through AppUtil, and a stopped server is
 * used to see which logins reach it.
 */
package net.belvano.app.browser;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.util.Log;

import net.belvano.s0.AppTest;
import net.belvano.s0.R;
import net.belvano.s0.Util.AppUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

/** The page's calls on the bridge MainWeb registers as window.android, and what comes back. */
public class JsBridgeTest extends AppTest {
    private MainWeb main;
    private MyWebView web;
    private JsBridge bridge;

    @Before
    public void openMainWeb() {
        main = Robolectric.buildActivity(MainWeb.class).setup().get();
        web = main.findViewById(R.id.webView);
        bridge = (JsBridge) shadowOf(web).getJavascriptInterface("android");
    }

    /** Runs what the bridge posted to the main thread; returns what the app last sent the page. */
    private String page() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(web).getLastLoadedUrl();
    }

    private Intent started() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void versionCodeAndNameComeBackToPage() {
        bridge.getVersionCode();
        // 102 and 1.0 are the version code and name expected of the build the tests run against.
        assertEquals("javascript:setVersionCode(102)", page());
        bridge.getVersionName();
        assertEquals("javascript:setVersionName('1.0')", page());
    }

    @Test
    public void telAndExternalLinksStartSystemIntents() {
        // Drains the activities started during setup, so each started() below sees only the
        // bridge's intent.
        while (shadowOf(main).getNextStartedActivity() != null) { }

        // The dialer opens with the number filled in; nothing is called directly.
        bridge.goTel("0212345678");
        Intent dial = started();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0212345678", dial.getDataString());

        // A relative link opens on the site; a full one as given.
        bridge.goExternalLink("/event/view?id=7");
        Intent view = started();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(AppUtil.getSiteUrl(main) + "/event/view?id=7", view.getDataString());
        bridge.goExternalLink("https://example.org/guide");
        assertEquals("https://example.org/guide", started().getDataString());
    }

    @Test
    public void pushSettingRoundTripsThroughStoredSetting() {
        bridge.setPush("N");
        page();
        assertEquals("N", AppUtil.GetSharedPreferences(main, "PushYn"));
        bridge.getPush();
        assertEquals("javascript: if (typeof isPushYN === 'function') isPushYN( 'N', 'Y' );", page());
    }

    @Test
    public void loginRegistersNewIdWithServerButNotTheSameOneTwice() throws Exception {
        bridge.loginComplete("walker");
        // LastLoginID is not set at once, so the test waits until it reads walker.
        waitFor(() -> "walker".equals(AppUtil.GetSharedPreferences(main, "LastLoginID")));

        // With the server gone every call the app makes fails and is logged: the same id again
        // makes none, a new id one.
        server.stop();
        // Clearing the log leaves only the failures from the calls below.
        ShadowLog.clear();
        bridge.loginComplete("walker");
        bridge.loginComplete("runner");
        waitFor(() -> failedRegistrations() > 0);
        // Gives a second registration, if one were made, time to fail and be logged.
        Thread.sleep(300);
        assertEquals(1, failedRegistrations());
        // The failed registration for runner leaves the stored id at walker.
        assertEquals("walker", AppUtil.GetSharedPreferences(main, "LastLoginID"));
    }

    private static long failedRegistrations() {
        return ShadowLog.getLogsForTag("AppUtil").stream()
                .filter(l -> l.type == Log.INFO && l.msg.startsWith("connectDeviceToId error")).count();
    }

    @Test
    public void deeplinkLoginAndAttendanceHandPageEachValueWhole() {
        AppUtil.SetSharedPreferences(main, "isDynamicLink", "Y");
        bridge.loginComplete4deeplink("o'neil", "/event/5", "7");
        // Each value goes in double-quoted, so the apostrophe in o'neil needs no escape while the
        // slashes in /event/5 come back as \/.
        assertEquals("javascript: if (typeof update4deeplink === 'function') update4deeplink(\"o'neil\", \"\\/event\\/5\", \"7\");", page());
        AppUtil.SetSharedPreferences(main, "isDynamicLink", "Y");
        bridge.loginCompleteAll("o'neil", "event", "d'Arc", "/first", "pw");
        // loginCompleteAll passes on its first three arguments; the last two do not appear in the
        // call.
        assertEquals("javascript: if (typeof update4deeplink === 'function') update4deeplink(\"o'neil\", \"event\", \"d'Arc\");", page());
        main.resultAttendance("10", "A", "Kim", "OK");
        // The first attendance value goes in bare as the number 10, the other three quoted.
        assertEquals("javascript: if (typeof resultAttendance === 'function') resultAttendance(10, \"A\", \"Kim\", \"OK\")", page());
    }

    @Test
    public void checkConnectionAnswersPageOnlineAndOffline() {
        bridge.checkConnection();
        assertEquals("javascript: resultConnection('connected')", page());

        // With no active network the same call answers notconnected.
        shadowOf(main.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        bridge.checkConnection();
        assertEquals("javascript: resultConnection('notconnected')", page());
    }
}
