/*
 * Sizes and shifts a webview around the system bars and the soft keyboard, using ScreenManager
 * metrics for screen height and nav bar state. resize sets the view's FrameLayout height, either
 * full parent or screen height minus a pixel amount, and can turn on keyboard assistance. push
 * moves the view up by the keyboard height or by an offset, or returns it to rest. Both change
 * view layout or animation, so they belong on the UI thread.
 */
package com.fenrivel.base.webview;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.view.View;
import android.widget.FrameLayout;

import com.fenrivel.base.BuildConfig;
import com.fenrivel.utils.console.Console;
import com.fenrivel.utils.device.KeyboardManagement;

import platform.ScreenManager;

public class WebviewManagement {
    public static String TAG = WebviewManagement.class.getSimpleName();
    private Context mContext;

    private ScreenManager screen;
    private KeyboardManagement keyboardManagement;

    public WebviewManagement(Context context) {
        mContext = context;
        screen = new ScreenManager((Activity) mContext);
        keyboardManagement = new KeyboardManagement(mContext);
    }

    /**
     * Both Boolean flags are unboxed, so passing null throws NullPointerException.
     */
    public void resize(final View webViewEngine, int pixel, Boolean fullscreen, Boolean keyboardChange) {

        // y stays MATCH_PARENT unless fullscreen is set.
        int height = screen.getScreenHeight();
        int y = FrameLayout.LayoutParams.MATCH_PARENT;
        if (fullscreen){
            // In portrait with a nav bar, its height is added back. For example,
            // screen 1920, pixel 600 and nav 144 give 1464.
            y = (height - pixel);
            //NavBar is at the bottom
            if (screen.hasNavBar() && mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
                y += (screen.getNavigationBarHeight());

            // On a tablet in landscape with a nav bar, the full screen height replaces the
            // subtraction above.
            if (screen.hasNavBar() && screen.isTablet(mContext) && mContext.getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT){
                y = height;
            }
        }

        webViewEngine.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, y));
        //Make position on keyboard
        if (keyboardChange) {
            // Keyboard assist is skipped for one named build flavor.
            if (!BuildConfig.FLAVOR.equals("casinomasino")) {
                keyboardManagement.assistActivity();
            }
        }

    }

    /**
     * translationYBy adds to any earlier shift, so repeated calls move the view further; only the
     * isEnough false branch resets it to 0.
     */
    public void push(View webView, int offSet, int keyboardHeight, boolean isEnough) {
        if (isEnough) {
            if (offSet > 0) {
                Console.log(TAG, "isSystemBarOnBottom " + screen.isNavBarAtBottom());
                Console.log(TAG, "hasNavBar " + screen.hasNavBar());
                if (screen.hasNavBar() && screen.isNavBarAtBottom()) {
                    // The nav bar height is only logged and does not change the shift.
                    int navHeight = screen.getNavigationBarHeight();
                    Console.log(TAG, "navBarHeight " + navHeight);
                }
                // An offset beyond half the view height uses the keyboard height instead. With a
                // height of 1000, an offset of 600 shifts by keyboardHeight, while an offset of
                // 300 shifts by 300.
                if (offSet > (webView.getHeight() / 2)){
                    webView.animate().translationYBy(-keyboardHeight);
                    Console.log(TAG, "keyboardHeight " + keyboardHeight);
                }else {
                    webView.animate().translationYBy(-offSet);
                    Console.log(TAG, "offSet " + offSet);
                }
            }

        } else {
            webView.animate().translationY(0);
        }

    }
}
