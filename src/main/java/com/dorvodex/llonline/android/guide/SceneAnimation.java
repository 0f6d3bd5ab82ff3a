/*
 * Steps an ImageView through an array of drawable resources, starting as soon as the object is
 * constructed. It reports the end by sending message 106 to the given Handler. Each frame
 * schedules the next with postDelayed on the view, so the whole chain runs on the view's thread.
 */
package com.dorvodex.llonline.android.guide;

import android.os.Handler;
import android.widget.ImageView;

/**
 * Plays the frames on the ImageView, one every frameMillis ms, then sends message 106 to the handler.
 */
public class SceneAnimation {
    private ImageView mView;
    private int[] mFrames;
    private int mFrameMillis;
    private Handler mHandler;

    public SceneAnimation(ImageView view, int[] frames, int frameMillis, Handler handler) {
        mView = view;
        mFrames = frames;
        mFrameMillis = frameMillis;
        mHandler = handler;
        // An empty frames array makes this first call throw ArrayIndexOutOfBoundsException.
        play(0);
    }

    private void play(final int index) {
        mView.setImageResource(mFrames[index]);
        mView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (index + 1 < mFrames.length) {
                    play(index + 1);
                } else {
                    mHandler.obtainMessage(106).sendToTarget();
                }
            }
        }, mFrameMillis);
    }
}
