/*
 * Static fields hold state shared by every instance: the AudioManager mode and speaker switches,
 * and volatile flags that canSend combines. Each AudioPlayer owns one instance. Its startCapture
 * reads 16-bit mono 8 kHz audio on its own thread and passes each frame to AudioPlayer.send while
 * mode is MODE_SENDRECV and canSend holds. release stops the recorder, which ends that thread.
 */
package com.kd.One.sip;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.media.ToneGenerator;
import android.util.Log;

/**
 * Audio routing of the home view (static: audio mode, speaker, microphone mute, ring state) and,
 * per AudioPlayer, the microphone capture that sends G.711 RTP to the other party.
 */
public class AudioController {

    private static final String TAG = "AudioController";

    /**
     * Must be set before setCallMode or setVoiceMode, which do nothing while it is null.
     */
    public static AudioManager audioManager;
    static volatile boolean active = true;
    static volatile boolean ready;
    static volatile boolean micActive = true;
    /**
     * Starts true, so nothing is sent until setMute(false).
     */
    static volatile boolean muted = true;
    static volatile boolean ringing;
    static int ringCount;
    static int retryCount;
    private static ToneGenerator toneGenerator;

    public static void setActive(boolean on) {
        active = on;
    }

    public static void setReady(boolean on) {
        ready = on;
    }

    public static void setCallMode(boolean on) {
        if (audioManager != null) {
            audioManager.setMode(on ? AudioManager.MODE_IN_COMMUNICATION : AudioManager.MODE_NORMAL);
        }
    }

    public static void setVoiceMode(boolean on) {
        if (audioManager != null) {
            audioManager.setSpeakerphoneOn(on);
        }
    }

    public static void setMicActive(boolean on) {
        micActive = on;
    }

    /** Push-to-talk: false while the talk button is held. */
    public static void setMute(boolean on) {
        muted = on;
    }

    public static void setRinging(boolean on) {
        ringing = on;
    }

    public static void setRingCount(int count) {
        ringCount = count;
    }

    public static void retryAttempt(int count) {
        retryCount = count;
    }

    /** Plays (or stops) the busy tone for durationMs milliseconds. */
    public static synchronized void playTone(boolean on, float durationMs) {
        try {
            if (on) {
                if (toneGenerator == null) {
                    toneGenerator = new ToneGenerator(AudioManager.STREAM_VOICE_CALL, 80);
                }
                // The duration is truncated to whole milliseconds, e.g. 500.9 becomes 500. The
                // generator is built once at volume 80 and reused.
                toneGenerator.startTone(ToneGenerator.TONE_SUP_BUSY, (int) durationMs);
            } else if (toneGenerator != null) {
                toneGenerator.stopTone();
            }
        } catch (Exception e) {
            Log.w(TAG, "tone: " + e);
        }
    }

    /**
     * The capture thread reads this for every frame, so a flag change takes effect within one
     * frame.
     */
    static boolean canSend() {
        return active && micActive && !muted;
    }

    public int mode = SipConstants.MODE_SENDRECV;
    private final AudioPlayer player;
    private AudioRecord recorder;
    private Thread captureThread;
    private volatile boolean capturing;

    AudioController(AudioPlayer player) {
        this.player = player;
    }

    /** Starts reading the microphone; 20 ms frames are sent while talking is allowed. */
    public synchronized void startCapture() {
        if (capturing) {
            return;
        }
        try {
            int min = AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
            recorder = new AudioRecord(MediaRecorder.AudioSource.VOICE_COMMUNICATION, 8000,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, Math.max(min, 3200));
            recorder.startRecording();
        } catch (Exception e) {
            Log.w(TAG, "capture: " + e);
            recorder = null;
            // On failure capturing stays false, so a later call can try again.
            return;
        }
        capturing = true;
        // The thread keeps its own reference because release nulls the field. The thread releases
        // the recorder itself after its loop ends.
        final AudioRecord rec = recorder;
        captureThread = new Thread(new Runnable() {
            @Override
            public void run() {
                short[] frame = new short[160];
                while (capturing) {
                    int n = rec.read(frame, 0, frame.length);
                    // A zero or negative read, such as after release stops the recorder, ends the
                    // loop.
                    if (n <= 0) {
                        break;
                    }
                    // mode is read again for each frame, so setting another value pauses sending
                    // without stopping capture.
                    if (mode == SipConstants.MODE_SENDRECV && canSend()) {
                        player.send(frame, n);
                    }
                }
                rec.release();
            }
        }, "AudioCapture");
        captureThread.start();
    }

    public synchronized void release() {
        // Clearing the flag and stopping the recorder makes the capture loop exit; this method
        // does not wait for the thread.
        capturing = false;
        if (recorder != null) {
            try {
                recorder.stop();
            } catch (Exception e) {
                Log.w(TAG, "stop: " + e);
            }
            recorder = null;
        }
        captureThread = null;
    }
}
