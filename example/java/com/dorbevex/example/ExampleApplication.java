package com.dorbevex.example;

import android.app.Application;

import com.dorbevex.android.DorbeVex;
import com.dorbevex.android.internal.UrlManager;

/**
 * The example app: points the SDK at the back end given by the setting {@link #BACKEND_PROPERTY},
 * if any, and initialises it.
 */
public class ExampleApplication extends Application {

    /**
     * System property holding the back-end address that follows each host name, as ".localhost:8085"
     */
    public static final String BACKEND_PROPERTY = "dorbevex.backend";

    @Override
    public void onCreate() {
        super.onCreate();
        String backEnd = System.getProperty(BACKEND_PROPERTY);
        if (backEnd != null) {
            UrlManager.setCustomURL(this, "http", backEnd);
        }
        DorbeVex.init(this);
    }
}
