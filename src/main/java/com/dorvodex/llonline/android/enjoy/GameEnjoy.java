/*
 * Holds one match row, filled once through the constructor; the fields are public, and only
 * getters are offered.
 */
package com.dorvodex.llonline.android.enjoy;

/**
 * One match row: poster URL, name, type, formatted creation time and match_status.
 */
public class GameEnjoy {

    public String poster;
    public String name;
    public String type;
    /**
     * Holds the time already as text, so nothing here parses or formats it.
     */
    public String createTime;
    /**
     * The status is kept as a string, so comparing it needs equals, not ==.
     */
    public String match_status;

    public GameEnjoy(String poster, String name, String type, String createTime, String match_status) {
        this.poster = poster;
        this.name = name;
        this.type = type;
        this.createTime = createTime;
        this.match_status = match_status;
    }

    public String getPoster() {
        return poster;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getMatch_status() {
        return match_status;
    }

}
