package com.telderio.sdk.network.utils;

import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;

/**
 * The app's one RequestQueue. When the `api.host` system property is set (e.g.
 * http://127.0.0.1:8080) it replaces the scheme and host of every request URL.
 */
public class VolleyUtil {

    private static VolleyUtil instance;
    private final RequestQueue mRequestQueue;

    private VolleyUtil() {
        // Every request is sent with caching off, so the queue needs no disk cache.
        mRequestQueue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack(new HurlStack.UrlRewriter() {
            @Override
            public String rewriteUrl(String originalUrl) {
                return rewrite(originalUrl);
            }
        })));
        mRequestQueue.start();
    }

    public static synchronized VolleyUtil getInstance() {
        if (instance == null) {
            instance = new VolleyUtil();
        }
        return instance;
    }

    public static String rewrite(String url) {
        String host = System.getProperty("api.host");
        if (TextUtils.isEmpty(host)) {
            return url;
        }
        return url.replaceFirst("^[a-zA-Z]+://[^/?#]+", host);
    }

    public void addToRequestQueue(Request<String> request, String tag) {
        request.setTag(tag);
        mRequestQueue.add(request);
    }

    public void cancelRequest(String tag) {
        mRequestQueue.cancelAll(tag);
    }

    public void cancelAll(RequestQueue.RequestFilter filter) {
        mRequestQueue.cancelAll(filter);
    }
}
