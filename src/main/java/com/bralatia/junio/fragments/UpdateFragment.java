/*
 * Screen that tells the user about a new app version, with a download action and a banner ad. The
 * "soloUpdate" argument chooses the mode. When it is true, the texts are swapped and the button
 * asks MainActivity to check storage permission. Otherwise the button opens a URL from resources
 * and finishes the activity. The fragment must be attached to a MainActivity, which onAttach casts
 * and which is then used as the action bar owner and the ad context.
 */
package com.bralatia.junio.fragments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.bralatia.junio.R;
import com.bralatia.junio.activities.MainActivity;
import com.bralatia.junio.utils.GDPR;

public final class UpdateFragment extends Fragment {
    View rootView;
    View contentView;
    private LinearLayout adLayout;
    private TextView downloadButton;
    private TextView descriptionText;
    private TextView actionText;
    boolean isSoloUpdate;
    private Toolbar toolbar;
    private MainActivity activity;

    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    public final void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host is not a MainActivity.
        activity = (MainActivity) context;
    }

    @Nullable
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_update_new_version, null);
        contentView = getActivity().findViewById(R.id.lyt_content);

        toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.app_name));
        toolbar.setSubtitle(getString(R.string.drawer_update_new_version));
        activity.setSupportActionBar(toolbar);

        adLayout = rootView.findViewById(R.id.adLayView);
        // downloadButton and actionText are looked up by the same id, so both fields refer to one
        // view.
        downloadButton = rootView.findViewById(R.id.txtDescargarActualizacion);
        descriptionText = rootView.findViewById(R.id.txtUpdateText2);
        actionText = rootView.findViewById(R.id.txtDescargarActualizacion);
        // An arguments bundle must be supplied; a missing "soloUpdate" key reads as false.
        isSoloUpdate = getArguments().getBoolean("soloUpdate");

        if (isSoloUpdate) {
            downloadButton.setText(getString(R.string.txt_aviso_update_version));
            descriptionText.setText(getString(R.string.txt_aviso_update_version_2));
            // Because actionText is the same view as downloadButton, this text replaces the one
            // set two lines above.
            actionText.setText(getString(R.string.txt_call_to_action_update_version));
        }

        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (isSoloUpdate) {
                    activity.checkStoragePermission();
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.url_new_version_when_caduco)));
                    activity.startActivity(intent);
                    // Finishing the activity leaves the user in whichever app handles the URL.
                    activity.finish();
                }
            }
        });

        // Add AdMob banner ad
        AdView adView = new AdView(activity);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(getString(R.string.admob_banner_unit_id));
        AdRequest adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, GDPR.getBundleAd(activity)).build();
        adView.loadAd(adRequest);
        // The listener decides the banner's visibility once the ad loads or fails; the view is
        // added to adLayout straight away.
        adView.setAdListener(new UpdateAdListener(this, adView));
        adLayout.addView(adView);

        return rootView;
    }
}
