/*
 * Drives the online-test screens under Robolectric against StandInServer and checks both what the
 * screens show and what the server keeps. The first test registers a user and opens the test from
 * the sports tab. It answers partly, then fully, survives an expired session on submit, and reads
 * the result screen. The second test posts answers straight to the server, then opens the result
 * from the My tab. The helpers find the tab fragment, read a TextView's text and tick answers in
 * the question list.
 */
package com.dorvodex.llonline.android.matches;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvodex.llonline.android.AppManager;
import com.dorvodex.llonline.android.AppTest;
import com.dorvodex.llonline.android.R;
import com.dorvodex.llonline.android.app.index.IndexActivity;
import com.dorvodex.llonline.android.app.index.fragment.MyFragment;
import com.dorvodex.llonline.android.app.index.function.OnlineTest;
import com.dorvodex.llonline.android.app.index.function.SportsBase;
import com.dorvodex.llonline.android.app.index.function.SportsTest;
import com.dorvodex.llonline.android.app.index.info.AnswerRetActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;
import java.util.concurrent.Callable;

import standin.StandInServer;

import static com.dorvodex.llonline.android.matches.MatchesTest.newUser;
import static com.dorvodex.llonline.android.matches.MatchesTest.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The online test answered and scored, and my result. */
public class OnlineTestTest extends AppTest {

    @Test
    public void testAnsweredAndScored() throws Exception {
        // The phone differs from the other test's phone, so each test registers its own user.
        // newUser hands back that user's token.
        String phone = "16694400005";
        AppManager.getInstances().token = newUser(phone);
        final SportsBase sports = start(SportsBase.class);
        // tab returns null until the SportsTest fragment has a view, so clicking before this wait
        // would throw a NullPointerException.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return tab(sports) != null;
            }
        });
        tab(sports).getView().findViewById(R.id.ly0).performClick();
        final OnlineTest test = (OnlineTest) open(nextStarted(sports));
        // Once alldoing reads "8", the questions have loaded and the list rows can be reached.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "8".equals(text(test, R.id.alldoing));
            }
        });
        ListView questions = (ListView) test.findViewById(R.id.listView);
        // Only the first question is answered, so the submit below must be refused with the
        // unanswered-questions toast.
        choose(questions, 0, 1);
        test.findViewById(R.id.submit).performClick();
        assertEquals("您还有未回答题目，请答完后再提交", ShadowToast.getTextOfLatestToast());
        // right: 1, 3, 4, 5, 6, 7; wrong: 2 and 8
        choose(questions, 1, 0);
        choose(questions, 2, 0, 1, 3);
        choose(questions, 3, 1);
        choose(questions, 4, 1);
        // R.id.yes and R.id.no are passed where option indexes go, and choose tells them apart.
        choose(questions, 5, R.id.yes);
        choose(questions, 6, R.id.no);
        choose(questions, 7, R.id.no);
        // doing counts the questions answered: 8 now that all of them are answered.
        assertEquals("8", text(test, R.id.doing));
        // the session expires on submit: back from the login the questions are not added again
        AppManager.getInstances().token = "expired";
        test.findViewById(R.id.submit).performClick();
        // A submit with the expired token starts the login screen, whose intent is caught here.
        Intent login = nextStarted(test);
        // The valid token is restored before the login result comes back, so the retried load and
        // the submit succeed.
        AppManager.getInstances().token = StandInServer.tokenFor(phone);
        shadowOf(test).receiveResult(login, 1, null);
        run(1000);
        // A value of 16 here would mean the returning load had appended the questions a second
        // time.
        assertEquals("8", text(test, R.id.alldoing));
        test.findViewById(R.id.submit).performClick();
        final AnswerRetActivity ret = (AnswerRetActivity) open(nextStarted(test));
        // Waiting until inset_ly is hidden is taken as the sign that the result has loaded.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ret.findViewById(R.id.inset_ly).getVisibility() == View.GONE;
            }
        });
        assertEquals("8", text(ret, R.id.all));
        assertEquals("6", text(ret, R.id.score));
        // The score follows from the counts: 6 right of 8 gives 6 × 100 / 8 = 75.
        assertEquals("75", text(ret, R.id.score_all));
        // The server must have stored the result on the user's record, not only sent it back.
        Map<?, ?> kept = (Map<?, ?>) StandInServer.userByPhone(phone).get("exam_result");
        assertEquals(6L, ((Number) kept.get("correct_num")).longValue());
        assertEquals(75L, ((Number) kept.get("score")).longValue());
    }

    @Test
    public void myResultFromTheMyTab() throws Exception {
        String phone = "16694400006";
        String token = newUser(phone);
        // Submitting over plain HTTP skips the UI, so the server already holds a result when the
        // app opens.
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(StandInServer.HOST + "api/exam/submit").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("x-access-token", token);
        // Only three of the eight questions are answered in this body.
        c.getOutputStream().write(("{\"exam_group\":\"referee\",\"exam_answer\":[{\"id\":\"1\",\"answer\":[2]},"
                + "{\"id\":\"6\",\"answer\":[\"yes\"]},{\"id\":\"7\",\"answer\":[\"yes\"]}]}").getBytes("UTF-8"));
        assertEquals(200, c.getResponseCode());
        AppManager.getInstances().token = token;
        Intent i = new Intent();
        i.putExtra("from", "my");
        IndexActivity index = start(IndexActivity.class, i);
        for (Fragment f : index.getSupportFragmentManager().getFragments()) {
            if (f instanceof MyFragment) {
                // The ly3 row of MyFragment opens the result screen.
                f.getView().findViewById(R.id.ly3).performClick();
            }
        }
        final AnswerRetActivity ret = (AnswerRetActivity) open(nextStarted(index));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ret.findViewById(R.id.inset_ly).getVisibility() == View.GONE;
            }
        });
        assertEquals("8", text(ret, R.id.all));
        assertEquals("2", text(ret, R.id.score));
        // With 2 right of 8 the score is 2 × 100 / 8 = 25.
        assertEquals("25", text(ret, R.id.score_all));
    }

    /**
     * Returns the first SportsTest fragment that already has a view, or null when there is none.
     */
    private static Fragment tab(SportsBase sports) {
        for (Fragment f : sports.getSupportFragmentManager().getFragments()) {
            if (f instanceof SportsTest && f.getView() != null) {
                return f;
            }
        }
        return null;
    }

    /**
     * Throws ClassCastException if the id names a view that is not a TextView.
     */
    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Scrolls to the question and ticks the options (0-based), or taps the 是/否 button of a yes/no question. */
    private static void choose(ListView questions, int question, int... options) throws Exception {
        // Scrolling first makes the question's row exist, because ListView only keeps rows for
        // visible positions.
        questions.setSelection(question);
        run(50);
        // Child indexes count from the first visible row. Question 5 with row 3 first shown is
        // child 2.
        View row = questions.getChildAt(question - questions.getFirstVisiblePosition());
        // Resource ids are large ints, so they do not clash with small option indexes such as 0 to
        // 3.
        if (options[0] == R.id.yes || options[0] == R.id.no) {
            row.findViewById(options[0]).performClick();
        } else {
            ListView list = (ListView) row.findViewById(R.id.listView);
            for (int o : options) {
                list.getChildAt(o).findViewById(R.id.checkBox).performClick();
            }
        }
        // Lets the click handlers run before the next step reads the views.
        run(50);
    }
}
