package com.telderio.sdk.common.utils;

import com.google.gson.Gson;

/**
 * The one Gson instance the app shares for request params, replies and IM messages.
 */
public class VGson {

    private static final Gson GSON = new Gson();

    public static Gson getGson() {
        return GSON;
    }
}
