/*
 * Turns broadcasts whose action is pushNotification into long toasts on the given activity, and
 * ignores every other action.
 */
package com.bralatia.junio.fcm;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.widget.Toast;

/**
 * Shows a push that arrives while the activity is in front.
 */
public class PushNotificationsBroadcastReceiver extends BroadcastReceiver {

    /**
     * Toasts use this activity, not the context passed to onReceive.
     */
    private final Activity activity;

    public PushNotificationsBroadcastReceiver(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("pushNotification".equals(intent.getAction())) {
            // The message extra is read as HTML, so tags in it render as styled text.
            Toast.makeText(activity, Html.fromHtml(intent.getStringExtra("message")), Toast.LENGTH_LONG).show();
        }
    }
}
