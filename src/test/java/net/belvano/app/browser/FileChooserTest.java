/*
 * Sets up a device with a camera app for both capture actions, opens MainWeb, and plays a page's
 * file input through the chrome client's onShowFileChooser. The app shows its own item list, built
 * from the type last given to JsBridge.setFileType, and starts the camera, video capture or
 * content picker for a result. The page callback then gets a file: URI, with content URIs copied
 * into a file first, or null on cancel.
 */
package net.belvano.app.browser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.widget.Adapter;

import androidx.core.content.FileProvider;

import net.belvano.s0.AppTest;
import net.belvano.s0.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A page's file input: the app's chooser, the camera or picker it starts, and the page's callback. */
public class FileChooserTest extends AppTest {
    private MainWeb main;
    private MyWebView web;
    /**
     * Holds one entry per callback call, null entries included, so its size counts the answers the
     * page has had.
     */
    private final List<Uri[]> page = new ArrayList<>();

    /** What the engine passes along with the input; the app reads its own setFileType instead. */
    static class Params extends WebChromeClient.FileChooserParams {
        @Override public int getMode() { return MODE_OPEN; }
        @Override public String[] getAcceptTypes() { return new String[]{""}; }
        @Override public boolean isCaptureEnabled() { return false; }
        @Override public CharSequence getTitle() { return null; }
        @Override public String getFilenameHint() { return null; }
        @Override public Intent createIntent() { return null; }
    }

    @Before
    public void openMainWebOnDeviceWithCamera() throws Exception {
        // The host's shared storage and a camera app that takes photos and videos.
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(null).toPath());
        // Registering the camera for both capture actions with the DEFAULT category lets implicit
        // capture intents resolve to it on this shadow device.
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        pm.addActivityIfNotPresent(camera);
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addAction(MediaStore.ACTION_VIDEO_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addIntentFilterForActivity(camera, capture);

        main = Robolectric.buildActivity(MainWeb.class).setup().get();
        web = main.findViewById(R.id.webView);
    }

    /** The page's file input is tapped: returns the app's chooser dialog. */
    private AlertDialog tapFileInput() {
        ValueCallback<Uri[]> callback = page::add;
        // onShowFileChooser must return true, the WebChromeClient sign that the app took the
        // callback and will answer it.
        assertTrue(shadowOf(web).getWebChromeClient().onShowFileChooser(web, callback, new Params()));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private List<String> offered(AlertDialog chooser) {
        Adapter items = shadowOf(chooser).getAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < items.getCount(); i++) titles.add((String) items.getItem(i));
        return titles;
    }

    private ShadowActivity.IntentForResult choose(AlertDialog chooser, int item) {
        shadowOf(chooser).clickOnItem(item);
        // Idling the main looper lets work queued by the click run before the started activity is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(main).getNextStartedActivityForResult();
    }

    @Test
    public void fileInputOffersCameraVideoAndFilePerFileTypeAndHandsPickedFileToPage() throws Exception {
        String camera = main.getString(R.string.file_chooser_camera);
        String video = main.getString(R.string.file_chooser_video);
        String file = main.getString(R.string.file_chooser_file);

        AlertDialog chooser = tapFileInput();
        // Before any setFileType the list holds camera, video and file in that order, which gives
        // the indices passed to choose.
        assertEquals(Arrays.asList(camera, video, file), offered(chooser));
        ShadowActivity.IntentForResult shot = choose(chooser, 0);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        assertEquals(1, shot.requestCode);
        Uri output = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera is handed a content URI from the app's FileProvider to write into, not a file
        // path.
        assertEquals("net.belvano.s0.fileprovider", output.getAuthority());
        // The camera writes the photo there and answers without data: the page gets that file.
        shadowOf(main).receiveResult(shot.intent, Activity.RESULT_OK, null);
        assertEquals(1, page.size());
        assertEquals("file", page.get(0)[0].getScheme());
        assertEquals(output.getLastPathSegment(), page.get(0)[0].getLastPathSegment());

        // The page asks for pictures only: no video, and the picker is limited to them.
        ((JsBridge) shadowOf(web).getJavascriptInterface("android")).setFileType("image/*");
        // setFileType takes effect through the main looper, so the looper is idled before the next
        // tap.
        shadowOf(Looper.getMainLooper()).idle();
        chooser = tapFileInput();
        assertEquals(Arrays.asList(camera, file), offered(chooser));
        ShadowActivity.IntentForResult pick = choose(chooser, 1);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());
        File picked = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "a.jpg");
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        assertEquals(2, page.size());
        // A file: URI from the picker reaches the page unchanged.
        assertEquals(Uri.parse("file:" + picked.getPath()), page.get(1)[0]);

        // Another type offers video capture as its second item; a document from a file provider reaches the page as a copy.
        ((JsBridge) shadowOf(web).getJavascriptInterface("android")).setFileType("application/pdf");
        shadowOf(Looper.getMainLooper()).idle();
        byte[] pdf = "%PDF-1.4 quote".getBytes();
        File quote = Files.write(new File(main.getCacheDir(), "quote.pdf").toPath(), pdf).toFile();
        Uri shared = FileProvider.getUriForFile(main, "net.belvano.s0.fileprovider", quote);
        shadowOf(main).receiveResult(choose(tapFileInput(), 2).intent, Activity.RESULT_OK, new Intent().setData(shared));
        assertFalse(main.isFinishing());
        assertEquals("file", page.get(2)[0].getScheme());
        // The page gets a new file: URI whose bytes equal the original's, so the content was
        // copied rather than the content URI passed on.
        assertArrayEquals(pdf, Files.readAllBytes(new File(page.get(2)[0].getPath()).toPath()));
        // For application/pdf the list has three items again, with video second.
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, choose(tapFileInput(), 1).intent.getAction());
    }

    @Test
    public void cancellingChooserOrPickerHandsBackNothing() {
        AlertDialog chooser = tapFileInput();
        // Closing the chooser with its positive button answers the page with null, so the input is
        // not left waiting.
        chooser.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, page.size());
        assertNull(page.get(0));

        ShadowActivity.IntentForResult pick = choose(tapFileInput(), 2);
        // A cancelled picker also yields null, recorded as the second entry.
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        assertEquals(2, page.size());
        assertNull(page.get(1));
    }
}
