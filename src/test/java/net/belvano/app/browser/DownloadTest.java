/*
 * Fetches the DownloadListener MainWeb set on its web view and calls onDownloadStart as the engine
 * would. A data URL is decoded and written by the app into the public Downloads folder, with a
 * completion notification that opens the file through the FileProvider; http addresses become
 * DownloadManager requests whose title and file name come from the Content-Disposition filename
 * or, without one, from the address. The same naming holds for the listener on a popup window the
 * chrome client creates.
 */
package net.belvano.app.browser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Base64;
import android.webkit.DownloadListener;
import android.webkit.WebView;

import net.belvano.s0.AppTest;
import net.belvano.s0.R;
import net.belvano.s0.Util.AppUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

/** Downloads the page starts: the web view hands them to MainWeb's download listener. */
public class DownloadTest extends AppTest {
    private MainWeb main;
    private DownloadListener downloads;

    @Before
    public void openMainWeb() {
        // Makes the external storage root the same folder getExternalStoragePublicDirectory
        // reports, so the app's writes and the test's listing look in one tree.
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(null).toPath());
        main = Robolectric.buildActivity(MainWeb.class).setup().get();
        MyWebView web = main.findViewById(R.id.webView);
        downloads = shadowOf(web).getDownloadListener();
    }

    @Test
    public void dataDownloadIsSavedToDownloadsWithCompletedNotification() throws Exception {
        byte[] png = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 0, 0, 0, 13};
        // NO_WRAP keeps the base64 on one line, so the data URL contains no line breaks.
        String url = "data:image/png;base64," + Base64.encodeToString(png, Base64.NO_WRAP);
        downloads.onDownloadStart(url, "UA", "", "image/png", png.length);

        // Exactly one file must appear, with a .png ending and holding exactly the decoded bytes.
        File[] saved = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".png"));
        assertArrayEquals(png, Files.readAllBytes(saved[0].toPath()));

        List<Notification> posted = shadowOf(main.getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("Download completed !!!", shadowOf(posted.get(0)).getContentText());
        assertEquals(saved[0].getPath(), shadowOf(posted.get(0)).getContentTitle());
        // Tapping it opens the file through the app's FileProvider.
        Intent open = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("content://net.belvano.s0.fileprovider/downloads/" + saved[0].getName(), open.getDataString());
    }

    @Test
    public void httpDownloadGoesToDownloadManagerNamedByContentDisposition() {
        DownloadManager dm = main.getSystemService(DownloadManager.class);
        String site = AppUtil.getSiteUrl(main);
        // The filename parameter is percent-encoded UTF-8; the request's title and destination
        // must carry it decoded.
        downloads.onDownloadStart(site + "/board/file?no=3", "UA",
                "attachment; filename=%EC%9B%94%EA%B0%84%EB%B3%B4%EA%B3%A0.pdf", "application/pdf", 1000);
        // Without a file name in the header the address's last segment names it.
        downloads.onDownloadStart(site + "/files/blob_manual.pdf", "UA", "inline", "application/pdf", 1000);

        assertEquals(2, shadowOf(dm).getRequestCount());
        ShadowDownloadManager.ShadowRequest named = shadowOf(shadowOf(dm).getRequest(0));
        assertEquals(Uri.parse(site + "/board/file?no=3"), named.getUri());
        assertEquals("월간보고.pdf", named.getTitle());
        // Only the ending is checked, because the Downloads folder's full path depends on the
        // host.
        assertTrue(named.getDestination().getPath().endsWith("/" + Environment.DIRECTORY_DOWNLOADS + "/월간보고.pdf"));
        assertEquals(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED, named.getNotificationVisibility());
        assertEquals("blob_manual.pdf", shadowOf(shadowOf(dm).getRequest(1)).getTitle());
    }

    @Test
    public void nameBeforeAnotherParameterOrNoNameAtAllInMainAndPopup() {
        MyWebView web = main.findViewById(R.id.webView);
        // The chrome client's onCreateWindow fills this transport with a new web view, which gets
        // its own download listener.
        WebView.WebViewTransport popup = web.new WebViewTransport();
        shadowOf(web).getWebChromeClient().onCreateWindow(web, false, true, Message.obtain(new Handler(Looper.getMainLooper()), 0, popup));
        String site = AppUtil.getSiteUrl(main);
        for (DownloadListener l : new DownloadListener[] {downloads, shadowOf(popup.getWebView()).getDownloadListener()}) {
            l.onDownloadStart(site + "/file?no=1", "UA", "attachment; filename=report.pdf; size=9", "application/pdf", 9);
            l.onDownloadStart(site + "/file?no=2", "UA", "attachment; filename=\"plan.pdf\"; size=9", "application/pdf", 9);
            // An address ending in "/" with no filename in the header still yields a name:
            // downloadfile.pdf.
            l.onDownloadStart(site + "/", "UA", "inline", "application/pdf", 9);
        }
        ShadowDownloadManager dm = shadowOf(main.getSystemService(DownloadManager.class));
        List<String> names = Arrays.asList("report.pdf", "plan.pdf", "downloadfile.pdf");
        // Requests 0 to 2 come from the main view and 3 to 5 from the popup, each group in the
        // order above, so i % 3 picks the expected name; request 4, for example, is plan.pdf with
        // its quotes removed.
        for (int i = 0; i < 6; i++) {
            assertEquals(names.get(i % 3), shadowOf(dm.getRequest(i)).getTitle());
        }
    }
}
