// Stand-in for the Cast SDK (not available here): session start and end callbacks, called on
// the main thread.
package com.google.android.gms.cast.framework;

/**
 * Hears sessions of the stand-in device start and end.
 */
public interface SessionManagerListener<T> {
    void onSessionStarted(T session, String sessionId);

    void onSessionEnded(T session, int error);
}
