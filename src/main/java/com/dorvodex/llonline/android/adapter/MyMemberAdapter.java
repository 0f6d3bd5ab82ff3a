package com.dorvodex.llonline.android.adapter;

import android.content.Context;
import android.os.Handler;

import com.dorvodex.llonline.android.enjoy.MemberEnjoy;

import java.util.List;

/**
 * Read-only grid of uploaded attachments (MemberEnjoy(url)): MemberAdapter without delete
 * buttons.
 */
public class MyMemberAdapter extends MemberAdapter {

    public MyMemberAdapter(Context mContext, List<MemberEnjoy> list, Handler handler) {
        super(mContext, list, handler);
        editable = false;
    }

}
