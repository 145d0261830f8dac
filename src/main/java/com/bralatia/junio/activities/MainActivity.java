/*
 * Hosts the drawer, the shared toolbar and the lyt_content container, and swaps fragments into the
 * container through showFragment. The drawer's listener picks the fragment by menu id, and the
 * options menu opens the search screen. The update screen's button calls back into
 * checkStoragePermission. That method either downloads at once or asks for the permission, and
 * then onRequestPermissionsResult downloads once it is granted.
 */
package com.bralatia.junio.activities;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.bralatia.junio.R;
import com.bralatia.junio.fragments.ChannelFragment;
import com.bralatia.junio.fragments.HomeFragment;
import com.bralatia.junio.fragments.UpdateFragment;

/**
 * The main screen: a drawer that switches lyt_content between Home, Channels and the update
 * screen.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Request code for the storage permission, matched again in onRequestPermissionsResult.
     */
    private static final int REQUEST_STORAGE = 1;

    private Toolbar toolbar;
    private DrawerLayout drawer;
    private ActionBarDrawerToggle toggle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        drawer = findViewById(R.id.drawer_layout);
        // The toggle ties the drawer to this toolbar's navigation icon; syncState sets the icon to
        // the drawer's current open or closed state.
        toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.drawer_open, R.string.drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                // Channels and update have their own ids; every other item, nav_home included,
                // shows the Home fragment.
                if (item.getItemId() == R.id.nav_channels) {
                    showFragment(new ChannelFragment());
                } else if (item.getItemId() == R.id.nav_update) {
                    Bundle args = new Bundle();
                    // When opened from the drawer, UpdateFragment gets "soloUpdate" set to true in
                    // its arguments.
                    args.putBoolean("soloUpdate", true);
                    UpdateFragment fragment = new UpdateFragment();
                    fragment.setArguments(args);
                    showFragment(fragment);
                } else {
                    showFragment(new HomeFragment());
                }
                // Returning true marks the item as selected in the drawer.
                drawer.closeDrawer(GravityCompat.START);
                return true;
            }
        });

        // Only on a fresh start; after a recreation the fragment manager restores the fragment
        // that was shown.
        if (savedInstanceState == null) {
            navigationView.setCheckedItem(R.id.nav_home);
            showFragment(new HomeFragment());
        }
    }

    /**
     * UpdateFragment brings its own Toolbar and makes it the action bar, so this one is hidden
     * then, and made the action bar again for the other screens.
     */
    private void showFragment(Fragment fragment) {
        boolean ownToolbar = fragment instanceof UpdateFragment;
        toolbar.setVisibility(ownToolbar ? View.GONE : View.VISIBLE);
        if (!ownToolbar) {
            setSupportActionBar(toolbar);
        }
        // replace removes whatever fragment lyt_content held, so only one screen lives there at a
        // time.
        getSupportFragmentManager().beginTransaction().replace(R.id.lyt_content, fragment).commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The drawer icon comes here as "home" once the action bar was set again.
        if (toggle.onOptionsItemSelected(item)) {
            return true;
        }
        // The search item from menu_main opens ActivitySearch.
        if (item.getItemId() == R.id.search) {
            startActivity(new Intent(this, ActivitySearch.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer and only leaves the screen when the drawer is already
        // closed.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Called by UpdateFragment's button: the download needs the storage permission first.
     */
    public void checkStoragePermission() {
        // With the permission already granted the download starts at once; otherwise the system
        // dialog is shown and the answer comes back through onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE);
        } else {
            downloadNewVersion();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only a grant of this request code's first permission starts the download; a denial or an
        // empty result leaves it undone.
        if (requestCode == REQUEST_STORAGE && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            downloadNewVersion();
        }
    }

    private void downloadNewVersion() {
        // The file name comes from the url's last path segment and lands in the public Downloads
        // directory; the notification stays visible and reports completion.
        Uri uri = Uri.parse(getString(R.string.url_new_version_when_caduco));
        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setTitle(getString(R.string.app_name));
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, uri.getLastPathSegment());
        DownloadManager downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        downloadManager.enqueue(request);
    }
}
