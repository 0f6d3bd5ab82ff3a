package com.dorvodex.llonline.android.adapter;

import android.content.Context;
import android.os.Handler;

import java.util.List;
import java.util.Map;

import com.dorvodex.llonline.android.configure.Config;

/**
 * Officer rows of the unit application (maps from AddPerson2): as ListUnit1Adapter, but showing
 * phone and officer title, and delete posts message 2.
 */
public class ListUnit2Adapter extends ListUnit1Adapter {

    public ListUnit2Adapter(Context mContext, List<Map> list, Handler handler) {
        super(mContext, list, handler);
        what = 2;
    }

    @Override
    String getInfo(Map map) {
        return Config.notNull(map, "phone") + "  " + Config.notNull(map, "officer_title");
    }

}
