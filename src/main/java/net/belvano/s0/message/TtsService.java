/*
 * Reads a pushed title and message aloud in Korean as a started service, and only when the TTSYn
 * preference is "Y". onStartCommand stores the text, which is spoken in onInit once the engine is
 * ready, or at once if it is already ready. The service stops when the screen turns off, when the
 * stop_tts broadcast arrives, or when the latest utterance completes.
 */
package net.belvano.s0.message;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.speech.tts.TextToSpeech;

import java.util.HashMap;
import java.util.Locale;

import net.belvano.s0.Util.AppUtil;

public class TtsService extends Service implements TextToSpeech.OnInitListener, TextToSpeech.OnUtteranceCompletedListener {

    private TextToSpeech tts;
    private String text;
    /**
     * Becomes true only when the engine initialized and accepted the Korean locale. If it stays
     * false, no text is ever spoken.
     */
    private boolean ready;
    /**
     * Used as the utterance id, so completion can call stopSelf with the start id of the text
     * spoken.
     */
    private int lastStartId;
    private BroadcastReceiver screenReceiver;

    @Override
    public void onCreate() {
        super.onCreate();
        tts = new TextToSpeech(this, this);
       screenReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Either action stops the service regardless of pending start ids; onDestroy then
                // shuts the engine down.
                if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF) || intent.getAction().equals("net.belvano.s0.stop_tts")) {
                    stopSelf();
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction("net.belvano.s0.stop_tts");
        registerReceiver(screenReceiver, intentFilter);
    }

    private void unregisterScreenReceiver(){
        if (screenReceiver != null) {
            unregisterReceiver(screenReceiver);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            // A missing extra is concatenated as the string "null".
            text = "제목:" + intent.getStringExtra("title") + " 내용:" + intent.getStringExtra("message");
        } else {
            // A null intent comes from a system restart, since super.onStartCommand returns
            // START_STICKY.
            text = "Test Message";
        }
        lastStartId = startId;
        // The first text is spoken in onInit, after the engine is ready; a later start command
        // while the engine is up speaks its text here.
        if (ready && "Y".equals(AppUtil.GetSharedPreferences(this, "TTSYn"))) speak(text);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        if (tts != null) {
            tts.stop();
            tts.shutdown();
            AppUtil.PrintLogInfo("TTS Finish");
        }
        super.onDestroy();
        unregisterScreenReceiver();
    }

    @Override
    public void onInit(int status) {
        if (status == TextToSpeech.SUCCESS) {
            // If Korean is missing or unsupported, ready stays false. The service then runs until
            // the screen turns off or the stop broadcast arrives.
            int result = tts.setLanguage(Locale.KOREAN);
            if (result == TextToSpeech.LANG_MISSING_DATA
                    || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                AppUtil.PrintLogInfo("Language is not available.");
            } else {
                ready = true;
                tts.setOnUtteranceCompletedListener(this);
                String tts_yn= AppUtil.GetSharedPreferences(this, "TTSYn");
                if ("Y".equals(tts_yn)) {
                    speak(text);
                }
            }
        } else {
            AppUtil.PrintLogInfo("Could not initialize TextToSpeech.");
        }
    }

    private void speak(String text) {
        HashMap<String, String> params = new HashMap<>();
        params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, String.valueOf(lastStartId));
        // QUEUE_FLUSH cuts off any text still being spoken, so only the latest message is heard.
        tts.speak(text, TextToSpeech.QUEUE_FLUSH, params);
    }

    /**
     * The utterance id is the start id of the text spoken, so a text cut off by a later message
     * does not stop the service before that message is spoken.
     */
    @Override
    public void onUtteranceCompleted(String utteranceId) {
       stopSelf(Integer.parseInt(utteranceId));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
