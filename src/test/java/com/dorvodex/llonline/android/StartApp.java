/*
 * Drives app launch from the splash screen. Each pass calls run(100) until the current screen has
 * started another activity or 12 seconds have passed, then opens the started screen and prints its
 * class. The loop ends at the first screen that starts nothing within its window, and that screen
 * must be IndexActivity. Its home tab is printed once the description has text and the banner has
 * an adapter.
 */
package com.dorvodex.llonline.android;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.dorvodex.llonline.android.app.index.IndexActivity;
import com.dorvodex.llonline.android.guide.GuideActivity;
import com.dorvodex.llonline.android.guide.SplashActivity;
import com.dorvodex.llonline.android.widget.banner.ViewFlow;

import org.junit.Test;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app from its launcher screen and follows the screens it opens until one stays, printing each;
 * on a first run it ends the guide with its button.
 */
public class StartApp extends AppTest {

    @Test
    public void launchEndsOnTheMainScreen() throws Exception {
        Activity screen = start(SplashActivity.class);
        System.out.println("[app] " + screen.getClass().getSimpleName());
        while (true) {
            Intent next = null;
            // The 12-second window is reset for each screen. A screen that starts nothing within
            // it counts as the one that stays.
            long end = System.currentTimeMillis() + 12000;
            while (next == null && System.currentTimeMillis() < end) {
                run(100);
                // getNextStartedActivity removes the intent it returns, so each started screen is
                // opened only once.
                next = shadowOf(screen).getNextStartedActivity();
            }
            if (next == null) {
                break;
            }
            screen = open(next);
            System.out.println("[app] " + screen.getClass().getSimpleName());
            // On the guide screen, the test clicks the go button, and the next pass of the loop
            // picks up whatever screen that click starts.
            if (screen instanceof GuideActivity) {
                screen.findViewById(R.id.go).performClick(); // a first run: the user ends the guide
            }
        }
        System.out.println("[app] stays on " + screen.getClass().getSimpleName());
        assertEquals(IndexActivity.class, screen.getClass());
        printHomeTab(screen);
    }

    /** Prints what the home tab shows once its banner and featured game have arrived. */
    private static void printHomeTab(Activity home) throws Exception {
        final TextView desc = (TextView) home.findViewById(R.id.desc);
        final ViewFlow banner = (ViewFlow) home.findViewById(R.id.mViewFlow);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both the description text and the banner adapter must be present, so the prints
                // below don't read the views before they are filled.
                return desc.getText().length() > 0 && banner.getAdapter() != null;
            }
        });
        System.out.println("[home] banner: " + banner.getmSideBuffer() + " pictures");
        System.out.println("[home] featured game: " + desc.getText() + " | " + ((TextView) home.findViewById(R.id.vs)).getText()
                + " | " + ((TextView) home.findViewById(R.id.vs_time)).getText());
        GridView grid = (GridView) home.findViewById(R.id.gridView);
        StringBuilder cells = new StringBuilder();
        // Joins the grid items' toString values with " | ", so items A, B and C print as A | B |
        // C.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            cells.append(i > 0 ? " | " : "").append(grid.getAdapter().getItem(i));
        }
        System.out.println("[home] grid: " + cells);
    }
}
