package com.peltevio.mobileasset;

import android.app.Application;
import android.content.Context;

/**
 * The application class named in the manifest. Gives code without a context of its own the
 * application context.
 */
public class WaspApplication extends Application {

    private static WaspApplication application;

    @Override
    public void onCreate() {
        super.onCreate();
        application = this;
    }

    public static Context getApplicatoion() {
        return application;
    }
}
