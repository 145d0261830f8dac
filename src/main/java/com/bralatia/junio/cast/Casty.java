package com.bralatia.junio.cast;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.bralatia.junio.R;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.SessionManagerListener;

/**
 * Cast support for one activity: the Cast menu item, the connection state, and a player that
 * sends media to the connected device. It listens to the shared session manager from create()
 * until the activity is destroyed.
 */
public class Casty {
    private final Activity activity;
    private final SessionManager sessionManager;
    private final CastyPlayer player;
    private OnConnectChangeListener onConnectChangeListener;

    private final SessionManagerListener<CastSession> sessionListener = new SessionManagerListener<CastSession>() {
        @Override
        public void onSessionStarted(CastSession session, String sessionId) {
            if (onConnectChangeListener != null) {
                onConnectChangeListener.onConnected();
            }
        }

        @Override
        public void onSessionEnded(CastSession session, int error) {
            if (onConnectChangeListener != null) {
                onConnectChangeListener.onDisconnected();
            }
        }
    };

    private Casty(Activity activity) {
        this.activity = activity;
        sessionManager = CastContext.getSharedInstance(activity).getSessionManager();
        player = new CastyPlayer(sessionManager);
        sessionManager.addSessionManagerListener(sessionListener, CastSession.class);
        activity.getApplication().registerActivityLifecycleCallbacks(new DestroyWatcher());
    }

    public static Casty create(Activity activity) {
        return new Casty(activity);
    }

    /**
     * There is no mini-controller UI in this build; this only keeps the call chain.
     */
    public Casty withMiniController() {
        return this;
    }

    public void setOnConnectChangeListener(OnConnectChangeListener listener) {
        onConnectChangeListener = listener;
    }

    /**
     * Whether a cast session is connected now (it may have started in another activity).
     */
    public boolean isConnected() {
        CastSession session = sessionManager.getCurrentCastSession();
        return session != null && session.isConnected();
    }

    public CastyPlayer getPlayer() {
        return player;
    }

    /**
     * Adds the Cast item (always shown as an action); a click on it picks the cast route.
     */
    public void addMediaRouteMenuItem(Menu menu) {
        MenuItem item = menu.add(Menu.NONE, R.id.casty_media_route_menu_item, Menu.NONE, R.string.casty_media_route_title);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        CastButtonFactory.setUpMediaRouteButton(activity, menu, R.id.casty_media_route_menu_item);
    }

    public interface OnConnectChangeListener {
        void onConnected();

        void onDisconnected();
    }

    /**
     * Sends media to the connected device.
     */
    public static class CastyPlayer {
        private final SessionManager sessionManager;

        CastyPlayer(SessionManager sessionManager) {
            this.sessionManager = sessionManager;
        }

        /**
         * Loads the media on the device and plays it from the start. Returns false, and sends
         * nothing, when no session is connected.
         */
        public boolean loadMediaAndPlay(MediaData mediaData) {
            CastSession session = sessionManager.getCurrentCastSession();
            if (session == null || !session.isConnected()) {
                return false;
            }
            session.getRemoteMediaClient().load(mediaData.createMediaInfo(), true, 0);
            return true;
        }
    }

    /**
     * Stops listening to the sessions when the activity is destroyed.
     */
    private final class DestroyWatcher implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityDestroyed(Activity destroyed) {
            if (destroyed == activity) {
                sessionManager.removeSessionManagerListener(sessionListener, CastSession.class);
                activity.getApplication().unregisterActivityLifecycleCallbacks(this);
            }
        }

        @Override
        public void onActivityCreated(Activity a, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity a) {
        }

        @Override
        public void onActivityResumed(Activity a) {
        }

        @Override
        public void onActivityPaused(Activity a) {
        }

        @Override
        public void onActivityStopped(Activity a) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity a, Bundle outState) {
        }
    }
}
