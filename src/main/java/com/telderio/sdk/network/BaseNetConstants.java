/*
 * Holds the API base address as a constant shared by implementers.
 */
package com.telderio.sdk.network;

public interface BaseNetConstants {

    public static String BASE_URL = "https://api.sample-host.example/v4";
}
