/*
 * Covers two screens under the home page. About is reached from the My tab of IndexActivity and
 * shows the app's version line. Feedback keeps a character counter and caps input at 512
 * characters, toasting once the cap is passed.
 */
package com.dorvodex.llonline.android.home;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.dorvodex.llonline.android.AppManager;
import com.dorvodex.llonline.android.AppTest;
import com.dorvodex.llonline.android.R;
import com.dorvodex.llonline.android.app.index.IndexActivity;
import com.dorvodex.llonline.android.app.index.function.AboutOur;
import com.dorvodex.llonline.android.app.index.function.Feedback;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** About (the version, from the My tab) and feedback (its counter and its limit). */
public class AboutFeedbackTest extends AppTest {

    @Test
    public void aboutShowsTheVersion() throws Exception {
        AppManager.getInstances().token = null;
        // The "from" extra set to "my" opens IndexActivity on the My tab, which is fragment 2.
        IndexActivity home = start(IndexActivity.class, new Intent().putExtra("from", "my"));
        home.getSupportFragmentManager().getFragments().get(2).getView().findViewById(R.id.ly4).performClick();
        Intent next = nextStarted(home);
        assertEquals(AboutOur.class.getName(), next.getComponent().getClassName());
        Activity about = open(next);
        assertEquals("关于我们", ((TextView) about.findViewById(R.id.title)).getText().toString());
        assertEquals("篮球在线   v1.0", ((TextView) about.findViewById(R.id.ver)).getText().toString());
    }

    @Test
    public void feedbackCountsUpTo512() throws Exception {
        Feedback feedback = start(Feedback.class);
        TextView number = (TextView) feedback.findViewById(R.id.number);
        EditText input = (EditText) feedback.findViewById(R.id.input);
        // The counter reads "length/512": empty input gives 0, and a 6-character text gives 6.
        assertEquals("0/512", number.getText().toString());
        input.setText("场地灯光太暗");
        assertEquals("6/512", number.getText().toString());
        // Staying under the cap raises no toast.
        assertNull(ShadowToast.getLatestToast());

        // 513 copies of one character: the first 512 fill the cap exactly, and the full array
        // passes it by one.
        char[] text = new char[513];
        Arrays.fill(text, '好');
        input.setText(new String(text, 0, 512));
        assertEquals("512/512", number.getText().toString());
        input.setText(new String(text));
        assertEquals("最多只能输入512个字", ShadowToast.getTextOfLatestToast());
        // Over the cap, the counter stays at 512, so the extra character is not counted.
        assertEquals("512/512", number.getText().toString());
    }
}
