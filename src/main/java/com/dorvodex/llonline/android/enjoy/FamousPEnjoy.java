/*
 * Holds one person's name and photo URL; both are public fields with accessors, and both start
 * null.
 */
package com.dorvodex.llonline.android.enjoy;

/**
 * One famous person: name and photo URL.
 */
public class FamousPEnjoy {

    public String name;
    public String url;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

}
