// Stand-in for the Google Play services common images API (not available here): an image by URL.
package com.google.android.gms.common.images;

import android.net.Uri;

/**
 * An image on the web, such as a poster of cast media.
 */
public final class WebImage {
    private final Uri url;

    public WebImage(Uri url) {
        this.url = url;
    }

    public Uri getUrl() {
        return url;
    }
}
