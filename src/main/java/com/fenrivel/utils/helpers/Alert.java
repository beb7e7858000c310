/*
 * Builds and shows a light-themed Android dialog with a required positive button and an optional
 * negative one. The negative button is added only when its label is non-null; its callback may be
 * null, and then pressing it just closes the dialog.
 */
package com.fenrivel.utils.helpers;

import android.app.AlertDialog;
import android.content.Context;

import androidx.annotation.Nullable;

public class Alert {

    public static void show(String title, String message, String buttonPositive, Runnable positiveCallback, @Nullable String buttonNegative, @Nullable Runnable negativeCallback, Context context){

        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);

        alertBuilder.setTitle(title);

        alertBuilder.setMessage(message);

        // Back presses and outside taps do not dismiss it, so the user must pick a button.
        alertBuilder.setCancelable(false);

        alertBuilder.setPositiveButton(buttonPositive, (dialog, which) ->{
            positiveCallback.run();
        });

        if(buttonNegative != null){
            alertBuilder.setNegativeButton(buttonNegative, (dialog, which)->{
                if(negativeCallback != null) {
                    negativeCallback.run();
                }
            });
        }

        AlertDialog alert = alertBuilder.create();

        alert.show();
    }
}
