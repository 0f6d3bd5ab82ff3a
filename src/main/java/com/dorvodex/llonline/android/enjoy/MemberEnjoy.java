package com.dorvodex.llonline.android.enjoy;

import android.graphics.Bitmap;

/**
 * One photo of a photo grid. path null marks the trailing "add" cell. A picked photo has a
 * thumbnail, its local path and upPath, the OSS key it is uploaded to; a remote one has only its
 * URL as path.
 */
public class MemberEnjoy {

    public Bitmap bitmap;
    public String path;
    public String upPath;

    public MemberEnjoy() {
    }

    public MemberEnjoy(String path) {
        this.path = path;
    }

    public MemberEnjoy(Bitmap bitmap, String path, String upPath) {
        this.bitmap = bitmap;
        this.path = path;
        this.upPath = upPath;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public String getPath() {
        return path;
    }

    public String getUpPath() {
        return upPath;
    }

}
