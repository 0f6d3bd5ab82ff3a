/*
 * Counts down on its own thread, posting message 101 with the remaining count to the handler once
 * a second, from the starting index down to 0 inclusive, until the flag is cleared; a start of 6
 * sends seven messages.
 */
package com.dorvodex.llonline.android.service;

import android.content.Context;
import android.os.Handler;

public class AdvertThread extends Thread {
    Handler handler;
    Context mContext;
    int index = 6;
    boolean flag;

    public AdvertThread(Context context, Handler handler, int index) {
        this.mContext = context;
        this.handler = handler;
        this.index = index;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    @Override
    public void run() {
        // Set here, so a setFlag(false) made before start() is overwritten.
        flag = true;
        while (index >= 0 && flag == true) {
            try {
                handler.obtainMessage(101, index).sendToTarget();
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            index--;
        }
    }
}
