/*
 * Exercises the association content screens through Robolectric against StandInServer: the menu's
 * native and web pages, the news tabs and keyword search, paged category and people lists, a
 * person's profile and the web viewers. Most tests reach a screen from the ShanDBasketBase menu
 * through fromMenu, wait for rows with waitRows, and read text from adapter views offset past the
 * list's header. AutoListView lists are paged by scrolling until the footer reports all loaded.
 * Every article or video tap must start X5WebActivity, which viewer checks for its URL extra and
 * then opens to check the title and the loaded page.
 */
package com.dorvodex.llonline.android.content;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvodex.llonline.android.AppConstants;
import com.dorvodex.llonline.android.AppManager;
import com.dorvodex.llonline.android.AppTest;
import com.dorvodex.llonline.android.R;
import com.dorvodex.llonline.android.adapter.FragmentAdapter;
import com.dorvodex.llonline.android.app.index.IndexActivity;
import com.dorvodex.llonline.android.app.index.basket.BasketballHistoryActivity;
import com.dorvodex.llonline.android.app.index.basket.BasketballIntroductionActivity;
import com.dorvodex.llonline.android.app.index.basket.FamousPersonActivity;
import com.dorvodex.llonline.android.app.index.basket.Found;
import com.dorvodex.llonline.android.app.index.function.Achievement;
import com.dorvodex.llonline.android.app.index.function.CoachList;
import com.dorvodex.llonline.android.app.index.function.MechanismList;
import com.dorvodex.llonline.android.app.index.function.RefereeList;
import com.dorvodex.llonline.android.app.index.function.ShanDBasketBase;
import com.dorvodex.llonline.android.app.index.function.ShanDBasketball;
import com.dorvodex.llonline.android.app.index.function.SportsBase;
import com.dorvodex.llonline.android.app.index.function.SportsEvaluation;
import com.dorvodex.llonline.android.app.index.function.Trends;
import com.dorvodex.llonline.android.app.index.function.UnitList;
import com.dorvodex.llonline.android.app.index.info.FamousPersonInfo;
import com.dorvodex.llonline.android.app.login.LoginActivity;
import com.dorvodex.llonline.android.app.web.WebActivity;
import com.dorvodex.llonline.android.app.web.X5WebActivity;
import com.dorvodex.llonline.android.widget.AutoListView;

import org.junit.Test;

import java.util.concurrent.Callable;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Association content: the menu's pages, news, articles, people, lists and the web viewers. */
public class ContentTest extends AppTest {

    /**
     * Menu rows ly1 and ly7, and row 1 of ShanDBasketball, open static pages by name in the
     * viewer. The introduction is shown natively, and the history is shown natively only with a
     * token.
     */
    @Test
    public void associationPagesOpenInTheViewerAndNatively() throws Exception {
        ShanDBasketBase menu = start(ShanDBasketBase.class);
        menu.findViewById(R.id.ly1).performClick();
        viewer(nextStarted(menu), "篮协简介", AppConstants.WEB_URL + "static?name=篮协简介");
        menu.findViewById(R.id.ly7).performClick();
        viewer(nextStarted(menu), "历史战绩", AppConstants.WEB_URL + "static?name=历史战绩");

        ShanDBasketball old = start(ShanDBasketball.class);
        ListView rows = (ListView) old.findViewById(R.id.listView);
        rows.performItemClick(rows.getAdapter().getView(1, null, rows), 1, 1);
        viewer(nextStarted(old), "篮球历史", AppConstants.WEB_URL + "static?name=篮球历史");

        Activity intro = start(BasketballIntroductionActivity.class);
        // The introduction's text must be present as soon as the screen starts, with no wait.
        assertTrue(text(intro, R.id.context).startsWith("山东省篮球协会是全省篮球运动的群众性体育组织"));

        // Without a token the history screen starts LoginActivity instead, with the extra result
        // set to "yes".
        AppManager.getInstances().token = null;
        Activity history = start(BasketballHistoryActivity.class);
        Intent login = nextStarted(history);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("yes", login.getStringExtra("result"));
        // The token lives on AppManager.getInstances(), so it is set back to null in finally, even
        // if this part fails.
        AppManager.getInstances().token = StandInServer.tokenFor("13800000000");
        try {
            final Activity shown = start(BasketballHistoryActivity.class);
            waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    // The history text arrives later, so the wait is on its start and its end is
                    // checked afterwards.
                    return text(shown, R.id.context).startsWith("篮球运动于1891年");
                }
            });
            assertTrue(text(shown, R.id.context).endsWith("裁判员。"));
        } finally {
            AppManager.getInstances().token = null;
        }
    }

    /**
     * Tabs 0 and 2 of Trends each load their own category, and a news row opens its article in the
     * viewer.
     */
    @Test
    public void newsTabsShowTheirCategoryAndOpenAnArticle() throws Exception {
        Trends trends = (Trends) fromMenu(R.id.ly3, Trends.class);
        AutoListView news = tabList(trends, 0);
        waitRows(news, 5);
        assertEquals("山东省篮球协会召开2025年度工作会议", text(row(news, 0), R.id.name));
        // A footer offering more means the first page is not the last.
        assertEquals("加载更多", footer(news));

        ((TabLayout) trends.findViewById(R.id.tabs)).getTabAt(2).select();
        AutoListView games = tabList(trends, 2);
        waitRows(games, 5);
        assertEquals("山东省篮球联赛常规赛第一轮战罢", text(row(games, 0), R.id.name));

        // The viewer's title is the article name cut short and ended with an ellipsis, and the URL
        // carries the article id.
        viewer(click(trends, news, 1), "省篮协赴济南调研青少年篮球…", AppConstants.WEB_URL + "article?id=2");
    }

    private static AutoListView tabList(final Trends trends, final int tab) throws Exception {
        // Waits until the page fragment that FragmentAdapter gives for the tab has created its
        // view, then takes its R.id.lstv list.
        final FragmentAdapter pages = (FragmentAdapter) ((ViewPager) trends.findViewById(R.id.viewpager)).getAdapter();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return pages.getItem(tab).getView() != null;
            }
        });
        return (AutoListView) pages.getItem(tab).getView().findViewById(R.id.lstv);
    }

    /**
     * Typing alone runs the search. Two space-separated words give four rows, and the footer says
     * all loaded. A keyword matching nothing empties the list and shows inset_ly inside
     * found_list.
     */
    @Test
    public void searchByKeyword() throws Exception {
        Trends trends = start(Trends.class);
        trends.findViewById(R.id.found).performClick();
        AutoListView found = (AutoListView) trends.findViewById(R.id.listView);
        ((EditText) trends.findViewById(R.id.found_et)).setText("三人 篮球");
        waitRows(found, 4);
        assertEquals("山东省三人篮球联赛济南赛区启动", text(row(found, 0), R.id.name));
        assertEquals("三人篮球在基层推广的经验与不足", text(row(found, 3), R.id.name));
        assertEquals("已全部加载", footer(found));
        viewer(click(trends, found, 1), "三人篮球联赛烟台站落幕", AppConstants.WEB_URL + "article?id=21");

        ((EditText) trends.findViewById(R.id.found_et)).setText("没有这样的文章");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows(found) == 0;
            }
        });
        assertEquals(View.VISIBLE, trends.findViewById(R.id.found_list).findViewById(R.id.inset_ly).getVisibility());
    }

    /**
     * The keyword is cleared before its reply comes, so after run(3000) the list must still have
     * no rows; a late reply for the old keyword must not fill it.
     */
    @Test
    public void searchClearedBeforeItsReplyStaysEmpty() throws Exception {
        Trends trends = start(Trends.class);
        trends.findViewById(R.id.found).performClick();
        AutoListView found = (AutoListView) trends.findViewById(R.id.listView);
        ((EditText) trends.findViewById(R.id.found_et)).setText("三人 篮球");
        ((EditText) trends.findViewById(R.id.found_et)).setText("");
        run(3000);
        assertEquals(0, rows(found));
    }

    /**
     * Cell 4 of the index grid opens SportsEvaluation, which pages from 5 to 7 rows. SportsBase's
     * 4 rows come on one page, so its footer already says all loaded.
     */
    @Test
    public void categoryListPagedToItsEnd() throws Exception {
        IndexActivity index = start(IndexActivity.class);
        GridView cells = (GridView) index.findViewById(R.id.gridView);
        // The cell's own view is passed, with 4 as both its position and its id.
        cells.performItemClick(cells.getAdapter().getView(4, null, cells), 4, 4);
        Intent intent = nextStarted(index);
        assertEquals(SportsEvaluation.class.getName(), intent.getComponent().getClassName());
        Activity list = open(intent);
        assertEquals("体育评论", text(list, R.id.title));
        AutoListView articles = (AutoListView) list.findViewById(R.id.listView);
        waitRows(articles, 5);
        assertEquals("加载更多", footer(articles));
        pageToEnd(articles, 7);
        assertEquals("校园篮球联赛赛制改革述评", text(row(articles, 6), R.id.name));
        // Row 5 is on the second page, and its title is cut short with an ellipsis like the news
        // article's.
        viewer(click(list, articles, 5), "三人篮球在基层推广的经验与…", AppConstants.WEB_URL + "article?id=46");

        SportsBase sports = start(SportsBase.class);
        AutoListView industry = (AutoListView) sports.findViewById(R.id.listView);
        waitRows(industry, 4);
        assertEquals("山东篮球产业发展报告发布", text(row(industry, 0), R.id.name));
        assertEquals("已全部加载", footer(industry));
    }

    /**
     * Row 1 of the people list opens FamousPersonInfo, whose title and name fields both show the
     * person's name.
     */
    @Test
    public void famousPersonAndProfile() throws Exception {
        Activity famous = fromMenu(R.id.ly6, FamousPersonActivity.class);
        ListView people = (ListView) famous.findViewById(R.id.listView);
        waitRows(people, 6);
        assertEquals("李秀英", text(row(people, 1), R.id.name));
        Intent intent = click(famous, people, 1);
        assertEquals(FamousPersonInfo.class.getName(), intent.getComponent().getClassName());
        Activity profile = open(intent);
        assertEquals("李秀英", text(profile, R.id.title));
        assertEquals("李秀英", text(profile, R.id.name));
        assertEquals("山东青岛", text(profile, R.id.addr));
        assertEquals("1970-09", text(profile, R.id.bri));
        assertEquals("后卫", text(profile, R.id.weizhi));
        // contains rather than equals, so desc may hold more than this sentence.
        assertTrue(text(profile, R.id.desc).contains("前山东女篮主力后卫，曾多次入选国家集训队。"));
    }

    /**
     * Achievement rows come on a single load of 5, with the author shown behind its label.
     */
    @Test
    public void achievements() throws Exception {
        Activity list = fromMenu(R.id.ly8, Achievement.class);
        ListView rows = (ListView) list.findViewById(R.id.listView);
        waitRows(rows, 5);
        assertEquals("山东篮球运动发展史", text(row(rows, 0), R.id.name));
        assertEquals("作者:山东省篮球协会", text(row(rows, 0), R.id.author));
        assertEquals("系统梳理了山东篮球运动从起步到发展的历程。", text(row(rows, 0), R.id.brief));
        assertEquals("山东省篮球场地设施调查报告", text(row(rows, 4), R.id.name));
    }

    /**
     * Video rows open the viewer on a resource URL under StandInServer.HOST rather than
     * AppConstants.WEB_URL, and the list pages to 10 rows.
     */
    @Test
    public void videoPlayedInTheViewer() throws Exception {
        Activity list = fromMenu(R.id.ly9, Found.class);
        AutoListView videos = (AutoListView) list.findViewById(R.id.listView);
        waitRows(videos, 5);
        assertEquals("篮球基本功：行进间运球", text(row(videos, 1), R.id.name));
        viewer(click(list, videos, 1), "篮球基本功：行进间运球", StandInServer.HOST + "web/resource?id=2");
        pageToEnd(videos, 10);
        assertEquals("裁判手势教学", text(row(videos, 9), R.id.name));
    }

    @Test
    public void coaches() throws Exception {
        // The first coach is checked for level and gender, and the eleventh, the last, for gender.
        people(R.id.ly10, CoachList.class, "教练员", "王志刚", "国家级教练员", "男", "孙红霞", "女");
    }

    @Test
    public void referees() throws Exception {
        people(R.id.ly11, RefereeList.class, "裁判员", "刘立新", "国际级裁判员", "男", "张学军", "男");
    }

    /**
     * Opens a people list from the menu and checks its title and the first row's name, level and
     * gender. It then pages to 11 rows and checks the last one, at index 10.
     */
    private static void people(int menuRow, Class<? extends Activity> type, String title, String first, String level,
                               String gender, String last, String lastGender) throws Exception {
        Activity list = fromMenu(menuRow, type);
        assertEquals(title, text(list, R.id.title));
        AutoListView rows = (AutoListView) list.findViewById(R.id.listView);
        waitRows(rows, 5);
        assertEquals(first, text(row(rows, 0), R.id.name));
        assertEquals(level, text(row(rows, 0), R.id.level));
        assertEquals(gender, text(row(rows, 0), R.id.gender));
        pageToEnd(rows, 11);
        assertEquals(last, text(row(rows, 10), R.id.name));
        assertEquals(lastGender, text(row(rows, 10), R.id.gender));
    }

    /**
     * Unit rows show website, region and address behind their labels, and paging ends at 11 rows.
     */
    @Test
    public void unitMembers() throws Exception {
        Activity list = fromMenu(R.id.ly12, UnitList.class);
        AutoListView rows = (AutoListView) list.findViewById(R.id.listView);
        waitRows(rows, 5);
        View first = row(rows, 0);
        assertEquals("济南市篮球协会", text(first, R.id.org_name));
        assertEquals("网址:http://www.jnba.example", text(first, R.id.site_url));
        assertEquals("地区:济南市", text(first, R.id.region_name));
        assertEquals("地址:济南市体育中心综合楼200室", text(first, R.id.post_address));
        pageToEnd(rows, 11);
        assertEquals("日照市篮球协会", text(row(rows, 10), R.id.org_name));
    }

    @Test
    public void cooperatingInstitutions() throws Exception {
        Activity list = fromMenu(R.id.ly13, MechanismList.class);
        AutoListView rows = (AutoListView) list.findViewById(R.id.listView);
        waitRows(rows, 5);
        View first = row(rows, 0);
        assertEquals("齐鲁篮球培训中心", text(first, R.id.org_name));
        assertEquals("网址:http://www.coop1.example", text(first, R.id.site_url));
        // For an institution the region line is hidden rather than shown empty.
        assertEquals(View.GONE, first.findViewById(R.id.region_name).getVisibility());
        assertEquals("地址:济南市文化路10号", text(first, R.id.post_address));
        pageToEnd(rows, 11);
        assertEquals("日照阳光篮球俱乐部", text(row(rows, 10), R.id.org_name));
    }

    @Test
    public void webActivityLoadsItsPage() throws Exception {
        WebActivity web = start(WebActivity.class);
        assertEquals("http://www.games.example/game/71388180da97c6bc?s=3", shadowOf(webView(web)).getLastLoadedUrl());
    }

    // ------------------------------------------------------------------ helpers

    /** Checks the viewer's intent, opens it and checks its title and the page it loaded. */
    private static void viewer(Intent intent, String title, String url) throws Exception {
        assertEquals(X5WebActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(url, intent.getStringExtra("url"));
        X5WebActivity web = (X5WebActivity) open(intent);
        assertEquals(title, text(web, R.id.title));
        assertEquals(url, shadowOf(webView(web)).getLastLoadedUrl());
    }

    private static WebView webView(Activity a) {
        return (WebView) a.findViewById(R.id.webView);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Data rows of a list (the header and footer of AutoListView not counted). */
    private static int rows(ListView lv) {
        // Zero while the adapter is null; otherwise header and footer rows are subtracted, so a
        // count of 7 with one header and one footer gives 5.
        return lv.getAdapter() == null ? 0 : lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
    }

    private static View row(ListView lv, int i) {
        // Offsets i by the header count so that 0 is the first data row, unlike BidsTest's
        // rowText, which takes raw positions.
        return lv.getAdapter().getView(lv.getHeaderViewsCount() + i, null, lv);
    }

    private static void waitRows(final ListView lv, final int n) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows(lv) == n;
            }
        });
    }

    /** Taps data row i and returns the intent it started. */
    private static Intent click(Activity a, ListView lv, int i) throws Exception {
        // Adds the header count so that i stays a data index; the adapter's own item id at that
        // position is passed along.
        int position = lv.getHeaderViewsCount() + i;
        lv.performItemClick(row(lv, i), position, lv.getAdapter().getItemId(position));
        return nextStarted(a);
    }

    private static Activity fromMenu(int menuRow, Class<? extends Activity> type) throws Exception {
        // Starts a fresh menu for each call before tapping the row.
        ShanDBasketBase menu = start(ShanDBasketBase.class);
        menu.findViewById(menuRow).performClick();
        Intent intent = nextStarted(menu);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return open(intent);
    }

    /** Scrolls to the end until the list says all is loaded, then checks the rows and that a further scroll adds none. */
    private static void pageToEnd(final AutoListView lv, int total) throws Exception {
        // Stops after at most 10 rounds, so a list that never reports all loaded stops looping and
        // then fails at the footer check.
        for (int i = 0; i < 10 && !"已全部加载".equals(footer(lv)); i++) {
            // Each round waits for the row count to rise above its value before the scroll.
            final int before = rows(lv);
            scrollToEnd(lv);
            waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return rows(lv) > before;
                }
            });
        }
        assertEquals("已全部加载", footer(lv));
        assertEquals(total, rows(lv));
        // One more scroll after everything is loaded must add no rows, even after run(300).
        scrollToEnd(lv);
        run(300);
        assertEquals(total, rows(lv));
    }

    private static String footer(AutoListView lv) {
        // The footer is the adapter's last item and is itself a TextView.
        return ((TextView) lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv)).getText().toString();
    }

    /** Scrolls the list to its last row and lets it come to rest, as a user's fling does. */
    private static void scrollToEnd(AutoListView lv) throws Exception {
        // run(100) comes first so the list's height, used as the scroll step, is laid out.
        run(100);
        // Scrolls by one list height, at most 20 times, until the last adapter item, the footer,
        // is visible.
        for (int i = 0; i < 20 && lv.getLastVisiblePosition() < lv.getCount() - 1; i++) {
            lv.scrollListBy(lv.getHeight());
        }
        // The idle state is then reported to the AutoListView itself, as the end of a fling would
        // be.
        lv.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }
}
