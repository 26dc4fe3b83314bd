/*
 * Process-wide singleton around the system TextToSpeech. init must be called to create the engine.
 * onInit sets Chinese and marks the engine ready on success, then speaks any waiting text. Until
 * then playText keeps only the latest text; if initialisation fails, ready stays false and texts
 * are only stored.
 */
package com.torbevo.blbs.utils.tts;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import java.util.Locale;

/**
 * 语音播报：用系统的 TextToSpeech 朗读文字，引擎就绪前要读的文字在就绪后读出
 */
public class TTSController implements TextToSpeech.OnInitListener {
    private static TTSController instance;
    private final Context context;
    private TextToSpeech tts;
    private boolean ready;
    private String pending;

    private TTSController(Context context) {
        // Keeps the application context, so the singleton holds no activity.
        this.context = context.getApplicationContext();
    }

    /**
     * Synchronised so that concurrent first calls create one instance; later calls ignore their
     * context argument.
     */
    public static synchronized TTSController getInstance(Context context) {
        if (instance == null) instance = new TTSController(context);
        return instance;
    }

    public void init() {
        // Repeated calls keep the first engine instead of creating another.
        if (tts == null) tts = new TextToSpeech(context, this);
    }

    @Override
    public void onInit(int status) {
        // On failure ready stays false, so playText goes on storing texts instead of speaking.
        if (status != TextToSpeech.SUCCESS) return;
        tts.setLanguage(Locale.CHINA);
        ready = true;
        if (pending != null) playText(pending);
    }

    public void playText(String text) {
        if (!ready) {
            // Each call replaces the last waiting text; for example, "A" then "B" before ready
            // leads to only "B" being spoken.
            pending = text;
            return;
        }
        pending = null;
        // QUEUE_ADD appends after anything already speaking, and the text itself serves as the
        // utterance id.
        tts.speak(text, TextToSpeech.QUEUE_ADD, null, text);
    }
}
