/*
 * Tests the first tab of IndexActivity: the banner and featured game both open X5WebActivity with
 * a URL built on StandInServer.HOST, the reload receiver is not registered twice, and each grid
 * cell starts its own screen. Tests that depend on the logged-out state clear AppManager's shared
 * token first.
 */
package com.dorvodex.llonline.android.home;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.dorvodex.llonline.android.AppManager;
import com.dorvodex.llonline.android.AppTest;
import com.dorvodex.llonline.android.R;
import com.dorvodex.llonline.android.app.index.IndexActivity;
import com.dorvodex.llonline.android.app.index.function.FitnessPerson;
import com.dorvodex.llonline.android.app.index.function.GamerunBase;
import com.dorvodex.llonline.android.app.index.function.ShanDBasketBase;
import com.dorvodex.llonline.android.app.index.function.SportsBase;
import com.dorvodex.llonline.android.app.index.function.SportsEvaluation;
import com.dorvodex.llonline.android.app.login.LoginActivity;
import com.dorvodex.llonline.android.app.web.X5WebActivity;
import com.dorvodex.llonline.android.widget.banner.ViewFlow;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home tab (banner, featured game) and the screens of the home grid's six cells. */
public class HomeTabTest extends AppTest {

    @Test
    public void bannerAndFeaturedGameOpenInTheBrowser() throws Exception {
        AppManager.getInstances().token = null;
        IndexActivity home = start(IndexActivity.class);
        final TextView desc = (TextView) home.findViewById(R.id.desc);
        final ViewFlow banner = (ViewFlow) home.findViewById(R.id.mViewFlow);
        // Waits for both the featured game text and at least one banner child, because the two
        // come from separate replies.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "山东省篮球联赛总决赛 第一场".equals(desc.getText().toString()) && banner.getChildCount() > 0;
            }
        });
        assertEquals("2025-07-09 19:30", ((TextView) home.findViewById(R.id.vs_time)).getText().toString());
        assertTrue(((TextView) home.findViewById(R.id.vs)).getText().toString().contains("济南队"));
        // The banner's side buffer is reported as 3.
        assertEquals(3, banner.getmSideBuffer());
        assertEquals(View.VISIBLE, home.findViewById(R.id.play_icon).getVisibility());

        // The player view opens the featured game's live page with id 1.
        home.findViewById(R.id.player).performClick();
        Intent game = nextStarted(home);
        assertEquals(X5WebActivity.class.getName(), game.getComponent().getClassName());
        assertEquals(StandInServer.HOST + "web/live?id=1", game.getStringExtra("url"));
        Activity page = open(game);
        assertEquals("山东省篮球联赛总决赛 第一场", ((TextView) page.findViewById(R.id.title)).getText().toString());

        // The last banner child opens the article with id 5 and passes its title as an extra.
        banner.getChildAt(banner.getChildCount() - 1).performClick();
        Intent article = nextStarted(home);
        assertEquals(X5WebActivity.class.getName(), article.getComponent().getClassName());
        assertEquals(StandInServer.HOST + "web/article?id=5", article.getStringExtra("url"));
        assertEquals("2025年山东省篮球联赛开幕", article.getStringExtra("title"));
    }

    @Test
    public void aRemadeHomeTabKeepsOneReloadReceiver() throws Exception {
        IndexActivity home = start(IndexActivity.class);
        Intent reload = new Intent("com.dorvodex.llonline.android.app.index");
        // Counts the receivers for the tab's reload action before the tab is remade.
        int before = shadowOf(home.getApplication()).getReceiversForIntent(reload).size();
        Fragment tab = home.getSupportFragmentManager().getFragments().get(0);
        // A detach followed by an attach rebuilds the fragment's view. An equal count afterwards
        // shows the tab unregisters its receiver as it re-registers it.
        home.getSupportFragmentManager().beginTransaction().detach(tab).commitNow();
        home.getSupportFragmentManager().beginTransaction().attach(tab).commitNow();
        assertEquals(before, shadowOf(home.getApplication()).getReceiversForIntent(reload).size());
    }

    @Test
    public void eachGridCellOpensItsScreen() throws Exception {
        AppManager.getInstances().token = null;
        IndexActivity home = start(IndexActivity.class);
        GridView grid = (GridView) home.findViewById(R.id.gridView);
        // The screens are listed in grid order, positions 0 to 5.
        Class<?>[] screens = {ShanDBasketBase.class, GamerunBase.class, SportsBase.class, FitnessPerson.class,
                SportsEvaluation.class, LoginActivity.class};
        for (int i = 0; i < screens.length; i++) {
            grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
            Intent next = nextStarted(home);
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            Activity screen = open(next);
            // The simple name is the failure message, so a failing cell names its screen.
            assertFalse(screens[i].getSimpleName(), screen.isFinishing());
            if (i == 4) {
                // Cell 4 passes the evaluation type as an extra.
                assertEquals("体育评论", next.getStringExtra("type"));
            }
            if (i == 5) {
                // Cell 5 opens login with "result" set to "no", unlike the fitness list, which
                // passes "yes".
                assertEquals("no", next.getStringExtra("result"));
            }
        }

        // Once a token is set, the login cell toasts instead of opening the login screen.
        AppManager.getInstances().token = StandInServer.tokenFor("13800000000");
        grid.performItemClick(grid.getAdapter().getView(5, null, grid), 5, 5);
        assertEquals("您已经登录", ShadowToast.getTextOfLatestToast());
    }
}
