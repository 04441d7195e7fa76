/*
 * Drives MainWeb under Robolectric. Setup builds the activity and takes its WebView and the
 * JsBridge registered under the JavaScript name "android". Each test pokes the bridge or a view,
 * then idles the main looper so posted work runs. It then checks what followed: a started
 * activity, a shown dialog, or a javascript: URL loaded into the page.
 */
package net.belvano.app.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ImageView;

import net.belvano.s0.AppTest;
import net.belvano.s0.R;
import net.belvano.s0.tool.ImageViewActivity;
import net.belvano.s0.tool.MoreMenuFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** What the page and the bottom navigation open from MainWeb. */
public class MainWebToolsTest extends AppTest {
    private MainWeb web;
    private WebView page;
    private JsBridge bridge;

    @Before
    public void openMainWeb() {
        web = Robolectric.buildActivity(MainWeb.class).setup().get();
        page = web.findViewById(R.id.webView);
        // The cast holds only if MainWeb registers a JsBridge under "android"; otherwise this is
        // null or fails.
        bridge = (JsBridge) shadowOf(page).getJavascriptInterface("android");
    }

    @Test
    public void viewImageShowsThatSiteImage() throws Exception {
        bridge.viewImage("/files/banner.png");
        // Bridge calls can post their work to the main thread, so the looper is idled before the
        // started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(web).getNextStartedActivity();
        assertEquals("/files/banner.png", intent.getStringExtra("source"));

        ImageViewActivity viewer = Robolectric.buildActivity(ImageViewActivity.class, intent).setup().get();
        ImageView image = viewer.findViewById(R.id.ivImageView);
        // banner.png on the server stand-in is 259 x 201; the placeholder is not that shape.
        waitFor(() -> {
            Drawable d = image.getDrawable();
            // Compares aspect ratios by cross-multiplying, without division. Exactly 259 x 201
            // gives 0, a height one pixel off gives 259, and two pixels off gives 518, which fails
            // the strict check.
            return d != null && Math.abs(d.getIntrinsicWidth() * 201 - d.getIntrinsicHeight() * 259) < 259 * 2;
        });
        viewer.findViewById(R.id.tvImageClose).performClick();
        // Finishing shows that the close view ends the viewer rather than hiding the image.
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void moreMenuShareClosesSheetAndOpensShareDialog() {
        web.findViewById(R.id.navigation_menu5).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // get() throws if no MoreMenuFragment was added, so a sheet that never opened fails here.
        MoreMenuFragment sheet = (MoreMenuFragment) web.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof MoreMenuFragment).findFirst().get();
        sheet.getView().findViewById(R.id.tvMoreShare).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The sheet must be removed before the share dialog is checked, not left under it.
        assertFalse(sheet.isAdded());
        AlertDialog share = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(share.isShowing());
        assertEquals(web.getString(R.string.share_current_webpage), shadowOf(share).getTitle().toString());
    }

    @Test
    public void kakaoLoginReportsFailureToPage() {
        bridge.kakaotalkLogin();
        shadowOf(Looper.getMainLooper()).idle();
        // The failure reaches the page as a javascript: URL, and its typeof guard keeps pages
        // without that function from raising an error.
        assertEquals("javascript: if (typeof failLoginInApp === 'function') failLoginInApp();",
                shadowOf(page).getLastLoadedUrl());
    }
}
