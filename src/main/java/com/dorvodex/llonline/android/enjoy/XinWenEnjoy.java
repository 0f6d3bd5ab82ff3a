/*
 * Mutable holder for one article row, built empty and filled through setters; time holds an
 * already formatted string and is not parsed into a date.
 */
package com.dorvodex.llonline.android.enjoy;

/**
 * One article row: id, title (name) and formatted time.
 */
public class XinWenEnjoy {

    public String id;
    public String name;
    public String time;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

}
