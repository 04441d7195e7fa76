package net.belvano.s0;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import net.belvano.app.browser.MainWeb;
import net.belvano.s0.Util.AppUtil;
import net.belvano.s0.Util.DeviceId;
import net.belvano.s0.Util.RetrofitServiceFactory;
import net.belvano.s0.Util.ServiceAPI;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.UUID;

/** The shared helpers in net.belvano.s0.Util, as the app's screens use them. */
public class UtilTest extends AppTest {

    static RequestBody part(String value) {
        return RequestBody.create(MediaType.parse("multipart/form-data"), value);
    }

    static MainWeb openMainWeb() {
        return Robolectric.buildActivity(MainWeb.class).setup().get();
    }

    static WebView webViewOf(MainWeb main) {
        return main.findViewById(R.id.webView);
    }

    @Test
    public void preferencesDefaultToEmptyAndFirstRunFlagFlipsOnce() {
        assertEquals("", AppUtil.GetSharedPreferences(app, "NeverStored"));
        assertTrue(AppUtil.CheckAppFirstExecute(app));
        assertFalse(AppUtil.CheckAppFirstExecute(app));
        assertFalse(AppUtil.CheckAppFirstExecute(app));
    }

    @Test
    public void deviceIdStaysTheSameForTheInstallation() {
        DeviceId deviceId = new DeviceId(app);
        UUID first = deviceId.getDeviceUuid();
        assertEquals(first, deviceId.getDeviceUuid());
        assertEquals(first, new DeviceId(app).getDeviceUuid());
    }

    @Test
    public void serverCallReachesStandInAndItsCallbackRunsOnMainThread() throws Exception {
        AppUtil.connectDeviceToId(app, "walker", "Y");

        // The stand-in knows the id as soon as the app's call has reached it.
        ServiceAPI api = new RetrofitServiceFactory(app).createService(ServiceAPI.class);
        String appNo = app.getString(R.string.app_number);
        for (int i = 0; i < 100 && !"Y".equals(api.selectTargetProfileInfo(part(appNo), part("walker"))
                .execute().body().getResult()); i++) {
            Thread.sleep(20);
        }
        Thread.sleep(300);
        // The answer is in, but the app's callback waits for the main thread ...
        assertEquals("", AppUtil.GetSharedPreferences(app, "LastLoginID"));
        // ... and runs there.
        waitFor(() -> "walker".equals(AppUtil.GetSharedPreferences(app, "LastLoginID")));
    }

    @Test
    public void webClientKeepsSitePagesHandsTelToSystemAndReportsFinishedPageForBookmark() {
        MainWeb main = openMainWeb();
        WebView web = webViewOf(main);
        WebViewClient client = shadowOf(web).getWebViewClient();
        String page = AppUtil.getSiteUrl(main) + "/board/list?id=3";

        assertFalse(client.shouldOverrideUrlLoading(web, page));
        while (shadowOf(main).getNextStartedActivity() != null) { }
        assertTrue(client.shouldOverrideUrlLoading(web, "tel:0212345678"));
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0212345678", dial.getDataString());

        // A page finishes loading; a bookmark added then holds its address.
        client.onPageFinished(web, page);
        main.openBookmark();
        main.addBookmark("게시판");
        assertEquals("게시판", AppUtil.GetSharedPreferences(main, "bm_title_2"));
        assertEquals(page, AppUtil.GetSharedPreferences(main, "bm_url_2"));
    }
}
