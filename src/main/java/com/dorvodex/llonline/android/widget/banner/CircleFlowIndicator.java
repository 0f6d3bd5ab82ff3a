/*
 * Draws a centred row of dots, one per real banner image, with the dot of the shown page filled
 * and the others outlined. The ViewFlow hands itself over through setViewFlow, which triggers a
 * new measure and draw. The dot count comes from the ViewFlow's mSideBuffer and is read again on
 * every measure and draw. Each page switch arrives through onSwitched, which maps the adapter
 * position onto a dot index before redrawing.
 */
package com.dorvodex.llonline.android.widget.banner;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * One dot per image of the ViewFlow (its mSideBuffer); the dot of the current image is filled.
 */
public class CircleFlowIndicator extends View implements FlowIndicator {

    /**
     * Filled-dot radius in px, four dp. The separation is four radii, so at density 2 the radius
     * is 8 and centres are 32 apart.
     */
    private float radius;
    private float circleSeparation;
    /**
     * Index of the filled dot, kept within 0..count-1 by onSwitched.
     */
    private int current = 0;
    private ViewFlow viewFlow;
    private final Paint paintActive = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint paintInactive = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CircleFlowIndicator(Context context) {
        super(context);
        init(context);
    }

    public CircleFlowIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        radius = 4 * density;
        circleSeparation = 4 * radius;
        paintActive.setStyle(Paint.Style.FILL);
        paintActive.setColor(0xFFFFFFFF);
        paintInactive.setStyle(Paint.Style.STROKE);
        paintInactive.setStrokeWidth(density);
        paintInactive.setColor(0xFFFFFFFF);
    }

    /** Distance in px between the centres of two dots. */
    public float getCircleSeparation() {
        return circleSeparation;
    }

    private int getCount() {
        return viewFlow == null ? 0 : viewFlow.getmSideBuffer();
    }

    @Override
    public void setViewFlow(ViewFlow view) {
        viewFlow = view;
        requestLayout();
        invalidate();
    }

    @Override
    public void onSwitched(View view, int position) {
        int count = getCount();
        // Positions from an endless adapter exceed the count, so the remainder picks the dot:
        // position 7 with 3 images fills dot 1. With no count it falls back to 0 rather than
        // dividing by zero.
        current = count > 0 ? position % count : 0;
        invalidate();
    }

    @Override
    public void onScrolled(int h, int v, int oldh, int oldv) {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getCount();
        if (count <= 0) {
            return;
        }
        // Centres the row: a width of 200 with 3 dots 32 apart gives left (200-64)/2 = 68, so the
        // centres are 68, 100 and 132.
        float left = (getWidth() - circleSeparation * (count - 1)) / 2f;
        float cy = getHeight() / 2f;
        // A stroke is centred on the circle's path, so shrinking the radius by half the stroke
        // width keeps outlined dots the same outer size as the filled one: 8 minus 1 gives 7 at
        // density 2.
        float r = radius - paintInactive.getStrokeWidth() / 2;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(left + i * circleSeparation, cy, i == current ? radius : r,
                    i == current ? paintActive : paintInactive);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getCount();
        // Span of the centres plus one diameter and 2 px of slack: 3 dots at density 2 need
        // 64+16+2 = 82 px before padding, and one or zero dots need only the diameter.
        int width = (int) (circleSeparation * Math.max(0, count - 1) + 2 * radius + 2)
                + getPaddingLeft() + getPaddingRight();
        int height = (int) (4 * radius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }
}
