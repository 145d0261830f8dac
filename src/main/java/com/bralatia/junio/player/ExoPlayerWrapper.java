/*
 * Implements IPlayer around one ExoPlayer instance shown in a PlayerView. startPlayer creates and
 * prepares the player only while none exists, and every call sets it playing. pausePlayer only
 * clears play-when-ready. release frees the player, so the next startPlayer builds and loads a new
 * one. A playback error is reported through the listener's finishWithError.
 */
package com.bralatia.junio.player;

import android.app.Activity;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;

/**
 * Plays one URL with ExoPlayer on a PlayerView: HLS for .m3u8, progressive otherwise. The player
 * is built on the first startPlayer(); a null data source factory means plain HTTP.
 */
public class ExoPlayerWrapper implements IPlayer {

    public interface ExoplayerWrapperListener {
        void finishWithError();
    }

    private Activity activity;
    private PlayerView playerView;
    private String url;
    private DataSource.Factory dataSourceFactory;
    private ExoplayerWrapperListener listener;
    private SimpleExoPlayer player;

    public ExoPlayerWrapper(Activity activity,
                            PlayerView playerView,
                            String url,
                            DataSource.Factory dataSourceFactory,
                            ExoplayerWrapperListener listener) {
        this.activity = activity;
        this.playerView = playerView;
        this.url = url;
        // The fallback factory sends the app's package name as the user agent.
        this.dataSourceFactory = dataSourceFactory != null ? dataSourceFactory
                : new DefaultHttpDataSource.Factory().setUserAgent(activity.getPackageName());
        this.listener = listener;
    }

    @Override
    public void startPlayer() {
        // The listener, view binding and media source are set up only here, so a call after a
        // pause resumes without reloading the stream.
        if (player == null) {
            player = new SimpleExoPlayer.Builder(activity).build();
            player.addListener(new Player.Listener() {
                @Override
                public void onPlayerError(ExoPlaybackException error) {
                    // The listener must be non-null, because it is called here without a check on
                    // any playback error.
                    listener.finishWithError();
                }
            });
            playerView.setPlayer(player);
            // The source must be set before prepare(), which starts loading it.
            player.setMediaSource(buildMediaSource());
            player.prepare();
        }
        player.setPlayWhenReady(true);
    }

    private MediaSource buildMediaSource() {
        MediaItem item = MediaItem.fromUri(url);
        // Only a literal .m3u8 ending selects HLS. For example, "x.m3u8?token=1" goes to the
        // progressive source.
        if (url.endsWith(".m3u8")) {
            return new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(item);
        }
        return new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(item);
    }

    @Override
    public void pausePlayer() {
        if (player != null) {
            // Keeps the buffered media and the position, so startPlayer continues from here.
            player.setPlayWhenReady(false);
        }
    }

    @Override
    public void release() {
        if (player != null) {
            player.release();
            // With the reference cleared, later pause and release calls do nothing until
            // startPlayer creates a player again.
            player = null;
        }
    }
}
