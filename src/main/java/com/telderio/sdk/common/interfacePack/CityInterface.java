/*
 * Callback that hands back the current user's city name as a string.
 */
package com.telderio.sdk.common.interfacePack;

/**
 * description: 用来判别当前用户的城市
 */

public interface CityInterface {

    void currentCity(String city);

}
