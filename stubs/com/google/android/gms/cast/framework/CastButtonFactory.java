// Stand-in for the Cast SDK (not available here): makes a menu item the route picker of the
// stand-in device. There is no route dialog: each click of the item is a pick.
package com.google.android.gms.cast.framework;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;

/**
 * Sets up the Cast menu item.
 */
public final class CastButtonFactory {
    private CastButtonFactory() {
    }

    /**
     * A click of the item (a tap on the action bar, or {@code menu.performIdentifierAction(id, 0)})
     * starts a session on the stand-in device; the next click ends it.
     */
    public static void setUpMediaRouteButton(Context context, Menu menu, int menuItemId) {
        MenuItem item = menu.findItem(menuItemId);
        if (item == null) {
            throw new IllegalArgumentException("No menu item with id " + menuItemId);
        }
        final SessionManager sessionManager = CastContext.getSharedInstance(context).getSessionManager();
        item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                sessionManager.pickRoute();
                return true;
            }
        });
    }
}
