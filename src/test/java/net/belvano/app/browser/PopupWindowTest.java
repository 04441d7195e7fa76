/*
 * Plays the WebView engine by calling MainWeb's WebChromeClient callbacks directly. It calls
 * onCreateWindow with a WebViewTransport message, onCloseWindow on the popup's own client,
 * permission prompts with hand-made callbacks, and onJsAlert/onJsConfirm with JsResults whose
 * receiver records what the page gets. setAnimation goes through the bridge and the looper is
 * idled before each onCreateWindow, so the chosen animation applies to the next popup. press()
 * takes the latest dialog, checks its text, clicks one button and requires the dialog to close.
 */
package net.belvano.app.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import net.belvano.s0.AppTest;
import net.belvano.s0.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The page's window.open / window.close, alert and confirm, as the engine hands them to the app. */
public class PopupWindowTest extends AppTest {
    private MainWeb main;
    private MyWebView web;
    private WebChromeClient chrome;

    @Before
    public void openMainWeb() {
        main = Robolectric.buildActivity(MainWeb.class).setup().get();
        web = main.findViewById(R.id.webView);
        // This is the main view's client; a popup gets its own, which is why window.close is sent
        // to the popup's client.
        chrome = shadowOf(web).getWebChromeClient();
    }

    @Test
    public void windowOpenAddsChildViewAboveAndWindowCloseRemovesIt() {
        ((JsBridge) shadowOf(web).getJavascriptInterface("android")).setAnimation("1");
        shadowOf(Looper.getMainLooper()).idle();

        // The engine asks for a window and waits for the view in the transport message.
        WebView.WebViewTransport transport = web.new WebViewTransport();
        // The message's handler is on the main looper; onCreateWindow puts the new view into the
        // transport, and returning true tells the engine a window was made.
        Message created = Message.obtain(new Handler(Looper.getMainLooper()), 0, transport);
        assertTrue(chrome.onCreateWindow(web, false, true, created));
        MyWebView popup = (MyWebView) transport.getWebView();
        FrameLayout frame = (FrameLayout) web.getParent();
        // The popup shares the main view's FrameLayout; as child 1 it is drawn above the page.
        assertEquals(2, frame.getChildCount());
        assertSame(popup, frame.getChildAt(1));
        // The count includes the main view: main plus one popup makes 2.
        assertEquals(2, main.getCountMyWebView());
        assertNotNull("slides in, as setAnimation asked", popup.getAnimation());
        // The popup gets its own bridge, so its page can call the app as the main page does.
        assertNotNull(shadowOf(popup).getJavascriptInterface("android"));

        // The popup's page calls window.close: the engine tells the popup's own client.
        shadowOf(popup).getWebChromeClient().onCloseWindow(popup);
        assertNull(popup.getParent());
        assertEquals(1, frame.getChildCount());
        assertEquals(1, main.getCountMyWebView());
        assertEquals("javascript: if (typeof removeSubWindow === 'function') removeSubWindow();",
                shadowOf(popup).getLastLoadedUrl());

        // Opening animation 3 grows the window from nothing to full size.
        ((JsBridge) shadowOf(web).getJavascriptInterface("android")).setAnimation("3");
        shadowOf(Looper.getMainLooper()).idle();
        // The transport is reused, so getWebView now returns this second popup.
        chrome.onCreateWindow(web, false, true, Message.obtain(new Handler(Looper.getMainLooper()), 0, transport));
        // 700 ms of looper time lets the opening animation end; an alpha of 1 shows the window
        // ended fully visible.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        assertEquals(1f, transport.getWebView().getAlpha(), 0f);
    }

    @Test
    public void onlyTheSiteGetsLocationCameraAndPlainHttpScripts() {
        // Compatibility mode lets an https page load some plain http resources.
        assertEquals(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE, web.getSettings().getMixedContentMode());
        List<String> answers = new ArrayList<>();
        // The site's local address is tried first, then a foreign origin. Each origin gets a
        // location prompt, then a camera request, so answers interleave in that order.
        for (String origin : new String[] {"http://localhost:18480/", "https://example.com/"}) {
            chrome.onGeolocationPermissionsShowPrompt(origin, (o, allow, retain) -> answers.add(allow + " " + o));
            chrome.onPermissionRequest(new PermissionRequest() {
                public Uri getOrigin() { return Uri.parse(origin); }
                public String[] getResources() { return new String[] {RESOURCE_VIDEO_CAPTURE}; }
                public void grant(String[] resources) { answers.add("grant " + origin); }
                public void deny() { answers.add("deny " + origin); }
            });
        }
        // No idling happens between the prompts and this check, so both kinds of answer must be
        // given during the prompt calls themselves.
        assertEquals(Arrays.asList("true http://localhost:18480/", "grant http://localhost:18480/",
                "false https://example.com/", "deny https://example.com/"), answers);
    }

    @Test
    public void alertAndConfirmShowAppDialogAndAnswerPage() {
        // The page waits on each JsResult: confirmed results reach it, a cancel is recorded by the host.
        List<Boolean> confirmed = new ArrayList<>();
        // The expected list has one true for the alert and one for the second confirm; the first
        // confirm is checked through wasCancelled instead.
        JsResult.ResultReceiver page = result -> confirmed.add(result.getResult());
        JsResult alert = new JsResult(page), no = new JsResult(page), yes = new JsResult(page);
        String url = web.getUrl();

        // Returning true tells the engine the app shows its own dialog and will answer the
        // JsResult itself.
        assertTrue(chrome.onJsAlert(web, url, "저장했습니다.", alert));
        press(DialogAction.POSITIVE, "저장했습니다.");
        assertTrue(chrome.onJsConfirm(web, url, "삭제할까요?", no));
        press(DialogAction.NEGATIVE, "삭제할까요?");
        assertTrue(chrome.onJsConfirm(web, url, "삭제할까요?", yes));
        press(DialogAction.POSITIVE, "삭제할까요?");
        assertEquals(Arrays.asList(true, true), confirmed);
        assertTrue(shadowOf(no).wasCancelled());
        assertFalse(shadowOf(yes).wasCancelled());
    }

    /**
     * Requires the latest dialog to be a showing MaterialDialog with exactly this text. Both
     * buttons must dismiss it once the looper has run.
     */
    private static void press(DialogAction button, String shows) {
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(shows, dialog.getContentView().getText().toString());
        dialog.getActionButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }
}
