package com.bralatia.junio.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * The launcher: a push (a "nid" extra) opens that channel's screen, any other start the main
 * screen.
 */
public class ActivitySplash extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String nid = getIntent().getStringExtra("nid");
        Intent intent;
        if (nid != null) {
            intent = new Intent(this, ActivityFCMDetail.class);
            intent.putExtra("id", nid);
        } else {
            intent = new Intent(this, MainActivity.class);
        }
        startActivity(intent);
        finish();
    }
}
