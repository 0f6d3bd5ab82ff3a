/*
 * Checks the launch sequence through the intents each screen starts. SplashActivity goes to
 * GuideActivity on a first run, to AdvertActivity on later runs, and to AnimActivity when no
 * adverts exist. Tests that need no adverts empty the shared AdvertApi.adverts list and refill it
 * in a finally block, so the seeded adverts survive for the other tests. The first_pref preference
 * "isFirstIn" decides whether the guide is shown.
 */
package com.dorvodex.llonline.android.guide;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.dorvodex.llonline.android.AppTest;
import com.dorvodex.llonline.android.R;
import com.dorvodex.llonline.android.app.index.IndexActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.Callable;

import standin.AdvertApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The launch: the advert screen (countdown, skip, tap) or, with no adverts, the animation; the first-run guide.
 */
public class LaunchTest extends AppTest {

    @Test
    public void withoutAdvertsTheAnimationPlaysIntoTheMainScreen() throws Exception {
        // Copies the seeded adverts before clearing, so the finally block can put them back even
        // if an assertion fails.
        ArrayList<Map<String, Object>> kept = new ArrayList<Map<String, Object>>(AdvertApi.adverts);
        AdvertApi.adverts.clear();
        // Marks the guide as seen, so the splash screen takes the advert path rather than the
        // first-run path.
        RuntimeEnvironment.getApplication().getSharedPreferences("first_pref", Activity.MODE_PRIVATE).edit().putBoolean("isFirstIn", false).commit();
        try {
            Intent next = nextStarted(start(SplashActivity.class));
            assertEquals(AnimActivity.class.getName(), next.getComponent().getClassName());
            // The animation screen, once opened, goes on to IndexActivity.
            assertEquals(IndexActivity.class.getName(), nextStarted(open(next)).getComponent().getClassName());
        } finally {
            AdvertApi.adverts.addAll(kept);
        }
    }

    @Test
    public void withoutAdvertsTheAdvertScreenGoesOnToTheMainScreen() throws Exception {
        ArrayList<Map<String, Object>> kept = new ArrayList<Map<String, Object>>(AdvertApi.adverts);
        AdvertApi.adverts.clear();
        try {
            Activity advert = start(AdvertActivity.class);
            // An empty advert reply makes AdvertActivity move straight on to the main screen.
            assertEquals(IndexActivity.class.getName(), nextStarted(advert).getComponent().getClassName());
        } finally {
            AdvertApi.adverts.addAll(kept);
        }
    }

    @Test
    public void advertCountsDownThenSkipOrTapLeavesIt() throws Exception {
        final AdvertActivity advert = start(AdvertActivity.class);
        final TextView time = (TextView) advert.findViewById(R.id.time);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The tap below is made only after the screen's adverts field is filled from the
                // reply.
                return advert.adverts != null;
            }
        });
        advert.findViewById(R.id.img).performClick();
        Intent view = nextStarted(advert);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // A tap on the image views the link of the first seeded advert.
        assertEquals(Uri.parse(String.valueOf(AdvertApi.adverts.get(0).get("link"))), view.getData());

        // After 2.5 seconds of run time the countdown shows a number below 5.
        run(2500);
        assertTrue(Integer.parseInt(time.getText().toString()) < 5);

        // The skip view leaves the advert screen for IndexActivity.
        advert.findViewById(R.id.gohome).performClick();
        assertEquals(IndexActivity.class.getName(), nextStarted(advert).getComponent().getClassName());
    }

    @Test
    public void aTapBeforeOrWithoutAdvertsOpensNoLink() throws Exception {
        ArrayList<Map<String, Object>> kept = new ArrayList<Map<String, Object>>(AdvertApi.adverts);
        AdvertApi.adverts.clear();
        try {
            Activity advert = start(AdvertActivity.class);
            advert.findViewById(R.id.img).performClick();
            // The reply holds no adverts, so the screen goes on; the wait also keeps the reply inside this test.
            assertEquals(IndexActivity.class.getName(), nextStarted(advert).getComponent().getClassName());
            // The second tap comes after the empty reply, and still opens no link.
            advert.findViewById(R.id.img).performClick();
            assertNull(shadowOf(advert).getNextStartedActivity());
        } finally {
            AdvertApi.adverts.addAll(kept);
        }
    }

    @Test
    public void firstLaunchShowsTheGuideAndLaterLaunchesDoNot() throws Exception {
        // With a fresh preferences file, the first launch goes to the guide.
        Intent next = nextStarted(start(SplashActivity.class));
        assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());
        Activity guide = open(next);
        guide.findViewById(R.id.go).performClick();
        assertEquals(IndexActivity.class.getName(), nextStarted(guide).getComponent().getClassName());
        // A second splash in the same test goes to the advert screen, so the guide wrote its flag.
        assertEquals(AdvertActivity.class.getName(), nextStarted(start(SplashActivity.class)).getComponent().getClassName());
    }

    @Test
    public void guideEndsInTheMainScreenAndIsNotShownAgain() throws Exception {
        Activity guide = start(GuideActivity.class);
        guide.findViewById(R.id.go).performClick();
        assertEquals(IndexActivity.class.getName(), nextStarted(guide).getComponent().getClassName());
        // The default passed is true, so reading false proves the guide stored "isFirstIn" as
        // false.
        assertFalse(guide.getSharedPreferences("first_pref", Activity.MODE_PRIVATE).getBoolean("isFirstIn", true));
    }
}
