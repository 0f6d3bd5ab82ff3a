/*
 * A plain holder for one achievement; the fields are public and also have accessors, so either way
 * can set them, and all start null.
 */
package com.dorvodex.llonline.android.enjoy;

/**
 * One achievement row: name, author and brief.
 */
public class AchievementEnjoy {

    public String name;
    public String author;
    public String brief;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getBrief() {
        return brief;
    }

    public void setBrief(String brief) {
        this.brief = brief;
    }

}
