/*
 * Checks the live game list in two places: the live tab of IndexActivity, which is fragment 1, and
 * the separate PlayerList screen. checkRows runs the same checks against both lists. Row 0 of the
 * seeded games is running and opens X5WebActivity, row 2 is still to come and row 4 is over, and
 * those two only toast. PlayerList asks for login first and loads its rows only after a login
 * result comes back.
 */
package com.dorvodex.llonline.android.home;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.dorvodex.llonline.android.AppManager;
import com.dorvodex.llonline.android.AppTest;
import com.dorvodex.llonline.android.R;
import com.dorvodex.llonline.android.app.index.IndexActivity;
import com.dorvodex.llonline.android.app.index.function.PlayerList;
import com.dorvodex.llonline.android.app.login.LoginActivity;
import com.dorvodex.llonline.android.app.web.X5WebActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** The live games (the live tab, and its twin PlayerList): a running one opens, the others toast. */
public class LiveTabTest extends AppTest {

    @Test
    public void liveTabOpensARunningGameAndToastsTheOthers() throws Exception {
        AppManager.getInstances().token = null;
        IndexActivity home = start(IndexActivity.class);
        home.findViewById(R.id.tab_live).performClick();
        // Clicking tab_live shows fragment 1.
        assertFalse(home.getSupportFragmentManager().getFragments().get(1).isHidden());
        ListView list = waitForRows(home.getSupportFragmentManager().getFragments().get(1).getView());
        // Six games are seeded.
        assertEquals(6, list.getAdapter().getCount());
        checkRows(home, list);
    }

    @Test
    public void aRemadeLiveTabKeepsOneReloadReceiver() throws Exception {
        IndexActivity home = start(IndexActivity.class);
        // Uses the same detach and attach check as the home tab, here for the games reload action.
        Intent reload = new Intent("com.dorvodex.llonline.android.game.found");
        int before = shadowOf(home.getApplication()).getReceiversForIntent(reload).size();
        Fragment tab = home.getSupportFragmentManager().getFragments().get(1);
        home.getSupportFragmentManager().beginTransaction().detach(tab).commitNow();
        home.getSupportFragmentManager().beginTransaction().attach(tab).commitNow();
        assertEquals(before, shadowOf(home.getApplication()).getReceiversForIntent(reload).size());
    }

    @Test
    public void playerListAsksForLoginFirst() throws Exception {
        AppManager.getInstances().token = null;
        // With no token, PlayerList starts LoginActivity as soon as it is created.
        PlayerList screen = start(PlayerList.class);
        Intent login = nextStarted(screen);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        AppManager.getInstances().token = StandInServer.tokenFor("13800000001");
        // The token is set before the result arrives, and the result code 1 with null data is
        // enough to trigger loading.
        shadowOf(screen).receiveResult(login, 1, null);
        ListView list = waitForRows(screen.getWindow().getDecorView());
        checkRows(screen, list);
    }

    /**
     * Waits for any rows, not a fixed count. The live tab then checks its count separately.
     */
    private static ListView waitForRows(View screen) throws Exception {
        final ListView list = (ListView) screen.findViewById(R.id.listView);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getCount() > 0;
            }
        });
        return list;
    }

    /** Row 0 is being played, row 2 is still to come, row 4 is over (the seed's order). */
    private static void checkRows(Activity screen, ListView list) throws Exception {
        // Clicks pass a null view, so the list listeners have to work from position alone.
        list.performItemClick(null, 0, 0);
        Intent game = nextStarted(screen);
        assertEquals(X5WebActivity.class.getName(), game.getComponent().getClassName());
        assertEquals(StandInServer.HOST + "web/live?id=1", game.getStringExtra("url"));
        assertEquals("山东省篮球联赛总决赛 第一场", game.getStringExtra("title"));
        list.performItemClick(null, 2, 2);
        assertEquals("比赛还未开始", ShadowToast.getTextOfLatestToast());
        list.performItemClick(null, 4, 4);
        assertEquals("比赛已经结束", ShadowToast.getTextOfLatestToast());
        // Row 4's view is fed back as convertView for row 0. end_play has to be GONE afterwards,
        // so the adapter resets that view on reuse instead of keeping the finished-game state.
        View reused = list.getAdapter().getView(0, list.getAdapter().getView(4, null, list), list);
        assertEquals(View.GONE, reused.findViewById(R.id.end_play).getVisibility());
    }
}
