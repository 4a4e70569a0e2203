/*
 * Binds each ClockRecord to a row showing its display time, group name, note, image grid, like
 * state and count, and comment count. Tapping an image opens ImagePreviewActivity at that image,
 * with all of the record's links in middle size. Tapping the like icon or its count hands the
 * record to the listener. Tapping the comment icon or its count opens the comment detail for the
 * record's id.
 */
package com.telderio.mygroup.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telderio.mygroup.R;
import com.telderio.mygroup.ui.ImagePreviewActivity;
import com.telderio.sdk.common.glide.GlideHelper;
import com.telderio.sdk.common.utils.DateUtil;
import com.telderio.sdk.common.utils.UiUtils;
import com.telderio.sdk.db.model.ClockRecord;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.w4lle.library.NineGridlayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * One user's check-ins: time, group, note, images, likes and comments. The context must be the
 * activity, which gets the detail's result.
 */
public class PersonalClockListAdapter extends BaseAdapter {

    public interface OnLikeChangeListener {
        void onChange(ClockRecord clockRecord);
    }

    private final Context mContext;
    private final List<ClockRecord> mClockList;
    private OnLikeChangeListener mOnLikeChangeListener;

    public PersonalClockListAdapter(Context context, List<ClockRecord> clockList) {
        mContext = context;
        mClockList = clockList;
    }

    public void setOnLikeChangerListener(OnLikeChangeListener onLikeChangeListener) {
        mOnLikeChangeListener = onLikeChangeListener;
    }

    @Override
    public int getCount() {
        return mClockList.size();
    }

    @Override
    public Object getItem(int position) {
        return mClockList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the record's id, so ids stay tied to records rather than to positions.
        return mClockList.get(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_personal_clock, parent, false);
        }
        // Kept final so the listeners below keep this row's record. create_time is parsed with the
        // pattern yyyy-MM-dd HH:mm:ss into milliseconds before being turned into display text.
        final ClockRecord record = mClockList.get(position);
        ((TextView) convertView.findViewById(R.id.clock_time_tv)).setText(
                DateUtil.getScreenTime2(DateUtil.strToLong(record.create_time, "yyyy-MM-dd HH:mm:ss")));
        ((TextView) convertView.findViewById(R.id.tuanname)).setText(record.gname);
        ((TextView) convertView.findViewById(R.id.clock_note_tv)).setText(record.note);
        NineGridlayout grid = (NineGridlayout) convertView.findViewById(R.id.nineGridayout);
        // The grid shows only when the array has at least one entry and the first entry is
        // non-empty. A null array, a zero-length array or one like [""] hides the grid with GONE,
        // so the row collapses.
        if (record.imgs != null && record.imgs.length != 0 && !TextUtils.isEmpty(record.imgs[0])) {
            grid.setVisibility(View.VISIBLE);
            // Arrays.asList wraps the record's array without copying; the same list feeds the grid
            // cells and, on a tap, the preview items.
            final List<String> imgs = Arrays.asList(record.imgs);
            grid.setAdapter(new NineGridLayoutAdapter(mContext, imgs));
            grid.setOnItemClickListerner(new NineGridlayout.OnItemClickListerner() {
                @Override
                public void onItemClick(View view, int position) {
                    // Here position is the tapped cell's index in the grid, which shadows the row
                    // position. It becomes the preview's starting index.
                    ArrayList<ImageItem> items = new ArrayList<>();
                    for (String img : imgs) {
                        ImageItem item = new ImageItem();
                        // The preview gets the same middle-size link that the grid cell loads.
                        item.path = GlideHelper.getMiddleImgUrl(img);
                        items.add(item);
                    }
                    Intent intent = new Intent(mContext, ImagePreviewActivity.class);
                    intent.putExtra(ImagePicker.EXTRA_SELECTED_IMAGE_POSITION, position);
                    intent.putExtra(ImagePicker.EXTRA_IMAGE_ITEMS, items);
                    mContext.startActivity(intent);
                }
            });
        } else {
            grid.setVisibility(View.GONE);
        }
        ImageView likeIv = (ImageView) convertView.findViewById(R.id.like_iv);
        // Icon and count are set on every bind because convertView may come from a row with a
        // different like state.
        likeIv.setImageResource(record.is_like ? R.drawable.like_select : R.drawable.like);
        TextView likeNumTv = (TextView) convertView.findViewById(R.id.like_num_tv);
        // Joining with an empty string makes the int a String. TextView.setText(int) would instead
        // look it up as a string resource id.
        likeNumTv.setText("" + record.like_num);
        View.OnClickListener likeListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The adapter never changes is_like or like_num itself; updating the record and
                // redrawing are left to the listener, and with no listener set a tap does nothing.
                if (mOnLikeChangeListener != null) {
                    mOnLikeChangeListener.onChange(record);
                }
            }
        };
        likeIv.setOnClickListener(likeListener);
        likeNumTv.setOnClickListener(likeListener);
        TextView commentNumTv = (TextView) convertView.findViewById(R.id.comment_num_tv);
        // Converted to a String for the same reason as the like count.
        commentNumTv.setText("" + record.comments);
        View.OnClickListener commentListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UiUtils.gotoClockDetailComment((Activity) mContext, record.id);
            }
        };
        convertView.findViewById(R.id.comment_iv).setOnClickListener(commentListener);
        commentNumTv.setOnClickListener(commentListener);
        return convertView;
    }
}
