/*
 * Rebuilds each started Intent as a new Robolectric activity created with that intent, so the
 * chain ends at the first activity that starts nothing else. Whether that screen has loaded is
 * judged by a depth-first search of its view tree, and the printed texts come from a second walk
 * of the same tree. The server is stopped in a finally block whether or not any step throws.
 */
package com.bralatia.junio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bralatia.junio.activities.ActivitySplash;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The host's part of starting the app (README: mvn -q test -Dtest=StartApp): the stand-in server,
 * then the launcher and each activity it starts, until the first screen has loaded; prints its texts.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // With null, the server is started without a --data argument.
        TestSupport.startServer(null);
        try {
            Activity activity = Robolectric.buildActivity(ActivitySplash.class).setup().get();
            // getNextStartedActivity consumes the intent, so each start is followed once, and only
            // the last activity reached is inspected.
            for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
                System.out.println("started " + next.getComponent().getShortClassName());
                // asSubclass throws at once if the target class is not an Activity.
                activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                        .asSubclass(Activity.class), next).setup().get();
            }
            final View root = activity.getWindow().getDecorView();
            // The result of idleUntil is ignored, so after 10 s without loading, the texts are
            // printed anyway.
            TestSupport.idleUntil(() -> loaded(root));
            List<String> texts = new ArrayList<>();
            collect(root, texts);
            System.out.println(activity.getClass().getSimpleName() + " shows: " + String.join(" | ", texts));
        } finally {
            TestSupport.stopServer();
        }
    }

    private static boolean loaded(View view) {
        // isShown also checks the ancestors, so a hidden view ends the search on that branch.
        if (!view.isShown()) {
            return false;
        }
        // A list counts only once it has laid out at least one child row.
        if (view instanceof RecyclerView && ((RecyclerView) view).getChildCount() > 0) {
            return true;
        }
        // The home screen's failure and no-item layouts also end the wait, so an error state gets
        // printed instead of the wait running to the limit.
        if (view.getId() == R.id.lyt_failed_home || view.getId() == R.id.lyt_no_item_home) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (loaded(((ViewGroup) view).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void collect(View view, List<String> texts) {
        // A visible, non-empty TextView is recorded and not descended into. Subclasses such as
        // Button count as text as well.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
