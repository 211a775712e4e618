package com.bytedance.android.everfilter;

import android.app.Application;

import com.facebook.FacebookSdk;

/**
 * The application; it starts the Facebook SDK before any screen uses it.
 */
public class App extends Application {
    private static App instance;

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        FacebookSdk.sdkInitialize(this);
    }
}
