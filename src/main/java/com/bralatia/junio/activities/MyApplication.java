/*
 * Holds the one Application instance in a static field and wraps Firebase Analytics for screen and
 * selection events. instance and analytics are set in onCreate, so getInstance returns null before
 * the application is created.
 */
package com.bralatia.junio.activities;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.bralatia.junio.tracking.ETrackingType;
import com.google.firebase.analytics.FirebaseAnalytics;

public class MyApplication extends Application {

    private static MyApplication instance;
    private FirebaseAnalytics analytics;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        analytics = FirebaseAnalytics.getInstance(this);
    }

    /**
     * Records the screen the user is on; the type names what it shows.
     */
    public void trackScreen(Activity activity, String screenName, ETrackingType type) {
        // The enum constant's name is sent as the screen class.
        analytics.setCurrentScreen(activity, screenName, type.name());
    }

    public void logSelectContent(String type, String category, String name) {
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, type);
        params.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, category);
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, name);
        // The three strings go as content type, item category and item name of one SELECT_CONTENT
        // event.
        analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
    }
}
