package com.dorvodex.llonline.android.util;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

/**
 * Image loading with Glide. A null url clears the view (disImageLoad2 shows a plain colour).
 */
public class ImageUtils {

    public static void disImageLoad(Context context, String url, ImageView imageView) {
        Glide.with(context).load(url).into(imageView);
    }

    public static void disImageLoad(Context context, int resId, ImageView imageView) {
        Glide.with(context).load(resId).into(imageView);
    }

    /** User head: always fetched again, since a new head may replace the old one. */
    public static void disImageLoad1(Context context, String url, ImageView imageView) {
        Glide.with(context).load(url)
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(imageView);
    }

    /** List icons: a grey square while loading, on error and for a null url. */
    public static void disImageLoad2(Context context, String url, ImageView imageView) {
        Glide.with(context).load(url)
                .placeholder(new ColorDrawable(0xFFE5E5E5))
                .error(new ColorDrawable(0xFFE5E5E5))
                .into(imageView);
    }
}
