/*
 * Stand-in for the image picker library's image loader: the app draws the picker's images with its
 * own loader (the preview shows links, which only the app's loader fetches). Without one, the
 * picker draws local files itself, scaled down.
 */
package com.lzy.imagepicker.loader;

import android.app.Activity;
import android.widget.ImageView;

public interface ImageLoader {

    void displayImage(Activity activity, String path, ImageView imageView, int width, int height);
}
