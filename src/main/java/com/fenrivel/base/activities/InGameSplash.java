/*
 * Singleton that shows and hides a splash over the game in one of two modes picked by the
 * LOTTIE_ON_SPLASH boolean resource. In activity mode show starts InGameSplashActivity, and hide
 * marks it hidden and finishes the instance that activity recorded. In view mode show adds a
 * full-screen background image and a centred Lottie animation to the parent FrameLayout of the
 * given view, and hide removes them. The views added by show are kept in fields, so hide has to be
 * called on the same instance afterwards.
 */
package com.fenrivel.base.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.RenderMode;
import com.fenrivel.base.R;

/**
 * Splash shown over the game, either as a separate InGameSplashActivity or as views added over the
 * given view, chosen by LOTTIE_ON_SPLASH.
 */
public class InGameSplash {

    /**
     * Created eagerly; getInstance recreates it only if the field has been set to null.
     */
    private static InGameSplash shared = new InGameSplash();

    // Views
    private FrameLayout parentLayout;
    /**
     * Kept after show so removeLottieView can take exactly these views off parentLayout.
     */
    private ImageView lottieBackground;
    private LottieAnimationView lottieAnimationView;

    private InGameSplash() {
    }

    public static InGameSplash getInstance() {
        if (shared == null) {
            shared = new InGameSplash();
        }
        return shared;
    }


    /**
     * A null context makes show do nothing; activity is used only in view mode, for sizing, and a
     * null parentView in that mode also shows nothing.
     */
    public void show(Activity activity, Context context, @Nullable View parentView) {
        if (context != null) {

            boolean showLottieOnSplash = context.getResources().getBoolean(R.bool.LOTTIE_ON_SPLASH);

            if(showLottieOnSplash) {
                Intent intent = new Intent(context, InGameSplashActivity.class);
                // The splash appears without a transition.
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                // Cleared before starting, so a hide left over from an earlier splash does not
                // make the new activity finish as soon as it is created.
                InGameSplashActivity.hidden = false;
                context.startActivity(intent);
            }
            else {
                showOnUIView(activity, context, parentView);
            }
        }
    }

    public void hide(Activity activity, Context context) {
        // In activity mode, hide finishes the InGameSplashActivity stored in the static context;
        // one that is not created yet finishes as soon as it is.
        Context splashContext = InGameSplashActivity.context;
        // Unlike show, context must be non-null here; the mode is read again from resources, so it
        // matches the mode show used.
        boolean showLottieOnSplash = context.getResources().getBoolean(R.bool.LOTTIE_ON_SPLASH);
        if(showLottieOnSplash) {
            InGameSplashActivity.hidden = true;
            // Before InGameSplashActivity.onCreate runs, splashContext is null and only the hidden
            // flag finishes it.
            if (splashContext != null) ((Activity)splashContext).finish();
        }
        else {
            removeLottieView(activity);
        }
    }

    private void showOnUIView(Activity activity, Context context, View parentView) {
        if (parentView != null) {
            FrameLayout.LayoutParams animationParams = new FrameLayout.LayoutParams(
                    (int)getAnimationWidth(activity),
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    Gravity.CENTER
            );
            FrameLayout.LayoutParams matchParentParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT
            );
            // The parent must be a FrameLayout for this cast; the overlays go into the parent,
            // added after parentView, so they draw above it.
            parentLayout = (FrameLayout)parentView.getParent();

            lottieAnimationView = new LottieAnimationView(context);
            lottieBackground = new ImageView(context);
            // Background is added first and the animation second, so the animation sits on top of
            // the image.
            lottieBackground.setImageResource(R.drawable.screen);
            lottieBackground.setLayoutParams(matchParentParams);
            lottieBackground.setScaleType(ImageView.ScaleType.CENTER_CROP);
            lottieAnimationView.setLayoutParams(animationParams);
            // Animation and its images come from the same assets as InGameSplashActivity uses.
            lottieAnimationView.setAnimation("data.json");
            lottieAnimationView.setImageAssetsFolder("images/");
            lottieAnimationView.setRenderMode(RenderMode.HARDWARE);

            parentLayout.addView(lottieBackground);
            parentLayout.addView(lottieAnimationView);

            lottieAnimationView.playAnimation();
        }
    }

    /**
     * The expression reduces to displayWidth * LOTTIE_WEB_RESIZE_FACTOR /
     * LOTTIE_LOGO_RESIZE_FACTOR because logoSize cancels: for 1080 px, 0.5 and 1.0 the width is
     * 540 px. If logoSize is 0 the result is NaN, which the int cast in showOnUIView turns into 0.
     */
    private double getAnimationWidth(Activity activity) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int displayWidth = displayMetrics.widthPixels;
        float logicalDensity = activity.getResources().getDisplayMetrics().density;
        TypedValue value = new TypedValue();
        // Passing true resolves references, and getFloat reads the stored value as a plain float.
        activity.getResources().getValue(R.dimen.LOTTIE_WEB_RESIZE_FACTOR, value, true);
        final float LOTTIE_WEB_RESIZE_FACTOR = value.getFloat();
        activity.getResources().getValue(R.dimen.LOTTIE_LOGO_RESIZE_FACTOR, value, true);
        final float LOTTIE_LOGO_RESIZE_FACTOR = value.getFloat();
        // The integer resource is divided by the display density to turn pixels into
        // density-independent units.
        float logoSize = activity.getResources().getInteger(R.integer.LOTTIE_BACKGROUND_SIZE) / logicalDensity;
        return (double) logoSize * (displayWidth * LOTTIE_WEB_RESIZE_FACTOR / (LOTTIE_LOGO_RESIZE_FACTOR * logoSize));
    }

    private void removeLottieView(Activity activity) {
        // Nothing was added when show never ran in view mode, so there is nothing to remove.
        if (parentLayout != null) {
            // View changes must happen on the UI thread, so removal is posted there and hide can
            // be called from any thread.
            activity.runOnUiThread(() -> {
                parentLayout.removeView(lottieAnimationView);
                parentLayout.removeView(lottieBackground);
            });
        }
    }
}
