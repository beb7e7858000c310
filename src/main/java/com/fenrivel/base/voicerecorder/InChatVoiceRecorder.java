/*
 * Shows a bottom recording panel under the web view and turns one microphone take into a Cordova
 * answer. setMilliseconds must run before setParams, because setParams builds the countdown timer
 * from the limit and reads the recorder path and rates from resources; setParams then inflates the
 * panel, wires its buttons and shrinks the webview. Buttons, webview touches and lifecycle calls
 * all go through performAction, which updates the controls, starts or cancels the timer, and calls
 * setupRecorder or stop. stop answers the callback: Cancel with duration 0 and empty data, Sent
 * with seconds and Base64 file contents, and Discard with nothing. openedUI, which animateLayout
 * sets and clears, decides whether the lifecycle calls act.
 */
package com.fenrivel.base.voicerecorder;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.MediaRecorder;
import android.os.CountDownTimer;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrivel.base.R;
import com.fenrivel.base.activities.UIActivity;
import com.fenrivel.base.constants.ManifestPermission;
import com.fenrivel.base.voicerecorder.enums.EVoiceRecordAction;
import com.fenrivel.base.webview.WebviewManagement;
import com.fenrivel.utils.console.Console;
import com.fenrivel.utils.helpers.DateUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.apache.cordova.CallbackContext;
import org.json.JSONObject;

/**
 * Bottom panel for recording a chat voice message. It is added to the FrameLayout that holds the
 * web view. It records AAC audio in an MPEG-4 file in the cache, then answers the
 * Cordova call with a JSON object holding "duration" and "data".
 */
public class InChatVoiceRecorder {

    private final String TAG = "VoiceRecord";
    /**
     * Replaced by each setParams call; stop answers it on Cancel and Sent, or with an error when
     * stopping throws.
     */
    public CallbackContext callbackContext;
    /**
     * True only from a successful start in setupRecorder until the recorder is stopped or reset;
     * Cancel and Discard check it so they skip a recorder that never started.
     */
    public boolean isRecording;
    private FrameLayout parentLayout;
    private LayoutInflater inflater;
    private MediaRecorder mediaRecorder;
    private FrameLayout.LayoutParams layoutParams;
    /**
     * Filled by setPath; empty until then.
     */
    private String pathSave = "";
    private View voiceLayoutView;
    private ImageView ivRecord;
    private ImageView ivDiscard;
    private ImageView ivSend;
    TextView tvLimit;
    TextView tvLabel;
    private CountDownTimer countDownTimer;
    /**
     * Recording limit in ms, used by both the countdown and the recorder's own max duration.
     */
    long milliseconds;
    /**
     * Elapsed whole seconds, set by each timer tick and sent with Sent.
     */
    long duration;
    /**
     * The limit, formatted once by setMilliseconds and shown after the slash in the counter.
     */
    String finalTime;
    public boolean openedUI;
    private WebviewManagement webviewManagement;

    /**
     * Both rates are read from resources in setPath and are zero until then; they also form the
     * file name.
     */
    private int samplingRate;
    private int encodingBitRate;

    /**
     * When set, the next onResume with the panel open leaves the panel open and clears the flag
     * instead of cancelling.
     */
    public boolean isFirstPermissionRequest;

    public InChatVoiceRecorder(WebviewManagement webviewManagement){
        openedUI = false;
        isRecording = false;
        isFirstPermissionRequest = false;
        this.webviewManagement = webviewManagement;
    }


    /**
     * Builds a fresh recorder for each take and starts it. MediaRecorder needs this order: audio
     * source, then output format, then encoder and output file, then prepare, then start; the
     * sampling and bit rates only need to come before prepare. setMaxDuration makes the recorder
     * stop itself at the same limit the countdown shows, for example 60000 ms.
     */
    private void setupRecorder() {
        try {
            mediaRecorder = new MediaRecorder();
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setAudioSamplingRate(samplingRate);
            mediaRecorder.setAudioEncodingBitRate(encodingBitRate);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mediaRecorder.setMaxDuration((int) milliseconds);
            mediaRecorder.setOutputFile(pathSave);
            mediaRecorder.prepare();
            mediaRecorder.start();
            // Set only after start returns, so a take that failed to prepare or start leaves
            // isRecording false.
            isRecording = true;
        } catch (IOException | RuntimeException e) {
            // A recorder that failed to prepare or start still holds its resources until released.
            mediaRecorder.release();
            Console.log(TAG, "Voice Recording setupRecorder exception " + e.getMessage());
        }
    }

    /**
     * Ends the take for the given action. Sent expects a running recorder; when stop or the file
     * read throws, the catch below frees the recorder and answers the callback with an error
     * instead of a result.
     */
    private void stop(EVoiceRecordAction action) {
        try{
            switch (action){
                case Cancel:
                    if (isRecording)
                    {
                        mediaRecorder.stop();
                        mediaRecorder.reset();
                        mediaRecorder.release();
                        isRecording = false;
                    }
                    // Cancel answers even when nothing was recorded, so the page's call still gets
                    // a result, with duration 0 and empty data.
                    JSONObject cancelResult = new JSONObject();
                    cancelResult.put("duration", 0);
                    cancelResult.put("data", "");
                    callbackContext.success(cancelResult);
                    Console.log(TAG, "Voice Recording cancelled...");
                    break;
                case Sent:
                    mediaRecorder.stop();
                    mediaRecorder.reset();
                    mediaRecorder.release();
                    isRecording = false;
                    JSONObject result = new JSONObject();
                    // Duration is the whole seconds counted by the timer, e.g. 15 after a tick at
                    // 15000 ms elapsed; data is the Base64 of the whole .m4a file.
                    result.put("duration", (int)duration);
                    result.put("data", convertToBase64());
                    callbackContext.success(result);
                    Console.log(TAG, "Voice Recording sent...");
                    // The file is deleted only after its bytes are encoded and sent; deleting it
                    // earlier would leave convertToBase64 nothing to read.
                    deleteRecord();
                    break;
                // Discard gives no answer; the same callback is left for a later Cancel or Sent.
                case Discard:
                    if (isRecording) {
                        mediaRecorder.stop();
                        mediaRecorder.reset();
                        mediaRecorder.release();
                    }
                    isRecording = false;
                    Console.log(TAG, "Voice Recording discarded...");
                    break;
                default: break;
            }
        } catch (Exception e) {
            // A stop that throws (as one right after start, with no audio yet) skipped reset and
            // release; the recorder and the microphone are freed here.
            if (isRecording) {
                mediaRecorder.reset();
                mediaRecorder.release();
                isRecording = false;
            }
            // The page gets the exception's message as the error.
            callbackContext.error(e.getLocalizedMessage());
            Console.log(TAG, action + " Stop exception " + e.getLocalizedMessage());
        }
    }

    /**
     * Must run before setParams, since init builds the countdown from milliseconds; a later call
     * changes the recorder limit and the labels, but the countdown keeps the limit it was built
     * with.
     */
    public void setMilliseconds(long millis) {
        finalTime = DateUtil.msToTimer(millis);
        milliseconds = millis;
    }

    /**
     * The web view's parent must be a FrameLayout, because the panel is added to it. The
     * webview is shrunk by the panel height just before the next frame is drawn.
     */
    public void setParams(final View webView, Context context, final Activity activity, CallbackContext callbackContext) {
        this.callbackContext = callbackContext;
        // Throws ClassCastException if the web view's parent is not a FrameLayout.
        parentLayout = ((FrameLayout) webView.getParent());
        layoutParams = new FrameLayout.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, getHeight(activity), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the panel is not on screen until animateLayout(true) adds
        // it.
        voiceLayoutView = inflater.inflate(R.layout.voice_layout, null);
        voiceLayoutView.setLayoutParams(layoutParams);
        // Replaces any earlier touch listener on the web view.
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // A touch on the web view while the panel is open cancels the recording and
                // gives the webview its full height back. Returning false lets the touch carry on
                // to the view.
                if (openedUI) {
                    runJustBeforeBeingDrawn(webView, new Runnable() {
                        @Override
                        public void run() {
                            webviewManagement.resize(webView,0,false,true);
                        }
                    });


                    performAction(activity, EVoiceRecordAction.Cancel);
                }
                return false;
            }
        });
        // setPath reads the sampling and bit rates and the file path that setupRecorder later
        // needs.
        setPath(activity);
        init(webView, activity);
        runJustBeforeBeingDrawn(webView, new Runnable() {
            @Override
                   public void run() {
                       webviewManagement.resize(webView,getHeight(activity),true,false);
                   }
               });
    }

    /*****
     * Set up all controls
     *****/
    private void init(final View webView, final Activity activity) {
        tvLimit = voiceLayoutView.findViewById(R.id.tvLimit);
        tvLabel = voiceLayoutView.findViewById(R.id.tvLabel);
        ivRecord = voiceLayoutView.findViewById(R.id.ivRecord);
        ivDiscard = voiceLayoutView.findViewById(R.id.ivDiscard);
        ivSend = voiceLayoutView.findViewById(R.id.ivSend);

        // Built once per setParams with a 1000 ms interval. With a 60000 ms limit, a tick with
        // 45000 ms left gives 15000 ms elapsed, the counter shows 15000 ms formatted over
        // finalTime, and duration becomes 15.
        countDownTimer = new CountDownTimer(milliseconds, 1000) {
            public void onTick(long millisUntilFinished) {
                final long elapsedMillis = milliseconds - millisUntilFinished;
                final long elapsedSeconds = elapsedMillis / 1000;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                             tvLimit.setText(DateUtil.msToTimer(milliseconds - millisUntilFinished) + "/" + finalTime);
                    }
                });
                duration = elapsedSeconds;
            }
            public void onFinish() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                              tvLimit.setText(finalTime +"/"+finalTime);
                              tvLimit.setTextColor(activity.getResources().getColor(R.color.voice_send));
                              tvLabel.setText(activity.getResources().getText(R.string.voice_recording_label_limit));
                              tvLabel.setTextColor(activity.getResources().getColor(R.color.voice_send));
                    }
                });
                // No tick fires at zero, so onFinish adds one second to the count left by the last
                // tick, e.g. 59 becomes 60 for a 60000 ms limit.
                duration += 1;
            }
        };

        ivRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Recording needs both the microphone and the storage permission; otherwise only
                // the microphone permission is requested and this tap does not start a take.
                UIActivity uiActivity = (UIActivity) activity;
                if(uiActivity.isPermissionGranted(ManifestPermission.VOICE) && uiActivity.isPermissionGranted(ManifestPermission.STORAGE)){
                     performAction(activity, EVoiceRecordAction.Record);
                } else{

                    uiActivity.requestPermission(ManifestPermission.VOICE);
                }

            }
        });

        ivDiscard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                performAction(activity, EVoiceRecordAction.Discard);
            }
        });

        ivSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the take, then gives the webview its full height back before the next
                // frame.
                performAction(activity, EVoiceRecordAction.Sent);

                runJustBeforeBeingDrawn(webView, new Runnable() {
                    @Override
                    public void run() {
                        webviewManagement.resize(webView,0,false,true);
                    }
                });
            }
        });

    }

    /**
     * Single entry point for every action. Control and animation changes are posted to the UI
     * thread, while the timer and recorder calls run on the caller's thread. Exceptions are logged
     * and not rethrown, so the callback is answered only by stop's own handling.
     */
    public void performAction( Activity activity, EVoiceRecordAction action) {
        try{
        switch (action){
            // The timer and the recorder start together, so the counter and the recorder's max
            // duration run from the same moment.
            case Record:
                controlsVisibility(activity, true);
                countDownTimer.start();
                setupRecorder();
                break;

            // Discard resets the controls but keeps the panel open, so a new take can start at
            // once.
            case Discard:
                controlsVisibility(activity, false);
                countDownTimer.cancel();
                stop(EVoiceRecordAction.Discard);
                break;

            // Cancel slides the panel away and answers the callback with an empty result.
            case Cancel:
                controlsVisibility(activity, false);
                countDownTimer.cancel();

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                               animateLayout(false);
                    }
                });

                stop(EVoiceRecordAction.Cancel);
                break;

            case Sent:
                controlsVisibility(activity, false);
                countDownTimer.cancel();

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                                 animateLayout(false);
                    }
                });

                stop(EVoiceRecordAction.Sent);
                break;
            default: break;
            }
        }catch (Exception e) {
            Console.log(TAG, "performAction exception = " + e.getMessage());
        }
    }

    /**
     * true hides the record button and shows discard and send; false restores the idle panel with
     * the counter at "0:00" and black text.
     */
    private void controlsVisibility(final Activity activity, boolean startRecording) {
        if (startRecording) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                         ivRecord.setVisibility(View.GONE);
                         ivDiscard.setVisibility(View.VISIBLE);
                         ivSend.setVisibility(View.VISIBLE);
                         tvLabel.setText(activity.getResources().getText(R.string.voice_recording_label_recording));
                         tvLabel.setTextColor(Color.BLACK);
                }
            });
        } else {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                        ivRecord.setVisibility(View.VISIBLE);
                        ivDiscard.setVisibility(View.GONE);
                        ivSend.setVisibility(View.GONE);
                        tvLimit.setTextColor(Color.BLACK);
                        tvLimit.setText("0:00");
                        tvLabel.setText(activity.getResources().getText(R.string.voice_recording_label_start));
                        tvLabel.setTextColor(Color.BLACK);
                    }
            });
        }
    }

    /**
     * Opening adds the panel to the web view's parent and slides it up from 300 px below over 200
     * ms; closing starts the reverse slide, with fill-after holding the end position, and removes
     * the panel. The lifecycle methods check openedUI, which these two branches keep in step with
     * the panel.
     */
    public void animateLayout(boolean open){
        if(open){
            TranslateAnimation slideUp = new TranslateAnimation(0,0,300,0);
            slideUp.setDuration(200);
            voiceLayoutView.startAnimation(slideUp);
            parentLayout.addView(voiceLayoutView);
            openedUI = true;
        }else{
            TranslateAnimation slideDown = new TranslateAnimation(0,0,0,300);
            slideDown.setDuration(200);
            slideDown.setFillAfter(true);
            voiceLayoutView.startAnimation(slideDown);
            parentLayout.removeView(voiceLayoutView);
            openedUI = false;
        }
    }

    /**
     * Reads the whole file into an array sized from its length in one read call, then encodes it
     * with Base64.DEFAULT, which breaks the output into lines. An empty file gives an empty
     * string.
     */
    private String convertToBase64(){
        File file = new File(pathSave);
        byte[] bytes = new byte[(int)file.length()];
        try {
            BufferedInputStream buf = new BufferedInputStream(new FileInputStream(file));
            buf.read(bytes, 0, bytes.length);
            buf.close();
        } catch (IOException e) {
            e.printStackTrace();
            // A failed read is no recording: stop answers the error.
            throw new RuntimeException(e);
        }
        return Base64.encodeToString(bytes, Base64.DEFAULT);
    }

    /**
     * A missing file is not an error; a failed delete is only logged.
     */
    private void deleteRecord(){
        File file = new File(pathSave);
        if (file.exists()) {
            boolean isDeleted = file.delete();
            if( isDeleted)
                Console.log(TAG,"Voice Recording deleted...");
            else
                Console.log(TAG,"Voice Recording is not deleted...");
        }
    }

    /**
     * The file name comes from the two rates, e.g. 44100 and 128000 give Records/44100_128000.m4a
     * in the cache, so every take reuses one path. mkdir only has to create the Records folder,
     * because getCacheDir already provides the cache directory.
     */
    public void setPath(Activity activity){
        samplingRate = activity.getResources().getInteger(R.integer.SAMPLING_RATE);
        encodingBitRate = activity.getResources().getInteger(R.integer.ENCODING_BIT_RATE);
        pathSave = activity.getCacheDir().getAbsolutePath() + "/Records/" + samplingRate + "_" + encodingBitRate + ".m4a";
        File recordsFolder = new File(activity.getCacheDir().getAbsoluteFile() + "/Records");
        if(!recordsFolder.exists()){
            recordsFolder.mkdir();
            Console.log(TAG,"Creating directory for the voice records");
        }
    }

    /**
     * One-shot pre-draw hook: the listener removes itself after its first run, so the runnable
     * runs once, and returning true lets that frame draw.
     */
    private void runJustBeforeBeingDrawn(final View webView, final Runnable runnable) {
         webView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        runnable.run();
                        webView.getViewTreeObserver().removeOnPreDrawListener(this);
                        return true;
                    }
                });
    }

    /**
     * Rebuilds the panel's layout params with the height for the current orientation, e.g. after a
     * rotation.
     */
    public void resize(Activity activity){
        activity.runOnUiThread( new Runnable() {
                    @Override
                    public void run() {
                        layoutParams = new FrameLayout.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, getHeight(activity), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                        voiceLayoutView.setLayoutParams(layoutParams);
                    }
                });
    }

    /**
     * Screen height divided by an integer resource for the current orientation, e.g. 1920 px over
     * a proportion of 4 gives 480 px; integer division drops any remainder.
     */
    public int getHeight(final Activity activity){
        int viewHeight;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int height = displayMetrics.heightPixels;
        if(activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
            viewHeight = height / activity.getResources().getInteger(R.integer.VOICE_UI_HEIGHT_PORT_PROPORTION);
        }else{
            viewHeight = height / activity.getResources().getInteger(R.integer.VOICE_UI_HEIGHT_LAND_PROPORTION);
        }
        return viewHeight;
    }

    public boolean isUIOpened(){
        return openedUI;
    }

    /**
     * With the panel open, a resume after a permission request is let through once; any other
     * resume cancels the take and restores the webview's full height.
     */
    public void onResume(Activity activity, final View webView){
        if(isUIOpened()){
            if(isFirstPermissionRequest){
                isFirstPermissionRequest = false;
            }
            else{
            performAction(activity, EVoiceRecordAction.Cancel);
            webviewManagement.resize(webView,0,false,true);
            }
        } else if (webView != null){
                 // With the panel closed, the webview is still set to full height.
                 webviewManagement.resize(webView,0,false,true);
        }
    }

    /**
     * Acts only with the panel open and both permissions granted; Discard stops the take without
     * answering the callback and leaves the panel open.
     */
    public void onPause(Activity activity){
        if (isUIOpened()) {

            UIActivity uiActivity = (UIActivity) activity;
            if(uiActivity.isPermissionGranted(ManifestPermission.VOICE) && uiActivity.isPermissionGranted(ManifestPermission.STORAGE)) {
                performAction(activity, EVoiceRecordAction.Discard);
            }
        }
    }

    /**
     * While the panel is open, the webview is shrunk again by the panel height for the new
     * orientation and the panel is resized to match.
     */
    public void onConfigurationChange(Activity activity,final View webView)
    {
        if (isUIOpened()) {
            webviewManagement.resize(webView,getHeight(activity),true,false);
            resize(activity);
        }else{
            webviewManagement.resize(webView,0,false,true);
        }
    }

    /**
     * With the panel open, the webview gets its full height back first, then the take is cancelled
     * and the callback answered.
     */
    public void dispatchKeyEvent(Activity activity, View webView)
    {
        if(isUIOpened()){
            webviewManagement.resize(webView,0,false,true);
            performAction(activity, EVoiceRecordAction.Cancel);
        }
    }
}
