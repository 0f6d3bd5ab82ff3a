/*
 * Drives the enrolment screens under Robolectric against StandInServer. Each test registers users
 * and posts enrolments straight to the server over HTTP. It then opens RegistrationInquiry,
 * EnrollInfo, AddPerson3 and GameInfoList, and checks both what they show and what the server
 * keeps afterwards. The helper enrolled also sets AppManager's token, so the screens act for
 * whichever user enrolled last. Enrolments stay on the server between tests, so some tests
 * withdraw theirs with cancel to keep other tests' region-filtered row counts as expected.
 */
package com.dorvodex.llonline.android.matches;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvodex.llonline.android.AppManager;
import com.dorvodex.llonline.android.AppTest;
import com.dorvodex.llonline.android.R;
import com.dorvodex.llonline.android.app.index.function.AddPerson3;
import com.dorvodex.llonline.android.app.index.function.RegistrationInquiry;
import com.dorvodex.llonline.android.app.index.info.EnrollInfo;
import com.dorvodex.llonline.android.app.index.info.GameInfoList;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;
import java.util.concurrent.Callable;

import standin.StandInServer;

import static com.dorvodex.llonline.android.account.MembershipTest.pickRegion;
import static com.dorvodex.llonline.android.matches.MatchesTest.field;
import static com.dorvodex.llonline.android.matches.MatchesTest.fillPerson;
import static com.dorvodex.llonline.android.matches.MatchesTest.find;
import static com.dorvodex.llonline.android.matches.MatchesTest.newUser;
import static com.dorvodex.llonline.android.matches.MatchesTest.rowText;
import static com.dorvodex.llonline.android.matches.MatchesTest.rows;
import static com.dorvodex.llonline.android.matches.MatchesTest.scrollToEnd;
import static com.dorvodex.llonline.android.matches.MatchesTest.value;
import static com.dorvodex.llonline.android.matches.MatchesTest.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My enrolments, changing, cancelling and re-activating one, and others' enrolments by region. */
public class EnrolmentsTest extends AppTest {

    @Test
    public void myEnrolmentsOfMatchesAndArticles() throws Exception {
        // enrolled makes this user's match enrolment (form 1) and sets the app token. The second
        // post below uses form 3, which the test expects under the article tab rather than the
        // games list, so games still shows one row.
        String token = enrolled("16694400002", "潍坊市");
        enrol(token, "{\"tbl_enroll_form_id\":3,\"enroll_form\":[{\"label\":\"姓名\",\"value\":\"赵六\"},"
                + "{\"label\":\"性别\",\"value\":\"男\"},{\"label\":\"地区\",\"value\":\"济南市\"},{\"label\":\"联系电话\",\"value\":\"16694400002\"}]}");
        final RegistrationInquiry inquiry = inquiry();
        ListView games = (ListView) inquiry.findViewById(R.id.listView_game);
        assertEquals(1, rows(games));
        assertEquals("2025年山东省三人篮球公开赛", rowText(games, 0, R.id.name));
        assertEquals("报名中", rowText(games, 0, R.id.status));
        // The article tab loads its list after the click, so the row count is polled instead of
        // read at once.
        inquiry.findViewById(R.id.btn_article).performClick();
        final ListView articles = (ListView) inquiry.findViewById(R.id.listView_article);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return rows(articles) == 1;
            }
        });
        assertEquals("关于举办2025年山东省篮球裁判员培训班的通知", rowText(articles, 0, R.id.name));
    }

    @Test
    public void myEnrolmentModifiedCancelledAndReactivated() throws Exception {
        String phone = "16694400003";
        // The enrolment starts with team 泉城新队 and the two members 孙一 and 孙二, as enrolled posts
        // them.
        enrolled(phone, "济南市");
        final EnrollInfo mine = openFirst(inquiry());
        assertEquals("泉城新队", ((EditText) field(mine, "队名")).getText().toString());
        // The form opens read-only; choosing 修改报名信息 is expected to make it editable, and the
        // submit btn turning visible is the sign the waitFor uses.
        assertFalse(field(mine, "队名").isEnabled());
        sheet(mine, "修改报名信息");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return mine.findViewById(R.id.btn).getVisibility() == View.VISIBLE;
            }
        });
        ((EditText) field(mine, "队名")).setText("泉城老队");
        ListView members = (ListView) mine.findViewById(R.id.listView);
        // a tap on a member opens it in AddPerson3; the saved row replaces it
        members.getChildAt(0).findViewById(R.id.add_layout).performClick();
        // Lets the click's queued work start AddPerson3 before the started intent is read.
        run(50);
        // The started intent is consumed here and kept as req, because receiveResult needs the
        // same intent to match the request.
        Intent req = shadowOf(mine).getNextStartedActivityForResult().intent;
        AddPerson3 person = (AddPerson3) open(req);
        assertEquals("孙一", ((EditText) ((ViewGroup) person.findViewById(R.id.add_person)).getChildAt(0).findViewById(R.id.name_tv)).getText().toString());
        // fillPerson writes only as many rows as values are given, so the member's ID number stays
        // and its third value becomes 99.
        fillPerson(person, "孙一", "370102200101010001", "99");
        person.findViewById(R.id.btn).performClick();
        // AddPerson3's result code and intent are handed back to the form by hand; the saved
        // member then replaces row 0.
        shadowOf(mine).receiveResult(req, shadowOf(person).getResultCode(), shadowOf(person).getResultIntent());
        run(50);
        // a swipe opens a member's delete panel and closes the one opened before; a tap there drops the member
        swipeOpen(members, 0);
        swipeOpen(members, 1);
        // Opening row 1 must have closed row 0: its tag went back to 0 and its surface to left 0.
        assertEquals(0, members.getChildAt(0).findViewById(R.id.swipe).getTag());
        assertEquals(0, members.getChildAt(0).findViewById(R.id.add_layout).getLeft());
        // Deleting row 1 drops 孙二, leaving only the edited 孙一, so the adapter count falls from 2
        // to 1.
        members.getChildAt(1).findViewById(R.id.delete).performClick();
        run(50);
        assertEquals(1, members.getAdapter().getCount());
        mine.findViewById(R.id.btn).performClick();
        waitForToast("恭喜您报名成功");
        // The user has one enrolment, so index 0 is the one just submitted; its stored member list
        // holds the three edited values.
        Map<String, Object> kept = StandInServer.enrolmentsOf(phone).get(0);
        assertEquals("泉城老队", value(kept, "队名"));
        assertEquals("[[孙一, 370102200101010001, 99]]", value(kept, "队员名单"));

        // The list and the enrolment are reopened before each sheet action, so the sheet reflects
        // the status set by the previous step. The server keeps status as a number read back as
        // Long: 0 after 取消报名, 1 after 重新报名.
        sheet(openFirst(inquiry()), "取消报名");
        waitForToast("您已成功退赛！");
        assertEquals(0L, StandInServer.enrolmentsOf(phone).get(0).get("status"));
        sheet(openFirst(inquiry()), "重新报名");
        waitForToast("重新报名成功！");
        assertEquals(1L, StandInServer.enrolmentsOf(phone).get(0).get("status"));
    }

    @Test
    public void droppedMemberLeavesNoValuesInTheRowBelow() throws Exception {
        String phone = "16694400007";
        AppManager.getInstances().token = newUser(phone);
        // The second member has only a name and an ID number, with no third value, unlike the
        // first.
        enrol(AppManager.getInstances().token, "{\"tbl_enroll_form_id\":1,\"invite_code\":\"null\",\"enroll_form\":[{\"label\":\"队名\",\"value\":\"泉城新队\"},"
                + "{\"label\":\"地区\",\"value\":\"济南市\"},{\"label\":\"领队\",\"value\":\"孙一\"},{\"label\":\"联系电话\",\"value\":\"" + phone + "\"},"
                + "{\"label\":\"队员名单\",\"value\":[[\"孙一\",\"370102200101010001\",\"1\"],[\"孙二\",\"370102200101010002\"]]}]}");
        final EnrollInfo mine = openFirst(inquiry());
        sheet(mine, "修改报名信息");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return mine.findViewById(R.id.btn).getVisibility() == View.VISIBLE;
            }
        });
        ListView members = (ListView) mine.findViewById(R.id.listView);
        // Deleting row 0 moves 孙二 into the first row, which must not keep the third value shown
        // for 孙一.
        members.getChildAt(0).findViewById(R.id.delete).performClick();
        run(50);
        // Withdraws the enrolment before the asserts, so a failing assert does not leave it in
        // other tests' lists.
        cancel(phone);
        assertEquals("孙二", ((TextView) members.getChildAt(0).findViewById(R.id.id)).getText().toString());
        // With no third value for 孙二, the sex view of the row is hidden.
        assertEquals(View.GONE, members.getChildAt(0).findViewById(R.id.sex).getVisibility());
    }

    @Test
    public void othersEnrolmentsFilteredByRegion() throws Exception {
        enrolled("16694400004", "临沂市");
        EnrollInfo mine = openFirst(inquiry());
        sheet(mine, "查看报名信息");
        // The sheet item starts GameInfoList for the match; gameId 1 matches the
        // tbl_enroll_form_id that enrolled posts.
        Intent next = nextStarted(mine);
        assertEquals("1", next.getStringExtra("gameId"));
        final GameInfoList others = (GameInfoList) open(next);
        final ListView list = (ListView) others.findViewById(R.id.listView);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The first page holds five rows, and the region bar must be visible before a
                // region can be picked.
                return rows(list) == 5 && others.findViewById(R.id.addr_rl).getVisibility() == View.VISIBLE;
            }
        });
        // Counts the active enrolments of form 1 on the server. That is how many rows the
        // unfiltered list reaches after paging: with 7 active, scrollToEnd waits for 7 rows.
        int all = 0;
        for (Map<String, Object> e : StandInServer.enrolments()) {
            all += e.get("tbl_enroll_form_id").equals(1L) && e.get("status").equals(1L) ? 1 : 0;
        }
        scrollToEnd(list, all);
        // The adapter's positions include header views, so the last item is at all - 1 plus the
        // header count.
        list.getAdapter().getView(all - 1 + list.getHeaderViewsCount(), null, list).findViewById(R.id.ly).performClick();
        EnrollInfo last = (EnrollInfo) open(shadowOf(others).getNextStartedActivity());
        assertEquals("泉城飞鹰", ((EditText) field(last, "队名")).getText().toString());
        // Region entry 2 of the picker is expected to be 青岛市, after which the list reloads with
        // only that region's two teams.
        pickRegion(others, R.id.name_layout, 2);
        assertEquals("青岛市", ((TextView) others.findViewById(R.id.name_tv)).getText().toString());
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return rows(list) == 2;
            }
        });
        assertEquals("崂山雄鹰", rowText(list, 0, R.id.name_ed1));
        assertEquals("岛城海鸥", rowText(list, 1, R.id.name_ed1));
        list.getAdapter().getView(1 + list.getHeaderViewsCount(), null, list).findViewById(R.id.ly).performClick();
        EnrollInfo theirs = (EnrollInfo) open(shadowOf(others).getNextStartedActivity());
        assertEquals("岛城海鸥", ((EditText) field(theirs, "队名")).getText().toString());
        assertEquals("青岛市", ((TextView) field(theirs, "地区")).getText().toString());
        // Someone else's enrolment opens without the submit (操作) button.
        assertEquals(View.GONE, theirs.findViewById(R.id.submit).getVisibility());
    }

    @Test
    public void othersEnrolmentsOfARegionPagedAndRefreshed() throws Exception {
        String[] phones = {"16694400010", "16694400011", "16694400012", "16694400013", "16694400014", "16694400015"};
        for (int p = 0; p < 5; p++) {
            enrolled(phones[p], "烟台市");
        }
        // the newest enrolment of the match is from another region
        Thread.sleep(1100);
        enrolled(phones[5], "潍坊市");
        try {
            Intent i = new Intent();
            i.putExtra("gameId", "1");
            final GameInfoList others = start(GameInfoList.class, i);
            final ListView list = (ListView) others.findViewById(R.id.listView);
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return rows(list) == 5 && others.findViewById(R.id.addr_rl).getVisibility() == View.VISIBLE;
                }
            });
            // Region entry 3 is expected to be 烟台市.
            pickRegion(others, R.id.name_layout, 3);
            assertEquals("烟台市", ((TextView) others.findViewById(R.id.name_tv)).getText().toString());
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    // Both the unfiltered and the filtered first page have five rows, so the first
                    // row's region shows that the filtered page has arrived.
                    return rows(list) == 5 && "烟台市".equals(rowText(list, 0, R.id.name_ed2));
                }
            });
            // the next page and a refresh keep to the region
            scrollToEnd(list, 6);
            for (int row = 0; row < 6; row++) {
                assertEquals("烟台市", rowText(list, row, R.id.name_ed2));
            }
            // A refresh reloads only the first page, so the list drops back to five rows, still
            // filtered.
            others.onRefresh();
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return rows(list) == 5;
                }
            });
            for (int row = 0; row < 5; row++) {
                assertEquals("烟台市", rowText(list, row, R.id.name_ed2));
            }
        } finally {
            // All six users are withdrawn even when an assert fails, so their enrolments leave the
            // other tests' lists.
            for (String phone : phones) {
                cancel(phone);
            }
        }
    }

    // ------------------------------------------------------------------ helpers

    /** A new user enrolled in the open match 1 from the region, with two members; returns the user's token. */
    private static String enrolled(String phone, String region) throws Exception {
        String token = newUser(phone);
        enrol(token, "{\"tbl_enroll_form_id\":1,\"invite_code\":\"null\",\"enroll_form\":[{\"label\":\"队名\",\"value\":\"泉城新队\"},"
                + "{\"label\":\"地区\",\"value\":\"" + region + "\"},{\"label\":\"领队\",\"value\":\"孙一\"},"
                + "{\"label\":\"联系电话\",\"value\":\"" + phone + "\"},{\"label\":\"队员名单\",\"value\":"
                + "[[\"孙一\",\"370102200101010001\",\"1\"],[\"孙二\",\"370102200101010002\",\"2\"]]}]}");
        // From here on the screens act for this user, which is what inquiry and openFirst rely on.
        AppManager.getInstances().token = token;
        return token;
    }

    /**
     * Posts an enrolment body as the given user, authenticated by the x-access-token header.
     */
    private static void enrol(String token, String body) throws Exception {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(StandInServer.HOST + "api/enroll/enroll").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("x-access-token", token);
        c.getOutputStream().write(body.getBytes("UTF-8"));
        // getResponseCode sends the request; any status other than 200 fails the test.
        assertEquals(200, c.getResponseCode());
    }

    /** Withdraws the user's enrolment, so that it leaves the lists of the other tests. */
    private static void cancel(String phone) throws Exception {
        // Takes the id of the user's first enrolment. It is sent with tokenFor(phone) rather than
        // AppManager's token, so this works whichever user the app is set to.
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(StandInServer.HOST + "api/enroll/status/"
                + StandInServer.enrolmentsOf(phone).get(0).get("id")).openConnection();
        c.setRequestMethod("PUT");
        c.setDoOutput(true);
        c.setRequestProperty("x-access-token", StandInServer.tokenFor(phone));
        // A status of 0 marks the enrolment as withdrawn, as the cancellation test reads back.
        c.getOutputStream().write("{\"status\":0}".getBytes("UTF-8"));
        assertEquals(200, c.getResponseCode());
    }

    /** RegistrationInquiry (My tab, 注册查询) once the user's enrolments have arrived. */
    private static RegistrationInquiry inquiry() throws Exception {
        Intent i = new Intent();
        i.putExtra("result", "my");
        final RegistrationInquiry inquiry = start(RegistrationInquiry.class, i);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The list fills asynchronously; at least one enrolment row means the user's data
                // has arrived.
                return rows((ListView) inquiry.findViewById(R.id.listView_game)) > 0;
            }
        });
        return inquiry;
    }

    /** Taps the first match enrolment of the list and opens it. */
    private static EnrollInfo openFirst(RegistrationInquiry inquiry) throws Exception {
        ListView games = (ListView) inquiry.findViewById(R.id.listView_game);
        // Position 1 is the first enrolment, counting as openRow does with rows from 1.
        games.performItemClick(null, 1, 1);
        return (EnrollInfo) open(shadowOf(inquiry).getNextStartedActivityForResult().intent);
    }

    /** Taps 操作 on the enrolment and then the item of the sheet. */
    private static void sheet(Activity enrolment, String item) {
        enrolment.findViewById(R.id.submit).performClick();
        // The 操作 button opens a dialog; its item is found by exact text anywhere in the dialog's
        // view tree.
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), TextView.class, item).performClick();
    }

    /** Drags the row's surface to the left until its delete panel shows. */
    private static void swipeOpen(ListView members, int row) throws Exception {
        View swipe = members.getChildAt(row).findViewById(R.id.swipe);
        // Gives the vertical middle of the swipe view in list coordinates: the row's top, plus the
        // view's top inside the row, plus half its height.
        float y = members.getChildAt(row).getTop() + swipe.getTop() + swipe.getHeight() / 2f;
        float x = swipe.getRight() - 10;
        long t = SystemClock.uptimeMillis();
        members.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves of 30 px at 10 ms steps drag the surface 300 px left, and the up event ends at
        // the same x - 300.
        for (int i = 1; i <= 10; i++) {
            members.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x - i * 30, y, 0));
        }
        members.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x - 300, y, 0));
        // Gives the panel time to settle before its state is read: tag 1 means open, and a
        // negative left means the surface is shifted aside.
        run(500);
        assertEquals(1, swipe.getTag());
        assertTrue(members.getChildAt(row).findViewById(R.id.add_layout).getLeft() < 0);
    }
}
