package com.telderio.mygroup.ui;

import android.os.Bundle;

import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.ui.ImageGridActivity;

/**
 * The picker's image grid limited to extra maxImg images; returns 1004 with extra_result_items.
 */
public class ImageMyGridActivity extends ImageGridActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ImagePicker.getInstance().setSelectLimit(getIntent().getIntExtra("maxImg", 1));
        super.onCreate(savedInstanceState);
    }
}
