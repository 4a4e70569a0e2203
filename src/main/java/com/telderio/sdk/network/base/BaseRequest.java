/*
 * Wraps Volley's Request<String>. The constructor fixes the method, URL, headers and listeners,
 * and the setters supply params and their encoding before the request is queued. Volley reads
 * these back through the overrides and passes the decoded body to the stored listener on delivery.
 */
package com.telderio.sdk.network.base;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * A Volley request with the given headers and form params (the body of POST and PUT; params whose
 * value is null are left out) that hands the raw body String to the listener.
 */
public class BaseRequest extends Request<String> {

    private final Map<String, String> mHeaders;
    private final Response.Listener<String> mListener;
    private HashMap<String, String> mParams;
    private String mParamsEncoding = "UTF-8";

    public BaseRequest(int method, String url, Map<String, String> headers,
                       Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        mHeaders = headers;
        mListener = listener;
    }

    public void setParams(HashMap<String, String> params) {
        mParams = params;
    }

    public void setParamsEncoding(String paramsEncoding) {
        mParamsEncoding = paramsEncoding;
    }

    @Override
    public Map<String, String> getHeaders() {
        return mHeaders;
    }

    @Override
    protected Map<String, String> getParams() {
        // The stored map is returned as is when it holds no null value; a null map means no form
        // body is sent.
        if (mParams == null || !mParams.containsValue(null)) {
            return mParams;
        }
        // The map is copied so the caller's map keeps its null entries; for example {a=1, b=null}
        // is sent as a=1.
        Map<String, String> params = new HashMap<String, String>(mParams);
        params.values().removeAll(Collections.singleton((String) null));
        return params;
    }

    @Override
    protected String getParamsEncoding() {
        return mParamsEncoding;
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String body;
        try {
            // The charset comes from the Content-Type header, or UTF-8 when the header names none;
            // an unsupported charset name falls back to the platform default.
            body = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            body = new String(response.data);
        }
        return Response.success(body, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(String response) {
        mListener.onResponse(response);
    }
}
