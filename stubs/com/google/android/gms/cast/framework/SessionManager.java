// Stand-in for the Cast SDK (not available here): the sessions on the stand-in device. A route
// pick on the Cast menu item starts a session, the next pick ends it. Main thread only.
package com.google.android.gms.cast.framework;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the current session and tells the listeners when one starts or ends.
 */
public final class SessionManager {
    private final List<SessionManagerListener<CastSession>> listeners = new ArrayList<>();
    private CastSession currentSession;
    private int sessionCount;

    SessionManager() {
    }

    public void addSessionManagerListener(SessionManagerListener<CastSession> listener, Class<CastSession> sessionClass) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeSessionManagerListener(SessionManagerListener<CastSession> listener, Class<CastSession> sessionClass) {
        listeners.remove(listener);
    }

    /**
     * The connected session, or null when none is.
     */
    public CastSession getCurrentCastSession() {
        return currentSession;
    }

    /**
     * A pick of the stand-in route: starts a session when none is on (onSessionStarted), else
     * ends it (onSessionEnded with error 0). The session is current before the listeners hear of
     * it, so they can load media at once.
     */
    void pickRoute() {
        if (currentSession == null) {
            sessionCount++;
            currentSession = new CastSession();
            for (SessionManagerListener<CastSession> listener : new ArrayList<>(listeners)) {
                listener.onSessionStarted(currentSession, "stand-in-session-" + sessionCount);
            }
        } else {
            CastSession ended = currentSession;
            currentSession = null;
            ended.end();
            for (SessionManagerListener<CastSession> listener : new ArrayList<>(listeners)) {
                listener.onSessionEnded(ended, 0);
            }
        }
    }
}
