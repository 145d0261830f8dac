// Stand-in for the Cast SDK (not available here): a session on the stand-in device.
package com.google.android.gms.cast.framework;

import com.google.android.gms.cast.framework.media.RemoteMediaClient;

/**
 * Connected from its start until the next route pick ends it.
 */
public final class CastSession {
    private final RemoteMediaClient remoteMediaClient = new RemoteMediaClient();
    private boolean connected = true;

    CastSession() {
    }

    public boolean isConnected() {
        return connected;
    }

    /**
     * The device's player; it keeps what it was last asked to load.
     */
    public RemoteMediaClient getRemoteMediaClient() {
        return remoteMediaClient;
    }

    void end() {
        connected = false;
    }
}
