package com.dorvodex.llonline.android;

import android.app.Activity;
import android.content.Intent;

import com.dorvodex.llonline.android.app.index.IndexActivity;
import com.dorvodex.llonline.android.guide.SplashActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app from its launcher screen and follows the screens it opens until one stays, printing each.
 */
public class StartApp extends AppTest {

    @Test
    public void launchEndsOnTheMainScreen() throws Exception {
        Activity screen = start(SplashActivity.class);
        System.out.println("[app] " + screen.getClass().getSimpleName());
        while (true) {
            Intent next = null;
            long end = System.currentTimeMillis() + 12000;
            while (next == null && System.currentTimeMillis() < end) {
                run(100);
                next = shadowOf(screen).getNextStartedActivity();
            }
            if (next == null) {
                break;
            }
            screen = open(next);
            System.out.println("[app] " + screen.getClass().getSimpleName());
        }
        System.out.println("[app] stays on " + screen.getClass().getSimpleName());
        assertEquals(IndexActivity.class, screen.getClass());
    }
}
