/*
 * Callback that receives one AMapLocation result from the AMap location SDK.
 */
package com.telderio.sdk.common.interfacePack;

import com.amap.api.location.AMapLocation;

public interface GaoDeInterface {

    void GaoDeCallBack(AMapLocation aMapLocation);

}
