package com.fenrivel.base.activities;

import android.os.Bundle;

import com.fenrivel.utils.files.Manage;

import org.apache.cordova.CordovaActivity;

/**
 * The main screen: the game's web UI, extracted into the app's files by the start chain, in
 * Cordova's web view.
 */
public class UIActivity extends CordovaActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadUrl("file://" + new Manage(this).getContentFolderPath() + "/index.html");
    }
}
