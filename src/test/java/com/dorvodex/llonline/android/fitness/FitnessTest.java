/*
 * Drives the fitness screens through their UI: each test opens a tile on FitnessPerson, waits for
 * the list it starts to fill from StandInServer, and then checks a detail page or the map. The
 * private helpers chain in order: openFromFitness gives the list screen, rowsOf waits for its
 * rows, and tapRow opens a row's page. Most tests set AppManager's shared token first, so each
 * list loads as that user. The last test starts with no token and follows the list through login
 * and back until its rows load.
 */
package com.dorvodex.llonline.android.fitness;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.dorvodex.llonline.android.AppManager;
import com.dorvodex.llonline.android.AppTest;
import com.dorvodex.llonline.android.R;
import com.dorvodex.llonline.android.app.index.function.FitnessPerson;
import com.dorvodex.llonline.android.app.login.LoginActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.util.concurrent.Callable;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Training agencies, folk clubs and their members, courts by region on the list and the map. */
public class FitnessTest extends AppTest {

    /** FitnessPerson, then the tile with the given id: the list screen it opens. */
    private static Activity openFromFitness(int tile) throws Exception {
        // A fresh FitnessPerson is started on every call, so earlier tests leave no screen behind.
        FitnessPerson fitness = start(FitnessPerson.class);
        fitness.findViewById(tile).performClick();
        // The tile click only records an intent, so open turns it into a live activity that the
        // caller can inspect.
        return open(nextStarted(fitness));
    }

    private static ListView lvOf(Activity a) {
        return (ListView) a.findViewById(R.id.listView);
    }

    /**
     * Waits until the adapter holds exactly count rows. A list that settles on any other size
     * fails the wait rather than passing early.
     */
    private static ListView rowsOf(Activity list, final int count) throws Exception {
        final ListView lv = lvOf(list);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Equality and not a lower bound, so a half-filled list never matches.
                return lv.getAdapter().getCount() == count;
            }
        });
        return lv;
    }

    /**
     * Builds a new row view with no convertView for position i. The name is read from the
     * adapter's data, whether or not the row is laid out on screen.
     */
    private static String rowName(ListView lv, int i) {
        return ((TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.name)).getText().toString();
    }

    /** Taps row i and opens the screen it starts. */
    private static Activity tapRow(Activity list, ListView lv, int i) throws Exception {
        // Passes the adapter's view, position i and id i, so a listener that reads any of the
        // three sees matching values.
        lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
        return open(nextStarted(list));
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Clicking the phone view has to start ACTION_CALL with a tel: URI made of exactly the given
     * number.
     */
    private static void assertCall(Activity a, String phone) throws Exception {
        a.findViewById(R.id.phone).performClick();
        Intent call = nextStarted(a);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + phone, call.getData().toString());
    }

    /**
     * Latitude and longitude are compared within 1e-6 degrees, which absorbs floating-point
     * parsing noise but nothing larger.
     */
    private static void assertAt(Marker m, double lat, double lng) {
        assertEquals(lat, m.getPosition().latitude, 1e-6);
        assertEquals(lng, m.getPosition().longitude, 1e-6);
    }

    @Test
    public void trainingAgencyOpensAndCalls() throws Exception {
        AppManager.getInstances().token = StandInServer.tokenFor("13800000000");
        Activity list = openFromFitness(R.id.training_layout);
        // The training list for this user holds four rows.
        ListView lv = rowsOf(list, 4);
        assertEquals("齐鲁篮球培训中心", rowName(lv, 0));

        // Row 1 opens a different agency from row 0, so the page is shown to follow the tapped
        // position.
        Activity info = tapRow(list, lv, 1);
        assertEquals("岛城篮球运动学校", text(info, R.id.folk_name));
        assertEquals("青岛岛城篮球运动学校", text(info, R.id.organizations));
        assertEquals("http://www.dcbasket.example", text(info, R.id.web));
        assertEquals("contact@dcbasket.example", text(info, R.id.email));
        assertCall(info, "0532-82345678");
    }

    @Test
    public void folkClubWithMembersAndMemberPage() throws Exception {
        AppManager.getInstances().token = StandInServer.tokenFor("13800000001");
        Activity list = openFromFitness(R.id.club_layout);
        // The club list holds three rows, and row 0 is the club with members.
        ListView lv = rowsOf(list, 3);

        Activity info = tapRow(list, lv, 0);
        assertEquals("泉城篮球俱乐部", text(info, R.id.folk_name));
        assertEquals("contact@qcclub.example", text(info, R.id.email));
        // The pager adapter holds one page per member, four here.
        final ViewPager members = (ViewPager) info.findViewById(R.id.viewpager);
        assertEquals(4, members.getAdapter().getCount());
        // The loop below only searches child views that exist, so the test waits until all four
        // member pages are inflated.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return members.getChildCount() == 4;
            }
        });
        View li = null;
        // Looks for a member by the name view on each page. If two pages matched, the last one
        // would win.
        for (int i = 0; i < members.getChildCount(); i++) {
            if ("褚丽".equals(((TextView) members.getChildAt(i).findViewById(R.id.name)).getText().toString())) {
                li = members.getChildAt(i);
            }
        }
        assertNotNull(li);
        li.performClick();
        // Tapping the member's page starts a member screen, which is opened and read field by
        // field.
        Activity member = open(nextStarted(info));
        assertEquals("褚丽", text(member, R.id.name));
        assertEquals("女", text(member, R.id.sex));
        assertEquals("前锋", text(member, R.id.weizhi));
        assertEquals("山东德州", text(member, R.id.addr));
        assertEquals("否", text(member, R.id.ist));

        // The club page is still the one under test, and its phone view calls the club's number.
        assertCall(info, "13705310001");
    }

    @Test
    public void clubWithoutImagesOrPhoneIsListedAndItsPhoneRowDoesNotCall() throws Exception {
        AppManager.getInstances().token = StandInServer.tokenFor("13800000001");
        Activity list = openFromFitness(R.id.club_layout);
        ListView lv = rowsOf(list, 3);
        // Row 2 is still listed, even with no images or phone behind it.
        assertEquals("沂蒙篮球俱乐部", rowName(lv, 2));
        Activity info = tapRow(list, lv, 2);
        assertEquals("沂蒙篮球俱乐部", text(info, R.id.folk_name));
        info.findViewById(R.id.phone).performClick();
        // With no number, the phone click starts nothing at all.
        assertNull(shadowOf(info).getNextStartedActivity());
    }

    @Test
    public void courtsOfARegionOnListAndMap() throws Exception {
        final Activity list = openFromFitness(R.id.basket_layout);
        ListView lv = rowsOf(list, 3);
        // Without a pick, the list uses the default region shown in next_tv.
        assertEquals("济南市", text(list, R.id.next_tv));
        assertEquals("山东省体育中心篮球馆", rowName(lv, 0));
        BaiduMap map = ((MapView) list.findViewById(R.id.bmapView)).getMap();
        // One marker is drawn per listed court, three for three rows.
        assertEquals(3, map.getMarkers().size());
        assertAt(map.getMarkers().get(1), 36.6603, 117.1253);
        // The initial map status is centred at this latitude with zoom 12, while a court page
        // zooms to 18.
        assertEquals(36.6352, map.getMapStatus().target.latitude, 1e-6);
        assertEquals(12f, map.getMapStatus().zoom, 0f);

        // choose_btn switches to the map: map_layout becomes visible and the list is hidden.
        list.findViewById(R.id.choose_btn).performClick();
        assertEquals(View.VISIBLE, list.findViewById(R.id.map_layout).getVisibility());
        assertEquals(View.GONE, lv.getVisibility());

        // another region from the popup
        list.findViewById(R.id.next).performClick();
        // The region popup is found as the latest PopupWindow on the application's shadow.
        PopupWindow pop = shadowOf(list.getApplication()).getLatestPopupWindow();
        ListView regions = (ListView) pop.getContentView().findViewById(R.id.lv_pop);
        // A null view with position 1 picks the second region. The label updates at once, and the
        // rows arrive later.
        regions.performItemClick(null, 1, 1);
        assertEquals("青岛市", text(list, R.id.next_tv));
        // The wait keys on the first row's name rather than the count, because the old region's
        // rows are still present until the reply lands.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "青岛国信体育馆".equals(rowName(lvOf(list), 0));
            }
        });
        // lv is the same ListView instance, now refilled with the new region's two courts.
        assertEquals(2, lv.getAdapter().getCount());
        // The map's markers are replaced rather than added to: two markers now, not five.
        assertEquals(2, map.getMarkers().size());
        assertAt(map.getMarkers().get(1), 36.089, 120.3844);
        // The map recentres on the new region, here at the longitude of marker 1.
        assertEquals(120.3844, map.getMapStatus().target.longitude, 1e-6);
    }

    /** Picks the region at the given position in the popup and waits for its first court. */
    private static ListView pickRegion(final Activity list, int position, final String firstCourt) throws Exception {
        // Uses the same popup path as the region switch above, reduced to a helper for later
        // picks.
        list.findViewById(R.id.next).performClick();
        PopupWindow pop = shadowOf(list.getApplication()).getLatestPopupWindow();
        ((ListView) pop.getContentView().findViewById(R.id.lv_pop)).performItemClick(null, position, position);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The count check comes first, so rowName is never called on an empty adapter
                // while the list reloads.
                return lvOf(list).getAdapter().getCount() > 0 && firstCourt.equals(rowName(lvOf(list), 0));
            }
        });
        return lvOf(list);
    }

    @Test
    public void courtsWithoutImagesOrContactAreListedAndOpen() throws Exception {
        Activity list = openFromFitness(R.id.basket_layout);
        // The first region's three rows are awaited before any pick, so its late reply cannot
        // overwrite a picked region.
        rowsOf(list, 3);
        BaiduMap map = ((MapView) list.findViewById(R.id.bmapView)).getMap();
        // Position 6 is a region with a single court, and the map shows a single marker for it.
        assertEquals(1, pickRegion(list, 6, "潍坊体育中心篮球馆").getAdapter().getCount());
        assertEquals(1, map.getMarkers().size());

        // Position 11 also yields one court, and this court has no images or contact details.
        ListView lv = pickRegion(list, 11, "临沂奥体中心篮球馆");
        assertEquals(1, lv.getAdapter().getCount());
        assertEquals(1, map.getMarkers().size());
        Activity info = tapRow(list, lv, 0);
        assertEquals("临沂奥体中心篮球馆", text(info, R.id.stadium_name));
        // A missing contact name shows as an empty string, not as a placeholder.
        assertEquals("", text(info, R.id.name));
        assertEquals("室内60元/小时", text(info, R.id.price));
        info.findViewById(R.id.phone).performClick();
        // With no phone number, the phone click starts no activity.
        assertNull(shadowOf(info).getNextStartedActivity());
    }

    @Test
    public void courtPageShowsItsPriceAndCalls() throws Exception {
        Activity list = openFromFitness(R.id.basket_layout);
        // Row 2 of the default region opens that court's page.
        Activity info = tapRow(list, rowsOf(list, 3), 2);
        assertEquals("英雄山体育场篮球场", text(info, R.id.stadium_name));
        assertEquals("免费开放", text(info, R.id.price));
        assertEquals("08:00-21:30", text(info, R.id.opening_hours));
        BaiduMap map = ((MapView) info.findViewById(R.id.bmapView)).getMap();
        assertEquals(1, map.getMarkers().size());
        // The court page has its own map with a single marker at the court's position.
        assertAt(map.getMarkers().get(0), 36.6352, 117.0158);
        assertEquals(18f, map.getMapStatus().zoom, 0f);
        // The court page's phone view calls the number shown on it.
        assertCall(info, "0531-82960003");
    }

    @Test
    public void withoutTokenTheListAsksForLoginThenLoads() throws Exception {
        AppManager.getInstances().token = null;
        FitnessPerson fitness = start(FitnessPerson.class);
        fitness.findViewById(R.id.club_layout).performClick();
        Activity list = open(nextStarted(fitness));
        // With no token, the list starts LoginActivity for a result and passes the extra "result"
        // as "yes".
        ShadowActivity.IntentForResult asked = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), asked.intent.getComponent().getClassName());
        assertEquals("yes", asked.intent.getStringExtra("result"));
        // Until login succeeds the list stays empty.
        assertEquals(0, lvOf(list).getAdapter().getCount());

        // The requested login intent is opened as a real screen and filled in like a user would.
        final Activity login = open(asked.intent);
        ((EditText) login.findViewById(R.id.ed_phone)).setText("13800000002");
        ((EditText) login.findViewById(R.id.ed_password)).setText("123456");
        login.findViewById(R.id.btn_login).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The login screen finishing marks that the login reply has been handled.
                return login.isFinishing();
            }
        });
        // A successful login returns result code 1.
        assertEquals(1, shadowOf(login).getResultCode());
        // Hands the login result back to the list, which then loads its three rows.
        shadowOf(list).receiveResult(asked.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        ListView lv = rowsOf(list, 3);
        assertEquals("海风篮球俱乐部", rowName(lv, 1));
        // The list screen stays open after the login round trip.
        assertFalse(list.isFinishing());
        assertTrue(AppManager.getInstances().token != null);
    }
}
