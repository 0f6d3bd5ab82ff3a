package com.dorvodex.llonline.android.widget.banner;

/**
 * Indicator Interface to provide a growing collections of Indicator for ViewFlow
 */
public interface FlowIndicator extends ViewFlow.ViewSwitchListener {

    /**
     * Binds this indicator to the ViewFlow whose switches it reflects.
     */
    void setViewFlow(ViewFlow view);

    /**
     * Receives the horizontal and vertical offsets along with their previous values.
     */
    void onScrolled(int h, int v, int oldh, int oldv);
}
