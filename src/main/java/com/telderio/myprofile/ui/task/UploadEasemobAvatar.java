/*
 * Runnable that downloads an avatar image into the app's disk cache and then passes the file's
 * bytes to DemoHelper's user profile manager for upload. run builds the fixed path
 * icon/headicon.jpg under the cache directory, deletes any earlier copy, and streams the download
 * into that path. It then reads the file back as bytes and hands them on; the returned path is
 * only logged. A null or empty image path does nothing.
 */
package com.telderio.myprofile.ui.task;

import android.text.TextUtils;

import com.telderio.sdk.common.BaseApplication;
import com.telderio.sdk.common.PalLog;
import com.telderio.sdk.common.utils.FileUtils;
import com.telderio.sdk.network.utils.VolleyUtil;
import com.hyphenate.chatuidemo.DemoHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class UploadEasemobAvatar implements Runnable {
    private static final String TAG = UploadEasemobAvatar.class.getSimpleName();
    private String mImgPath;

    public UploadEasemobAvatar(String path) {
        mImgPath = path;
    }

    @Override
    public void run() {
        PalLog.d(TAG, "UploadEasemobAvatar:" + mImgPath);
        PalLog.d(TAG, "get image from server:" + mImgPath);
        if (!TextUtils.isEmpty(mImgPath)) {
            String headIconFolder = FileUtils.getDiskCachePath(BaseApplication.getAppInstance().getApplicationContext()) + "/icon";
            File folder = new File(headIconFolder);
            if (folder != null && !folder.exists()) {
                folder.mkdirs();
            }
            String filePath = headIconFolder + "/headicon.jpg";
            File newFle = new File(filePath);
            // Deleting first means that if the download fails before the output file is opened, an
            // avatar left by an earlier run is not re-uploaded.
            if (newFle != null && newFle.exists()) {
                newFle.delete();
            }
            try {
                // The URL opened is whatever VolleyUtil.rewrite returns for the stored path, not
                // the raw path itself.
                URL url = new URL(VolleyUtil.rewrite(mImgPath));
                URLConnection con = url.openConnection();
                InputStream is = con.getInputStream();
                byte[] bs = new byte[1024];
                int len;
                OutputStream os = new FileOutputStream(newFle);
                // Copies in chunks of up to 1024 bytes until read returns -1 at end of stream.
                while ((len = is.read(bs)) != -1) {
                    os.write(bs, 0, len);
                }
                os.close();
                is.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            PalLog.d(TAG, "local file path=" + filePath);
            // Runs after the try block even when the download threw, so the upload reads whatever
            // is at filePath by then.
            String savedPath = DemoHelper.getInstance().getUserProfileManager().uploadUserAvatar(FileUtils.getBytes(filePath));
            PalLog.d(TAG, "saved avatar path=" + savedPath);
        }
    }
}
