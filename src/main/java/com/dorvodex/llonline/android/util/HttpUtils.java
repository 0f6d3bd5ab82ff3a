/*
 * Builds OkHttp requests without sending them: post and put wrap a JSON string as the body, and
 * get sends none. Every request carries the x-access-from header set to app, and the token held by
 * AppManager is added as x-access-token only when one is present and the caller passes isRoot
 * true.
 */
package com.dorvodex.llonline.android.util;

import android.util.Log;

import com.dorvodex.llonline.android.AppManager;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

public class HttpUtils {
    /**
     * Content type of the post and put bodies; its utf-8 charset also decides how the JSON string
     * is encoded into bytes.
     */
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * @param isRoot 是否是接口路径 false 不加token
     */
    public static final Request post(String url, String json, boolean isRoot) throws IOException {
        RequestBody body = RequestBody.create(JSON, json);
        Request.Builder builder = null;
        Log.v("thss", "url  " + url);
        Log.v("thss", "json  " + json);
        // A null token or isRoot false both take the else branch, so a call made before a token is
        // stored goes out without it even to an API path.
        if (AppManager.getInstances().token != null && isRoot) {
            Log.v("this", "HttpUtils   token set");
            builder = new Request.Builder().url(url).post(body).addHeader("x-access-from", "app").addHeader("x-access-token", AppManager.getInstances().token);
        } else {
            builder = new Request.Builder().url(url).post(body).addHeader("x-access-from", "app");
        }
        return builder.build();
    }

    /**
     * @param isRoot 是否是接口路径 false 不加token
     */
    public static final Request put(String url, String json, boolean isRoot) throws IOException {
        RequestBody body = RequestBody.create(JSON, json);
        Request.Builder builder = null;
        Log.v("thss", "url  " + url);
        Log.v("thss", "json  " + json);
        if (AppManager.getInstances().token != null && isRoot) {
            Log.v("this", "HttpUtils   token set");
            builder = new Request.Builder().url(url).put(body).addHeader("x-access-from", "app").addHeader("x-access-token", AppManager.getInstances().token);
        } else {
            builder = new Request.Builder().url(url).put(body).addHeader("x-access-from", "app");
        }
        return builder.build();
    }

    /**
     * @param isRoot 是否是接口路径 false 不加token
     */
    public static final Request get(String url, boolean isRoot) throws IOException {

        // No method is set on the builder, so OkHttp builds a GET request.
        Log.v("this", "HttpUtils   url:  " + url);
        Request.Builder builder = null;
        if (AppManager.getInstances().token != null && isRoot) {
            Log.v("this", "HttpUtils   token set");
            builder = new Request.Builder().url(url).addHeader("x-access-from", "app").addHeader("x-access-token", AppManager.getInstances().token);
        } else {
            builder = new Request.Builder().url(url).addHeader("x-access-from", "app");
        }
        return builder.build();
    }
}
