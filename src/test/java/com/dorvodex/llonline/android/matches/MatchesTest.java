/*
 * Tests paging through the match list, opening a match, and enrolling with an invite code,
 * including a login in the middle of the enrolment, all against StandInServer. It also holds the
 * static helpers that EnrolmentsTest reuses: finding views by type, text or form label, reading
 * and paging lists, waiting for toasts, and creating users over HTTP. The list helpers skip header
 * and footer views, because a ListView with headers returns a wrapping adapter whose positions
 * include them. Server data comes back as maps, read with value.
 */
package com.dorvodex.llonline.android.matches;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvodex.llonline.android.AppManager;
import com.dorvodex.llonline.android.AppTest;
import com.dorvodex.llonline.android.R;
import com.dorvodex.llonline.android.app.index.function.AddPerson3;
import com.dorvodex.llonline.android.app.index.function.GameRun;
import com.dorvodex.llonline.android.app.index.function.GamerunBase;
import com.dorvodex.llonline.android.app.index.info.EnrollInfo;
import com.dorvodex.llonline.android.app.index.info.GameInfo;
import com.dorvodex.llonline.android.app.login.LoginActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The match list and a match, and an enrolment with an invite code. */
public class MatchesTest extends AppTest {

    @Test
    public void matchesArePagedAndAMatchOpens() throws Exception {
        final ListView list = matchList();
        assertEquals("2025年山东省三人篮球公开赛", rowText(list, 0, R.id.name));
        assertEquals("报名中", rowText(list, 0, R.id.status));
        // One more page brings the list to 10 rows; the next page is short, with a single match,
        // and leaves 11.
        scrollToEnd(list, 10);
        assertEquals("威海市海滨篮球节", rowText(list, 9, R.id.name));
        scrollToEnd(list, 11);
        // A further scroll at the end finds nothing new, so the count stays 11 and the footer
        // shows 已全部加载.
        scrollToEnd(list, 11);
        assertNotNull(find(list, TextView.class, "已全部加载"));
        GameInfo info = (GameInfo) openRow(list, 7);
        // The expected match name starts with four tab characters, as the screen sets them.
        assertEquals("\t\t\t\t烟台市校园篮球联赛", ((TextView) info.findViewById(R.id.game_name)).getText().toString());
        assertEquals("校园赛", ((TextView) info.findViewById(R.id.person)).getText().toString());
        assertTrue(((TextView) info.findViewById(R.id.addr)).getText().toString().contains("烟台市"));
    }

    @Test
    public void enrolWithInviteCodeAndTwoMembers() throws Exception {
        String phone = "16694400001";
        AppManager.getInstances().token = newUser(phone);
        final GameInfo info = (GameInfo) openRow(matchList(), 2);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return info.findViewById(R.id.btn).getVisibility() == View.VISIBLE;
            }
        });
        // A blank code is refused locally, so the toast is read at once instead of waited for; the
        // returned dialog title is also checked.
        assertEquals("请输入您的邀请码", codeDialog(info, "  "));
        assertEquals("邀请码不能是空哦", ShadowToast.getTextOfLatestToast());
        // 999999 is expected to be unknown and 518002 already used; only 518001 goes on to the
        // form.
        codeDialog(info, "999999");
        waitForToast("邀请码不存在");
        codeDialog(info, "518002");
        waitForToast("邀请码已经被使用");
        codeDialog(info, "518001");
        Intent next = nextStarted(info);
        assertEquals("518001", next.getStringExtra("code"));
        final EnrollInfo form = (EnrollInfo) open(next);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The form's fields are built after a load; the waitFor relies on field returning
                // null until 联系电话 exists.
                return field(form, "联系电话") != null;
            }
        });
        ((EditText) field(form, "队名")).setText("鲁能少年");
        ((EditText) field(form, "联系电话")).setText("16694400001");
        addMember(form, "王一", "370102200001010001", "10", "后卫");
        addMember(form, "王二", "370102200001010002", "11", "前锋");
        ListView members = (ListView) form.findViewById(R.id.listView);
        assertEquals(2, members.getAdapter().getCount());
        form.findViewById(R.id.btn).performClick();
        // Submitting without a 领队 is refused locally with a toast, before any request is made.
        assertEquals("领队还未填写，请填写", ShadowToast.getTextOfLatestToast());
        ((EditText) field(form, "领队")).setText("王一");
        // the session expires on submit: back from the login the form stays as filled in
        int fields = ((ViewGroup) form.findViewById(R.id.add_c)).getChildCount();
        // An unknown token makes the submit fail on the server, which is expected to start
        // LoginActivity for a result.
        AppManager.getInstances().token = "expired";
        form.findViewById(R.id.btn).performClick();
        final Intent[] login = new Intent[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Each poll takes and consumes the next started intent, which is null until the
                // login is started.
                ShadowActivity.IntentForResult started = shadowOf(form).getNextStartedActivityForResult();
                login[0] = started == null ? null : started.intent;
                return login[0] != null && login[0].getComponent().getClassName().equals(LoginActivity.class.getName());
            }
        });
        AppManager.getInstances().token = StandInServer.tokenFor(phone);
        // Restores a valid token before delivering the login result, so that the second submit
        // succeeds.
        shadowOf(form).receiveResult(login[0], 1, null);
        run(1000);
        assertEquals(fields, ((ViewGroup) form.findViewById(R.id.add_c)).getChildCount());
        form.findViewById(R.id.btn).performClick();
        waitForToast("恭喜您报名成功");
        // A successful enrolment closes the form.
        assertTrue(form.isFinishing());
        List<Map<String, Object>> mine = StandInServer.enrolmentsOf(phone);
        assertEquals(1, mine.size());
        // The server keeps the invite code as a number, read back as Long.
        assertEquals(518001L, mine.get(0).get("invite_code"));
        assertEquals("鲁能少年", value(mine.get(0), "队名"));
        assertEquals("[[王一, 370102200001010001, 10, 后卫], [王二, 370102200001010002, 11, 前锋]]", value(mine.get(0), "队员名单"));
    }

    // ------------------------------------------------------------------ helpers

    /** The match tab of GamerunBase, once its first page has arrived. */
    static ListView matchList() throws Exception {
        final GamerunBase b = start(GamerunBase.class);
        final ListView[] list = new ListView[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The GameRun fragment's view may not exist yet, so each poll searches the
                // fragments again until its list has rows.
                for (Fragment f : b.getSupportFragmentManager().getFragments()) {
                    if (f instanceof GameRun && f.getView() != null) {
                        list[0] = (ListView) f.getView().findViewById(R.id.listView);
                    }
                }
                return list[0] != null && rows(list[0]) > 0;
            }
        });
        return list[0];
    }

    /** The value kept for a field of an enrolment, by its label. */
    @SuppressWarnings("unchecked")
    static String value(Map<String, Object> enrolment, String label) {
        // enroll_form is a list of label and value maps. String.valueOf renders a list value as
        // text such as [[a, b], [c, d]], which is the form the asserts compare; a missing label
        // gives null.
        for (Map<String, Object> f : (List<Map<String, Object>>) enrolment.get("enroll_form")) {
            if (label.equals(f.get("label"))) {
                return String.valueOf(f.get("value"));
            }
        }
        return null;
    }

    /** Scrolls to the end of the list and waits until it shows that many rows (a short last page ends the loading). */
    static void scrollToEnd(final ListView list, final int rows) throws Exception {
        // Selects the second-to-last position, just before the footer. The ListView itself serves
        // as its own scroll listener, so an IDLE state change is fired on it directly to start
        // loading the next page.
        list.setSelection(list.getCount() - 2);
        run(100);
        ((AbsListView.OnScrollListener) list).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        run(300);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return rows(list) == rows;
            }
        });
    }

    /** The rows a list shows, without its header and footer. */
    static int rows(ListView list) {
        // Example: an adapter count of 12 with one header and one footer gives 10 rows.
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    static String rowText(ListView list, int item, int id) {
        // Builds a fresh row view from the adapter instead of reading on-screen children, so rows
        // scrolled out of view can be read too; item counts from 0 and is shifted past the
        // headers.
        View row = list.getAdapter().getView(item + list.getHeaderViewsCount(), null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Taps the row (1-based, as the user counts) and opens what it starts. */
    static Activity openRow(ListView list, int row) throws Exception {
        list.performItemClick(null, row, row);
        // The list's context is the hosting activity, whose next started intent is opened.
        return open(nextStarted((Activity) list.getContext()));
    }

    /** Taps the enrol button, types the code in the dialog and confirms; returns the dialog's title. */
    private static String codeDialog(GameInfo info, String code) {
        info.findViewById(R.id.btn).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        View root = d.getWindow().getDecorView();
        ((EditText) find(root, EditText.class, null)).setText(code);
        // The title is read before confirming, while the dialog is still showing.
        String title = ((TextView) find(root, TextView.class, "请输入您的邀请码")).getText().toString();
        find(root, TextView.class, "确认").performClick();
        return title;
    }

    /** The input view of a form field, by its label. */
    static View field(Activity form, String label) {
        ViewGroup c = (ViewGroup) form.findViewById(R.id.add_c);
        for (int i = 0; i < c.getChildCount(); i++) {
            // Each child of add_c keeps its label in R.id.name and its input in name_ed, or in
            // name_tv when it has no name_ed.
            View name = c.getChildAt(i).findViewById(R.id.name);
            if (name instanceof TextView && label.equals(((TextView) name).getText().toString())) {
                View v = c.getChildAt(i).findViewById(R.id.name_ed);
                return v != null ? v : c.getChildAt(i).findViewById(R.id.name_tv);
            }
        }
        return null;
    }

    /** Taps "add member", fills AddPerson3 with the values and saves it back into the form. */
    static void addMember(EnrollInfo form, String... values) throws Exception {
        form.findViewById(R.id.add).performClick();
        // The intent is kept as req so that receiveResult can pair the saved result with it.
        Intent req = shadowOf(form).getNextStartedActivityForResult().intent;
        AddPerson3 person = (AddPerson3) open(req);
        fillPerson(person, values);
        person.findViewById(R.id.btn).performClick();
        shadowOf(form).receiveResult(req, shadowOf(person).getResultCode(), shadowOf(person).getResultIntent());
        run(50);
    }

    static void fillPerson(AddPerson3 person, String... values) {
        // Values fill AddPerson3's rows in order from the first, so the rows must number at least
        // as many as the values.
        ViewGroup rows = (ViewGroup) person.findViewById(R.id.add_person);
        for (int i = 0; i < values.length; i++) {
            ((EditText) rows.getChildAt(i).findViewById(R.id.name_tv)).setText(values[i]);
        }
    }

    static View find(View v, Class<?> type, String text) {
        // Searches depth-first and returns the first match in that order. With a non-null text the
        // view is cast to TextView and its text must match exactly.
        if (type.isInstance(v) && (text == null || text.equals(((TextView) v).getText().toString()))) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), type, text);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    static void waitForToast(final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Only the most recent toast counts, so this passes once that toast's text equals
                // the expected one.
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /** Registers a new user through the server's SMS and REGISTER endpoints; returns the token. */
    static String newUser(String phone) throws Exception {
        // The server sends an SMS code; lastSmsCode reads it back so that registration can use it,
        // with a fixed password.
        post("api/sms/send", "{\"phone\":\"" + phone + "\"}");
        String reply = post("api/account/register", "{\"phone\":\"" + phone + "\",\"code\":\""
                + StandInServer.lastSmsCode(phone) + "\",\"password\":\"123456\"}");
        // Pulls the token value out of the JSON reply; if the reply has no token field, replaceAll
        // finds no match and returns the whole reply.
        return reply.replaceAll(".*\"token\":\"([^\"]+)\".*", "$1");
    }

    static String post(String path, String body) throws Exception {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(StandInServer.HOST + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        c.getOutputStream().write(body.getBytes("UTF-8"));
        // The \A delimiter makes the whole response body one token; an empty body returns "". For
        // an error status getInputStream throws, which fails the test.
        java.util.Scanner s = new java.util.Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A");
        return s.hasNext() ? s.next() : "";
    }
}
