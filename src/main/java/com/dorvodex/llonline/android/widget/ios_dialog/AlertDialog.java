/*
 * Builds a centred dialog in code, with every part created hidden by builder(). setTitle, setMsg,
 * setEdMsg and the two button setters each reveal their part, so only what the caller sets
 * appears. builder() must run before any of them because they work on the views it creates. show()
 * decides whether the divider between the buttons is needed, then displays the window at 85 % of
 * the screen width. Either button dismisses the dialog before its listener runs.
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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * iOS-style alert: title, message, an optional input field and up to two buttons. A button
 * closes the dialog and then calls its listener.
 */
public class AlertDialog {

    private Context context;
    private Dialog dialog;
    private TextView txt_title;
    private TextView txt_msg;
    private EditText ed_msg;
    /**
     * Vertical divider between the buttons, shown only when both are.
     */
    private View btn_line;
    private TextView btn_neg;
    private TextView btn_pos;
    private float density;

    public AlertDialog(Context context) {
        this.context = context;
        this.density = context.getResources().getDisplayMetrics().density;
    }

    public AlertDialog builder() {
        // 15 dp padding shared by the title, message, input field and the top margin of the
        // divider line.
        int pad = dp(15);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(dp(8));
        // Rounded white panel; the window background is made transparent below so the corners
        // show.
        root.setBackgroundDrawable(bg);

        txt_title = new TextView(context);
        txt_title.setGravity(Gravity.CENTER);
        txt_title.setTextSize(18);
        txt_title.setTextColor(Color.BLACK);
        txt_title.setTypeface(Typeface.DEFAULT_BOLD);
        txt_title.setPadding(pad, pad, pad, 0);
        txt_title.setVisibility(View.GONE);
        root.addView(txt_title, matchWrap());

        txt_msg = new TextView(context);
        txt_msg.setGravity(Gravity.CENTER);
        txt_msg.setTextSize(15);
        txt_msg.setTextColor(0xFF333333);
        txt_msg.setPadding(pad, dp(10), pad, 0);
        txt_msg.setVisibility(View.GONE);
        root.addView(txt_msg, matchWrap());

        ed_msg = new EditText(context);
        ed_msg.setSingleLine(true);
        ed_msg.setTextSize(15);
        GradientDrawable edBg = new GradientDrawable();
        edBg.setColor(Color.WHITE);
        // The stroke width is 1 raw pixel, not scaled by density.
        edBg.setStroke(1, 0xFFCCCCCC);
        edBg.setCornerRadius(dp(4));
        ed_msg.setBackgroundDrawable(edBg);
        ed_msg.setPadding(dp(8), dp(8), dp(8), dp(8));
        ed_msg.setVisibility(View.GONE);
        LinearLayout.LayoutParams edLp = matchWrap();
        edLp.setMargins(pad, dp(10), pad, 0);
        root.addView(ed_msg, edLp);

        // Horizontal rule above the button row, shown whether or not any button is.
        View line = new View(context);
        line.setBackgroundColor(0xFFDDDDDD);
        LinearLayout.LayoutParams lineLp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 1);
        lineLp.topMargin = pad;
        root.addView(line, lineLp);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        root.addView(buttons, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, dp(45)));

        btn_neg = createButton();
        btn_neg.setVisibility(View.GONE);
        // Width 0 with weight 1 on both buttons splits the row evenly; a GONE button takes no
        // space, so a lone button fills the row.
        buttons.addView(btn_neg, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));

        btn_line = new View(context);
        btn_line.setBackgroundColor(0xFFDDDDDD);
        btn_line.setVisibility(View.GONE);
        buttons.addView(btn_line, new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT));

        btn_pos = createButton();
        // The positive button is bold; otherwise both share createButton's blue 16 sp text.
        btn_pos.setTypeface(Typeface.DEFAULT_BOLD);
        btn_pos.setVisibility(View.GONE);
        buttons.addView(btn_pos, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));

        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return this;
    }

    public AlertDialog setTitle(String title) {
        txt_title.setText(title);
        txt_title.setVisibility(View.VISIBLE);
        return this;
    }

    public AlertDialog setMsg(String msg) {
        txt_msg.setText(msg);
        txt_msg.setVisibility(View.VISIBLE);
        return this;
    }

    /** Shows the input field and returns it, so the caller can read what was typed. */
    public EditText setEdMsg() {
        ed_msg.setVisibility(View.VISIBLE);
        return ed_msg;
    }

    public AlertDialog setPositiveButton(String text, final View.OnClickListener listener) {
        btn_pos.setText(text);
        btn_pos.setVisibility(View.VISIBLE);
        btn_pos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses before calling the listener; with a null listener the button only
                // closes the dialog.
                dialog.dismiss();
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
        return this;
    }

    public AlertDialog setNegativeButton(String text, final View.OnClickListener listener) {
        btn_neg.setText(text);
        btn_neg.setVisibility(View.VISIBLE);
        btn_neg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
        return this;
    }

    public void show() {
        // Decided here rather than in the setters, so the setters can be called in any order.
        boolean both = btn_pos.getVisibility() == View.VISIBLE && btn_neg.getVisibility() == View.VISIBLE;
        btn_line.setVisibility(both ? View.VISIBLE : View.GONE);
        dialog.show();
        // 85 % of the screen width: 1080 px gives 918. It is set on the window after show(), and
        // the height wraps the content.
        int width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.85);
        dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private TextView createButton() {
        TextView tv = new TextView(context);
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(16);
        tv.setTextColor(Color.parseColor("#037BFF"));
        return tv;
    }

    private LinearLayout.LayoutParams matchWrap() {
        return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private int dp(float value) {
        // Rounds to the nearest pixel: 10 dp at density 2.75 is 27.5 + 0.5, giving 28.
        return (int) (value * density + 0.5f);
    }
}
