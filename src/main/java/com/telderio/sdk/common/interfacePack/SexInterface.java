/*
 * Callback for a sex choice, giving a numeric flag and its display name.
 */
package com.telderio.sdk.common.interfacePack;

/**
 * description: 选择性别
 */

public interface SexInterface {

    void chooseSex(int flag, String sexName);

}
