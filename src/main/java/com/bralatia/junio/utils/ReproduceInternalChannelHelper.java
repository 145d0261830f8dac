/*
 * Plays a channel inside an embedded PlayerView through ExoPlayerWrapper, and wires a full-screen
 * button that hands the same stream to the external com.dragonsfeel app. reproduce takes the URL
 * from the list node if one is given, otherwise from the channel. A URL ending in ".php" is first
 * resolved by an HTTP lookup. The resolved URL is kept in finalUrlVideo, which the button reads.
 * pause, resume and destroy forward to the player only after reproduce has created it.
 */
package com.bralatia.junio.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.google.android.exoplayer2.ui.PlayerView;
import com.bralatia.junio.R;
import com.bralatia.junio.activities.MyApplication;
import com.bralatia.junio.models.Channel;
import com.bralatia.junio.models.NodoLista;
import com.bralatia.junio.player.ExoPlayerWrapper;
import com.bralatia.junio.player.IPlayer;
import com.bralatia.junio.tracking.ETrackingType;

import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

public class ReproduceInternalChannelHelper {

    private PlayerView playerView;
    private IPlayer player;
    private Activity parent;
    private Channel post;
    private NodoLista.NodoHoja nodoHoja;
    private View viewFullScreen;
    /**
     * Set once the stream URL is resolved; the full-screen button hands it to the external player,
     * and does nothing while it is still null.
     */
    public String finalUrlVideo;

    /**
     * Either post or nodoHoja must be non-null, because the external launch reads names and images
     * from whichever one is present.
     */
    public ReproduceInternalChannelHelper(final Activity parent,
                                          final Channel post,
                                          final NodoLista.NodoHoja nodoHoja,
                                          View viewFullScreen,
                                          PlayerView playerView) {
        this.parent=parent;
        this.post=post;
        this.nodoHoja=nodoHoja;
        this.viewFullScreen=viewFullScreen;
        this.playerView=playerView;

        this.viewFullScreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the external app is installed, it is launched and this activity finishes.
                // Otherwise the user is offered a download, and playback continues here.
                if(isExternalPlayerAvailable(parent,"com.dragonsfeel")){
                    if(finalUrlVideo==null) return;
                    reproduceInDFPlayer(parent,post,nodoHoja,finalUrlVideo);
                    parent.finish();
                }else{
                    appNotInstalledDownload(parent,"com.dragonsfeel");
                }

            }
        });

    }

    /**
     * Tries the Play Store app through the market scheme first. If no activity handles that
     * scheme, it opens the web store page instead.
     */
    private void appNotInstalledDownload(final Activity parentActivity,final String packageName){

        String message=parentActivity.getString(R.string.download_msg_fullscreen);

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
     * getPackageInfo throws NameNotFoundException when the package is not installed; that
     * exception is the whole test.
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
     * Builds a new wrapper on every call; a playback error closes the hosting activity.
     */
    private void launchInternalPlayer(final String urlVideo){
        player=new ExoPlayerWrapper(parent,
                playerView,
                urlVideo,
                null,
                new ExoPlayerWrapper.ExoplayerWrapperListener() {
                    @Override
                    public void finishWithError() {
                        parent.finish();
                    }
                });
        player.startPlayer();
    }

    /**
     * Sends the stream to the external app's splash activity as an explicit ACTION_VIEW intent.
     * Names come from post when it is set, otherwise from nodoHoja. The node's player options are
     * added only when a node exists.
     */
    private void reproduceInDFPlayer(Activity parent,Channel post,NodoLista.NodoHoja nodoHoja,String url){
        Uri uri = Uri.parse(url);

        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.putExtra("content_name", post==null?nodoHoja.name:post.getChannel_name());
        intent.putExtra("chainTracking",parent.getString(R.string.app_name)+" | "+(post==null?nodoHoja.name:post.getChannel_name()));
        intent.putExtra("content_type", 2);

        // A channel image is a file name appended to the fixed upload base; a node image is used
        // as a full URL.
        intent.putExtra("url_imagen_channel",post==null?nodoHoja.image:"https://media.example//upload/"+post.channel_image);

        intent.putExtra("userAgent","DFP/6.3.5 (Linux;Android 7.0) ExoPlayerLib/1.5.7");
        intent.putExtra("url", url);
        intent.putExtra("fromExternalApp",true);
        if(nodoHoja!=null){
            intent.putExtra("playerType", nodoHoja.playerType);
            intent.putExtra("playInNatPlayer", nodoHoja.playInNatPlayer);
            intent.putExtra("webviewType", nodoHoja.webviewType);
            intent.putExtra("embed", nodoHoja.embed);
        }

        String channel_name=post==null?nodoHoja.name:post.channel_name;
        String category_name=post==null?nodoHoja.categoryName:post.category_name;
        // For example, category "Sports" and channel "Ch1" give the tracking id "Sports | Ch1".
        String content_id = category_name+" | "+channel_name;

        MyApplication.getInstance().trackScreen(parent, content_id, ETrackingType.TYPE_CHANNEL);
        MyApplication.getInstance().logSelectContent("DF Player",category_name,channel_name);

        intent.setData(uri);
        intent.setComponent(new ComponentName("com.dragonsfeel", "com.dragonsfeel.SplashActivity"));
        parent.startActivity(intent);
    }

    public void destroy() {
       // player is only set once reproduce has launched playback; before that there is nothing to
       // release, pause or resume.
       if (player != null) player.release();
    }

    public void pause() {
        if (player != null) player.pausePlayer();
    }

    public void reproduce() {
        // The node's URL takes precedence over the channel's whenever a node is given.
        final String tmpUrl=nodoHoja==null?post.channel_url:nodoHoja.url;

        // The lookup is asynchronous, so finalUrlVideo stays null, and the full-screen button
        // stays inert, until the reply arrives.
        if(tmpUrl!=null && tmpUrl.endsWith(".php")){
            new HttpGetTask(new HttpGetTask.OnTaskCompleted() {
                @Override
                public void onTaskCompleted(JSONObject jsonObject) {
                    if (jsonObject == null){
                        // Without a JSON reply, or without "url" in it, the .php URL itself is played.
                        launchInternalPlayer(finalUrlVideo=tmpUrl);
                    }else{
                        try {
                            // A JSON reply without "url" throws here and falls through to the
                            // fallback below.
                            String urlVideo = jsonObject.getString("url");
                            launchInternalPlayer(urlVideo);
                            finalUrlVideo=urlVideo;
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Re-entering with null reuses the fallback path, so the .php URL is
                            // played.
                            onTaskCompleted(null);
                        }
                    }
                }
            }, parent, tmpUrl, Collections.emptyList(), false).execute();
        }else{
            finalUrlVideo=tmpUrl;
            launchInternalPlayer(tmpUrl);
        }
    }

    public void resume() {
        if (player != null) player.startPlayer();
    }
}
