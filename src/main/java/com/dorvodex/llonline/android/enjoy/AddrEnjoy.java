/*
 * A region pair filled only through the constructor; the class offers getters and no setters,
 * though both fields are public.
 */
package com.dorvodex.llonline.android.enjoy;

/**
 * One region: its id and region_name.
 */
public class AddrEnjoy {

    public String id;
    public String region_name;

    public AddrEnjoy(String id, String region_name) {
        this.id = id;
        this.region_name = region_name;
    }

    public String getId() {
        return id;
    }

    public String getRegion_name() {
        return region_name;
    }

}
