package com.bralatia.junio.utils;

import android.content.Context;
import android.os.Bundle;

public class GDPR {

    /**
     * The extras of every ad request: non-personalized ads, as the app has no consent flow.
     */
    public static Bundle getBundleAd(Context context) {
        Bundle extras = new Bundle();
        extras.putString("npa", "1");
        return extras;
    }
}
