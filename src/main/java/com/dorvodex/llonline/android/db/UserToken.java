package com.dorvodex.llonline.android.db;

/**
 * Stored token row; the request helpers delete the one with id 1 after a 401.
 */
public class UserToten {
    private Long id;
    private String toten;

    public String getToten() {
        return toten;
    }

    public void setToten(String toten) {
        this.toten = toten;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public UserToten(Long id, String toten) {
        this.id = id;
        this.toten = toten;
    }

    public UserToten() {
    }
}
