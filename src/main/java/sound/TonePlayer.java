package sound;

import android.media.AudioManager;
import android.media.ToneGenerator;

import app.util.LogUtils;
import app.util.SpUtils;

/**
 * Key tone of the keypad: a short tone per key press while the key-tone setting
 * ("preferences_button_tone") is on. Each key's tone type (layout attribute, default 1) picks the
 * tone; 0 or less plays nothing.
 */
public final class TonePlayer {
    private static final String TAG = "BBKCalculator/TonePlayer";
    private static final String PREF_KEY_TONE = "preferences_button_tone";
    /**
     * Volume 60 on ToneGenerator's 0 to 100 scale.
     */
    private static final int TONE_VOLUME = 60;
    private static final int TONE_DURATION_MS = 60;
    private static final TonePlayer INSTANCE = new TonePlayer();
    private ToneGenerator toneGenerator;

    private TonePlayer() {
    }

    public static TonePlayer getInstance() {
        return INSTANCE;
    }

    public synchronized void playTone(int toneType) {
        // The setting is read on every press, so switching it takes effect at once. When it is
        // unset it counts as off.
        if (toneType <= 0 || !SpUtils.getBooleanWithDefault(PREF_KEY_TONE, false)) {
            return;
        }
        try {
            // Created on the first tone and reused. After a failure, the next press tries a fresh
            // one.
            if (toneGenerator == null) {
                toneGenerator = new ToneGenerator(AudioManager.STREAM_SYSTEM, TONE_VOLUME);
            }
            toneGenerator.startTone(toneFor(toneType), TONE_DURATION_MS);
        } catch (RuntimeException e) {
            // ToneGenerator throws when the audio system refuses a new tone generator.
            LogUtils.logError(TAG, "playTone failed: " + e);
            // Dropped so the next press builds a new generator instead of reusing the failed one.
            toneGenerator = null;
        }
    }

    /**
     * Frees the generator. A later playTone creates a new one.
     */
    public synchronized void release() {
        if (toneGenerator != null) {
            toneGenerator.release();
            toneGenerator = null;
        }
    }

    /**
     * Types 1 to 3 map to DTMF 1 to 3, and every higher type plays DTMF 4.
     */
    private static int toneFor(int toneType) {
        switch (toneType) {
            case 1:
                return ToneGenerator.TONE_DTMF_1;
            case 2:
                return ToneGenerator.TONE_DTMF_2;
            case 3:
                return ToneGenerator.TONE_DTMF_3;
            default:
                return ToneGenerator.TONE_DTMF_4;
        }
    }
}
