/*
 * Html.fromHtml calls getDrawable for each image source. It returns a URLDrawable placeholder at
 * once and starts an asynchronous Glide bitmap load. When the bitmap arrives, the callback scales
 * it, fills the placeholder and sets the TextView's text again, so layout is redone with the new
 * bounds.
 */
package com.dorvodex.llonline.android.util.html;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

/**
 * Supplies the img tags of an html text: each image starts empty, is loaded with Glide, scaled
 * to the TextView width if wider, and the text is set again so the TextView makes room for it.
 */
public class URLImageGetter implements Html.ImageGetter {

    String html;
    Context context;
    TextView textView;

    public URLImageGetter(String html, Context context, TextView textView) {
        this.html = html;
        this.context = context;
        this.textView = textView;
    }

    @Override
    public Drawable getDrawable(String source) {
        // The placeholder has zero bounds and no inner drawable until the load finishes, so the
        // image takes no space at first.
        final URLDrawable urlDrawable = new URLDrawable();
        Glide.with(context).load(source).asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                int width = resource.getWidth();
                int height = resource.getHeight();
                // Available width is the view width minus horizontal padding; before the TextView
                // is laid out this is zero or less, so the screen width is used instead.
                int max = textView.getWidth() - textView.getPaddingLeft() - textView.getPaddingRight();
                if (max <= 0) {
                    max = context.getResources().getDisplayMetrics().widthPixels;
                }
                if (width > max) {
                    // Height is scaled first, while width still holds the original value, to keep
                    // the aspect ratio: a 1600x900 image with max 800 becomes 800x450.
                    height = height * max / width;
                    width = max;
                }
                Drawable drawable = new BitmapDrawable(context.getResources(), resource);
                drawable.setBounds(0, 0, width, height);
                // Both drawables get the same bounds, because the text layout measures the
                // placeholder while draw forwards to the inner drawable.
                urlDrawable.setBounds(0, 0, width, height);
                urlDrawable.drawable = drawable;
                // Setting the same text again makes the TextView rebuild its layout, so the
                // placeholder's new height is taken into account.
                textView.setText(textView.getText());
            }
        });
        return urlDrawable;
    }

    /** Empty until its image arrives. */
    static class URLDrawable extends Drawable {

        Drawable drawable;

        @Override
        public void draw(Canvas canvas) {
            if (drawable != null) {
                drawable.draw(canvas);
            }
        }

        @Override
        public void setAlpha(int alpha) {
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
