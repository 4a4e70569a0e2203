/*
 * Result callback for an OSS put-object upload. Both the success path and the failure path receive
 * the request and an int flag.
 */
package com.telderio.sdk.common.interfacePack;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

public interface OssInterface {

    void onSuccess(PutObjectRequest request, PutObjectResult result, int flag);

    /**
     * The client exception covers local or network errors, and the service exception covers errors
     * returned by the OSS service.
     */
    void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException, int flag);

}
