/*
 * Shows the detail screen for one channel, which arrives as either a Channel or a
 * NodoLista.NodoHoja extra; onCreate copies whichever is present into plain string fields that
 * every later listener reads. Around that it loads two banners and a rewarded ad, renders the
 * description as HTML, and toggles a favorite row through DatabaseHandlerFavorite. When the leaf
 * check and URL suffix allow it, an in-page player is started and paired with a Casty session:
 * connecting moves playback to the remote device and pauses locally, and disconnecting resumes it.
 * The push receiver is registered in onResume and unregistered in onPause.
 */
package com.bralatia.junio.activities;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.bralatia.junio.R;
import com.bralatia.junio.cast.Casty;
import com.bralatia.junio.cast.MediaData;
import com.bralatia.junio.databases.DatabaseHandlerFavorite;
import com.bralatia.junio.fcm.NotificationUtils;
import com.bralatia.junio.fcm.PushNotificationsBroadcastReceiver;
import com.bralatia.junio.models.Channel;
import com.bralatia.junio.models.NodoLista;
import com.bralatia.junio.utils.GDPR;
import com.bralatia.junio.utils.NetworkCheck;
import com.bralatia.junio.utils.ReproduceInternalChannelHelper;
import com.bralatia.junio.utils.ReproducerChannelHelper;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Activity whose state is built entirely in onCreate; menu, lifecycle and click handlers only read
 * fields filled there.
 */
public class ActivityDetailChannel extends AppCompatActivity {

    CollapsingToolbarLayout collapsingToolbar;
    AppBarLayout appBar;
    ImageView channelImage;
    TextView channelNameView, categoryView;
    WebView descriptionView;
    Snackbar snackbar;

    /**
     * The eight strings below come from the Channel when present, else from the leaf with fixed
     * defaults; they feed the views, the favorite row, sharing and casting.
     */
    String category;
    String channelId;
    String channelName;
    String imageUrl;
    String channelUrl;
    String channelType;
    String description;
    String videoId;
    View rootView;
    BroadcastReceiver pushReceiver;
    DatabaseHandlerFavorite favoriteDb;
    FloatingActionButton favoriteButton;
    RewardedVideoAd rewardedAd;
    AdView bannerAd;
    /**
     * Channel is preferred over leaf whenever it is non-null; both are passed on unchanged to the
     * playback helpers.
     */
    Channel channel;
    NodoLista.NodoHoja leaf;

    //Casty
    Casty cast;

    /**
     * Both are created only in the embedded-player branch of onCreate and stay null otherwise,
     * which is why the cast callbacks and onDestroy check reproducer first.
     */
    private PlayerView playerView;
    private ReproduceInternalChannelHelper reproducer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);

        rootView = findViewById(android.R.id.content);

        // Banner declared in the layout: hidden when loading fails, made visible once an ad
        // arrives.
        bannerAd = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class,
                        GDPR.getBundleAd(this))
                .build();
        bannerAd.loadAd(adRequest);
        bannerAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }
            @Override
            public void onAdFailedToLoad(int errorCode) {
                bannerAd.setVisibility(View.GONE);
            }

            @Override
            public void onAdLeftApplication(){
            }
            @Override
            public void onAdLoaded() {
                bannerAd.setVisibility(View.VISIBLE);
            }
            @Override
            public void onAdOpened() {
            }
        });

        // Second banner built in code; its size and unit id are set before loadAd, and it is
        // hidden or shown by the same rule as the first before being added to adLayView.
        LinearLayout layout = findViewById(R.id.adLayView);
        final AdView bannerView = new AdView(this);
        bannerView.setAdSize(AdSize.BANNER);
        bannerView.setAdUnitId(getString(R.string.admob_banner_unit_id));

        AdRequest adRequestOne = new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class,
                        GDPR.getBundleAd(this))
                .build();

        bannerView.loadAd(adRequestOne);

        bannerView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {

            }
            @Override
            public void onAdFailedToLoad(int errorCode) {
                bannerView.setVisibility(View.GONE);
            }

            @Override
            public void onAdLeftApplication(){

            }
            @Override
            public void onAdLoaded() {
                bannerView.setVisibility(View.VISIBLE);
            }
            @Override
            public void onAdOpened() {
            }
        });

        layout.addView(bannerView);

        // Rewarded ad loaded once here with the same consent extras as the banners; the image tap
        // shows it only if loading has finished.
        rewardedAd = MobileAds.getRewardedVideoAdInstance(getApplicationContext());

        AdRequest request2 = new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class,
                        GDPR.getBundleAd(this))
                .build();

        rewardedAd.loadAd(getResources().getString(R.string.admob_rewarded_unit_id), request2);

        rewardedAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            @Override
            public void onRewardedVideoAdLeftApplication() {

            }
            @Override
            public void onRewardedVideoAdClosed() {
                // A shown rewarded ad is used up, so closing it requests a new one; that makes
                // isLoaded true again for the next tap on the image.
                AdRequest request3 = new AdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter.class, GDPR.getBundleAd(ActivityDetailChannel.this))
                        .build();
                rewardedAd.loadAd(getResources().getString(R.string.admob_rewarded_unit_id), request3);
            }
            @Override
            public void onRewardedVideoAdFailedToLoad(int i) {

            }
            @Override
            public void onRewardedVideoAdLoaded() {

            }
            @Override
            public void onRewardedVideoAdOpened() {
            }
            @Override
            public void onRewarded(RewardItem rewardItem) {
            }
            @Override
            public void onRewardedVideoStarted() {

            }
            @Override
            public void onRewardedVideoCompleted() {

            }
        });

        favoriteDb = new DatabaseHandlerFavorite(getApplicationContext());

        favoriteButton = findViewById(R.id.img_fav);

        // Reading the extras: with a Channel every field comes from it; with only a leaf,
        // channelId and videoId become "1", the type becomes "URL" and the description repeats the
        // name, so every leaf uses channelId "1" as its favorite key.
        Intent intent = getIntent();
        if (intent != null) {
            channel = (Channel) intent.getSerializableExtra("key.EXTRA_OBJC");
            leaf = (NodoLista.NodoHoja) intent.getSerializableExtra("nodoHoja");

            category = channel == null ? leaf.categoryName : channel.category_name;
            channelId = channel == null ? "1" : channel.channel_id;
            channelName = channel == null ? leaf.name : channel.channel_name;
            // For a Channel the stored image name is appended to a fixed upload path; a leaf
            // already carries a full image URL.
            imageUrl = channel == null ? leaf.image : "https://media.example//upload/" + channel.channel_image;
            channelUrl = channel == null ? leaf.url : channel.channel_url;
            description = channel == null ? leaf.name : channel.channel_description;
            channelType = channel == null ? "URL" : channel.channel_type;
            videoId = channel == null ? "1": channel.video_id;
	    }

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
        // Shows the category as the collapsed title. verticalOffset runs from 0 when expanded down
        // to minus the total scroll range; with a range of 300, an offset of -300 sums to 0 and
        // sets the title. The show flag clears the title only once after leaving the collapsed
        // state instead of on every callback.
        appBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            boolean show = false;
            int scrollRange = -1;

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                if (scrollRange == -1) {
                    scrollRange = appBarLayout.getTotalScrollRange();
                }
                if (scrollRange + verticalOffset == 0) {
                    collapsingToolbar.setTitle(category);
                    show = true;
                } else if (show) {
                    collapsingToolbar.setTitle("");
                    show = false;
                }
            }
        });

        channelImage = findViewById(R.id.channel_image);
        channelNameView = findViewById(R.id.channel_name);
        categoryView = findViewById(R.id.channel_category);
        descriptionView = findViewById(R.id.channel_description);

        channelNameView.setText(channelName);
        categoryView.setText(category);

        // YouTube channels use the video's medium thumbnail built from videoId; other types load
        // imageUrl only when it is non-empty, otherwise the layout's image stays.
        if (this.channelType != null && this.channelType.equals("YOUTUBE")) {
            Picasso.with(this)
                    .load("https://img.youtube.com/vi/" + videoId + "/mqdefault.jpg")
                    .placeholder(R.drawable.ic_thumbnail)
                    .into(channelImage);
        } else if (this.imageUrl != null && !this.imageUrl.isEmpty()){
            Picasso.with(this)
                    .load(this.imageUrl)
                    .placeholder(R.drawable.ic_thumbnail)
                    .into(channelImage);
        }

        // Tapping the image plays the channel through ReproducerChannelHelper, passing cast, which
        // is null unless the embedded player branch ran, and then shows a rewarded ad if one is
        // ready; with no network only a toast appears.
        channelImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (NetworkCheck.isNetworkAvailable(ActivityDetailChannel.this)) {
                    ReproducerChannelHelper.getInstance().reproduce(ActivityDetailChannel.this, channel, leaf, false, cast);
                    if (rewardedAd != null && rewardedAd.isLoaded())
                        rewardedAd.show();
                } else {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.network_required), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // White background and no focus for the description view, with its font size taken from an
        // integer resource.
        descriptionView.setBackgroundColor(Color.parseColor("#ffffff"));
        descriptionView.setFocusableInTouchMode(false);
        descriptionView.setFocusable(false);
        descriptionView.getSettings().setDefaultTextEncodingName("UTF-8");
        descriptionView.getSettings().setDefaultFontSize(getResources().getInteger(R.integer.font_size));
        String mimeType = "text/html; charset=UTF-8";
        String encoding = "utf-8";
        // The description is inserted into the body as it is, so any HTML markup in it is rendered
        // rather than shown as text.
        String text = "<html><head>"
                + "<style type=\"text/css\">body{color: #525252;}"
                + "</style></head>"
                + "<body>"
                + description
                + "</body></html>";
        // The MIME type and the encoding both declare UTF-8, matching the WebView's default text
        // encoding set above. With a base URL the text is taken as it is, not URL-decoded, so the
        // '#' of the style and any '%' in the description stay.
        descriptionView.loadDataWithBaseURL(null, text, mimeType, encoding, null);

        // Initial icon: an empty result gives the outline, a first row whose id matches gives the
        // filled heart; any other result leaves the layout's icon.
        final List<Channel> favRow = favoriteDb.getFavRow(channelId);
        if (favRow.size() == 0) {
            this.favoriteButton.setImageResource(R.drawable.ic_favorite_outline_white);
        } else if (favRow.get(0).getChannel_id().equals(channelId)) {
            this.favoriteButton.setImageResource(R.drawable.ic_favorite_white);
        }

        this.favoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click queries the database again instead of trusting the icon, so the
                // toggle follows the stored state. Adding stores a full Channel built from the
                // derived fields; removing needs only the id.
                List<Channel> channel = favoriteDb.getFavRow(channelId);
                if (channel.size() == 0) {
                    favoriteDb.AddtoFavorite(new Channel(category, channelId, channelName, imageUrl, channelUrl, description,
                            channelType, videoId));
                    snackbar = Snackbar.make(rootView, getResources().getString(R.string.favorite_added), Snackbar.LENGTH_SHORT);
                    snackbar.show();
                    favoriteButton.setImageResource(R.drawable.ic_favorite_white);
                } else if (channel.get(0).getChannel_id().equals(channelId)) {
                    favoriteDb.RemoveFav(new Channel(channelId));
                    snackbar = Snackbar.make(rootView, getResources().getString(R.string.favorite_removed), Snackbar.LENGTH_SHORT);
                    snackbar.show();
                    favoriteButton.setImageResource(R.drawable.ic_favorite_outline_white);
                }
            }
        });

        // Created once here; onResume and onPause register and unregister this same instance.
        pushReceiver = new PushNotificationsBroadcastReceiver(this);

        // && binds tighter than ||, so this reads: no leaf, or a leaf whose embed is exactly
        // "false". Only then, and only for a channelUrl not ending in "w3u", is the in-page player
        // and cast support set up (for a leaf too). Otherwise cast stays null and no player shows.
        if (leaf == null || leaf.embed != null && leaf.embed.equals("false")) {
            if (!channelUrl.endsWith("w3u")) {
                // Google Casty
                cast = Casty.create(this).withMiniController();

                cast.setOnConnectChangeListener(new Casty.OnConnectChangeListener() {
                    @Override
                    public void onConnected() {
                        // Nothing is cast unless the in-page player exists. The content type
                        // follows the URL suffix: "live.mp4" gives video/mp4, while "live.m3u8" or
                        // any other ending is sent as an HLS playlist. Remote playback starts
                        // before the local player is paused.
                        if (reproducer != null) {
                            MediaData.Builder builder = new MediaData.Builder(channelUrl)
                                    .setStreamType(MediaData.STREAM_TYPE_BUFFERED);
                            builder = channelUrl.endsWith(".mp4") ? builder.setContentType("video/mp4") : builder.setContentType("application/x-mpegurl");
                            MediaData remoteMediaData = builder
                                    .setMediaType(MediaData.MEDIA_TYPE_MOVIE)
                                    .setTitle(channelName)
                                    .setSubtitle(getResources().getString(R.string.app_name))
                                    .addPhotoUrl(imageUrl)
                                    .build();
                            cast.getPlayer().loadMediaAndPlay(remoteMediaData);
                            reproducer.pause();
                        }
                    }

                    @Override
                    public void onDisconnected() {
                        // Losing the cast device hands playback back to the local player.
                        if (reproducer != null) {
                            reproducer.resume();
                        }
                    }
                });

                // The placeholder is hidden and the player view shown before the helper is built,
                // since the helper gets this view and the fullscreen button and starts playing at
                // once.
                findViewById(R.id.matRipple).setVisibility(View.GONE);
                playerView = findViewById(R.id.exoPlayerView);
                playerView.setVisibility(View.VISIBLE);
                reproducer = new ReproduceInternalChannelHelper(ActivityDetailChannel.this, this.channel, leaf, findViewById(R.id.exo_fullscreen), this.playerView);
                reproducer.reproduce();

            }
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The route menu item exists only when onCreate created a cast session.
        if (cast != null) {
            cast.addMediaRouteMenuItem(menu);
        }
        getMenuInflater().inflate(R.menu.menu_detail, menu);
        return true;
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // The player is released with the activity, and the shared rewarded ad lets go of it.
        if (reproducer != null) {
            reproducer.destroy();
        }
        rewardedAd.setRewardedVideoAdListener(null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home acts as back. Share sends plain text: Html.fromHtml strips markup from the string
        // resources, and the message is the title with the channel name, a blank line, the
        // content, a blank line, then the store link for this package.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.share:
                String title = Html.fromHtml(getResources().getString(R.string.share_title) + " " +channelName).toString();
                String content = Html.fromHtml(getResources().getString(R.string.share_content)).toString();
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, title + "\n\n" + content
                        +"\n\nhttps://play.google.com/store/apps/details?id=" + getPackageName());
                sendIntent.setType("text/plain");
                startActivity(sendIntent);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        // Unregistering removes the receiver from both filters registered in onResume in one call,
        // so pause and resume must stay paired.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(pushReceiver);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The same receiver is registered once per action, for registration results and for
        // incoming pushes.
        LocalBroadcastManager.getInstance(this).registerReceiver(pushReceiver,
                new IntentFilter("registrationComplete"));

        LocalBroadcastManager.getInstance(this).registerReceiver(pushReceiver,
                new IntentFilter("pushNotification"));

        // Notifications are cleared every time this screen comes to the foreground.
        NotificationUtils.clearNotifications(getApplicationContext());
    }
}
