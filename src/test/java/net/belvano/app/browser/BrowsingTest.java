/*
 * Opens MainWeb under Robolectric before each test and checks the browsing controls against the
 * shadow web view: history moves and reload from the bottom bar and floating buttons, the notice
 * screen and more sheet, how pushed and dynamic-link intents are loaded, and the exit dialog shown
 * when back is pressed with no history.
 */
package net.belvano.app.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.ImageView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.common.internal.safeparcel.SafeParcelableSerializer;
import com.google.firebase.dynamiclinks.internal.DynamicLinkData;

import net.belvano.notice.NoticeMain;
import net.belvano.s0.AppTest;
import net.belvano.s0.R;
import net.belvano.s0.tool.MoreMenuFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

public class BrowsingTest extends AppTest {
    /**
     * These addresses are only pushed into the shadow history or carried by a link; the shadow web
     * view fetches nothing.
     */
    private static final String PAGE1 = "http://localhost:18480/page1";
    private static final String PAGE2 = "http://localhost:18480/page2";
    private MainWeb main;
    private WebView web;
    private ShadowWebView engine;

    @Before
    public void openMainWeb() {
        main = Robolectric.buildActivity(MainWeb.class).setup().get();
        web = main.findViewById(R.id.webView);
        engine = shadowOf(web);
        // On a device the focus is on the web view MainWeb asked it for; Robolectric's activity
        // reports the focus the host sets.
        shadowOf(main).setCurrentFocus(web);
    }

    private void tap(int id) {
        main.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void bottomNavigationAndFabDoWhatTheyAreWiredTo() {
        // Two entries leave the shadow history on PAGE2, so the first tap has a page to go back
        // to.
        engine.pushEntryToHistory(PAGE1);
        engine.pushEntryToHistory(PAGE2);

        tap(R.id.navigation_menu1);
        assertEquals(PAGE1, web.getUrl());
        tap(R.id.fab_action2);
        assertEquals(PAGE2, web.getUrl());
        tap(R.id.fab_action1);
        assertEquals(PAGE1, web.getUrl());
        tap(R.id.fab_action3);
        // The reload is sent as a javascript: URL, which is why it can be read back as the last
        // loaded URL.
        assertEquals("javascript:document.location.reload();", engine.getLastLoadedUrl());
        tap(R.id.navigation_menu3);
        assertEquals(app.getString(R.string.site_url), engine.getLastLoadedUrl());

        tap(R.id.navigation_menu2);
        ShadowActivity.IntentForResult settings = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(NoticeMain.class.getName(), settings.intent.getComponent().getClassName());
        assertEquals(102, settings.requestCode);

        // navigation_menu4 (bookmarks): BookmarkTest opens the list through it.
        tap(R.id.navigation_menu5);
        // The more sheet is detected through its fragment in the activity's fragment manager, not
        // through any view.
        assertTrue(main.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof MoreMenuFragment));
    }

    @Test
    public void foreignTargetUrlOpensOutsideAndDynamicLinkLoadsOnce() {
        String page = "https://example.com/page";
        Intent push = new Intent(app, MainWeb.class).putExtra("from", "message").putExtra("target_url", page);
        // A message intent whose target_url is on another site is not loaded in the web view but
        // handed to a started activity with that address as its data.
        main.onNewIntent(push);
        assertNotEquals(page, engine.getLastLoadedUrl());
        assertEquals(page, shadowOf(main).getNextStartedActivity().getDataString());
        // Only created, neither started nor resumed, a second MainWeb with the same intent has
        // loaded nothing at all.
        MainWeb started = Robolectric.buildActivity(MainWeb.class, push).create().get();
        assertNull(shadowOf((WebView) started.findViewById(R.id.webView)).getLastLoadedUrl());

        Intent link = new Intent(app, MainWeb.class);
        // Stores a DynamicLinkData with PAGE1 as its link under the extra the Firebase library
        // reads, so the activity sees an incoming dynamic link.
        SafeParcelableSerializer.serializeToIntentExtra(new DynamicLinkData(null, PAGE1, 0, 0, null, null), link,
                "com.google.firebase.dynamiclinks.DYNAMIC_LINK_DATA");
        ActivityController<MainWeb> linked = Robolectric.buildActivity(MainWeb.class, link).setup();
        ShadowLooper.idleMainLooper();
        ShadowWebView linkedWeb = shadowOf((WebView) linked.get().findViewById(R.id.webView));
        assertEquals(PAGE1, linkedWeb.getLastLoadedUrl());
        // After a pause and resume the last loaded address is no longer PAGE1, so the link is not
        // loaded a second time.
        linked.pause().resume();
        ShadowLooper.idleMainLooper();
        assertNotEquals(PAGE1, linkedWeb.getLastLoadedUrl());
    }

    @Test
    public void backOnFirstPageAsksToExitWithBannerAndYesCloses() {
        // With nothing pushed to history, back is taken as a request to leave and opens the exit
        // dialog.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        MaterialDialog exit = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        ImageView banner = exit.getCustomView().findViewById(R.id.ivImage);
        assertEquals(R.drawable.bn, shadowOf(banner.getDrawable()).getCreatedFromResId());
        exit.getCustomView().findViewById(R.id.tvYes).performClick();
        assertTrue(main.isFinishing());
    }
}
