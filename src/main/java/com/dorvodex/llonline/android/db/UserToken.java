/*
 * Plain holder of one login token and its Long key; BaseActivity deletes the row with key 1 when a
 * request gets a 401 reply.
 */
package com.dorvodex.llonline.android.db;

public class UserToken {
    private Long id;
    private String token;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public UserToken(Long id, String token) {
        this.id = id;
        this.token = token;
    }

    public UserToken() {
    }
}
