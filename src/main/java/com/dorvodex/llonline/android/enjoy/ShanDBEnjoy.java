package com.dorvodex.llonline.android.enjoy;

/**
 * One row of the association menu: its title and background image resource.
 */
public class ShanDBEnjoy {

    public String title;
    public int icon;

    public ShanDBEnjoy(String title, int icon) {
        this.title = title;
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public int getIcon() {
        return icon;
    }

}
