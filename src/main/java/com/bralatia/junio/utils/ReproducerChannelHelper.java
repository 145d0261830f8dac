/*
 * Routes a channel or list node to the right player: a browser, the YouTube screen, a Cast device,
 * the external com.dragonsfeel app, or the in-app stream players. reproduce reads the type, URL,
 * name and image from the channel when one is given, otherwise from the node. URLs ending in
 * ".php" are first resolved by an HTTP lookup. An active Cast session always takes the stream.
 * Otherwise the caller's flag or a chooser dialog decides between the external and internal
 * players. The helper keeps no state, so one shared instance serves all callers.
 */
package com.bralatia.junio.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.LinearLayout;

import com.bralatia.junio.R;
import com.bralatia.junio.activities.ActivityRtmpPlayer;
import com.bralatia.junio.activities.ActivityStreamPlayer;
import com.bralatia.junio.activities.ActivityYoutubePlayer;
import com.bralatia.junio.activities.MyApplication;
import com.bralatia.junio.cast.Casty;
import com.bralatia.junio.cast.MediaData;
import com.bralatia.junio.models.Channel;
import com.bralatia.junio.models.NodoLista;
import com.bralatia.junio.tracking.ETrackingType;

import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

public class ReproducerChannelHelper {

    /**
     * Created eagerly; with no fields, sharing one instance across screens carries nothing between
     * calls.
     */
    private static ReproducerChannelHelper instance=new ReproducerChannelHelper();

    private ReproducerChannelHelper(){}
    public static ReproducerChannelHelper getInstance(){
        return instance;
    }

    /**
     * Tries the Play Store app through the market scheme first, then falls back to the store's web
     * page if nothing handles that scheme.
     */
    private void appNotInstalledDownload(final Activity parentActivity,final String packageName){
        String message=parentActivity.getString(R.string.download_msg);

        new AlertDialog.Builder(parentActivity).setTitle(parentActivity.getString(R.string.important)).setMessage(message)
                .setPositiveButton(parentActivity.getString(R.string.download), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        try {
                            parentActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" +  packageName)));
                        } catch (android.content.ActivityNotFoundException anfe) {
                            parentActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" +  packageName)));
                        }
                    }})
                .setNegativeButton(parentActivity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {}
                }).show();

    }

    /**
     * Launches the external app if it is installed; otherwise it shows the download prompt, and
     * nothing plays.
     */
    private void checkAvalilabilityDFPlayerAndLaunch(Activity activity,Channel channel,NodoLista.NodoHoja tmpNodoHoja,String url){
        if(isExternalPlayerAvailable(activity,"com.dragonsfeel"))
            reproduceInDFPlayer(activity,channel,tmpNodoHoja,url);
        else
            appNotInstalledDownload(activity,"com.dragonsfeel");
    }
    /**
     * Builds the Cast payload as a buffered movie. Callers pass the app name as the subtitle and
     * the channel or node image as the poster.
     */
    private MediaData createSampleMediaData(String subtitle, String url, String name,String posterUrl) {
        return new MediaData.Builder(url)
                .setStreamType(MediaData.STREAM_TYPE_BUFFERED)
                .setContentType(getType(url))
                .setMediaType(MediaData.MEDIA_TYPE_MOVIE)
                .setTitle(name)
                .setSubtitle(subtitle)
                .addPhotoUrl(posterUrl)
                .build();
    }
    /**
     * Decides only by the URL's ending. "a.mp4" gives video/mp4, but "a.mp4?x=1" does not end with
     * ".mp4" and falls to the HLS type, like every other URL.
     */
    private String getType(String url) {
        String contentType = "application/x-mpegurl";
        if (url.endsWith(".mp4")) {
            contentType = "video/mp4";
        } else if (url.endsWith(".m3u8")) {
            contentType = "application/x-mpegurl";
        }
        return contentType;
    }
    /**
     * getPackageInfo throws NameNotFoundException when the package is missing; that exception
     * decides the result.
     */
    private boolean isExternalPlayerAvailable(Context context,String packageName){
        PackageManager pm = context.getPackageManager();
        boolean app_installed;
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        }
        catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }
    /**
     * Same explicit launch of the external app's splash activity as in the embedded helper,
     * without the fromExternalApp extra. Names come from post when it is set, otherwise from
     * nodoHoja.
     */
    private void reproduceInDFPlayer(Activity parent,Channel post,NodoLista.NodoHoja nodoHoja,String url){
        Uri uri = Uri.parse(url);
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.putExtra("content_name", post==null?nodoHoja.name:post.getChannel_name());
        intent.putExtra("chainTracking",parent.getString(R.string.app_name)+" | "+(post==null?nodoHoja.name:post.getChannel_name()));
        intent.putExtra("content_type", 2);

        intent.putExtra("url_imagen_channel",post==null?nodoHoja.image:"https://media.example//upload/"+post.channel_image);

        intent.putExtra("userAgent","DFP/6.3.5 (Linux;Android 7.0) ExoPlayerLib/1.5.7");
        intent.putExtra("url", url);
        if(nodoHoja!=null){
            intent.putExtra("playerType", nodoHoja.playerType);
            intent.putExtra("playInNatPlayer", nodoHoja.playInNatPlayer);
            intent.putExtra("webviewType", nodoHoja.webviewType);
            intent.putExtra("embed", nodoHoja.embed);
        }
        String channel_name=post==null?nodoHoja.name:post.channel_name;
        String category_name=post==null?nodoHoja.categoryName:post.category_name;
        String content_id = category_name+" | "+channel_name;

        MyApplication.getInstance().trackScreen(parent, content_id, ETrackingType.TYPE_CHANNEL);
        MyApplication.getInstance().logSelectContent("DF Player",category_name,channel_name);

        intent.setData(uri);
        intent.setComponent(new ComponentName("com.dragonsfeel", "com.dragonsfeel.SplashActivity"));
        parent.startActivity(intent);
    }
    private void reproduceInInternalPlayer(Activity parent,Channel post,NodoLista.NodoHoja nodoHoja,String url){
        Intent intent;
        if (url != null && url.startsWith("rtmp://")) {
            intent = new Intent(parent, ActivityRtmpPlayer.class);
        } else {
            intent = new Intent(parent, ActivityStreamPlayer.class);
        }
        intent.putExtra("url", url);
        parent.startActivity(intent);
        // Tracking runs after the activity has been started, and needs post or nodoHoja to be
        // non-null.
        String channel_name=post==null?nodoHoja.name:post.channel_name;
        String category_name=post==null?nodoHoja.categoryName:post.category_name;
        String content_id = category_name+" | "+channel_name;

        MyApplication.getInstance().trackScreen(parent, content_id, ETrackingType.TYPE_CHANNEL);
        MyApplication.getInstance().logSelectContent("Internal Player",category_name,channel_name);
    }
    /**
     * The chooser dialog appears only for channels. A list node skips it and always goes to the
     * external app.
     */
    private void showExternalPlay(Activity parenActivity,Channel channel,NodoLista.NodoHoja nodoHoja,String url){
        if(nodoHoja==null) {
            final Dialog mDialog = new Dialog(parenActivity,R.style.Theme_AppCompat_Translucent);
            mDialog.setContentView(R.layout.player_dialog);
            LinearLayout lyDFPlayer = mDialog.findViewById(R.id.lyDFPlayer);
            LinearLayout lyIntPlayer = mDialog.findViewById(R.id.lyIntPlayer);

            lyDFPlayer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                    checkAvalilabilityDFPlayerAndLaunch(parenActivity,channel,nodoHoja,url);
                }
            });

            lyIntPlayer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                    reproduceInInternalPlayer(parenActivity,channel,nodoHoja,url);
                }
            });
            // Showing a dialog on a missing or finishing activity would fail, so in that case the
            // choice is silently dropped.
            if(parenActivity!=null && !parenActivity.isFinishing())
                mDialog.show();
        }else{
            checkAvalilabilityDFPlayerAndLaunch(parenActivity,channel,nodoHoja,url);
        }
    }
    public void reproduce(final Activity parenActivity,
                          final Channel channel,
                          final NodoLista.NodoHoja nodoHoja,
                          final boolean redirectToDFPlayer,
                          final Casty casty){
        // Without a channel, the type defaults to "URL" and the video id to "1", so a node always
        // reaches the stream branch below.
        String tmpChType=channel==null?"URL":channel.channel_type;
        String tmpVideoId=channel==null?"1":channel.video_id;
        final String tmpUrl=channel==null?nodoHoja.url:channel.channel_url;

        // "URL_EXTERNA" opens the raw URL in whatever app handles it; no lookup, casting or
        // tracking happens on this path.
        if(tmpChType!=null && tmpChType.equals("URL_EXTERNA")){
            parenActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(tmpUrl)));
        }else if(tmpChType!=null && tmpChType.equals("YOUTUBE")) {
            Intent mIntent = new Intent(parenActivity, ActivityYoutubePlayer.class);
            mIntent.putExtra("id", tmpVideoId);
            parenActivity.startActivity(mIntent);
        }else{
            final String app_name = parenActivity.getResources().getString(R.string.app_name);
            final String video_name=channel==null?nodoHoja.name:channel.channel_name;
            final String tmpImageUrl=channel==null?nodoHoja.image:"https://media.example//upload/"+channel.channel_image;

            // The lookup is asynchronous; all routing for ".php" URLs happens in the callback,
            // once the reply arrives.
            if(tmpUrl!=null && tmpUrl.endsWith(".php")){

                new HttpGetTask(new HttpGetTask.OnTaskCompleted() {
                    @Override
                    public void onTaskCompleted(JSONObject jsonObject) {
                        // On a failed lookup (no JSON, or no "url" in it) the .php URL is used as
                        // is, and redirectToDFPlayer is not checked.
                        if (jsonObject == null){
                            if (casty != null && casty.isConnected()) {
                                casty.getPlayer().loadMediaAndPlay(createSampleMediaData(app_name,tmpUrl,video_name,tmpImageUrl));
                            } else {
                                showExternalPlay(parenActivity,channel,nodoHoja,tmpUrl);
                            }
                        }else{
                            try {
                                String url = jsonObject.getString("url");
                                // An active Cast session wins over redirectToDFPlayer, so the
                                // stream goes to the TV even if the caller asked for the external
                                // app.
                                if (casty!=null && casty.isConnected()) {
                                    casty.getPlayer().loadMediaAndPlay(createSampleMediaData(app_name,url,video_name,tmpImageUrl));
                                }else {
                                    // redirectToDFPlayer skips the chooser, but only for a
                                    // successfully resolved URL.
                                    if(redirectToDFPlayer){
                                        checkAvalilabilityDFPlayerAndLaunch(parenActivity,channel,nodoHoja,url);
                                    }else {
                                        showExternalPlay(parenActivity,channel,nodoHoja,url);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // Re-entering with null sends the unresolved .php URL down the
                                // fallback path.
                                onTaskCompleted(null);
                            }
                        }
                    }
                }, parenActivity, tmpUrl, Collections.emptyList(), false).execute();
            }else {
                // For URLs that are not ".php", redirectToDFPlayer is not consulted, so a channel
                // always gets the chooser when not casting.
                if (casty!=null && casty.isConnected()) {
                    casty.getPlayer().loadMediaAndPlay(createSampleMediaData(app_name,tmpUrl,video_name,tmpImageUrl));
                } else {
                    showExternalPlay(parenActivity,channel,nodoHoja,tmpUrl);
                }
            }
        }
    }
}
