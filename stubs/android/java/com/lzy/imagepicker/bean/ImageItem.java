/*
 * Stand-in for the image picker library's picked image: its file path (or, for the preview, its
 * link) and file name.
 */
package com.lzy.imagepicker.bean;

import java.io.Serializable;

public class ImageItem implements Serializable {
    private static final long serialVersionUID = 1L;

    public String name;
    public String path;
}
