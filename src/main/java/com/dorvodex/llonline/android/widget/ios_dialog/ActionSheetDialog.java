/*
 * Builds a bottom-anchored dialog in code: a rounded white panel holding an optional title and the
 * items, and below it a separate rounded cancel button. builder() must run first because it
 * creates the dialog and the views that setTitle, setCancelable, setCanceledOnTouchOutside and
 * show use. addSheetItem only records entries. show() turns them into rows with dividers and then
 * displays the window at full width. Choosing an item or cancel dismisses the dialog.
 */
package com.dorvodex.llonline.android.widget.ios_dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * iOS-style action sheet at the bottom of the screen: an optional title, the added items and a
 * cancel button. Item listeners get the 1-based position of the item.
 */
public class ActionSheetDialog {

    public interface OnSheetItemClickListener {
        void onClick(int which);
    }

    public enum SheetItemColor {
        Blue("#037BFF"), Red("#FD4A2E");

        /**
         * A hex colour string, parsed with Color.parseColor where text is coloured.
         */
        private String name;

        SheetItemColor(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    private static class SheetItem {
        String name;
        SheetItemColor color;
        OnSheetItemClickListener itemClickListener;

        SheetItem(String name, SheetItemColor color, OnSheetItemClickListener itemClickListener) {
            this.name = name;
            this.color = color;
            this.itemClickListener = itemClickListener;
        }
    }

    private Context context;
    private Dialog dialog;
    private TextView txt_title;
    private LinearLayout lLayout_content;
    /**
     * Items in the order added; each row's 1-based number comes from this order.
     */
    private List<SheetItem> sheetItemList = new ArrayList<SheetItem>();
    private float density;

    public ActionSheetDialog(Context context) {
        this.context = context;
        this.density = context.getResources().getDisplayMetrics().density;
    }

    public ActionSheetDialog builder() {
        int pad = dp(8);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);

        lLayout_content = new LinearLayout(context);
        lLayout_content.setOrientation(LinearLayout.VERTICAL);
        // roundWhite returns a new drawable on each call, so the panel and the cancel button do
        // not share one.
        lLayout_content.setBackgroundDrawable(roundWhite());
        root.addView(lLayout_content, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        txt_title = new TextView(context);
        txt_title.setGravity(Gravity.CENTER);
        txt_title.setTextColor(0xFF8F8F8F);
        txt_title.setTextSize(13);
        txt_title.setPadding(pad, dp(12), pad, dp(12));
        // Hidden until setTitle; the divider rule in setSheetItems reads this visibility.
        txt_title.setVisibility(View.GONE);
        lLayout_content.addView(txt_title, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView txt_cancel = new TextView(context);
        txt_cancel.setText("取消");
        txt_cancel.setGravity(Gravity.CENTER);
        txt_cancel.setTextSize(18);
        txt_cancel.setTextColor(Color.parseColor(SheetItemColor.Blue.getName()));
        txt_cancel.setTypeface(Typeface.DEFAULT_BOLD);
        txt_cancel.setBackgroundDrawable(roundWhite());
        LinearLayout.LayoutParams cancelLp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, dp(45));
        cancelLp.topMargin = pad;
        root.addView(txt_cancel, cancelLp);
        txt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only dismisses; no item listener is called.
                dialog.dismiss();
            }
        });

        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        Window window = dialog.getWindow();
        // A transparent window background lets the rounded corners and the gap above the cancel
        // button show through, and removing the decor padding lets the sheet reach the screen
        // edges.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setGravity(Gravity.BOTTOM);
        return this;
    }

    public ActionSheetDialog setTitle(String title) {
        txt_title.setText(title);
        txt_title.setVisibility(View.VISIBLE);
        return this;
    }

    public ActionSheetDialog setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public ActionSheetDialog addSheetItem(String strItem, SheetItemColor color,
                                          OnSheetItemClickListener listener) {
        sheetItemList.add(new SheetItem(strItem, color, listener));
        return this;
    }

    private void setSheetItems() {
        for (int i = 0; i < sheetItemList.size(); i++) {
            // Listeners get 1-based numbers: the first row added reports 1.
            final int index = i + 1;
            final SheetItem sheetItem = sheetItemList.get(i);
            // A 1-px divider goes above every row except the first one when there is no title;
            // with a title and two items the panel reads title, line, item, line, item.
            if (i > 0 || txt_title.getVisibility() == View.VISIBLE) {
                View line = new View(context);
                line.setBackgroundColor(0xFFDDDDDD);
                lLayout_content.addView(line, new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, 1));
            }
            TextView textView = new TextView(context);
            textView.setText(sheetItem.name);
            textView.setTextSize(18);
            textView.setGravity(Gravity.CENTER);
            // A null colour falls back to blue.
            SheetItemColor color = sheetItem.color == null ? SheetItemColor.Blue : sheetItem.color;
            textView.setTextColor(Color.parseColor(color.getName()));
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismisses before calling the listener, so the sheet is already closing when
                    // the listener runs.
                    dialog.dismiss();
                    if (sheetItem.itemClickListener != null) {
                        sheetItem.itemClickListener.onClick(index);
                    }
                }
            });
            lLayout_content.addView(textView, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, dp(45)));
        }
    }

    public void show() {
        // Rows are built from sheetItemList here, not in addSheetItem.
        setSheetItems();
        dialog.show();
        // Full width and wrapped height, set on the window once it is shown.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private GradientDrawable roundWhite() {
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(dp(8));
        return bg;
    }

    private int dp(float value) {
        // Adding 0.5 before truncating rounds to the nearest pixel: 45 dp at density 1.5 is 67.5 +
        // 0.5, giving 68.
        return (int) (value * density + 0.5f);
    }
}
