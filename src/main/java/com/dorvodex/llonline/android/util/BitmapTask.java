/*
 * Extracts a video frame as a Bitmap off the main thread and shows it in an ImageView, caching
 * results in a caller-supplied map keyed by index. loadImage shows a cached bitmap or installs an
 * AsyncDrawable pointing back at this task, then executes it. onPostExecute sets the bitmap only
 * while the view still holds this task's drawable, and cancelPotentialWork follows the same link
 * to cancel an older task bound to the view.
 */
package com.dorvodex.llonline.android.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class BitmapTask extends AsyncTask<String, Void, Bitmap> {
    /**
     * Weak so a pending task does not keep a discarded view alive; onPostExecute skips the update
     * once it is cleared.
     */
    private WeakReference<ImageView> weakReference;
    public String data;
    private Context context;
    int index;
    /**
     * Shared cache owned by the caller; a failed extraction stores null, so containsKey stays true
     * and that index is never retried.
     */
    Map<Integer, Bitmap> map;

    public BitmapTask(ImageView imageView, Context context, int index,
                      Map<Integer, Bitmap> map) {
        weakReference = new WeakReference<ImageView>(imageView);
        this.context = context;
        this.index = index;
        this.map = map;
    }

    @Override
    protected Bitmap doInBackground(String... params) {
        Log.v("BitmapTask", "doInBackground  " + index + "   " + map.size() + "   " + map.containsKey(index));
        Bitmap bitmap;
        if (map.containsKey(index)) {
            bitmap = map.get(index);
        } else {
            // Set only on a cache miss, so on a hit data stays null and cancelPotentialWork treats
            // the task as loading something else.
            data = params[0];
            //获得视频的一帧图片
            MediaMetadataRetriever media = new MediaMetadataRetriever();
            try {
                media.setDataSource(data, new HashMap<String, String>());
                // A negative time asks the retriever for any frame it considers representative
                // rather than one at a set position.
                bitmap = media.getFrameAtTime(-1);
            } catch (RuntimeException e) {
                // A link the retriever cannot open gives no frame, like a video without one.
                e.printStackTrace();
                bitmap = null;
            } finally {
                try {
                    media.release();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            map.put(index, bitmap);
        }
        return bitmap;
    }

    public void loadImage(String data, ImageView imageView, int index) {
        Log.v("BitmapTask", "loadImage  " + index + "   " + map.containsKey(index));
        if (map.containsKey(index)) {
            imageView.setImageBitmap(map.get(index));
        } else {
            AsyncDrawable asyncDrawable = new AsyncDrawable(BitmapTask.this);
            imageView.setImageDrawable(asyncDrawable);
        }
        // Runs even on a cache hit; onPostExecute then leaves the view alone since it holds no
        // AsyncDrawable. An AsyncTask executes only once, so each loadImage call needs a fresh
        // task.
        execute(data);
    }

    /**
     * 当数据改变或者cancle的时候判断task是否继续执行
     */
    public static boolean cancelPotentialWork(String data, ImageView imageView) {
        final BitmapTask bitmapWorkerTask = getBitmapWorkerTask(imageView);

        if (bitmapWorkerTask != null) {
            final String bitmapData = bitmapWorkerTask.data;
            if (bitmapData == null || !bitmapData.equals(data)) {
                // 提前取消这个Task
                bitmapWorkerTask.cancel(true);
            } else {
                // 当前任务已经执行相同的数据加载
                return false;
            }
        }
        // 没有相关联的Task，或者是相关联的Task已经被取消了
        return true;
    }

    /**
     * 获取imageView 是绑定到异步任务当中
     */
    private static BitmapTask getBitmapWorkerTask(ImageView imageView) {
        if (imageView != null) {
            final Drawable drawable = imageView.getDrawable();
            if (drawable instanceof AsyncDrawable) {
                final AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
                return asyncDrawable.getBitmapWorkerTask();
            }
        }
        return null;

    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        ImageView imageView = weakReference.get();
        if (imageView != null && bitmap != null) {
            BitmapTask loader = getBitmapWorkerTask(imageView);
            // A view reused for another load holds a newer task's drawable, so this stale result
            // is dropped.
            if (this == loader) {
                imageView.setImageBitmap(bitmap);
            }
        }
        super.onPostExecute(bitmap);
    }

    static class AsyncDrawable extends BitmapDrawable {
        /**
         * Weak so the drawable does not hold the task; getBitmapWorkerTask returns null once it
         * has been collected.
         */
        private final WeakReference<BitmapTask> bitmapWorkerTaskReference;

        public AsyncDrawable(BitmapTask bitmapWorkerTask) {
            bitmapWorkerTaskReference = new WeakReference<BitmapTask>(
                    bitmapWorkerTask);
        }

        public BitmapTask getBitmapWorkerTask() {
            return bitmapWorkerTaskReference.get();
        }
    }
}
