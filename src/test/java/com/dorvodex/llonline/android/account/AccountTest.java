/*
 * Exercises the login, registration and password screens against the server at
 * AppConstants.SERVER_URL. Each test checks both what the screen does and what the server holds,
 * read through StandInServer or an authenticated GET. Tests type into fields, click views and then
 * wait on a toast, on the screen finishing or on an SMS code logged by StandInServer. A logged-in
 * token is expected in AppManager's token field and in row 1 of the UserToken DAO. Tests that need
 * an existing account post sms/send and then account/register with the code the server logged for
 * that phone.
 */
package com.dorvodex.llonline.android.account;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dorvodex.llonline.android.AppConstants;
import com.dorvodex.llonline.android.AppManager;
import com.dorvodex.llonline.android.AppTest;
import com.dorvodex.llonline.android.R;
import com.dorvodex.llonline.android.app.index.IndexActivity;
import com.dorvodex.llonline.android.app.index.fragment.MyFragment;
import com.dorvodex.llonline.android.app.index.function.VipActivity;
import com.dorvodex.llonline.android.app.login.LoginActivity;
import com.dorvodex.llonline.android.app.login.PasswordActivity;
import com.dorvodex.llonline.android.app.login.RegActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Password login, SMS login, registration, password change; the SMS button and the login-for-result codes. */
public class AccountTest extends AppTest {

    @Test
    public void passwordLoginKeepsTheTokenInMemoryAndRow1() throws Exception {
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.ed_phone, "13800000001");
        // A wrong password comes first: the error toast must appear and no token may be set.
        type(login, R.id.ed_password, "000000");
        click(login, R.id.btn_login);
        waitForToast("手机号或密码错误");
        assertNull(AppManager.getInstances().token);

        // The same phone with the right password starts the index screen. The token must be in
        // memory, in the stored row with id 1, and accepted by account/info for that phone.
        type(login, R.id.ed_password, "123456");
        click(login, R.id.btn_login);
        assertEquals(IndexActivity.class.getName(), nextStarted(login).getComponent().getClassName());
        String token = AppManager.getInstances().token;
        assertNotNull(token);
        assertEquals(token, AppManager.getInstances().getDaoSession().getUserTokenDao().load(1L).getToken());
        assertTrue(get("account/info", token).contains("\"phone\":\"13800000001\""));
    }

    @Test
    public void smsLoginWithTheCodeTheServerLogged() throws Exception {
        // The result extra is set to yes. A successful SMS login then ends with the screen
        // finishing with result code 1, as checked below.
        LoginActivity login = start(LoginActivity.class, new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("result", "yes"));
        click(login, R.id.btn_sms);
        assertEquals(View.VISIBLE, login.findViewById(R.id.sms_layout).getVisibility());
        final TextView getSms = (TextView) login.findViewById(R.id.get_sms);

        // Ten digits are one short, so the SMS button must stay unclickable.
        type(login, R.id.ed_phone, "1380000000");
        assertFalse(getSms.isClickable());
        // Eleven digits starting with 12 are refused with a toast, and the button stays
        // unclickable. The next number, starting with 13, enables it.
        type(login, R.id.ed_phone, "12800000002");
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        assertFalse(getSms.isClickable());
        type(login, R.id.ed_phone, "13800000002");
        assertTrue(getSms.isClickable());

        getSms.performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits for two things: the server has logged a code, and the button shows a
                // countdown that matches digits followed by s, such as 42s. Only then is the code
                // read.
                return StandInServer.lastSmsCode("13800000002") != null && getSms.getText().toString().matches("\\d+s");
            }
        });
        // The button cannot be clicked while the countdown runs.
        assertFalse(getSms.isClickable());
        type(login, R.id.ed_sms, StandInServer.lastSmsCode("13800000002"));
        click(login, R.id.btn_login);
        waitForFinish(login);
        assertEquals(1, shadowOf(login).getResultCode());
        assertEquals(AppManager.getInstances().token, AppManager.getInstances().getDaoSession().getUserTokenDao().load(1L).getToken());
        assertTrue(get("account/info", AppManager.getInstances().token).contains("\"phone\":\"13800000002\""));
    }

    @Test
    public void loginForResultAnswers2ForFoundAnd500ForBack() throws Exception {
        // With result=found, a successful password login finishes the screen with code 2.
        LoginActivity found = start(LoginActivity.class, new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("result", "found"));
        type(found, R.id.ed_phone, "13800000003");
        type(found, R.id.ed_password, "123456");
        click(found, R.id.btn_login);
        waitForFinish(found);
        assertEquals(2, shadowOf(found).getResultCode());

        LoginActivity left = start(LoginActivity.class, new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("result", "yes"));
        // Back with result=yes finishes the screen at once with code 500, with no waiting needed.
        left.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(left.isFinishing());
        assertEquals(500, shadowOf(left).getResultCode());
    }

    @Test
    public void registrationFromTheVipScreenWithTheLoggedCode() throws Exception {
        VipActivity vip = start(VipActivity.class);
        // The ly0 row on the VIP screen starts registration. The test follows that intent and
        // checks that it opens RegActivity.
        click(vip, R.id.ly0);
        final Activity reg = open(nextStarted(vip));
        assertEquals(RegActivity.class, reg.getClass());
        type(reg, R.id.ed_phone, "13912340006");
        click(reg, R.id.get_sms);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return StandInServer.lastSmsCode("13912340006") != null;
            }
        });
        type(reg, R.id.ed_sms, StandInServer.lastSmsCode("13912340006"));
        type(reg, R.id.ed_password, "lan2024");
        click(reg, R.id.btn_login);
        // Successful registration starts the index screen and sets a token. The server stores the
        // typed password, and account/info returns the new phone.
        assertEquals(IndexActivity.class.getName(), nextStarted(reg).getComponent().getClassName());
        assertNotNull(AppManager.getInstances().token);
        assertEquals("lan2024", StandInServer.userByPhone("13912340006").get("password"));
        assertTrue(get("account/info", AppManager.getInstances().token).contains("\"phone\":\"13912340006\""));
    }

    @Test
    public void passwordChangeFromTheMyTab() throws Exception {
        // The account is made directly on the server and its token is put in memory, so the index
        // screen opens with a logged-in user.
        newUser("13912340007", "123456");
        AppManager.getInstances().token = StandInServer.tokenFor("13912340007");
        IndexActivity index = start(IndexActivity.class, new Intent(RuntimeEnvironment.getApplication(), IndexActivity.class).putExtra("from", "my"));
        View my = null;
        // Looks for the MyFragment among the index screen's fragments. If none is found, my stays
        // null and the click below throws.
        for (Fragment f : index.getSupportFragmentManager().getFragments()) {
            if (f instanceof MyFragment) {
                my = f.getView();
            }
        }
        // ly2 on the My tab must start PasswordActivity, which is opened from the next started
        // intent.
        my.findViewById(R.id.ly2).performClick();
        Activity password = open(nextStarted(index));
        assertEquals(PasswordActivity.class, password.getClass());
        type(password, R.id.password, "qiu789");
        click(password, R.id.btn_passwrod);
        waitForToast("密码修改成功");
        assertTrue(password.isFinishing());
        // The server must hold the new password after the success toast.
        assertEquals("qiu789", StandInServer.userByPhone("13912340007").get("password"));
    }

    /**
     * setText fires any TextWatcher on the field just as typing does, so checks tied to text
     * changes run.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /**
     * Only the latest toast is compared, so a toast with the same text that is still the latest
     * also matches.
     */
    private static void waitForToast(final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    private static void waitForFinish(final Activity a) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return a.isFinishing();
            }
        });
    }

    /**
     * One client for every request in this class. Each request uses execute(), which blocks until
     * the response arrives.
     */
    private static final OkHttpClient HTTP = new OkHttpClient();

    /**
     * Sends the token in the x-access-token header and returns the body as text, whatever the
     * status.
     */
    private static String get(String path, String token) throws Exception {
        Response r = HTTP.newCall(new Request.Builder().url(AppConstants.SERVER_URL + path).header("x-access-token", token).build()).execute();
        return r.body().string();
    }

    /**
     * Posts a JSON body and closes the response without reading it or checking its status.
     */
    private static void post(String path, String json) throws Exception {
        HTTP.newCall(new Request.Builder().url(AppConstants.SERVER_URL + path)
                .post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json)).build()).execute().close();
    }

    /** A user of its own, registered with the logged SMS code. */
    private static void newUser(String phone, String password) throws Exception {
        post("sms/send", "{\"phone\":\"" + phone + "\"}");
        // lastSmsCode is read only after sms/send has returned, because execute() blocks until
        // then.
        post("account/register", "{\"phone\":\"" + phone + "\",\"code\":\"" + StandInServer.lastSmsCode(phone) + "\",\"password\":\"" + password + "\"}");
    }
}
