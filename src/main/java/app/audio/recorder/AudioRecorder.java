package app.audio.recorder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import app.analytics3.AppController;

/**
 * Records the microphone as 16 kHz mono 16-bit PCM, the input AudioRecognizer uploads, into a file
 * in the cache folder. stop hands the file's path to the callback given to start; release drops
 * the recording.
 */
public class AudioRecorder {

    public interface Callback {
        void onRecorded(String path);
    }

    public static final int SAMPLE_RATE = 16000;
    public static AudioRecorder instance;

    public AudioRecord record;
    public Thread thread;
    public volatile boolean recording;
    public Callback callback;
    public File file;

    public static synchronized AudioRecorder getInstance() {
        if (instance == null) {
            instance = new AudioRecorder();
        }
        return instance;
    }

    /** Starts a new recording unless one runs. Without the microphone permission nothing starts. */
    public synchronized void start(Callback callback) {
        if (recording) {
            return;
        }
        finish(false);
        int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        try {
            record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, bufferSize);
            if (record.getState() != AudioRecord.STATE_INITIALIZED) {
                record.release();
                record = null;
                return;
            }
            record.startRecording();
        } catch (RuntimeException e) {
            record = null;
            return;
        }
        this.callback = callback;
        file = new File(AppController.getAppContext().getCacheDir(), "voice_" + System.currentTimeMillis() + ".pcm");
        recording = true;
        AudioRecord source = record;
        File target = file;
        thread = new Thread(() -> {
            byte[] buffer = new byte[bufferSize];
            try (FileOutputStream out = new FileOutputStream(target)) {
                while (recording) {
                    int read = source.read(buffer, 0, buffer.length);
                    if (read > 0) {
                        out.write(buffer, 0, read);
                    }
                }
            } catch (IOException e) {
                recording = false;
            }
        });
        thread.start();
    }

    /** Ends the recording and passes the file to the callback. */
    public void stop() {
        finish(true);
    }

    /** Ends the recording and deletes it. */
    public void release() {
        finish(false);
    }

    public synchronized void finish(boolean deliver) {
        if (record == null) {
            return;
        }
        recording = false;
        try {
            thread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        record.stop();
        record.release();
        record = null;
        Callback target = callback;
        callback = null;
        if (deliver && target != null && file.length() > 0) {
            target.onRecorded(file.getPath());
        } else {
            file.delete();
        }
    }
}
