/*
 * Counts down from 60 on its own thread, posting message 1 with each remaining count once a
 * second; at 0 it posts message 2 and stops itself, and setFlag(false) ends the loop earlier.
 */
package com.dorvodex.llonline.android.service;

import android.os.Handler;

public class SMSThread extends Thread {
    Handler handler;
    boolean flag = true;

    public SMSThread(Handler handler) {
        this.handler = handler;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    @Override
    public void run() {
        int index = 60;
        while (flag) {
            try {
                if (index > 0) {
                    handler.obtainMessage(1, index).sendToTarget();
                } else {
                    handler.obtainMessage(2, index).sendToTarget();
                    flag = false;
                }
                Thread.sleep(1000);
                // Skipped when sleep is interrupted, so that count is posted again.
                index--;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
