/*
 * Turns each incoming OneSignal push into one Android notification and also broadcasts its text
 * inside the app. onNotificationProcessing copies the payload's title, body, picture and extra
 * data into instance fields, then calls sendNotification, which reads those fields.
 * sendNotification picks the tap target, creates the notification channel where needed and posts
 * the notification. Because the fields are shared between the two methods, they must be filled
 * before sendNotification runs.
 */
package com.bralatia.junio.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;

import com.bralatia.junio.R;
import com.bralatia.junio.activities.ActivitySplash;
import com.onesignal.NotificationExtenderService;
import com.onesignal.OSNotificationReceivedResult;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class NotificationExtenderExample extends NotificationExtenderService {

    /**
     * Every push is posted under this single id, so a new push replaces the notification already
     * on screen instead of adding a second one.
     */
    public static final int NOTIFICATION_ID = 1;
    /**
     * Hold the latest payload between onNotificationProcessing and sendNotification; each push
     * overwrites them.
     */
    String title, message, id, cname, bigpicture,url;

    private NotificationManager mNotificationManager;

    /**
     * The same id is used to create the channel and to tag the builder, so the two stay in step.
     */
    private String  NOTIFICATION_CHANNEL_ID = "the_stream_app_channel_01";

    /**
     * Downloads and decodes an image with a blocking HTTP request on the caller's thread. It
     * returns null on any IOException, and also when BitmapFactory cannot decode the bytes.
     */
    public static Bitmap getBitmapFromURL(String src) {
        try {
            URL url = new URL(src);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            Bitmap myBitmap = BitmapFactory.decodeStream(input);
            input.close();
            connection.disconnect();
            return myBitmap;
        } catch (IOException e) {
            return null;
        }
    }
    private int getColour() {
        return 0x3F51B5;
    }
    /**
     * Returns the same drawable on every API level; on Lollipop and later it also sets the
     * builder's accent colour as a side effect.
     */
    private int getNotificationIcon(NotificationCompat.Builder notificationBuilder) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notificationBuilder.setColor(getColour());
            return R.drawable.ic_stat_onesignal_default;
        }
        return R.drawable.ic_stat_onesignal_default;
    }
    /**
     * Returning true tells the OneSignal service that this push was handled here, so it does not
     * display its own notification for it.
     */
    @Override
    public boolean onNotificationProcessing(OSNotificationReceivedResult notification) {
        // Title and big picture come straight from the push payload and may be null; a missing
        // body reads as empty text.
        title = notification.payload.title;
        message = notification.payload.body == null ? "" : notification.payload.body;
        bigpicture = notification.payload.bigPicture;
        // If additionalData is null or lacks a key, the exception skips the rest of the block; the
        // fields are cleared first so none keeps its value from the previous push.
        id = cname = url = null;
        try {
            id= notification.payload.additionalData.getString("cat_id");
            cname= notification.payload.additionalData.getString("cat_name");
            url= notification.payload.additionalData.getString("external_link");
        } catch (Exception e) {
            e.printStackTrace();
        }

        sendNotification();
        // A screen in front shows the push too, through its PushNotificationsBroadcastReceiver.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("pushNotification").putExtra("message", message));
        return true;
    }

    private void sendNotification() {
        mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent;
        // The browser is opened only when cat_id is exactly "0" and external_link is present, not
        // "false" and not blank. For example, cat_id "0" with a web link opens that link, while
        // cat_id "12" opens the splash screen with nid "12".
        if ("0".equals(id) && url != null && !url.equals("false") && !url.trim().isEmpty()) {
            intent = new Intent(android.content.Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
        }else {
            intent = new Intent(this, ActivitySplash.class);
            intent.putExtra("nid", id);
            intent.putExtra("cname", cname);
        }

        // Runs on every push; creating a channel whose id already exists does not reset the
        // importance the user may have changed.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel mChannel = new NotificationChannel(
                    NOTIFICATION_CHANNEL_ID,
                    "The Stream App Channel", //name
                    NotificationManager.IMPORTANCE_HIGH);

            mNotificationManager.createNotificationChannel(mChannel);
        }
        // Request code 0 and the same intent target match the existing PendingIntent, so
        // FLAG_UPDATE_CURRENT swaps in the new extras (nid, cname) rather than keeping the old
        // ones.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_notification_large_icon))
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setAutoCancel(true)
                .setChannelId(NOTIFICATION_CHANNEL_ID)
                .setLights(0xFFFF0000, 800, 800);

        notificationBuilder.setSmallIcon(getNotificationIcon(notificationBuilder));
        notificationBuilder.setContentTitle(title);
        notificationBuilder.setTicker(message);
        // The big picture is fetched synchronously here; if the download fails, the style gets a
        // null bitmap. The summary shows the message rendered from HTML.
        if(bigpicture!=null)
            notificationBuilder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(getBitmapFromURL(bigpicture)).setSummaryText(Html.fromHtml(message)));

        notificationBuilder.setContentText(Html.fromHtml(message));
        notificationBuilder.setContentIntent(pendingIntent);

        mNotificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());
    }
}
