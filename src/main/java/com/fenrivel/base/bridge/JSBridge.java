/*
 * Fires a Cordova document event in the web view by injecting JavaScript that calls
 * window.cordova.fireDocumentEvent with the enum constant's name and, when data is given, its JSON
 * text inserted as a literal second argument.
 */
package com.fenrivel.base.bridge;

import androidx.annotation.Nullable;

import org.apache.cordova.CordovaWebView;
import org.json.JSONObject;

public class JSBridge {

    public static void fireCordovaWindowEvent(
            CordovaWebView webView,
            WindowEvent windowEvent,
            @Nullable JSONObject data
    ){

        if(data != null){
            webView.sendJavascript(
                    "window.cordova.fireDocumentEvent('"+windowEvent.name()+"',"+data.toString()+")"
            );
        }else{
            webView.sendJavascript(
                    "window.cordova.fireDocumentEvent('"+windowEvent.name()+"')"
            );
        }

    }

}
