// Stand-in for the Cast SDK (not available here): the process-wide cast state, with one stand-in
// device that the Cast menu item connects to and disconnects from.
package com.google.android.gms.cast.framework;

import android.content.Context;

/**
 * One shared instance per process; it lasts as long as the process.
 */
public final class CastContext {
    private static CastContext sharedInstance;

    private final SessionManager sessionManager = new SessionManager();

    private CastContext() {
    }

    public static synchronized CastContext getSharedInstance(Context context) {
        if (sharedInstance == null) {
            sharedInstance = new CastContext();
        }
        return sharedInstance;
    }

    public SessionManager getSessionManager() {
        return sessionManager;
    }
}
