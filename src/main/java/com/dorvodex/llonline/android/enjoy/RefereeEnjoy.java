/*
 * Mutable holder for one referee's display strings, built with the default constructor and filled
 * through setters or direct field access. Because icon can be null, a caller that loads it as an
 * image has to handle a null URL.
 */
package com.dorvodex.llonline.android.enjoy;

/**
 * One referee: name, level, gender code and icon URL (the icon may be null).
 */
public class RefereeEnjoy {

    public String name;
    public String level;
    public String gender;
    public String icon;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

}
