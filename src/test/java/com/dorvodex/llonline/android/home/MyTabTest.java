/*
 * Tests the My tab, fragment 2 of IndexActivity, against StandInServer accounts. Each test that
 * changes state creates its own user by phone through newUser, so nickname, avatar and logout
 * changes never touch the shared seed users. waitForText covers the delay between an action and
 * the tab's refresh. find and click locate controls inside dialogs by type or by visible text.
 * request sends raw HTTP to the server and returns only the status code.
 */
package com.dorvodex.llonline.android.home;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dorvodex.llonline.android.AppConstants;
import com.dorvodex.llonline.android.AppManager;
import com.dorvodex.llonline.android.AppTest;
import com.dorvodex.llonline.android.Gallery;
import com.dorvodex.llonline.android.R;
import com.dorvodex.llonline.android.app.index.IndexActivity;
import com.dorvodex.llonline.android.app.login.LoginActivity;
import com.dorvodex.llonline.android.db.UserToken;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import standin.StandInServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The My tab: name and level, a login that refreshes it, nickname, avatar, logout. */
public class MyTabTest extends AppTest {

    @Test
    public void myTabShowsNameAndMembershipLevel() throws Exception {
        // Each entry holds a phone, the name the tab should show and the level label. The second
        // user has no nickname, so the tab shows the phone number instead.
        String[][] users = {
                {"13800000000", "李明", "VIP会员"},
                {"13800000001", "13800000001", "普通注册用户"},
                {"13800000002", "王芳", "认证VIP"},
                {"13800000003", "齐鲁篮球培训中心", "客服"}};
        for (String[] u : users) {
            AppManager.getInstances().token = StandInServer.tokenFor(u[0]);
            // A new IndexActivity is started for each user, so the tab reads each token from
            // scratch.
            View my = myTab(start(IndexActivity.class, new Intent().putExtra("from", "my")));
            waitForText(my, R.id.name, u[1]);
            assertEquals(u[2], ((TextView) my.findViewById(R.id.vip)).getText().toString());
        }
    }

    @Test
    public void aLoginFromTheMyTabFillsIt() throws Exception {
        AppManager.getInstances().token = null;
        IndexActivity home = start(IndexActivity.class, new Intent().putExtra("from", "my"));
        View my = myTab(home);
        assertFalse(home.getSupportFragmentManager().getFragments().get(2).isHidden());
        // Without a token, the name view shows the login prompt text.
        assertEquals("点击登录", ((TextView) my.findViewById(R.id.name)).getText().toString());
        my.findViewById(R.id.person_login).performClick();
        Intent toLogin = nextStarted(home);
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
        final Activity login = open(toLogin);
        ((EditText) login.findViewById(R.id.ed_phone)).setText("13800000000");
        ((EditText) login.findViewById(R.id.ed_password)).setText("123456");
        login.findViewById(R.id.btn_login).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return login.isFinishing();
            }
        });
        // Only the login's result code is passed back, with null data, and it is enough for the
        // tab to refill.
        shadowOf(home).receiveResult(toLogin, shadowOf(login).getResultCode(), null);
        waitForText(my, R.id.name, "李明");
        assertEquals("VIP会员", ((TextView) my.findViewById(R.id.vip)).getText().toString());
    }

    @Test
    public void aRemadeMyTabKeepsOneReloadReceiver() throws Exception {
        IndexActivity home = start(IndexActivity.class);
        Intent reload = new Intent("com.dorvodex.llonline.android.app.index.fragment.MyFragment");
        int before = shadowOf(home.getApplication()).getReceiversForIntent(reload).size();
        Fragment tab = home.getSupportFragmentManager().getFragments().get(2);
        home.getSupportFragmentManager().beginTransaction().detach(tab).commitNow();
        home.getSupportFragmentManager().beginTransaction().attach(tab).commitNow();
        assertEquals(before, shadowOf(home.getApplication()).getReceiversForIntent(reload).size());
    }

    @Test
    public void nicknameChangeIsKept() throws Exception {
        // Each test that registers uses its own phone, so the users it creates never clash.
        String phone = "13646460001";
        AppManager.getInstances().token = newUser(phone);
        View my = myTab(start(IndexActivity.class, new Intent().putExtra("from", "my")));
        waitForText(my, R.id.name, phone);

        my.findViewById(R.id.person_login).performClick();
        // A name of only spaces is rejected with a toast and is not sent.
        nicknameDialog("   ");
        assertEquals("新昵称不能是空哦", ShadowToast.getTextOfLatestToast());

        my.findViewById(R.id.person_login).performClick();
        nicknameDialog("篮球小将");
        waitForText(my, R.id.name, "篮球小将");
        // The server's stored user carries the new name, not just the view.
        assertEquals("篮球小将", StandInServer.userByPhone(phone).get("name"));
    }

    @Test
    public void avatarFromTheGalleryOrTheCameraIsUploadedAndSet() throws Exception {
        final String phone = "13646460002";
        AppManager.getInstances().token = newUser(phone);
        IndexActivity home = start(IndexActivity.class, new Intent().putExtra("from", "my"));
        View my = myTab(home);
        waitForText(my, R.id.name, phone);

        // Writes the seed image bytes into the cache dir, so the gallery result points at a real
        // file.
        File picture = new File(home.getCacheDir(), "gallery.png");
        byte[] bytes = StandInServer.ossObject("seed/head-1.png");
        Files.write(picture.toPath(), bytes);
        my.findViewById(R.id.icon).performClick();
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "相册");
        Intent pick = nextStarted(home);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Gallery.of builds the content URI handed back as the picked image.
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Gallery.of(picture)));
        // Passing null as previous accepts any upload under the user's prefix.
        String key = waitForNewHead(phone, null);
        // The uploaded object must match the picked file byte for byte.
        assertArrayEquals(bytes, fetch(AppConstants.OSS_URL + key));

        // The camera path runs with external storage reported as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        my.findViewById(R.id.icon).performClick();
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "拍照");
        Intent capture = nextStarted(home);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        byte[] photo = StandInServer.ossObject("seed/poster-2.png");
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Writes the photo to the EXTRA_OUTPUT path that the app chose, the way a camera app
        // would, and then returns a result with null data.
        Files.write(new File(output.getPath()).toPath(), photo);
        shadowOf(home).receiveResult(capture, Activity.RESULT_OK, null);
        // Excludes the gallery key, so the wait ends only on the camera upload.
        assertArrayEquals(photo, fetch(AppConstants.OSS_URL + waitForNewHead(phone, key)));
    }

    /** Waits until the user's head is set to an object uploaded under temp/<id>/ other than the previous one; returns its key. */
    private static String waitForNewHead(final String phone, final String previous) throws Exception {
        // Uploads for this user sit under temp/ followed by the user's id and a slash.
        final String prefix = "temp/" + StandInServer.userByPhone(phone).get("id") + "/";
        // A one-slot array lets the anonymous Callable store the key it finds.
        final String[] key = new String[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Object head = StandInServer.userByPhone(phone).get("head");
                for (String k : StandInServer.uploadedKeys()) {
                    // A key counts only if it has the prefix, differs from previous and is exactly
                    // the user's head URL.
                    if (k.startsWith(prefix) && !k.equals(previous) && (AppConstants.OSS_URL + k).equals(head)) {
                        key[0] = k;
                    }
                }
                return key[0] != null;
            }
        });
        return key[0];
    }

    @Test
    public void logoutEndsTheSession() throws Exception {
        String phone = "13646460003";
        String token = newUser(phone);
        AppManager.getInstances().token = token;
        // Stores the token as row 1, so the check below can prove that logout deletes it.
        AppManager.getInstances().getDaoSession().getUserTokenDao().insert(new UserToken(1L, token));
        View my = myTab(start(IndexActivity.class, new Intent().putExtra("from", "my")));
        waitForText(my, R.id.name, phone);

        my.findViewById(R.id.back_app).performClick();
        waitForText(my, R.id.name, "点击登录");
        assertNull(AppManager.getInstances().token);
        // After logout, both the in-memory token and the stored row are gone.
        assertNull(AppManager.getInstances().getDaoSession().getUserTokenDao().load(1L));
        assertEquals(View.GONE, my.findViewById(R.id.back_app).getVisibility());
        // The old token is refused with 401, so logout ended the session on the server too.
        assertEquals(401, request("GET", "api/account/info", null, token));
    }

    private static View myTab(IndexActivity home) {
        return home.getSupportFragmentManager().getFragments().get(2).getView();
    }

    private static void waitForText(final View root, final int id, final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(((TextView) root.findViewById(id)).getText().toString());
            }
        });
    }

    /** Types the name into the nickname dialog and confirms it. */
    private static void nicknameDialog(String name) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        find(dialog.getWindow().getDecorView(), EditText.class).setText(name);
        click(dialog.getWindow().getDecorView(), "确认");
    }

    /**
     * Depth-first search that checks the root itself first. It returns the first view of the type,
     * or null if none exists.
     */
    private static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = find(((ViewGroup) v).getChildAt(i), type);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    /**
     * Depth-first search for a TextView with exactly this text. It returns performClick's result,
     * so a match whose click returns false lets the search go on to later views.
     */
    private static boolean click(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v.performClick();
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (click(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Registers a new user on the stand-in server (SMS code, then REGISTER) and returns its token. */
    private static String newUser(String phone) throws Exception {
        // Registers only when the phone is unknown, so calling this again just returns a token.
        if (StandInServer.userByPhone(phone) == null) {
            request("POST", "api/sms/send", "{\"phone\":\"" + phone + "\"}", null);
            // The registration uses the last SMS code the server recorded for this phone.
            request("POST", "api/account/register", "{\"phone\":\"" + phone + "\",\"code\":\""
                    + StandInServer.lastSmsCode(phone) + "\",\"password\":\"123456\"}", null);
        }
        return StandInServer.tokenFor(phone);
    }

    /**
     * Sends an optional JSON body and an optional x-access-token header, then returns only the
     * HTTP status. The response body is never read.
     */
    private static int request(String method, String path, String body, String token) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(StandInServer.HOST + path).openConnection();
        c.setRequestMethod(method);
        if (token != null) {
            c.setRequestProperty("x-access-token", token);
        }
        if (body != null) {
            // setDoOutput has to be called before getOutputStream, or opening the stream fails.
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = c.getOutputStream();
            out.write(body.getBytes(StandardCharsets.UTF_8));
            out.close();
        }
        int status = c.getResponseCode();
        c.disconnect();
        return status;
    }
}
