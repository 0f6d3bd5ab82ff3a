/*
 * Drives the bid and notice screens through Robolectric against StandInServer, checking both what
 * the screens show and what the server recorded. Each test reaches a screen with start or open
 * from AppTest. When it must act as a particular account, it sets AppManager's token from
 * StandInServer.tokenFor. Wherever a server reply has to land in a view, it passes a condition to
 * waitFor. The helpers read rows by asking a list's adapter for a fresh view, page a list by
 * selecting its last row and reporting an idle scroll, and find stored tenders through
 * StandInServer.tenders().
 */
package com.dorvodex.llonline.android.bids;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvodex.llonline.android.AppManager;
import com.dorvodex.llonline.android.AppTest;
import com.dorvodex.llonline.android.Gallery;
import com.dorvodex.llonline.android.R;
import com.dorvodex.llonline.android.app.index.IndexActivity;
import com.dorvodex.llonline.android.app.index.fragment.MyFragment;
import com.dorvodex.llonline.android.app.index.function.BidList;
import com.dorvodex.llonline.android.app.index.function.GamerunBase;
import com.dorvodex.llonline.android.app.index.function.MyBidList;
import com.dorvodex.llonline.android.app.index.function.NoticeHistory;
import com.dorvodex.llonline.android.app.index.info.BidGO;
import com.dorvodex.llonline.android.app.index.info.BidInfo;
import com.dorvodex.llonline.android.app.index.info.MyBidGO;
import com.dorvodex.llonline.android.app.index.info.MyBidInfo;
import com.dorvodex.llonline.android.app.index.info.NoticeInfo;
import com.dorvodex.llonline.android.app.web.X5WebActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import standin.StandInServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Bids and notices: the bid list and a bid, its result notice, a tender, my bids, the notice history. */
public class BidsTest extends AppTest {

    /**
     * Name of the bid with id 1; it is matched in the bid list, on the bid page and as the first
     * row of my bids after a tender.
     */
    private static final String BID1 = "山东省篮球联赛赛事转播服务采购项目";
    /**
     * Name of the bid with id 2, which the 13800000000 account has a tender on; my bids is
     * searched for it by name rather than by position.
     */
    private static final String BID2 = "篮球场馆木地板维修工程招标";

    /**
     * Pages the bid list at five, five and then two rows (5 + 5 + 2 = 12) and opens the first bid.
     * rowText takes raw adapter positions, which here count one row ahead of the data, so the
     * first bid sits at 1 and the twelfth at 12.
     */
    @Test
    public void bidsPagedAndABidOpened() throws Exception {
        GamerunBase host = start(GamerunBase.class);
        ((TabLayout) host.findViewById(R.id.tabs)).getTabAt(1).select();
        // The tab's fragment must be shown before list() looks it up, because list() fails the
        // test when it is not.
        run(100);
        ListView list = list(host, BidList.class);
        waitFor(rows(list, 5));
        assertEquals(BID1, rowText(list, 1, R.id.name));
        assertEquals("招标中", rowText(list, 1, R.id.type));
        assertEquals("评标中", rowText(list, 5, R.id.type));
        scrollToEnd(list);
        // Each scrollToEnd loads one more page, and the wait is on the exact total, so a page
        // added twice would not satisfy it.
        waitFor(rows(list, 10));
        scrollToEnd(list);
        waitFor(rows(list, 12));
        assertEquals("赛事票务系统建设项目", rowText(list, 12, R.id.name));
        assertEquals("已结束", rowText(list, 12, R.id.type));

        // Position and id 1 select the first bid, and the started intent must carry its id as the
        // string "1".
        list.performItemClick(null, 1, 1);
        Intent next = nextStarted(host);
        assertEquals(BidInfo.class.getName(), next.getComponent().getClassName());
        assertEquals("1", next.getStringExtra("id"));
        final BidInfo info = (BidInfo) open(next);
        // Waiting on the title means the bid's detail reply has arrived before the other fields
        // are read.
        waitFor(text(info, R.id.title, BID1));
        assertEquals("招标中", text(info, R.id.type));
        assertEquals("山东省篮球协会", text(info, R.id.unit));
        // An open bid shows the tender button and hides the notice row;
        // aClosedBidShowsItsResultNotice checks the reverse.
        assertEquals(View.VISIBLE, info.findViewById(R.id.btn).getVisibility());
        assertEquals(View.GONE, info.findViewById(R.id.notice_ly).getVisibility());
        assertEquals("招标文件.txt", rowText((ListView) info.findViewById(R.id.listView), 0, R.id.name));
        // the body's image arrives from the server into the text
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Spanned body = (Spanned) ((TextView) info.findViewById(R.id.body)).getText();
                ImageSpan[] images = body.getSpans(0, body.length(), ImageSpan.class);
                // Requires exactly one ImageSpan whose drawable has a non-zero width, so a span
                // whose image has not been sized yet does not count.
                return images.length == 1 && images[0].getDrawable().getBounds().width() > 0;
            }
        });
    }

    /**
     * Bid 7 is closed, so it has no tender button, and its notice row leads to the result notice.
     */
    @Test
    public void aClosedBidShowsItsResultNotice() throws Exception {
        BidInfo info = start(BidInfo.class, new Intent().putExtra("id", "7"));
        // For this bid the page puts the notice title in R.id.name, so the wait is on that field.
        waitFor(text(info, R.id.name, "省篮协办公设备采购项目中标结果公告"));
        assertEquals("已结束", text(info, R.id.type));
        assertEquals(View.GONE, info.findViewById(R.id.btn).getVisibility());
        info.findViewById(R.id.notice_ly).performClick();
        Intent next = nextStarted(info);
        assertEquals(NoticeInfo.class.getName(), next.getComponent().getClassName());
        // The notice screen loads its own title and body, so the wait is repeated there.
        Activity notice = open(next);
        waitFor(text(notice, R.id.title, "省篮协办公设备采购项目中标结果公告"));
        assertEquals("经评标委员会评审，省篮协办公设备采购项目中标单位为：济南齐鲁体育发展有限公司。公示期三天。", text(notice, R.id.body));
    }

    /**
     * A unit member files a tender on bid 1 with one photo; the test then checks the stored
     * record, the uploaded bytes and my bids.
     */
    @Test
    public void aUnitMemberTendersWithAnAttachment() throws Exception {
        AppManager.getInstances().token = StandInServer.tokenFor("13800000000");
        BidInfo info = start(BidInfo.class, new Intent().putExtra("id", "1"));
        // The button only starts the form once the account's role has loaded, hence the repeated
        // taps.
        Intent next = tapUntilStarted(info, R.id.btn);
        assertEquals(BidGO.class.getName(), next.getComponent().getClassName());
        final BidGO form = (BidGO) open(next);
        // The nanoTime suffix makes the organisation unique, so tenderOf finds this run's tender
        // among those that other tests left on the server.
        String org = "泉城体育器材有限公司" + System.nanoTime();
        ((TextView) form.findViewById(R.id.tender_org)).setText(org);
        ((TextView) form.findViewById(R.id.tender_people)).setText("王强");
        ((TextView) form.findViewById(R.id.tender_phone)).setText("13900001111");

        // The grid holds one cell more than the photos added: one cell before any pick, two after
        // one.
        final GridView grid = (GridView) form.findViewById(R.id.gridView);
        // a picker answering with a file Uri gives no gallery path: the photo is left out
        grid.performItemClick(null, 0, 0);
        // Answers the pick request that the tap started, with a Uri made straight from the file.
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(pickedImage())));
        // The count stays at 1, so no photo was added.
        assertEquals(1, grid.getAdapter().getCount());
        grid.performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult pick = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        File image = pickedImage();
        // Answered with Gallery.of's Uri for the file, the grid grows to two cells.
        shadowOf(form).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Gallery.of(image)));
        assertEquals(2, grid.getAdapter().getCount());

        form.findViewById(R.id.btn).performClick();
        // The form finishing marks a completed submit; the toast and the stored tender are checked
        // only after it.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return form.isFinishing();
            }
        });
        assertEquals("您的申请已提交，请耐心等待", ShadowToast.getTextOfLatestToast());
        Map<String, Object> tender = tenderOf(org);
        // The id is cast to Number so that an Integer, Long or Double value all compare.
        assertEquals(1, ((Number) tender.get("tbl_bids_id")).intValue());
        assertEquals("13900001111", tender.get("tender_phone"));
        // Only the gallery photo is stored, not the one answered with a file Uri, so the list has
        // one entry.
        List<?> files = (List<?>) tender.get("tender_attachment");
        assertEquals(1, files.size());
        String name = ((Map<?, ?>) files.get(0)).get("name").toString();
        assertTrue(name.endsWith(".png"));
        // The file fetched from the stored path must equal the picked PNG byte for byte.
        assertArrayEquals(Files.readAllBytes(image.toPath()), fetch(((Map<?, ?>) files.get(0)).get("path").toString()));

        // the tender shows up under my bids
        final ListView mine = (ListView) start(MyBidList.class).findViewById(R.id.listView);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The wait also covers my bids still being empty; its row 0 must then name the bid
                // just tendered for.
                return mine.getAdapter().getCount() > 0 && BID1.equals(rowText(mine, 0, R.id.name));
            }
        });
    }

    /**
     * Two photos are picked and the first file is deleted before submitting. No tender may be
     * stored, even though the other upload can succeed.
     */
    @Test
    public void aTenderWaitsForEveryUpload() throws Exception {
        AppManager.getInstances().token = StandInServer.tokenFor("13800000000");
        BidGO form = start(BidGO.class, new Intent().putExtra("id", "1"));
        ((TextView) form.findViewById(R.id.tender_org)).setText("历城体育用品商行");
        GridView grid = (GridView) form.findViewById(R.id.gridView);
        File[] images = {pickedImage(), pickedImage()};
        for (int i = 0; i < images.length; i++) {
            // Once i photos are in, position i is the last cell, the one that opens the picker.
            grid.performItemClick(null, i, i);
            shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                    new Intent().setData(Gallery.of(images[i])));
        }
        // Two photos plus the extra cell.
        assertEquals(3, grid.getAdapter().getCount());
        // The file is removed after the grid accepted it, so only its upload can fail.
        assertTrue(images[0].delete());
        int before = StandInServer.tenders().size();
        form.findViewById(R.id.btn).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "图片上传失败，请重试".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // Leaves time for the second upload and anything after it before checking that nothing was
        // stored and the form is still open.
        run(1000);
        assertEquals(before, StandInServer.tenders().size());
        assertFalse(form.isFinishing());
    }

    /**
     * An account that is neither a unit member nor a cooperating institution is stopped on the bid
     * page. Another account is stopped on the form by an organisation made only of spaces.
     */
    @Test
    public void otherRolesAndABlankOrganisationAreRefused() throws Exception {
        AppManager.getInstances().token = StandInServer.tokenFor("13800000001");
        final BidInfo info = start(BidInfo.class, new Intent().putExtra("id", "1"));
        waitFor(text(info, R.id.title, BID1));
        // Clears earlier toasts so that the null check below sees only toasts from these taps.
        ShadowToast.reset();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Taps on every check, since the first taps may come before the account's role has
                // loaded.
                info.findViewById(R.id.btn).performClick();
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
        assertEquals("您不是单位会员或合作机构，请注册后投标", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(info).getNextStartedActivity());

        AppManager.getInstances().token = StandInServer.tokenFor("13800000003");
        BidGO form = start(BidGO.class, new Intent().putExtra("id", "1"));
        ((TextView) form.findViewById(R.id.tender_org)).setText("   ");
        ((TextView) form.findViewById(R.id.tender_people)).setText("赵六");
        ((TextView) form.findViewById(R.id.tender_phone)).setText("13900002222");
        int before = StandInServer.tenders().size();
        // Spaces alone count as a blank organisation: the toast asks for the unit name and the
        // stored count must not change.
        form.findViewById(R.id.btn).performClick();
        run(300);
        assertEquals("单位名称不能为空", ShadowToast.getTextOfLatestToast());
        assertEquals(before, StandInServer.tenders().size());
    }

    /**
     * Goes from the My tab to my bids, then to the bid with this account's tender, to that tender
     * shown read-only, and on to its attachment in the web viewer.
     */
    @Test
    public void myBidDownToMyTenderAndItsAttachment() throws Exception {
        AppManager.getInstances().token = StandInServer.tokenFor("13800000000");
        IndexActivity index = start(IndexActivity.class);
        index.findViewById(R.id.tab_my).performClick();
        run(100);
        fragment(index, MyFragment.class).getView().findViewById(R.id.ly5).performClick();
        Intent next = nextStarted(index);
        assertEquals(MyBidList.class.getName(), next.getComponent().getClassName());
        Activity mine = open(next);
        ListView list = (ListView) mine.findViewById(R.id.listView);
        waitFor(rows(list, 1));
        // Scans every row because BID2's position is not fixed; with several matches the last one
        // wins.
        int row = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (BID2.equals(rowText(list, i, R.id.name))) {
                row = i;
            }
        }
        list.performItemClick(null, row, row);
        next = nextStarted(mine);
        assertEquals(MyBidInfo.class.getName(), next.getComponent().getClassName());
        assertEquals("2", next.getStringExtra("id"));
        MyBidInfo info = (MyBidInfo) open(next);
        waitFor(text(info, R.id.title, BID2));
        assertEquals("查看应标信息", text(info, R.id.btn));
        next = tapUntilStarted(info, R.id.btn);
        assertEquals(MyBidGO.class.getName(), next.getComponent().getClassName());

        MyBidGO tender = (MyBidGO) open(next);
        waitFor(text(tender, R.id.tender_org, "山东电力篮球俱乐部"));
        assertEquals("李明", text(tender, R.id.tender_people));
        // The loaded tender is shown read-only, with the organisation field disabled.
        assertEquals(false, tender.findViewById(R.id.tender_org).isEnabled());
        GridView grid = (GridView) tender.findViewById(R.id.gridView);
        // Only the stored attachment is shown, with no extra cell as on the form.
        assertEquals(1, grid.getAdapter().getCount());
        // Tapping the attachment opens X5WebActivity on the file's full URL under
        // StandInServer.HOST.
        grid.performItemClick(null, 0, 0);
        next = nextStarted(tender);
        assertEquals(X5WebActivity.class.getName(), next.getComponent().getClassName());
        String url = StandInServer.HOST + "llonline/seed/tender-1.png";
        assertEquals(url, next.getStringExtra("url"));
        Activity web = open(next);
        assertEquals(url, shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    /**
     * Pages the notice history at five rows and then one more (5 + 1 = 6).
     */
    @Test
    public void noticeHistoryPaged() throws Exception {
        GamerunBase host = start(GamerunBase.class);
        ((TabLayout) host.findViewById(R.id.tabs)).getTabAt(2).select();
        run(100);
        ListView list = list(host, NoticeHistory.class);
        waitFor(rows(list, 5));
        assertEquals("省篮协办公设备采购项目中标结果公告", rowText(list, 1, R.id.name));
        // The expected date is formatted by SimpleDateFormat in the JVM's default time zone.
        assertEquals("发布时间:" + new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(1750694400000L)),
                rowText(list, 1, R.id.createTime));
        scrollToEnd(list);
        waitFor(rows(list, 6));
        assertEquals("赛事票务系统建设项目中标结果公告", rowText(list, 6, R.id.name));
        assertEquals("经评标委员会评审，赛事票务系统建设项目中标单位为：山东鲁体文化传媒有限公司。公示期三天。", rowText(list, 6, R.id.body));
    }

    // ------------------------------------------------------------------ helpers

    private static Fragment fragment(FragmentActivity host, Class<? extends Fragment> type) {
        // Returns the first attached fragment of the given type, and fails the test rather than
        // returning null, so callers can chain getView().
        for (Fragment f : host.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f;
            }
        }
        throw new AssertionError(type.getSimpleName() + " is not shown");
    }

    private static ListView list(FragmentActivity host, Class<? extends Fragment> type) {
        return (ListView) fragment(host, type).getView().findViewById(R.id.listView);
    }

    /** Rows of data (header and footer rows aside). */
    private static Callable<Boolean> rows(final ListView list, final int n) {
        // Header and footer rows are subtracted, so an adapter count of 7 with one header and one
        // footer gives 5; a null adapter, before any load, is false.
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null
                        && list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == n;
            }
        };
    }

    private static String rowText(ListView list, int position, int id) {
        // Inflates a fresh row from the adapter at the raw position, with header rows included,
        // instead of reading a view on screen.
        View row = list.getAdapter().getView(position, null, list);
        TextView tv = (TextView) row.findViewById(id);
        // null when the row has no view with that id.
        return tv == null ? null : tv.getText().toString();
    }

    /** The user scrolls to the last row and lets go. */
    private static void scrollToEnd(ListView list) throws Exception {
        // Selects the last row before the footers, e.g. position 12 for an adapter count of 14
        // with one footer.
        list.setSelection(list.getCount() - 1 - list.getFooterViewsCount());
        // After the selection, the idle state is reported straight to the list, which must itself
        // be an OnScrollListener; paging in these tests follows from that call.
        run(100);
        ((AbsListView.OnScrollListener) list).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * A waitFor condition that holds once the TextView's text equals expected.
     */
    private static Callable<Boolean> text(final Activity a, final int id, final String expected) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return expected.equals(text(a, id));
            }
        };
    }

    /** Taps the button until the screen starts another (the account's role arrives after the screen shows). */
    private static Intent tapUntilStarted(final Activity a, final int id) throws Exception {
        // A one-element array lets the anonymous Callable hand the intent back out.
        final Intent[] next = new Intent[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                a.findViewById(id).performClick();
                // getNextStartedActivity removes the intent it returns, so it is kept here for the
                // caller.
                next[0] = shadowOf(a).getNextStartedActivity();
                return next[0] != null;
            }
        });
        return next[0];
    }

    private static Map<String, Object> tenderOf(String org) {
        // Returns the first stored tender with the given organisation and fails the test when
        // there is none.
        for (Map<String, Object> t : StandInServer.tenders()) {
            if (org.equals(t.get("tender_org"))) {
                return t;
            }
        }
        throw new AssertionError("no tender of " + org);
    }

    /** A photo for the gallery: a PNG file. */
    private static File pickedImage() throws Exception {
        // deleteOnExit removes the file when the JVM ends; aTenderWaitsForEveryUpload deletes one
        // sooner.
        File f = File.createTempFile("picked", ".png");
        f.deleteOnExit();
        BufferedImage img = new BufferedImage(90, 60, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 60; y++) {
            for (int x = 0; x < 90; x++) {
                // Each pixel's colour changes with x * y, so the 90 by 60 image is not a single
                // colour.
                img.setRGB(x, y, 0x2E86C1 + x * y);
            }
        }
        // Written as PNG, matching the .png name the stored attachment must keep.
        ImageIO.write(img, "png", f);
        return f;
    }
}
