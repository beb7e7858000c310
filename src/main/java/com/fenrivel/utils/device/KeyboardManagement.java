/*
 * Resizes the activity's first content view to the window's visible height on each layout pass, so
 * a keyboard that shrinks the visible frame shrinks the content too.
 */
package com.fenrivel.utils.device;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Keeps the screen's content above the soft keyboard: once assisted, the content's height follows
 * the visible part of the window. Assisting again changes nothing.
 */
public class KeyboardManagement {
    private Context mContext;
    private boolean assisted;
    /**
     * Last height applied; it starts at 0, so the first pass with a nonzero height always sets it.
     */
    private int usableHeightPrevious;

    public KeyboardManagement(Context context) {
        mContext = context;
    }

    public void assistActivity() {
        if (assisted) return;
        assisted = true;
        // The context must be an Activity whose content frame already has a child, otherwise the
        // cast or the listener registration throws.
        FrameLayout content = ((Activity) mContext).findViewById(android.R.id.content);
        final View child = content.getChildAt(0);
        child.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            Rect visible = new Rect();
            child.getWindowVisibleDisplayFrame(visible);
            int usableHeight = visible.bottom - visible.top;
            // requestLayout triggers another layout pass, and an unchanged height is what ends
            // that chain.
            if (usableHeight != usableHeightPrevious) {
                child.getLayoutParams().height = usableHeight;
                child.requestLayout();
                usableHeightPrevious = usableHeight;
            }
        });
    }
}
