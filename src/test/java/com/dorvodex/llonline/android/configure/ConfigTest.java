/*
 * Calls Config's static helpers directly: non-numeric time text passes through unchanged, and
 * empty collections, empty values and missing keys give empty output.
 */
package com.dorvodex.llonline.android.configure;

import android.view.View;
import android.widget.TextView;

import com.dorvodex.llonline.android.AppTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;

/**
 * Config's text and JSON helpers on the inputs they refuse.
 */
public class ConfigTest extends AppTest {

    @Test
    public void timesRefuseTextThatIsNoWholeNumberOfSeconds() {
        assertEquals("明天", Config.getStrTime2("明天"));
        // 3.0 prints without its fraction, while 3.5 keeps it.
        assertEquals("3", Config.doubleTrans2(3.0));
        assertEquals("3.5", Config.doubleTrans2(3.5));
    }

    @Test
    public void emptyValuesGiveEmptyJsonAndHiddenText() {
        assertEquals("[]", Config.getListtoString(new ArrayList<String>()));
        assertEquals("{}", Config.getSubMaptoString(new HashMap()));
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("name", "");
        // The Robolectric application is enough to build a TextView outside any activity.
        TextView tv = new TextView(RuntimeEnvironment.getApplication());
        Config.setTextNotNullG(tv, map, "name");
        assertEquals(View.GONE, tv.getVisibility());
        assertEquals("", Config.notNull(map, "missing"));
    }
}
