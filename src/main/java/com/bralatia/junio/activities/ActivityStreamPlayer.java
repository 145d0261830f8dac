/*
 * Hosts one ExoPlayerWrapper for the url extra and drives it from the lifecycle: started in
 * onResume, paused in onPause, released in onDestroy. Subclasses change only how the url is read,
 * by overriding createDataSourceFactory, which onCreate calls once when building the player.
 */
package com.bralatia.junio.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;

import com.bralatia.junio.R;
import com.bralatia.junio.player.ExoPlayerWrapper;
import com.bralatia.junio.player.IPlayer;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;

/**
 * Plays the "url" extra full screen in the internal player; a playback error closes the screen.
 */
public class ActivityStreamPlayer extends AppCompatActivity {

    /**
     * Built in onCreate, so it is set before onResume first uses it.
     */
    private IPlayer player;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_stream_player);

        PlayerView playerView = findViewById(R.id.player_view);
        String url = getIntent().getStringExtra("url");
        player = new ExoPlayerWrapper(this, playerView, url, createDataSourceFactory(),
                new ExoPlayerWrapper.ExoplayerWrapperListener() {
                    @Override
                    public void finishWithError() {
                        // On the wrapper's error callback the activity just finishes.
                        finish();
                    }
                });
    }

    /**
     * The data sources the player reads the url with; null means plain HTTP.
     */
    protected DataSource.Factory createDataSourceFactory() {
        return null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        player.startPlayer();
    }

    @Override
    protected void onPause() {
        super.onPause();
        player.pausePlayer();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Released last; the player is not used after onDestroy.
        player.release();
    }
}
