// Stand-in for the AdMob SDK (not available here): an ad request. Nothing is ever sent, so the
// network extras are accepted and not kept.
package com.google.android.gms.ads;

import android.os.Bundle;

/**
 * One ad request, made with {@link Builder}.
 */
public final class AdRequest {
    /** The error code every load of the stand-in ends with: the network had no ad to fill. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static final class Builder {
        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle networkExtras) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
