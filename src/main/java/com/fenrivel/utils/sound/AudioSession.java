/*
 * start builds and starts a MediaRecorder that stop later ends and releases, and errors in either
 * method are logged through Console.
 */
package com.fenrivel.utils.sound;

import android.media.MediaRecorder;

import com.fenrivel.utils.console.Console;

/**
 * One microphone recording: AAC audio in an MPEG-4 file, stopped at maxDurationMs at the latest.
 * stop() never throws, also when nothing was started or the limit already stopped the recorder.
 */
public class AudioSession {
    private static final String TAG = "AudioSession";
    private final String outputFile;
    private final int samplingRate;
    private final int encodingBitRate;
    private final int maxDurationMs;
    /**
     * Non-null from start until stop, which resets it, so a repeated stop returns at once.
     */
    private MediaRecorder mediaRecorder;

    public AudioSession(String outputFile, int samplingRate, int encodingBitRate, int maxDurationMs) {
        this.outputFile = outputFile;
        this.samplingRate = samplingRate;
        this.encodingBitRate = encodingBitRate;
        this.maxDurationMs = maxDurationMs;
    }

    public void start() {
        try {
            mediaRecorder = new MediaRecorder();
            // MediaRecorder needs the source before the output format, the format before the
            // encoder, and all of them before prepare; a different order throws
            // IllegalStateException, which the catch logs.
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setAudioSamplingRate(samplingRate);
            mediaRecorder.setAudioEncodingBitRate(encodingBitRate);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            // Zero or a negative value turns the limit off.
            mediaRecorder.setMaxDuration(maxDurationMs);
            mediaRecorder.setOutputFile(outputFile);
            mediaRecorder.prepare();
            mediaRecorder.start();
        } catch (Exception e) {
            Console.log(TAG, "start exception " + e.getMessage());
        }
    }

    public void stop() {
        if (mediaRecorder == null) return;
        try {
            // stop throws RuntimeException when no valid audio was received, for example when it
            // is called right after start; the output file is then unusable.
            mediaRecorder.stop();
        } catch (Exception e) {
            Console.log(TAG, "stop exception " + e.getMessage());
        }
        // release sits outside the try, so the native recorder is freed whether or not stop
        // succeeded.
        mediaRecorder.release();
        mediaRecorder = null;
    }
}
