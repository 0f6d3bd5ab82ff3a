/*
 * A plain holder for one bid or notice row. Every field is a public string with a getter and
 * setter, and all start null until set.
 */
package com.dorvodex.llonline.android.enjoy;

/**
 * One bid (or notice) row. type is the bid status "1", "2" or "3".
 */
public class BidEnjoy {

    public String name;
    public String unit;
    /**
     * Kept as a string, so a check against a status needs string equality, for example
     * "1".equals(type).
     */
    public String type;
    /**
     * Both times are plain strings, kept exactly as supplied.
     */
    public String createTime;
    public String endTime;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

}
