/*
 * Fills in the membership forms reached from the VIP screen and checks what the server received.
 * Referee certification and institution applications each carry one photo, which is picked through
 * the Gallery provider. Unit membership moves through three panels and adds people from two child
 * screens. Region rows open a wheel dialog. The region label first shows the same region as row 0,
 * and pickRegion scrolls by whole rows, then confirms or cancels. Photos are new PNG files in a
 * per-test temporary folder. The upload-failure tests delete one picked file, and then no
 * application may be stored.
 */
package com.dorvodex.llonline.android.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvodex.llonline.android.AppConstants;
import com.dorvodex.llonline.android.AppManager;
import com.dorvodex.llonline.android.AppTest;
import com.dorvodex.llonline.android.Gallery;
import com.dorvodex.llonline.android.R;
import com.dorvodex.llonline.android.app.index.function.AddPerson1;
import com.dorvodex.llonline.android.app.index.function.AddPerson2;
import com.dorvodex.llonline.android.app.index.function.MemberAuthentication;
import com.dorvodex.llonline.android.app.index.function.VipActivity;
import com.dorvodex.llonline.android.app.index.info.OrganizationActivity;
import com.dorvodex.llonline.android.app.index.info.UnitVipActivity;
import com.dorvodex.llonline.android.widget.WheelView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import standin.StandInServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Referee certification with a photo, unit membership in three steps, institution application with a photo. */
public class MembershipTest extends AppTest {

    /**
     * JUnit gives each test a fresh folder and removes it afterwards, so photo files never carry
     * over between tests.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    @SuppressWarnings("unchecked")
    public void refereeCertificationWithAPhoto() throws Exception {
        // A new account for each test keeps adv_account empty until the form is sent.
        newUser("13912340008");
        AppManager.getInstances().token = StandInServer.tokenFor("13912340008");
        VipActivity vip = start(VipActivity.class);
        // Waits for AppManager's userId before clicking ly2, so the click happens with the user's
        // id known.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AppManager.getInstances().userId != null;
            }
        });
        click(vip, R.id.ly2);
        // ly2 shows a dialog. clickText searches its views for the option text and clicks it, and
        // returns false if no view has that text.
        assertTrue(clickText(ShadowDialog.getLatestDialog(), "裁判员认证"));
        Intent started = nextStarted(vip);
        // The form is started with type 1 and status 0, and the stored application later carries
        // type "1".
        assertEquals("1", started.getStringExtra("type"));
        assertEquals("0", started.getStringExtra("status"));
        final MemberAuthentication form = (MemberAuthentication) open(started);
        // Waits until the region label is filled, because the region checks below depend on it.
        waitForText(form, R.id.addr_n_tv, "济南市");
        assertEquals(View.VISIBLE, form.findViewById(R.id.shen_tiem).getVisibility());

        // Row 2 gives the city that the server later stores with tbl_region_id 3. Row 0 gives id 1
        // in the unit test, so in these tests the id is the row plus one.
        pickRegion(form, R.id.addr_n_layout, 2);
        assertEquals("淄博市", ((TextView) form.findViewById(R.id.addr_n_tv)).getText().toString());
        // Scrolling to row 4 and then cancelling must keep the earlier choice.
        pickRegion(form, R.id.addr_n_layout, 4, R.id.btn_false);
        assertEquals("淄博市", ((TextView) form.findViewById(R.id.addr_n_tv)).getText().toString());
        type(form, R.id.name_tv, "赵强");
        type(form, R.id.addr_tv, "人民路8号");
        type(form, R.id.political_status_tv, "群众");
        type(form, R.id.shen_tv, "2019-06");
        File photo = pickPhoto(form);

        click(form, R.id.btn);
        waitForToast("认证申请已提交，请耐心等待");
        assertTrue(form.isFinishing());
        assertEquals(1, shadowOf(form).getResultCode());

        Map<String, Object> user = StandInServer.userByPhone("13912340008");
        Map<String, Object> app = (Map<String, Object>) user.get("adv_account");
        // Numbers read back from the server map are Longs, hence 1L and 3L. type was sent as a
        // string and stays a String.
        assertEquals(1L, app.get("status"));
        assertEquals("1", app.get("type"));
        Map<String, Object> info = (Map<String, Object>) app.get("basic_info");
        assertEquals("赵强", info.get("name"));
        assertEquals("2019-06", info.get("approve_date"));
        assertEquals("群众", info.get("political"));
        // The stored address is the picked city followed by the typed street address.
        assertEquals("淄博市人民路8号", info.get("address"));
        assertEquals(3L, info.get("tbl_region_id"));
        List<String> attachments = (List<String>) app.get("attachments");
        assertEquals(1, attachments.size());
        // The photo must be uploaded under OSS_URL + temp/<user id>/, and the bytes fetched from
        // there must equal the PNG that was written.
        assertTrue(attachments.get(0).startsWith(AppConstants.OSS_URL + "temp/" + user.get("id") + "/"));
        assertArrayEquals(java.nio.file.Files.readAllBytes(photo.toPath()), fetch(attachments.get(0)));
    }

    @Test
    public void refereeCertificationWaitsForEveryUpload() throws Exception {
        newUser("13912340009");
        AppManager.getInstances().token = StandInServer.tokenFor("13912340009");
        MemberAuthentication form = start(MemberAuthentication.class, new Intent().putExtra("type", "1").putExtra("status", "0"));
        waitForText(form, R.id.addr_n_tv, "济南市");
        type(form, R.id.name_tv, "钱进");
        // The first picked file is deleted at once, so its upload fails. The form must report the
        // failure and send nothing, even though the second photo exists.
        assertTrue(pickPhoto(form).delete());
        pickPhoto(form);
        click(form, R.id.btn);
        waitForToast("图片上传失败，请重试");
        // Extra running time lets any late send arrive before the test checks that none did.
        run(1000);
        assertNull(StandInServer.userByPhone("13912340009").get("adv_account"));
        assertFalse(form.isFinishing());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void unitMembershipInThreeSteps() throws Exception {
        VipActivity vip = start(VipActivity.class);
        click(vip, R.id.ly1);
        UnitVipActivity unit = (UnitVipActivity) open(nextStarted(vip));
        waitForText(unit, R.id.addr_tv, "济南市");
        pickRegion(unit, R.id.addr_layout, 2);
        assertEquals("淄博市", ((TextView) unit.findViewById(R.id.addr_tv)).getText().toString());
        // Row 0 restores the first region, which is stored below as tbl_region_id 1.
        pickRegion(unit, R.id.addr_layout, 0);
        assertEquals("济南市", ((TextView) unit.findViewById(R.id.addr_tv)).getText().toString());

        // With no unit name, the first panel stays visible and a toast asks for the name.
        click(unit, R.id.btn);
        assertEquals("请先填写单位名称", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, unit.findViewById(R.id.vip_unit).getVisibility());
        type(unit, R.id.org_name, "泉城篮球俱乐部");
        type(unit, R.id.contact, "刘洋");
        type(unit, R.id.phone_1, "0531-8888666");
        click(unit, R.id.btn);
        assertEquals(View.VISIBLE, unit.findViewById(R.id.vip_unit1).getVisibility());

        click(unit, R.id.add);
        Intent addOwn = nextStarted(unit);
        Activity person = open(addOwn);
        assertEquals(AddPerson1.class, person.getClass());
        type(person, R.id.name, "周伟");
        type(person, R.id.phone, "13955556666");
        // Clicking no is stored on the server as gender 2 for this person.
        click(person, R.id.no);
        click(person, R.id.btn);
        // AddPerson1 finishes with code 2 and AddPerson2 with code 3. Robolectric does not deliver
        // activity results by itself, so each result is handed to the unit screen with
        // receiveResult.
        assertEquals(2, shadowOf(person).getResultCode());
        shadowOf(unit).receiveResult(addOwn, shadowOf(person).getResultCode(), shadowOf(person).getResultIntent());
        assertEquals(1, ((ListView) unit.findViewById(R.id.listView)).getAdapter().getCount());

        click(unit, R.id.unit1_next);
        assertEquals(View.VISIBLE, unit.findViewById(R.id.vip_unit2).getVisibility());
        click(unit, R.id.add2);
        Intent addOfficial = nextStarted(unit);
        Activity official = open(addOfficial);
        assertEquals(AddPerson2.class, official.getClass());
        type(official, R.id.name, "孙丽");
        type(official, R.id.officer_title, "秘书长");
        click(official, R.id.btn);
        assertEquals(3, shadowOf(official).getResultCode());
        shadowOf(unit).receiveResult(addOfficial, shadowOf(official).getResultCode(), shadowOf(official).getResultIntent());
        assertEquals(1, ((ListView) unit.findViewById(R.id.listView2)).getAdapter().getCount());

        click(unit, R.id.comf);
        waitForToast("您的申请已提交，请耐心等待");
        assertTrue(unit.isFinishing());
        // Takes the newest associator application, since earlier tests may have stored others.
        Map<String, Object> app = last(StandInServer.applications("associator"));
        Map<String, Object> associator = (Map<String, Object>) app.get("associator");
        assertEquals("泉城篮球俱乐部", associator.get("org_name"));
        assertEquals("刘洋", associator.get("contact"));
        assertEquals(1L, associator.get("tbl_region_id"));
        Map<String, Object> own = ((List<Map<String, Object>>) associator.get("org_info")).get(0);
        assertEquals("周伟", own.get("name"));
        // String.valueOf accepts gender whether the server keeps it as a number or as a string.
        assertEquals("2", String.valueOf(own.get("gender")));
        Map<String, Object> member = ((List<Map<String, Object>>) app.get("member")).get(0);
        assertEquals("孙丽", member.get("name"));
        assertEquals("秘书长", member.get("officer_title"));
    }

    @Test
    public void regionRowsTappedBeforeTheRegionsArrive() throws Exception {
        // All three forms are built directly and their region rows are tapped at once, before the
        // regions arrive. Cancelling must still leave each label to be filled with the first
        // region later.
        Activity[] forms = {Robolectric.buildActivity(UnitVipActivity.class).create().start().resume().get(),
                Robolectric.buildActivity(OrganizationActivity.class).create().start().resume().get(),
                Robolectric.buildActivity(MemberAuthentication.class, new Intent().putExtra("type", "1").putExtra("status", "0")).create().start().resume().get()};
        int[] rows = {R.id.addr_layout, R.id.addr_layout, R.id.addr_n_layout};
        int[] labels = {R.id.addr_tv, R.id.addr_tv, R.id.addr_n_tv};
        for (int i = 0; i < forms.length; i++) {
            click(forms[i], rows[i]);
            // getLatestDialog is read right after each tap, so each form cancels the dialog it
            // just opened.
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_false).performClick();
        }
        for (int i = 0; i < forms.length; i++) {
            waitForText(forms[i], labels[i], "济南市");
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void institutionApplicationWithAPhoto() throws Exception {
        VipActivity vip = start(VipActivity.class);
        click(vip, R.id.ly3);
        OrganizationActivity org = (OrganizationActivity) open(nextStarted(vip));
        waitForText(org, R.id.addr_tv, "济南市");

        // The empty form is sent first and must be refused with the name toast.
        click(org, R.id.btn);
        assertEquals("单位名称不能为空", ShadowToast.getTextOfLatestToast());
        type(org, R.id.org_name, "齐鲁篮球培训中心");
        type(org, R.id.legal_rep, "陈刚");
        // Scrolling to row 2 and then cancelling keeps the first region, which is stored as id 1.
        pickRegion(org, R.id.addr_layout, 2, R.id.btn_false);
        assertEquals("济南市", ((TextView) org.findViewById(R.id.addr_tv)).getText().toString());
        File photo = pickPhoto(org);
        click(org, R.id.btn);
        waitForToast("您的申请已提交，请耐心等待");
        assertTrue(org.isFinishing());

        Map<String, Object> app = last(StandInServer.applications("cooperation"));
        assertEquals("齐鲁篮球培训中心", app.get("org_name"));
        assertEquals("陈刚", app.get("legal_rep"));
        assertEquals(1L, app.get("tbl_region_id"));
        Map<String, Object> attachment = ((List<Map<String, Object>>) app.get("attachments")).get(0);
        // The attachment keeps its file name and a path of OSS_URL + temp/guest/ + that name. The
        // fetched bytes must match the PNG.
        assertEquals(AppConstants.OSS_URL + "temp/guest/" + attachment.get("name"), attachment.get("path"));
        assertArrayEquals(java.nio.file.Files.readAllBytes(photo.toPath()), fetch(attachment.get("path").toString()));
    }

    @Test
    public void institutionApplicationWaitsForEveryUpload() throws Exception {
        OrganizationActivity org = start(OrganizationActivity.class);
        waitForText(org, R.id.addr_tv, "济南市");
        type(org, R.id.org_name, "历下篮球训练营");
        assertTrue(pickPhoto(org).delete());
        pickPhoto(org);
        // Counting the stored applications first lets the check pass no matter what earlier tests
        // stored.
        int before = StandInServer.applications("cooperation").size();
        click(org, R.id.btn);
        waitForToast("图片上传失败，请重试");
        run(1000);
        assertEquals(before, StandInServer.applications("cooperation").size());
        assertFalse(org.isFinishing());
    }

    /** Taps the grid's add cell and answers the gallery pick with a new PNG file, as the user picking it. */
    private File pickPhoto(Activity a) throws Exception {
        // nanoTime in the name keeps the files picked in one test distinct.
        File png = folder.newFile("photo-" + System.nanoTime() + ".png");
        BufferedImage img = new BufferedImage(300, 240, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 240; y++) {
            for (int x = 0; x < 300; x++) {
                // Draws a 300x240 gradient where red grows with x, green grows with y, and blue is
                // fixed at 0x40. For example, pixel (150,120) is red 127, green 127 and blue 64.
                img.setRGB(x, y, (x * 255 / 300) << 16 | (y * 255 / 240) << 8 | 0x40);
            }
        }
        ImageIO.write(img, "png", png);
        GridView grid = (GridView) a.findViewById(R.id.gridView);
        int cells = grid.getAdapter().getCount();
        // The add cell is the grid's last cell, and clicking it must start an ACTION_PICK.
        grid.performItemClick(grid.getAdapter().getView(cells - 1, null, grid), cells - 1, cells - 1);
        Intent pick = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The pick is answered with the file's gallery Uri, after which the grid must gain one
        // cell.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Gallery.of(png)));
        assertEquals(cells + 1, grid.getAdapter().getCount());
        return png;
    }

    /** Opens the region wheel, scrolls it to the row and confirms. */
    public static void pickRegion(Activity a, int layout, int row) throws Exception {
        pickRegion(a, layout, row, R.id.btn_finish);
    }

    /** Opens the region wheel, scrolls it to the row and taps the button (confirm or cancel). */
    private static void pickRegion(Activity a, int layout, int row, int button) throws Exception {
        click(a, layout);
        run(100);
        Dialog dialog = ShadowDialog.getLatestDialog();
        WheelView wheel = (WheelView) dialog.findViewById(R.id.wv);
        // Scrolls by the row number times the height of the first item in the wheel's inner group,
        // e.g. row 2 with 40-pixel items scrolls to 80.
        wheel.scrollTo(0, row * ((ViewGroup) wheel.getChildAt(0)).getChildAt(0).getHeight());
        // An ACTION_UP is sent after the scroll, and run(300) gives the wheel time before the
        // button is tapped.
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        run(300);
        dialog.findViewById(button).performClick();
    }

    private static boolean clickText(Dialog dialog, String text) {
        return clickText(dialog.getWindow().getDecorView(), text);
    }

    /**
     * Depth-first search for a TextView with exactly this text. It stops at the first match and
     * returns the result of performClick.
     */
    private static boolean clickText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v.performClick();
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (clickText(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static Map<String, Object> last(List<Map<String, Object>> l) {
        // Expects a non-empty list; an empty one throws.
        return l.get(l.size() - 1);
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    private static void waitForText(final Activity a, final int id, final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(((TextView) a.findViewById(id)).getText().toString());
            }
        });
    }

    private static void waitForToast(final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /** A user of its own, registered with the logged SMS code. */
    private static void newUser(String phone) throws Exception {
        OkHttpClient http = new OkHttpClient();
        MediaType json = MediaType.parse("application/json; charset=utf-8");
        http.newCall(new Request.Builder().url(AppConstants.SERVER_URL + "sms/send")
                .post(RequestBody.create(json, "{\"phone\":\"" + phone + "\"}")).build()).execute().close();
        http.newCall(new Request.Builder().url(AppConstants.SERVER_URL + "account/register")
                .post(RequestBody.create(json, "{\"phone\":\"" + phone + "\",\"code\":\"" + StandInServer.lastSmsCode(phone)
                        + "\",\"password\":\"123456\"}")).build()).execute().close();
    }
}
