/*
 * Lists the stations of one category in a two-column grid; the category arrives as a serializable
 * intent extra, and no network request is made. Both the first load and swipe-to-refresh feed the
 * category's stations array straight into AdapterNodoHoja. Tapping a station opens
 * ActivityDetailChannel with that station, tagged with the category name, and shows the
 * interstitial if it has loaded. A push-notification receiver is registered with
 * LocalBroadcastManager while the screen is resumed, and shown notifications are cleared on each
 * resume.
 */
package com.bralatia.junio.activities;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.bralatia.junio.R;
import com.bralatia.junio.adapters.AdapterNodoHoja;
import com.bralatia.junio.callbacks.CallbackDetailCategory;
import com.bralatia.junio.fcm.NotificationUtils;
import com.bralatia.junio.fcm.PushNotificationsBroadcastReceiver;
import com.bralatia.junio.models.NodoLista;
import com.bralatia.junio.utils.GDPR;
import com.bralatia.junio.utils.SpacesItemDecoration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import retrofit2.Call;

public class ActivityNodoCategoriaDetail extends AppCompatActivity {

    private RecyclerView recyclerView;
    private AdapterNodoHoja adapter;
    private SwipeRefreshLayout refreshLayout;
    private Call<CallbackDetailCategory> detailCall = null;
    private NodoLista.NodoCategoria category;
    private int pageNumber = 0;
    private int pageSize = 0;
    private InterstitialAd interstitialAd;
    BroadcastReceiver notificationReceiver;
    AdView adView;
    View contentView;
    int clickCount = 1;

    /**
     * Hides the grid and shows the no-item view with the "no post found" message.
     */
    private void showEmptyState() {
        View lytNoItem = findViewById(R.id.lyt_no_item);
        TextView noItemMesage = findViewById(R.id.no_item_message);
        noItemMesage.setText(R.string.no_post_found);
        recyclerView.setVisibility(View.GONE);
        lytNoItem.setVisibility(View.VISIBLE);
    }

    /**
     * Appends the given stations to the adapter and stops the refresh spinner; an empty list
     * switches to the empty state instead.
     */
    private void showStations(List<NodoLista.NodoHoja> nodoHojas) {
        this.adapter.insertData(nodoHojas);
        hideRefreshing();
        if (nodoHojas.size() == 0) {
            showEmptyState();
        }
    }

    private void hideRefreshing() {
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_details);
        contentView = findViewById(android.R.id.content);

        //init banner ad
        adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, GDPR.getBundleAd(ActivityNodoCategoriaDetail.this)).build();
        adView.loadAd(adRequest);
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
        AdRequest interstitial_request = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, GDPR.getBundleAd(ActivityNodoCategoriaDetail.this)).build();
        // Load Interstital ad
        interstitialAd.loadAd(interstitial_request);
        // Prepare an Interstitial Ad Listener
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {

            }
        });


        Intent intent = getIntent();
        // The category must be present under "key.EXTRA_OBJC": the adapter, the list loads and the
        // title all dereference it.
        this.category= (NodoLista.NodoCategoria) intent.getSerializableExtra("key.EXTRA_OBJC");

        this.refreshLayout = findViewById(R.id.swipe_refresh_layout);
        this.refreshLayout.setColorSchemeResources(R.color.orange, R.color.green, R.color.blue, R.color.red);

        this.recyclerView = findViewById(R.id.recyclerView);
        // Two columns; the spacing decoration is given the same span count of 2 with a 6-pixel
        // space.
        recyclerView.setLayoutManager(new GridLayoutManager(getApplicationContext(), 2));
        int spacePixels = 6;
        recyclerView.addItemDecoration(new SpacesItemDecoration(2, spacePixels, true));
        recyclerView.setHasFixedSize(true);

        // The adapter starts with an empty list and is filled by showStations.
        adapter = new AdapterNodoHoja(this, recyclerView, category, new ArrayList<NodoLista.NodoHoja>());
        recyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener(new AdapterNodoHoja.OnItemClickListener() {
            @Override
            public void onItemClick(View v, NodoLista.NodoHoja obj, int position) {
                Intent intent = new Intent(getApplicationContext(), ActivityDetailChannel.class);
                // The category name is written onto the station object held by the adapter before
                // it is serialized into the intent extra "nodoHoja".
                obj.categoryName=category.name;
                intent.putExtra("nodoHoja",obj);
                startActivity(intent);

                // The interstitial is shown only if it has already loaded; otherwise the tap just
                // logs a debug message.
                if (interstitialAd != null && interstitialAd.isLoaded()) {
                    if (clickCount == 1) {
                        interstitialAd.show(); // Invoke Interstitial ad
                        clickCount = 1; //Reset click count
                    } else {
                        clickCount++;
                    }
                } else {
                    Log.d("AdMob", "Interstitial Ad is Disabled");
                }

            }
        });

        // on swipe list
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The adapter is cleared before the same stations array is inserted again, so a
                // refresh does not append duplicates.
                adapter.resetListData();
                showStations(Arrays.asList(category.stations));
            }
        });

        //load first time
        showStations(Arrays.asList(category.stations));

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setTitle(category.name);
        }
        // Only created here; registration and unregistration follow onResume and onPause.
        notificationReceiver = new PushNotificationsBroadcastReceiver(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        hideRefreshing();
        // The call is canceled only if it was started.
        if (this.detailCall != null && this.detailCall.isExecuted()) this.detailCall.cancel();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (id == R.id.search) {
            Intent intent = new Intent(getApplicationContext(), ActivitySearch.class);
            startActivity(intent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        // Unregisters before the superclass pause, pairing with the two registrations in onResume.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(notificationReceiver);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The one receiver is registered for both the "registrationComplete" and
        // "pushNotification" actions.
        LocalBroadcastManager.getInstance(this).registerReceiver(notificationReceiver, new IntentFilter("registrationComplete"));
        LocalBroadcastManager.getInstance(this).registerReceiver(notificationReceiver, new IntentFilter("pushNotification"));
        // Notifications already shown are cleared each time the screen comes to the foreground.
        NotificationUtils.clearNotifications(getApplicationContext());
    }


}
