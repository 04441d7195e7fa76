/*
 * Drives the app's text-to-speech path from the page side: a MainWeb screen is opened, its page
 * bridge asks for speech, and the TtsService the bridge starts is built by hand from the recorded
 * start intent, since the test host records service starts but does not run them. play() must
 * follow openPage(), because it uses the screen and bridge that openPage() keeps in the fields.
 */
package net.belvano.s0;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.webkit.WebView;

import net.belvano.app.browser.JsBridge;
import net.belvano.app.browser.MainWeb;
import net.belvano.s0.message.TtsService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.Locale;

/** Reading a message aloud from the page: JsBridge.ttsPlay / ttsOnOff and TtsService. */
public class SpeechTest extends AppTest {

    private MainWeb main;
    private JsBridge bridge;

    private void openPage() {
        main = Robolectric.buildActivity(MainWeb.class).setup().get();
        // The bridge is the object the screen registered with its WebView under the JavaScript
        // name "android", so these calls reach the same methods as the page's script.
        bridge = (JsBridge) shadowOf((WebView) main.findViewById(R.id.webView)).getJavascriptInterface("android");
        ShadowTextToSpeech.addLanguageAvailability(Locale.KOREAN);   // the device has a Korean voice
    }

    /** The page asks to read text: the service the bridge starts runs and its engine comes up. */
    private TtsService play(String text) {
        bridge.ttsPlay(text);
        // Runs whatever is queued on the main looper before the recorded service starts are read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(main).getNextStartedService();   // after the analytics service
        // Skips other started services; if no TtsService start was recorded, getNextStartedService
        // gives null and the test fails with a NullPointerException.
        while (!TtsService.class.getName().equals(started.getComponent().getClassName())) {
            started = shadowOf(main).getNextStartedService();
        }
        TtsService service = Robolectric.buildService(TtsService.class, started).create().startCommand(0, 1).get();
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // Calls the init listener of the engine that the service created with SUCCESS, as a
        // working engine would report.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        return service;
    }

    @Test
    public void ttsPlayStaysSilentUnlessSpeechIsOn() {
        openPage();
        play("배차 안내");
        assertNull(shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
    }

    @Test
    public void ttsPlaySpeaksMessageAndTtsOffFromPageStopsIt() {
        openPage();
        bridge.ttsOnOff("Y");
        TtsService service = play("배차 안내");
        assertEquals("제목: 내용:배차 안내", shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
        assertFalse(shadowOf(service).isStoppedBySelf());
        // The next message goes to the running service, whose engine is up.
        bridge.ttsPlay("다음 안내");
        shadowOf(Looper.getMainLooper()).idle();
        // The second start reaches the running service as Android would, through onStartCommand
        // with start id 2, without building a second service.
        service.onStartCommand(shadowOf(main).getNextStartedService(), 0, 2);
        assertEquals("제목: 내용:다음 안내", shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());

        bridge.ttsOnOff("N");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
