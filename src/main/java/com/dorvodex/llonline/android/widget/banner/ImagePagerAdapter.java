/*
 * Supplies one centre-cropped ImageView per image url, loaded through Glide, for the banner
 * ViewFlow. setInfiniteLoop switches between a count equal to the url list and an effectively
 * endless count. In the endless mode getPosition folds positions back onto the list, so getItem
 * and getView index the list with position % size. Whether a page reacts to taps depends on the
 * entry of items at that index.
 */
package com.dorvodex.llonline.android.widget.banner;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.dorvodex.llonline.android.app.web.X5WebActivity;

import java.util.List;
import java.util.Map;

/**
 * Banner pages: one ImageView per url. With the infinite loop
 * the count is huge and position % size picks the image. When items is given (index-aligned
 * with the urls) and an item has a "link", a tap opens it with its "title" as the title.
 */
public class ImagePagerAdapter extends BaseAdapter {

    private Context context;
    private List<String> imageIdList;
    private List<Map<String, Object>> mapinfo;
    private List<Map> items;
    /**
     * Url count taken once at construction, so later changes to imageIdList do not alter getCount.
     */
    private int size;
    private boolean isInfiniteLoop;

    public ImagePagerAdapter(Context context, List<String> imageIdList,
                             List<Map<String, Object>> mapinfo, List<Map> items) {
        this.context = context;
        this.imageIdList = imageIdList;
        this.mapinfo = mapinfo;
        this.items = items;
        this.size = imageIdList.size();
        this.isInfiniteLoop = false;
    }

    public ImagePagerAdapter setInfiniteLoop(boolean isInfiniteLoop) {
        this.isInfiniteLoop = isInfiniteLoop;
        return this;
    }

    private int getPosition(int position) {
        // Folds a view position onto the list: with 4 urls, position 9 becomes 1. Without the
        // loop, positions are used as given.
        return isInfiniteLoop ? position % size : position;
    }

    @Override
    public int getCount() {
        // An empty list reports 0 even in loop mode, so no page is requested.
        if (size == 0) {
            return 0;
        }
        return isInfiniteLoop ? Integer.MAX_VALUE : size;
    }

    @Override
    public Object getItem(int position) {
        return imageIdList.get(getPosition(position));
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView;
        // Reuses a passed ImageView; ViewFlow passes null, so there a new one is made on each
        // switch.
        if (convertView instanceof ImageView) {
            imageView = (ImageView) convertView;
        } else {
            imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        final int index = getPosition(position);
        Glide.with(context).load(imageIdList.get(index)).into(imageView);
        // Only pages whose item has a link become clickable; the else branch clears any listener a
        // reused view may still carry from another page.
        if (items != null && items.get(index).get("link") != null) {
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Map item = items.get(index);
                    Intent intent = new Intent(context, X5WebActivity.class);
                    intent.putExtra("url", item.get("link").toString());
                    // A missing title becomes an empty string, so the extra is always a String.
                    intent.putExtra("title", item.get("title") == null ? "" : item.get("title").toString());
                    context.startActivity(intent);
                }
            });
        } else {
            imageView.setOnClickListener(null);
            imageView.setClickable(false);
        }
        return imageView;
    }
}
