package com.dorvodex.llonline.android.enjoy;

/**
 * One video or resource: its path (the URL that opens), name, info and creation time.
 */
public class FoundEnjoy {

    public String path;
    public String name;
    public String info;
    public String creatTime;

    public FoundEnjoy(String path, String name, String info, String creatTime) {
        this.path = path;
        this.name = name;
        this.info = info;
        this.creatTime = creatTime;
    }

    public String getUrl() {
        return path;
    }

    public String getName() {
        return name;
    }

    public String getCreatTime() {
        return creatTime;
    }

}
