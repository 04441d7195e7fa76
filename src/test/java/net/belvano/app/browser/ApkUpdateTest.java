/*
 * Drives JsBridge.downloadApk in a set-up MainWeb and follows the install flow: the file is
 * fetched from the test server into the app's files directory, the app sends the user to the
 * unknown-sources setting, and once that permission is granted and the result returned it starts
 * the package installer on a FileProvider URI.
 */
package net.belvano.app.browser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.webkit.WebView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import net.belvano.s0.AppTest;
import net.belvano.s0.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

public class ApkUpdateTest extends AppTest {

    /** Waits for the dialog with the message and presses its positive button. */
    private void confirm(int message) throws InterruptedException {
        // Polls with waitFor until the latest dialog is a MaterialDialog whose content text equals
        // the given string resource, and only then presses its positive button.
        String text = app.getString(message);
        waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d instanceof MaterialDialog && text.equals(((MaterialDialog) d).getContentView().getText().toString());
        });
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
    }

    @Test
    public void downloadApkFetchesFileAndOffersInstallOnceInstallsAreAllowed() throws Exception {
        MainWeb main = Robolectric.buildActivity(MainWeb.class).setup().get();
        WebView web = main.findViewById(R.id.webView);
        ((JsBridge) shadowOf(web).getJavascriptInterface("android")).downloadApk("/files/splash.png");

        // Robolectric's package manager starts with installs from unknown sources not allowed, so
        // the settings prompt is the first dialog.
        confirm(R.string.message_go_setting);
        // The saved copy must equal, byte for byte, the file under stubs/server, and is stored
        // under the address's last segment in getFilesDir().
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/files/splash.png").toPath()),
                Files.readAllBytes(new File(main.getFilesDir(), "splash.png").toPath()));
        ShadowActivity.IntentForResult settings = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.intent.getAction());
        assertEquals("package:" + app.getPackageName(), settings.intent.getDataString());

        // The user allows installs from this app and comes back.
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        // Coming back from settings with RESULT_OK, now that installs are allowed, leads to the
        // install prompt instead of the settings one.
        shadowOf(main).receiveResult(settings.intent, Activity.RESULT_OK, null);
        confirm(R.string.message_go_install);
        Intent install = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The installer gets a URI with the net.belvano.s0.fileprovider authority and its files
        // path for the file saved above.
        assertEquals("content://net.belvano.s0.fileprovider/files/splash.png", install.getDataString());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }
}
