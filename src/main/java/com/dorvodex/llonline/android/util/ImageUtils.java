/*
 * Thin wrappers that hand a URL or a resource id to Glide, bound to the given Context, and load
 * the result into the ImageView. The three methods that take a String URL make the same Glide
 * call.
 */
package com.dorvodex.llonline.android.util;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * Image loading with Glide.
 */
public class ImageUtils {

    public static void disImageLoad(Context context, String url, ImageView imageView) {
        Glide.with(context).load(url).into(imageView);
    }

    public static void disImageLoad(Context context, int resId, ImageView imageView) {
        Glide.with(context).load(resId).into(imageView);
    }

    public static void disImageLoad1(Context context, String url, ImageView imageView) {
        Glide.with(context).load(url).into(imageView);
    }

    public static void disImageLoad2(Context context, String url, ImageView imageView) {
        Glide.with(context).load(url).into(imageView);
    }
}
