/*
 * Stand-in for the image picker library's grid screen, built in code: lists the device's images
 * (MediaStore.Images, newest first; asks for the read permission when needed) in three columns.
 * In crop mode a tap returns that image as a centre square (a JPEG in the cache dir); otherwise
 * taps select up to the limit and "完成" returns them. The result is RESULT_CODE_ITEMS (1004) with
 * EXTRA_RESULT_ITEMS, an ArrayList<ImageItem>.
 */
package com.lzy.imagepicker.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.loader.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Unlike the library's grid, this one has no camera cell and no folder list: it shows every image
 * the media store returns, queried on the main thread instead of through a background loader.
 */
public class ImageGridActivity extends Activity {
    private final ArrayList<ImageItem> mImages = new ArrayList<ImageItem>();
    private final ArrayList<ImageItem> mSelected = new ArrayList<ImageItem>();
    private BaseAdapter mAdapter;
    private TextView mDone;
    private int mCellSize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ImagePicker picker = ImagePicker.getInstance();
        mCellSize = getResources().getDisplayMetrics().widthPixels / 3;
        TextView title = new TextView(this);
        title.setText("选择图片");
        mDone = new TextView(this);
        mDone.setVisibility(picker.isCrop() ? View.GONE : View.VISIBLE);
        mDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mSelected.isEmpty()) {
                    finishWith(mSelected);
                }
            }
        });
        GridView grid = new GridView(this);
        grid.setNumColumns(3);
        mAdapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return mImages.size();
            }

            @Override
            public Object getItem(int position) {
                return mImages.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                FrameLayout cell = (FrameLayout) convertView;
                if (cell == null) {
                    cell = new FrameLayout(ImageGridActivity.this);
                    cell.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mCellSize));
                    ImageView image = new ImageView(ImageGridActivity.this);
                    image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    image.setBackgroundColor(Color.LTGRAY);
                    cell.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    TextView mark = new TextView(ImageGridActivity.this);
                    mark.setGravity(Gravity.CENTER);
                    mark.setTextColor(Color.WHITE);
                    cell.addView(mark, new FrameLayout.LayoutParams(mCellSize / 4, mCellSize / 4, Gravity.TOP | Gravity.RIGHT));
                }
                ImageItem item = mImages.get(position);
                display(ImageGridActivity.this, item.path, (ImageView) cell.getChildAt(0), mCellSize);
                int index = mSelected.indexOf(item);
                TextView mark = (TextView) cell.getChildAt(1);
                mark.setText(index < 0 ? "" : String.valueOf(index + 1));
                mark.setBackgroundColor(index < 0 ? 0x66000000 : 0xFF1AAD19);
                return cell;
            }
        };
        grid.setAdapter(mAdapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ImageItem item = mImages.get(position);
                // In crop mode the library opens its crop screen, where the user frames the image
                // at the output size set on ImagePicker; here the tap returns at once with
                // crop()'s automatic centre square.
                if (picker.isCrop()) {
                    ArrayList<ImageItem> one = new ArrayList<ImageItem>();
                    one.add(crop(item));
                    finishWith(one);
                    return;
                }
                // In the library's multi-select mode a tap opens the preview and a check box
                // selects; here the tap itself toggles the selection, and the corner badge shows
                // its order.
                if (!mSelected.remove(item)) {
                    if (mSelected.size() >= picker.getSelectLimit()) {
                        Toast.makeText(ImageGridActivity.this, "最多选择" + picker.getSelectLimit() + "张图片", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    mSelected.add(item);
                }
                showCount();
                mAdapter.notifyDataSetChanged();
            }
        });
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(bar(this, title, mDone));
        root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        showCount();

        String permission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{permission}, 1);
        } else {
            load();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            load();
        } else {
            Toast.makeText(this, "没有读取图片的权限", Toast.LENGTH_SHORT).show();
        }
    }

    private void load() {
        mImages.clear();
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME},
                null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    ImageItem item = new ImageItem();
                    item.path = cursor.getString(0);
                    item.name = cursor.getString(1);
                    if (item.path != null) {
                        mImages.add(item);
                    }
                }
            } finally {
                cursor.close();
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    private void showCount() {
        mDone.setText("完成(" + mSelected.size() + "/" + ImagePicker.getInstance().getSelectLimit() + ")");
        mDone.setEnabled(!mSelected.isEmpty());
    }

    private void finishWith(ArrayList<ImageItem> items) {
        Intent data = new Intent();
        data.putExtra(ImagePicker.EXTRA_RESULT_ITEMS, items);
        setResult(ImagePicker.RESULT_CODE_ITEMS, data);
        finish();
    }

    /** A centre square of the image, at most 800 pixels a side; the image itself if it can't be read. */
    private ImageItem crop(ImageItem item) {
        Bitmap bitmap = decode(item.path, 800);
        if (bitmap == null) {
            return item;
        }
        int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2, side, side);
        File file = new File(getCacheDir(), "crop_" + System.currentTimeMillis() + ".jpg");
        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                square.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            return item;
        }
        ImageItem cropped = new ImageItem();
        cropped.name = file.getName();
        cropped.path = file.getAbsolutePath();
        return cropped;
    }

    /** The image file decoded at the smallest power-of-two scale still at least size pixels a side. */
    static Bitmap decode(String path, int size) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= size) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /** Draws path with the app's loader, or without one a local file decoded to about size. */
    static void display(Activity activity, String path, ImageView view, int size) {
        ImageLoader loader = ImagePicker.getInstance().getImageLoader();
        if (loader != null) {
            loader.displayImage(activity, path, view, size, size);
        } else {
            view.setImageBitmap(path != null && new File(path).isFile() ? decode(path, size) : null);
        }
    }

    /** A top bar: back, the title, and an optional action on the right. */
    static LinearLayout bar(final Activity activity, TextView title, TextView action) {
        int pad = (int) (12 * activity.getResources().getDisplayMetrics().density);
        LinearLayout bar = new LinearLayout(activity);
        bar.setBackgroundColor(0xCC333333);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        TextView back = new TextView(activity);
        back.setText("返回");
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
        TextView[] views = action == null ? new TextView[]{back, title} : new TextView[]{back, title, action};
        for (TextView view : views) {
            view.setTextColor(Color.WHITE);
            view.setPadding(pad, pad, pad, pad);
            bar.addView(view, view == title
                    ? new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1)
                    : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        title.setGravity(Gravity.CENTER);
        return bar;
    }
}
