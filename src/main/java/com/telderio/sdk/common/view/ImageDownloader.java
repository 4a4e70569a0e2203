package com.telderio.sdk.common.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.telderio.sdk.common.utils.DLThreadPoolManager;
import com.telderio.sdk.network.utils.VolleyUtil;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads images off the main thread (from the `api.host` server when that is set, as requests
 * do) and saves them to the device's gallery.
 */
public class ImageDownloader {

    private static ImageDownloader sInstance;

    public interface OnImageDownload {
        void onDownloadSucc(Bitmap bitmap, String c_url, ImageView imageView);
    }

    public static synchronized ImageDownloader getInstance() {
        if (sInstance == null) {
            sInstance = new ImageDownloader();
        }
        return sInstance;
    }

    /**
     * Downloads url and inserts it into the gallery; the callback runs on the main thread with
     * the bitmap, or with null when the download or the save failed.
     */
    public void imageSave(final String url, final Activity activity, final OnImageDownload callback) {
        DLThreadPoolManager.getInstance().executeRunnable(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = download(url);
                if (bitmap != null && MediaStore.Images.Media.insertImage(activity.getContentResolver(),
                        bitmap, String.valueOf(System.currentTimeMillis()), url) == null) {
                    bitmap = null;
                }
                final Bitmap result = bitmap;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onDownloadSucc(result, url, null);
                    }
                });
            }
        });
    }

    private Bitmap download(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(VolleyUtil.rewrite(url)).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            InputStream in = conn.getInputStream();
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
