/*
 * Starts the console screen only when CONSOLE_LOG_ENABLED is true and no earlier show() is still
 * marked visible; hide(), called as the console screen pauses, stops or closes, lets the next
 * show() open it again.
 */
package com.fenrivel.utils.console;

import android.content.Context;
import android.content.Intent;

import com.fenrivel.base.R;

public class ConsoleLog {

    public static final int edgeMargin = 20;
    private static Boolean isVisible = false;

    public static void show( Context context ) {

        if( !context.getResources().getBoolean( R.bool.CONSOLE_LOG_ENABLED ) ) return;
        if( isVisible ) return;

        context.startActivity( new Intent( context, ConsoleView.class ) );
        isVisible = true;

    }

    public static void hide( ) {

        isVisible = false;

    }

}
