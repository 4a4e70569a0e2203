/*
 * Sends one POST whose body and content type both come from a MultipartEntity given after
 * construction. setMultiPartEntity must therefore run before Volley calls getBodyContentType or
 * getBody, since both read the entity directly. When no headers are set, Volley's default headers
 * are used. The reply is decoded to a String for the listener.
 */
package com.telderio.sdk.network.mutipart;

import com.android.internal.http.multipart.MultipartEntity;
import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * A POST whose body is the multipart/form-data written by the entity; hands the raw body String
 * to the listener.
 */
public class BaseMultipartRequest extends Request<String> {

    private final Response.Listener<String> mListener;
    private Map<String, String> mHeaders;
    private MultipartEntity mEntity;
    private String mParamsEncoding = "UTF-8";

    public BaseMultipartRequest(String url, Response.Listener<String> listener,
                                Response.ErrorListener errorListener) {
        super(Method.POST, url, errorListener);
        mListener = listener;
    }

    public void setHeaders(Map<String, String> headers) {
        mHeaders = headers;
    }

    public void setMultiPartEntity(MultipartEntity entity) {
        mEntity = entity;
    }

    public void setParamsEncoding(String paramsEncoding) {
        mParamsEncoding = paramsEncoding;
    }

    @Override
    protected String getParamsEncoding() {
        return mParamsEncoding;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return mHeaders != null ? mHeaders : super.getHeaders();
    }

    @Override
    public String getBodyContentType() {
        // The type is taken from the entity so that the boundary in the header matches the one
        // written into the body.
        return mEntity.getContentType();
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        // The whole entity is written into memory each time Volley asks for the body, so large
        // files are held in memory in full.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            mEntity.writeTo(out);
        } catch (IOException e) {
            // The error is wrapped as AuthFailureError because getBody may only throw that type;
            // Volley then reports the failure through the error listener.
            throw new AuthFailureError("multipart body not written", e);
        }
        return out.toByteArray();
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String body;
        try {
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
