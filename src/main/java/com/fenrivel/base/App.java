package com.fenrivel.base;

import android.app.Application;

import com.fenrivel.utils.helpers.AppSettings;

/**
 * The application: prepares what every screen reads before the first one starts.
 */
public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AppSettings.init(this);
    }
}
