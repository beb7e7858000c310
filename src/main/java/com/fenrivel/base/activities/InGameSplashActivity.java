/*
 * Full-screen activity form of the splash: plays the Lottie animation once, then keeps replaying
 * frames 60 to 120 until it is finished. It records itself in the static context so
 * InGameSplash.hide can finish it, and it finishes itself on creation when hide has already run.
 * Back is ignored, and a touch at the left edge opens the console log.
 */
package com.fenrivel.base.activities;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MotionEvent;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.RenderMode;
import com.fenrivel.base.R;
import com.fenrivel.utils.console.ConsoleLog;
import platform.ScreenManager;

public class InGameSplashActivity extends Activity {
    // Variables
    public static Context context;
    // Set by InGameSplash.hide, cleared by its show: a splash hidden before it was created
    // finishes at once.
    public static boolean hidden;
    ScreenManager screenManagement;
    private LottieAnimationView lottieAnimationView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ingame_splash_layout);
        context = this;
        screenManagement = new ScreenManager(this);
        screenManagement.initialize();

        // The animation is set up before the hidden check, so lottieAnimationView is non-null when
        // onDestroy runs after an immediate finish.
        loadAnimationSplash();
        if (hidden) {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        screenManagement.applyScreenSettings();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared only when it still points here, so destroying an older splash does not wipe the
        // reference to a newer one.
        if (context == this) {
            context = null;
        }
        // Removing the listener stops onAnimationEnd from restarting playback after the activity
        // is gone.
        lottieAnimationView.removeAllAnimatorListeners();
    }


    @Override
    public void onBackPressed() {
        // Explicitly DO NOTHING
    }

    //console
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Touches at or left of ConsoleLog.edgeMargin open the console; the event is still
        // dispatched normally.
        if ((int) ev.getX() <= ConsoleLog.edgeMargin) {
            ConsoleLog.show(this);
        }
        return super.dispatchTouchEvent(ev);
    }

    private void loadAnimationSplash(){
        lottieAnimationView = findViewById(R.id.animation_id);
        lottieAnimationView.setAnimation("data.json");
        lottieAnimationView.setImageAssetsFolder("images/");
        lottieAnimationView.setRenderMode(RenderMode.HARDWARE);
        lottieAnimationView.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                    // Each end replays only frames 60 to 120, so the full animation plays once and
                    // that range then loops.
                    lottieAnimationView.setMinAndMaxFrame(60,120);
                    lottieAnimationView.playAnimation();

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        lottieAnimationView.playAnimation();    }


}
