/*
 * Shows one channel opened from a notification or link. onCreate reads a channel id and a redirect
 * flag from the intent, sets up banner and interstitial ads, a Cast session, the collapsing
 * toolbar and the favorite button, then calls reload to fetch the channel detail over REST. On
 * success, displayChannelDetail fills the name, category, thumbnail and HTML description and
 * starts inline playback through ReproduceInternalChannelHelper. When the redirect flag is set, it
 * also hands the channel to ReproducerChannelHelper. The channel and channelHelper fields stay
 * null until the first successful response, so the Cast, app bar, favorite, share and lifecycle
 * code checks them before use, and a failure shows a view whose retry button repeats the request.
 */
package com.bralatia.junio.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.bralatia.junio.R;
import com.bralatia.junio.callbacks.CallbackChannelDetail;
import com.bralatia.junio.cast.Casty;
import com.bralatia.junio.cast.MediaData;
import com.bralatia.junio.databases.DatabaseHandlerFavorite;
import com.bralatia.junio.models.Channel;
import com.bralatia.junio.rests.RestAdapter;
import com.bralatia.junio.utils.GDPR;
import com.bralatia.junio.utils.NetworkCheck;
import com.bralatia.junio.utils.ReproduceInternalChannelHelper;
import com.bralatia.junio.utils.ReproducerChannelHelper;
import com.squareup.picasso.Picasso;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ActivityFCMDetail extends AppCompatActivity {

    /**
     * Null until requestDetail gets an "ok" response, then holds that response's post; every
     * reader outside displayChannelDetail checks for null first.
     */
    Channel channel;
    View parentLayout;
    CoordinatorLayout contentLayout;
    View progressLayout;
    Snackbar snackbar;
    ImageView channelImage;
    TextView channelNameView;
    CollapsingToolbarLayout collapsingToolbar;
    TextView categoryView;
    WebView descriptionView;
    AppBarLayout appBar;
    PlayerView playerView;
    /**
     * Created only in displayChannelDetail, so onResume, onDestroy and both Cast callbacks must
     * guard against null before the detail has loaded.
     */
    ReproduceInternalChannelHelper channelHelper;
    FloatingActionButton favButton;
    DatabaseHandlerFavorite favoriteDb;
    /**
     * Read from the "id" intent extra; used both as the REST request key and as the lookup key in
     * the favorites database.
     */
    String channelId;
    View rootView;
    /**
     * Taken from the "redirectToPlayerDF" extra, defaulting to false when absent.
     */
    boolean redirectToPlayer;
    AdView adView;
    InterstitialAd interstitialAd;
    /**
     * Kept so onDestroy can cancel a request still in flight; each reload replaces it with a fresh
     * call.
     */
    private Call<CallbackChannelDetail> detailCall = null;
    Casty casty;

    /**
     * Switches to the content view, then fires a new request; the outcome later either fills the
     * content or replaces it with the failure view.
     */
    private void reload() {
        showStatus(false, "");
        requestDetail();
    }

    /**
     * When failed is true, shows the failure view with message; otherwise shows the content and hides
     * the progress view only after 1500 ms.
     */
    private void showStatus(boolean failed, String message) {
        // Views are looked up on every call rather than cached, because this method is reached
        // from both reload and onFailRequest.
        View lytFailedHome = findViewById(R.id.lyt_failed_home);
        TextView failedMessageView = findViewById(R.id.failed_message);
        failedMessageView.setText(message);
        if (failed) {
            contentLayout.setVisibility(View.GONE);
            lytFailedHome.setVisibility(View.VISIBLE);
            progressLayout.setVisibility(View.GONE);
        } else {
            contentLayout.setVisibility(View.VISIBLE);
            lytFailedHome.setVisibility(View.GONE);
            // The delay does not wait for the request: the progress view is hidden 1500 ms after
            // this call whether or not the detail has arrived. The no-argument Handler posts to
            // the calling thread's looper, which here is the main thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    progressLayout.setVisibility(View.GONE);
                }
            }, 1500);
        }
        // Setting the listener again on each call replaces the old one, so the retry button never
        // triggers more than one reload per tap.
        findViewById(R.id.failed_retry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reload();
            }
        });
    }

    private void requestDetail() {
        // A new Call is built each time because a Retrofit Call can be executed only once; the
        // stored reference is always the latest request.
        this.detailCall = RestAdapter.createAPI().getPostDetail(channelId);
        detailCall.enqueue(new Callback<CallbackChannelDetail>() {
            @Override
            public void onResponse(Call<CallbackChannelDetail> call, Response<CallbackChannelDetail> response) {
                CallbackChannelDetail resp = response.body();
                // A null body (Retrofit gives one for non-2xx responses) and any status other than
                // "ok" both lead to the failure view.
                if (resp != null && resp.status.equals("ok")) {
                    channel = resp.post;
                    displayChannelDetail(channel);
                } else {
                    onFailRequest();
                }
            }

            @Override
            public void onFailure(Call<CallbackChannelDetail> call, Throwable t) {
                // Cancellation from onDestroy also arrives here; isCanceled filters it out so a
                // closing screen does not show the failure view.
                if (!call.isCanceled()) onFailRequest();
            }

        });
    }

    private void onFailRequest() {
        int failed_message;
        // Picks the failure message: a device with a connection gets the generic failure text, one
        // without gets the no-internet text.
        if (NetworkCheck.isConnect(this)) {
            failed_message = R.string.failed_text;
        } else {
            failed_message = R.string.no_internet_text;
        }
        showStatus(true, getString(failed_message));
    }


    /**
     * Called from requestDetail with the same object just stored in the channel field, so the
     * field reads and the parameter c refer to one channel. Besides filling the views, it builds
     * the inline player and wires the thumbnail tap to ReproducerChannelHelper.
     */
    public void displayChannelDetail(final Channel c) {
        channelNameView.setText(channel.channel_name);
        categoryView.setText(channel.category_name);
        // YouTube channels take their thumbnail from the video id; any other type, including a
        // null type, loads channel_image as a path under the upload URL.
        if (channel.channel_type != null && channel.channel_type.equals("YOUTUBE")) {
            Picasso.with(ActivityFCMDetail.this).load("https://img.youtube.com/vi/" + channel.video_id + "/mqdefault.jpg").placeholder(R.drawable.ic_thumbnail).into(channelImage);
        } else {
            Picasso.with(ActivityFCMDetail.this).load("https://content-host.example//upload/" + channel.channel_image)
                    .placeholder(R.drawable.ic_thumbnail).into(channelImage);
        }
        // A tap needs a network; it plays through ReproducerChannelHelper with false as the fourth
        // argument (the redirect path below passes true), then shows the interstitial only if it
        // has already loaded.
        channelImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkCheck.isNetworkAvailable(ActivityFCMDetail.this)) {
                    ReproducerChannelHelper.getInstance().reproduce(ActivityFCMDetail.this,c,null,false,casty);
                    if(interstitialAd != null && interstitialAd.isLoaded()){
                        interstitialAd.show();
                    }
                } else {
                    Toast.makeText(ActivityFCMDetail.this.getApplicationContext(), getResources().getString(R.string.network_required), Toast.LENGTH_SHORT).show();
                }
            }
        });
        // The description WebView is given a white background, no focus, UTF-8 as default encoding
        // and a font size from an integer resource before content is loaded.
        descriptionView.setBackgroundColor(Color.parseColor("#ffffff"));
        descriptionView.setFocusableInTouchMode(false);
        descriptionView.setFocusable(false);
        descriptionView.getSettings().setDefaultTextEncodingName("UTF-8");
        descriptionView.getSettings().setDefaultFontSize(getResources().getInteger(R.integer.font_size));
        String mimeType = "text/html; charset=UTF-8";
        String encoding = "utf-8";
        // The description is inserted unescaped into the body, so any markup it carries is
        // rendered; the inline style only sets the text color.
        String html = "<html><head><style type=\"text/css\">body{color: #525252;}</style></head><body>"
                + this.channel.channel_description + "</body></html>";
        // The charset is passed in the MIME type as well as the encoding argument, so non-ASCII
        // text is decoded as UTF-8; with a base URL, '#' and '%' are not taken as URL escapes.
        descriptionView.loadDataWithBaseURL(null, html, mimeType, encoding, null);
        // The ripple view is hidden and the ExoPlayer view made visible before the helper is bound
        // to it.
        findViewById(R.id.matRipple).setVisibility(View.GONE);
        playerView = findViewById(R.id.exoPlayerView);
        playerView.setVisibility(View.VISIBLE);
        // The helper receives the fullscreen button and the player view; once it exists, onResume,
        // onDestroy and the Cast listener start acting on it.
        channelHelper = new ReproduceInternalChannelHelper(this,channel,null,findViewById(R.id.exo_fullscreen),playerView);
        channelHelper.reproduce();
        // With the redirect flag, playback also goes through ReproducerChannelHelper in addition
        // to the inline player, followed by the interstitial if loaded.
        if(redirectToPlayer){
            ReproducerChannelHelper.getInstance().reproduce(ActivityFCMDetail.this,c,null,true,casty);

            if(interstitialAd != null && interstitialAd.isLoaded()){
                interstitialAd.show();
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notif_detail);
        rootView = findViewById(android.R.id.content);
        adView = findViewById(R.id.adView);
        // Banner and interstitial requests carry the same GDPR extras bundle for the AdMob
        // adapter.
        AdRequest adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, GDPR.getBundleAd(ActivityFCMDetail.this)).build();
        adView.loadAd(adRequest);
        // The banner becomes visible only once an ad loads and is hidden if loading fails; the
        // other callbacks do nothing.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int i) {
                adView.setVisibility(View.GONE);
            }

            @Override
            public void onAdOpened() {

            }

            @Override
            public void onAdLeftApplication() {

            }

            @Override
            public void onAdClosed() {

            }
        });

        // Prepare the Interstitial Ad
        interstitialAd = new InterstitialAd(getApplicationContext());
        // Insert the Ad Unit ID
        interstitialAd.setAdUnitId(getResources().getString(R.string.admob_interstitial_unit_id));
        AdRequest interstitial_request = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, GDPR.getBundleAd(ActivityFCMDetail.this)).build();
        // Load Interstital ad
        interstitialAd.loadAd(interstitial_request);
        // Prepare an Interstitial Ad Listener
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {

            }
        });

        // Created in onCreate because onCreateOptionsMenu, which runs later, calls casty to add
        // its route menu item.
        casty = Casty.create(this).withMiniController();
        casty.setOnConnectChangeListener(new Casty.OnConnectChangeListener() {
            @Override
            public void onConnected() {
                // Nothing is sent before the detail has loaded: channel and channelHelper are set
                // together once the request succeeds.
                if (channelHelper == null) return;
                String appName = ActivityFCMDetail.this.getResources().getString(R.string.app_name);
                String streamUrl = ActivityFCMDetail.this.channel.channel_url;
                // The content type depends only on the URL ending: ".../clip.mp4" is sent as
                // "video/mp4", while ".../live.m3u8" or any other ending is sent as
                // "application/x-mpegurl".
                MediaData mediaRemote = new MediaData.Builder(streamUrl)
                        .setStreamType(MediaData.STREAM_TYPE_BUFFERED)
                        .setContentType(streamUrl.endsWith(".mp4") ? "video/mp4" : "application/x-mpegurl")
                        .setMediaType(MediaData.MEDIA_TYPE_MOVIE)
                        .setTitle(ActivityFCMDetail.this.channel.channel_name)
                        .setSubtitle(appName)
                        .addPhotoUrl(ActivityFCMDetail.this.channel.channel_image)
                        .build();
                // The cast device starts playing first, then inline playback is paused so only the
                // cast device plays.
                casty.getPlayer().loadMediaAndPlay(mediaRemote);
                channelHelper.pause();
            }
            @Override
            public void onDisconnected() {
                // When the Cast session ends, inline playback resumes if the player has been
                // built.
                if (channelHelper != null) channelHelper.resume();
            }
        });


        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setTitle("");
        }

        appBar = findViewById(R.id.appbar);
        appBar.setExpanded(true);
        collapsingToolbar = findViewById(R.id.collapsing_toolbar);
        collapsingToolbar.setTitle("");
        // Shows the category as the toolbar title only while the app bar is fully collapsed.
        appBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            int scrollRange = -1;
            boolean isCollapsed = false;

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // -1 marks the scroll range as not yet measured; it is read once, on the first
                // offset callback.
                if (scrollRange == -1) {
                    scrollRange = appBarLayout.getTotalScrollRange();
                }
                // The offset runs from 0 when expanded to minus the range when collapsed. For
                // example, with a range of 400, an offset of -400 sums to 0 and counts as
                // collapsed. isCollapsed makes the title clear only once when leaving that state,
                // not on every scroll step.
                if (scrollRange + verticalOffset == 0) {
                    collapsingToolbar.setTitle(channel == null ? "" : channel.category_name);
                    isCollapsed = true;
                } else if (isCollapsed) {
                    collapsingToolbar.setTitle("");
                    isCollapsed = false;
                }
            }
        });
        favoriteDb = new DatabaseHandlerFavorite(getApplicationContext());
        favButton = findViewById(R.id.img_fav);
        Intent intent = getIntent();
        channelId = intent.getStringExtra("id");
        redirectToPlayer=intent.getBooleanExtra("redirectToPlayerDF",false);
        parentLayout = findViewById(R.id.lyt_parent);
        contentLayout = findViewById(R.id.lyt_content);
        progressLayout = findViewById(R.id.lyt_progress);
        channelImage = findViewById(R.id.channel_image);
        channelNameView = findViewById(R.id.channel_name);
        categoryView = findViewById(R.id.channel_category);
        descriptionView = findViewById(R.id.channel_description);
        // The request is asynchronous, so the favorite icon below is set right away from the local
        // database without waiting for the detail.
        reload();
        // No row gives the outline icon. A row whose id matches gives the filled icon. A
        // non-matching row leaves the layout's image in place.
        final List<Channel> data = favoriteDb.getFavRow(channelId);
        if (data.size() == 0) {
            favButton.setImageResource(R.drawable.ic_favorite_outline_white);
        } else {
            if (data.get(0).getChannel_id().equals(channelId)) {
                favButton.setImageResource(R.drawable.ic_favorite_white);
            }
        }
        favButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The database is queried again on each tap, so the add or remove decision follows
                // stored state, not the icon shown.
                List<Channel> data = favoriteDb.getFavRow(channelId);
                if (data.size() == 0) {
                    // The favorite copies the fetched channel's fields, so a tap before the detail
                    // has loaded adds nothing.
                    if (channel == null) return;
                    // Stores a copy of eight fields of the fetched channel.
                    favoriteDb.AddtoFavorite(new Channel(channel.category_name,
                            channel.channel_id,
                            channel.channel_name,
                            channel.channel_image,
                            channel.channel_url,
                            channel.channel_description,
                            channel.channel_type,
                            channel.video_id));
                    snackbar = Snackbar.make(rootView, getResources().getString(R.string.favorite_added), Snackbar.LENGTH_SHORT);
                    snackbar.show();
                    favButton.setImageResource(R.drawable.ic_favorite_white);
                } else {
                    if (data.get(0).getChannel_id().equals(channelId)) {
                        // Removal builds a Channel from the id alone, the only value this call
                        // supplies.
                        favoriteDb.RemoveFav(new Channel(channelId));
                        snackbar = Snackbar.make(rootView, getResources().getString(R.string.favorite_removed), Snackbar.LENGTH_SHORT);
                        snackbar.show();
                        favButton.setImageResource(R.drawable.ic_favorite_outline_white);
                    }
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The Cast route button is added to the menu, then menu_detail is inflated into the same
        // menu.
        casty.addMediaRouteMenuItem(menu);
        getMenuInflater().inflate(R.menu.menu_detail, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A detail still on its way is dropped, so no player is built for a closed screen.
        if (detailCall != null) detailCall.cancel();
        // Releases the inline player only if the detail loaded and built it.
        if(channelHelper != null){
            channelHelper.destroy();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (id == R.id.share && channel != null) {
            String textTitle = getResources().getString(R.string.share_title) + " " + channel.channel_name;
            String textContent = getResources().getString(R.string.share_content);
            // Html.fromHtml turns the resource strings into plain text; the shared message ends
            // with a Play Store link built from this app's package name.
            textTitle = Html.fromHtml(textTitle).toString();
            textContent = Html.fromHtml(textContent).toString();

            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, textTitle + "\n\n" + textContent + "\n\nhttps://play.google.com/store/apps/details?id=" + getPackageName());
            sendIntent.setType("text/plain");
            startActivity(sendIntent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Resumes inline playback on return once the detail has loaded and the player helper exists.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(channelHelper != null){
            channelHelper.resume();
        }

    }
}
