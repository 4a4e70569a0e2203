/*
 * Uploads one local file to OSS as soon as the object is constructed, and reports the result to
 * the supplied OssInterface. The constructor stores the three strings and calls OssImages.
 * OssImages builds a PutObjectRequest with headUrl as the bucket, fileName as the object key and
 * path as the local file, then hands it to the shared client from BaseApplication. Both callback
 * branches forward the library's arguments plus the caller's position, so one listener can tell
 * several uploads apart.
 */
package com.telderio.sdk.common.oss;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.telderio.sdk.common.BaseApplication;
import com.telderio.sdk.common.interfacePack.OssInterface;

public class OSSAsyncTaskMine{

    private String headUrl ;
    private String fileName;
    private String path;
    private OssInterface calkBack;
    private int position; // 接口需要传的值

    public OSSAsyncTaskMine(String headUrl, String fileName, String path, int position, OssInterface calkBack) {
        this.headUrl = headUrl;
        this.fileName = fileName;
        this.path = path;
        this.calkBack = calkBack;
        this. position = position;
        // Field initializers, including mOSSCallback, run before this constructor body, so the
        // callback already exists when the upload starts; creating the object is all it takes to
        // send the file.
        OssImages();
    }

    private void OssImages() {

        PutObjectRequest put = new PutObjectRequest(headUrl, fileName, path);
        BaseApplication.getOSS().asyncPutObject(put, mOSSCallback);
    }

    OSSCompletedCallback<PutObjectRequest, PutObjectResult> mOSSCallback = new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
        @Override
        public void onSuccess(PutObjectRequest putObjectRequest, PutObjectResult putObjectResult) {
            // position is passed through unchanged; OSSAsyncTaskMine never reads it itself.
            calkBack.onSuccess(putObjectRequest,putObjectResult,position);
        }
        @Override
        public void onFailure(PutObjectRequest putObjectRequest, ClientException clientExcepion, ServiceException serviceException) {
          calkBack.onFailure(putObjectRequest,clientExcepion,serviceException,position);
        }
    };
}
