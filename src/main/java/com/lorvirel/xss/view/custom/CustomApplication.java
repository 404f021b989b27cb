package com.lorvirel.xss.view.custom;

import android.app.Application;

public class CustomApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
