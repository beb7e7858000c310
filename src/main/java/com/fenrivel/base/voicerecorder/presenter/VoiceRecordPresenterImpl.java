/*
 * Drives one audio recording for a view. start begins the AudioSession and a count-up timer that
 * reports elapsed and maximum milliseconds to the view. cancel, close and send each stop both and
 * set the view to IDLE, and they differ only in the reply: cancel answers no one, close returns
 * duration 0 with empty data, and send returns the elapsed seconds plus the file as Base64, then
 * deletes the file. Every recording is written to one fixed path built from resource settings.
 */
package com.fenrivel.base.voicerecorder.presenter;

import android.content.Context;

import com.fenrivel.base.R;
import com.fenrivel.base.voicerecorder.enums.EVoiceRecorderState;
import com.fenrivel.base.voicerecorder.interfaces.IVoicePresenter;
import com.fenrivel.utils.console.Console;
import com.fenrivel.utils.files.Manage;
import com.fenrivel.utils.helpers.CountUpTimer;
import com.fenrivel.utils.sound.AudioSession;

import java.io.File;

import org.apache.cordova.CallbackContext;
import org.json.JSONObject;

public class VoiceRecordPresenterImpl implements IVoicePresenter.Presenter {

    private final String TAG = VoiceRecordPresenterImpl.class.getSimpleName();
    private IVoicePresenter.View view;
    private String outputFile;
    private Manage fileManage;
    private CountUpTimer countUpTimer;
    private long durationLimitMillis = 0L;
    private int currentTime = 0;
    private AudioSession audioSession;

    public VoiceRecordPresenterImpl(Context context, IVoicePresenter.View view,long durationLimitMillis) {
        this.view = view;
        this.fileManage = new Manage(context);
        this.durationLimitMillis = durationLimitMillis;
        int samplingRate = context.getResources().getInteger(R.integer.SAMPLING_RATE);
        int encodingBitRate = context.getResources().getInteger(R.integer.ENCODING_BIT_RATE);
        // The path is cacheDir/Records/<rate>_<bitrate>.m4a; for example, 44100 and 128000 give
        // .../Records/44100_128000.m4a.
        this.outputFile = context.getCacheDir().getAbsolutePath() + "/Records/" + samplingRate + "_" + encodingBitRate +".m4a";
        // The directory must exist before AudioSession is built around outputFile.
        createRecordsDir(context);
        audioSession = new AudioSession(outputFile,samplingRate,encodingBitRate,(int)durationLimitMillis);
    }

    public void createRecordsDir(Context context) {
        File dir = new File(context.getCacheDir().getAbsoluteFile()+ "/Records");
        if (!dir.exists()) {
            // mkdir creates only the last path segment, under the cache directory.
            dir.mkdir();
            Console.log(TAG, "Creating directory for the voice records");
        }
    }

    @Override
    public void detachView() {
        // start, cancel, close, send and any running timer callback all dereference view. This
        // call must therefore come after the last of them.
        view = null;
    }

    @Override
    public void start() {
        audioSession.start();
        view.updateView(EVoiceRecorderState.RECORDING);
        //Start timer
        if (countUpTimer != null) {
            countUpTimer.cancel();
            countUpTimer = null;
        }
        countUpTimer = new CountUpTimer(durationLimitMillis) {
            public void onTick(int second) {
                // Ticks arrive in seconds and are passed on as milliseconds; second 5 with a 30000
                // limit reports 5000 of 30000.
                view.onTimerTick(second * 1000,durationLimitMillis);
                currentTime = second;
            }
            public void onFinish() {
                view.onTimerFinish(durationLimitMillis);
                // Finish counts one past the last tick, so a last tick at second 29 gives a
                // duration of 30.
                currentTime += 1;
            }
        };
        countUpTimer.start();
    }

    @Override
    public void cancel() {
        audioSession.stop();
        view.updateView(EVoiceRecorderState.IDLE);
        //Stop the timer
        if (countUpTimer != null) {
            countUpTimer.cancel();
        }
    }

    @Override
    public void close(CallbackContext callbackContext) {
        audioSession.stop();
        view.updateView(EVoiceRecorderState.IDLE);
        //Stop the timer
        if (countUpTimer != null) {
            countUpTimer.cancel();
        }

        try {
            final JSONObject jsonObj = new JSONObject();
            // A discarded recording still answers the caller, with zero duration and empty data.
            jsonObj.put("duration", 0);
            jsonObj.put("data", "");
            callbackContext.success(jsonObj);
        } catch (Exception e) {
            callbackContext.error(e.getLocalizedMessage());
            Console.log(TAG, " Stop exception " + e.getLocalizedMessage());
        }
    }

    @Override
    public void send(CallbackContext callbackContext) {
        audioSession.stop();
        view.updateView(EVoiceRecorderState.IDLE);
        //Stop the timer
        if (countUpTimer != null) {
            countUpTimer.cancel();
        }

        try {
            final JSONObject result = new JSONObject();
            result.put("duration", currentTime);
            result.put("data", fileManage.convertToBase64(outputFile));
            callbackContext.success(result);
            // The file is deleted only after success. If encoding throws, the error path runs and
            // the file stays.
            fileManage.deleteRecord(outputFile);
        } catch (Exception e) {
            callbackContext.error(e.getLocalizedMessage());
            Console.log(TAG, " Stop exception " + e.getLocalizedMessage());
        }
    }


}
