// Stand-in for the Cast SDK (not available here): the player of the stand-in device. It plays
// nothing; it keeps what it was last asked to load.
package com.google.android.gms.cast.framework.media;

import com.google.android.gms.cast.MediaInfo;

/**
 * Records each load; {@link #getMediaInfo()} tells what the device was last asked to play.
 */
public final class RemoteMediaClient {
    private MediaInfo mediaInfo;

    public RemoteMediaClient() {
    }

    public void load(MediaInfo mediaInfo, boolean autoplay, long playPosition) {
        this.mediaInfo = mediaInfo;
    }

    /**
     * The media of the last load, or null before any.
     */
    public MediaInfo getMediaInfo() {
        return mediaInfo;
    }
}
