package com.telderio.sdk.network.listener;

import com.android.volley.Response;

/**
 * One object for both Volley callbacks of a request: the body as a String, or the error.
 */
public abstract class BaseResponseListener implements Response.Listener<String>, Response.ErrorListener {
}
