/*
 * Keeps the running Application in a static field so that code with no Context of its own, such as
 * PrefUtils, can reach one.
 */
package com.fa.messenger;

import android.app.Application;
import android.content.Context;

public class Touch extends Application {

    private static Touch instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    /**
     * Returns null until onCreate has run.
     */
    public static Context getContext() {
        return instance;
    }
}
