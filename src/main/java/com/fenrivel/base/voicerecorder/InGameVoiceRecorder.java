/*
 * Shows an in-game bottom panel with a counter and discard and send buttons, while a
 * VoiceRecordPresenterImpl built in init does the recording and drives the panel back through
 * updateView, onTimerTick and onTimerFinish. init must run first, because it stores the activity
 * that getHeight and every UI update use. Discard, send, back press, pause and non-permission
 * resumes end the same way: the presenter closes or sends with the stored callback, the panel
 * slides out and the presenter is detached; all but onPause also reset the content view's vertical
 * translation to 0. openedUI, set by animateLayout, decides whether these calls act.
 */
package com.fenrivel.base.voicerecorder;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrivel.base.R;
import com.fenrivel.base.activities.UIActivity;
import com.fenrivel.base.constants.ManifestPermission;
import com.fenrivel.base.voicerecorder.enums.EVoiceRecorderState;
import com.fenrivel.base.voicerecorder.interfaces.IVoicePresenter;
import com.fenrivel.base.voicerecorder.presenter.VoiceRecordPresenterImpl;
import com.fenrivel.base.webview.WebviewManagement;
import com.fenrivel.utils.helpers.DateUtil;

import org.apache.cordova.CallbackContext;

public class InGameVoiceRecorder implements IVoicePresenter.View {

    /**
     * Cleared when the panel closes; nothing here sets it to true.
     */
    public boolean isRunning;
    public CallbackContext callbackContext;
    private FrameLayout parentLayout;
    private LayoutInflater inflater;
    private FrameLayout.LayoutParams layoutParams;
    private View voiceLayoutView;
    private ImageView ivDiscard;
    private ImageView ivSend;
    private TextView tvLimit;
    /**
     * Read once in init and used for the counter when the limit is reached.
     */
    private int voiceSuccessColor;

    private Activity activity;
    public VoiceRecordPresenterImpl presenter;

    public boolean openedUI;
    public boolean isFirstPermissionRequest;

    private WebviewManagement webviewManagement;


    public InGameVoiceRecorder(WebviewManagement webviewManagement)
    {
        this.isRunning = false;
        this.openedUI = false;
        this.isFirstPermissionRequest = false;
        this.webviewManagement = webviewManagement;
    }

    /**
     * Each call inflates a fresh panel and builds a new presenter with maxTime as its limit; the
     * button listeners capture this call's contentView and callbackContext.
     */
    public void init(View contentView, Activity activity, CallbackContext callbackContext, long maxTime) {
        this.callbackContext = callbackContext;
        this.activity = activity;
        this.voiceSuccessColor = activity.getResources().getColor(R.color.voice_send);

        // The content view's parent must be a FrameLayout, because the panel is added to it.
        parentLayout = ((FrameLayout) contentView.getParent());
        layoutParams = new FrameLayout.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, getHeight(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        voiceLayoutView = inflater.inflate(R.layout.voice_ingame_layout, null);
        voiceLayoutView.setLayoutParams(layoutParams);
        presenter = new VoiceRecordPresenterImpl(activity, this,maxTime);
        tvLimit = voiceLayoutView.findViewById(R.id.inGameTvLimit);
        ivDiscard = voiceLayoutView.findViewById(R.id.inGameIvDiscard);
        ivSend = voiceLayoutView.findViewById(R.id.inGameIvSend);

        ivDiscard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The presenter gets the callback first, the panel then slides out, and detachView
                // comes last.
                presenter.close(callbackContext);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                           animateLayout(false);
                    }
                });
                // Moves the content back down from the raised position it had while the panel was
                // open.
                contentView.animate().translationY(0);
                presenter.detachView();
            }
        });

        ivSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.send(callbackContext);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                           animateLayout(false);
                    }
                });
                contentView.animate().translationY(0);
                presenter.detachView();
            }
        });

    }

    /**
     * Called by the presenter on state changes; each branch posts its view changes to the UI
     * thread, so it works whichever thread the presenter calls from.
     */
    @Override
    public void updateView(EVoiceRecorderState state) {
        switch (state){

            case RECORDING:
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                           ivDiscard.setVisibility(View.VISIBLE);
                           ivSend.setVisibility(View.VISIBLE);
                    }
                });
                break;

            // IDLE hides both buttons and resets the counter to "00:00" in black.
            case IDLE:
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                           ivDiscard.setVisibility(View.GONE);
                           ivSend.setVisibility(View.GONE);
                           tvLimit.setTextColor(Color.BLACK);
                           tvLimit.setText("00:00");
                    }
                });

                break;

            // FINISHED only recolours the counter; the buttons stay as they were.
            case FINISHED:
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tvLimit.setTextColor(voiceSuccessColor);
                    }
                });
                break;
            default: break;
        }
    }

    /**
     * With elapsed 15000 and max 60000, the counter shows 15000 ms formatted, a slash, then 60000
     * ms formatted.
     */
    @Override
    public void onTimerTick(long elapsed, long max) {
        final String finalTime = DateUtil.msToTimer(max);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tvLimit.setText(DateUtil.msToTimer(elapsed) + "/" + finalTime);
            }
        });
    }

    /**
     * At the limit, both sides of the counter show the full limit in the success colour.
     */
    @Override
    public void onTimerFinish(long max) {
        final String finalTime = DateUtil.msToTimer(max);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tvLimit.setText(finalTime + "/" + finalTime);
                tvLimit.setTextColor(voiceSuccessColor);
            }
        });
    }

    /**
     * Acts only with the panel open and both permissions granted; it closes the take and the panel
     * but leaves the content translation as it is.
     */
    public void onPause(){
        if(openedUI && ((UIActivity) activity).isPermissionGranted(ManifestPermission.VOICE) && ((UIActivity) activity).isPermissionGranted(ManifestPermission.STORAGE)){
            presenter.close(callbackContext);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    animateLayout(false);
                }
            });
            presenter.detachView();
        }
    }

    /**
     * With the panel open, a resume after a permission request is let through once; any other
     * resume closes the take and lowers the content.
     */
    public void onResume(View contentView){
        if(openedUI){
            if(isFirstPermissionRequest){
                isFirstPermissionRequest = false;
            }else{
                presenter.close(callbackContext);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        animateLayout(false);
                    }
                });
                presenter.detachView();
                contentView.animate().translationY(0);
            }
        }
        else if(contentView != null)
            contentView.animate().translationY(0);
    }

    /**
     * The content is lowered before the presenter closes, and detachView comes last.
     */
    public void onBackPressed(final View contentView) {
        if(openedUI){
            contentView.animate().translationY(0);
            presenter.close(callbackContext);

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                     animateLayout(false);
                }
            });
            presenter.detachView();
        }
    }

    /**
     * While open, raises the content by the new panel height, e.g. 270 px gives translationY -270,
     * and rebuilds the panel params with that height so the panel and the content meet at the new
     * size.
     */
    public void onConfigurationChanged(View contentView){
        if(openedUI){
            contentView.animate().translationY(-getHeight());
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    layoutParams = new FrameLayout.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, getHeight(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                    voiceLayoutView.setLayoutParams(layoutParams);
                }
            });

        }else{
            contentView.animate().translationY(0);
        }
    }



    /**
     * Same rule as the chat panel with the in-game proportion resources: screen height divided by
     * the orientation's integer, so init must have set the activity.
     */
    public int getHeight(){
        int viewHeight;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        this.activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int height = displayMetrics.heightPixels;
        if(this.activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
            viewHeight = height / activity.getResources().getInteger(R.integer.INGAME_VOICE_UI_HEIGHT_PORT_PROPORTION);
        }else{
            viewHeight = height / activity.getResources().getInteger(R.integer.INGAME_VOICE_UI_HEIGHT_LAND_PROPORTION);
        }
        return viewHeight;
    }

    /**
     * The panel slides 50 px over 200 ms; closing also clears openedUI and isRunning, so the
     * lifecycle calls stop acting.
     */
    public void animateLayout(boolean open){

        if (open) {
            TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 50, 0);
            translateAnimation.setDuration(200);
            voiceLayoutView.startAnimation(translateAnimation);
            parentLayout.addView(voiceLayoutView);
            openedUI = true;
        } else {
            TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, 50);
            translateAnimation.setDuration(200);
            translateAnimation.setFillAfter(true);
            voiceLayoutView.startAnimation(translateAnimation);
            parentLayout.removeView(voiceLayoutView);
            openedUI = false;
            isRunning = false;
        }
    }
}
