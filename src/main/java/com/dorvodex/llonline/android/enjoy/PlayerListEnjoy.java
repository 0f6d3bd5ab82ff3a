/*
 * Mutable holder for one game's display strings, filled either through the five-argument
 * constructor or through the empty constructor plus setters. Every field is a String, including
 * live_status, so any comparison against a status code has to accept both the plain and the
 * decimal form.
 */
package com.dorvodex.llonline.android.enjoy;

/**
 * One live game: name, live_status ("1", "2", "3", possibly as "1.0"), poster URL, the teams as
 * "AvsB" and the time.
 */
public class PlayerListEnjoy {

    public String name;
    public String live_status;
    public String poster;
    public String vs;
    public String vsTime;

    public PlayerListEnjoy() {
    }

    /**
     * Arguments are stored as given, in the order name, status, poster, teams, time.
     */
    public PlayerListEnjoy(String name, String live_status, String poster, String vs, String vsTime) {
        this.name = name;
        this.live_status = live_status;
        this.poster = poster;
        this.vs = vs;
        this.vsTime = vsTime;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLive_status() {
        return live_status;
    }

    public void setLive_status(String live_status) {
        this.live_status = live_status;
    }

    public String getPoster() {
        return poster;
    }

    public void setPoster(String poster) {
        this.poster = poster;
    }

    public String getVs() {
        return vs;
    }

    public void setVs(String vs) {
        this.vs = vs;
    }

    public String getVsTime() {
        return vsTime;
    }

    public void setVsTime(String vsTime) {
        this.vsTime = vsTime;
    }

}
