/*
 * Calls upLoadGet and upLoadPost on a BaseActivity and on a fragment, then checks the Message each
 * one sends to a shared handler. Expected codes: 401 for an expired token, 400 with the server's
 * body for a bad login, and 500 for an unknown path or a refused connection. await waits until the
 * handler has stored a reply. Each test resets reply[0] before a further request, so the next
 * await sees only the new message.
 */
package com.dorvodex.llonline.android.base;

import android.os.Handler;
import android.os.Message;

import com.dorvodex.llonline.android.AppConstants;
import com.dorvodex.llonline.android.AppManager;
import com.dorvodex.llonline.android.AppTest;
import com.dorvodex.llonline.android.app.index.IndexActivity;
import com.dorvodex.llonline.android.db.UserToken;
import com.dorvodex.llonline.android.db.UserTokenDao;
import com.dorvodex.llonline.android.guide.GuideActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The request helpers' error branches: 401 ends the login, 400 carries the server's message, others arrive as 500.
 */
public class RequestTest extends AppTest {
    /**
     * Holds a single reply. Message.obtain copies it, so the copy remains valid after the looper
     * recycles the original.
     */
    final Message[] reply = new Message[1];
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            reply[0] = Message.obtain(msg);
        }
    };

    private Message await() throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return reply[0] != null;
            }
        });
        // Extra running time after the reply lets remaining work finish before the checks read the
        // token, the DAO row or the dialog.
        run(200);
        return reply[0];
    }

    @Test
    public void unauthorizedClearsTheTokenAndItsStoredRow() throws Exception {
        BaseActivity screen = start(GuideActivity.class);
        UserTokenDao dao = AppManager.getInstances().getDaoSession().getUserTokenDao();
        // Row 1 and the in-memory token both hold the same expired value, and the 401 must clear
        // both.
        dao.insert(new UserToken(1L, "expired"));
        AppManager.getInstances().token = "expired";
        screen.upLoadGet(AppConstants.SERVER_URL + AppConstants.ACCOUNT_INFO, "", handler, 4, true);
        assertEquals(401, await().what);
        assertNull(AppManager.getInstances().token);
        assertNull(dao.load(1L));
    }

    @Test
    public void aFailedConnectionReachesTheHandlerAsAnError() throws Exception {
        BaseActivity screen = start(GuideActivity.class);
        AppManager.getInstances().openProgress(screen, "");
        // A connection to port 1 on localhost is refused, so the request fails without a response.
        screen.upLoadGet("http://127.0.0.1:1/", "", handler, 3, false);
        assertEquals(500, await().what);
        // The progress dialog opened above must be closed once the request fails.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        reply[0] = null;
        screen.upLoadPost("http://127.0.0.1:1/", "{}", handler, 3, false);
        assertEquals(500, await().what);

        reply[0] = null;
        // The first fragment of the index screen is cast to BaseFragmnetActivity so the test can
        // call its own upLoadGet.
        BaseFragmnetActivity tab = (BaseFragmnetActivity) start(IndexActivity.class).getSupportFragmentManager().getFragments().get(0);
        tab.upLoadGet("http://127.0.0.1:1/", "", handler, 3, false);
        assertEquals(500, await().what);
    }

    @Test
    public void badRequestAndOtherErrorsReachTheHandler() throws Exception {
        BaseActivity screen = start(GuideActivity.class);
        screen.upLoadPost(AppConstants.SERVER_URL + AppConstants.LOGIN, "{\"phone\":\"13800000000\",\"password\":\"wrong\"}", handler, 3, false);
        Message bad = await();
        assertEquals(400, bad.what);
        // The 400 body is passed on as the message object and contains a message field.
        assertTrue(((String) bad.obj).contains("message"));

        reply[0] = null;
        screen.upLoadGet(AppConstants.SERVER_URL + "no/such/path", "", handler, 3, false);
        Message other = await();
        assertEquals(500, other.what);
        assertTrue(((String) other.obj).contains("message"));
    }
}
