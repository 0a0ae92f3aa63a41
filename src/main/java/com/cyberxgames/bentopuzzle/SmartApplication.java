/*
 * Keeps static access to the one Application object, which is set in onCreate, and a mutable
 * reference to whichever activity last registered itself.
 */
package com.cyberxgames.bentopuzzle;

import android.app.Activity;
import android.app.Application;

/**
 * The app's Application: the Context the billing client is built on, and the activity in front of
 * the user, which runs the store's purchase flow.
 */
public class SmartApplication extends Application {
    private static SmartApplication instance;
    private Activity activity;

    public static SmartApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // getInstance returns null until the framework has run this onCreate.
        instance = this;
    }

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }
}
