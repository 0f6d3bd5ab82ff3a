package com.dorvodex.llonline.android.enjoy;

/**
 * One attachment of a bid: its name and path.
 */
public class BidInfoEnjoy {

    public String name;
    public String path;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

}
