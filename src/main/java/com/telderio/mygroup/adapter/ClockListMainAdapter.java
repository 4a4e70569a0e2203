/*
 * Binds a list of clock records to rows that show an avatar, name, group name, time, note, an
 * optional image grid, and like and comment counts. getView inflates or reuses a row, keeps its
 * views in a ViewHolder, fills them from the record and attaches click handlers. The holder field
 * is shared with disPlayImagesList, so that helper works on the right row only when getView calls
 * it after setting holder. Like taps are passed to an OnLikeChangeListener without changing the
 * record. Comment taps open the detail screen through the fragment set with setCurrentFragment,
 * and image taps open ImagePreviewActivity at the tapped image.
 */
package com.telderio.mygroup.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.Layout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.telderio.mygroup.R;
import com.telderio.mygroup.ui.ImagePreviewActivity;
import com.telderio.sdk.common.BaseApplication;
import com.telderio.sdk.common.glide.GlideHelper;
import com.telderio.sdk.common.glide.GlideRoundTransform;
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
 * 主页或群组圈子打卡子列表
 */

public class ClockListMainAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private Context mContext;
    private NineGridLayoutAdapter mNineAdapter;
    /**
     * The caller's list is kept by reference, so changes the caller makes to it appear after
     * notifyDataSetChanged.
     */
    private List<ClockRecord> mClockListModels;
    /**
     * Holds the holder of the row the latest getView call is binding; disPlayImagesList reads it
     * instead of taking it as an argument.
     */
    private ViewHolder holder = null;
    // 大图查看
    private ArrayList<ImageItem> imageItems = new ArrayList<>();
    /**
     * The comment click handler uses this fragment, and it stays null until setCurrentFragment is
     * called.
     */
    private Fragment mFragment;
    private OnLikeChangeListener mOnLikeChangeListener;


    public ClockListMainAdapter(Context context, List<ClockRecord> clockListModels) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mClockListModels = clockListModels;
    }

    public void setCurrentFragment(Fragment fragment) {
        mFragment = fragment;
    }

    @Override
    public int getCount() {
        return mClockListModels.size();
    }

    @Override
    public Object getItem(int position) {
        return mClockListModels.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids come from the record, so an id follows its record rather than its row position.
        return mClockListModels.get(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ClockRecord clockListModel = (ClockRecord) getItem(position);
        // A row is inflated only when no recycled view is offered; otherwise the holder stored in
        // the view's tag is reused.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_clock_info_main, parent, false);
            holder.userIconIv = (ImageView) convertView.findViewById(R.id.user_icon_iv);
            holder.userNameTv = (TextView) convertView.findViewById(R.id.user_name_tv);
            holder.clockTimeTv = (TextView) convertView.findViewById(R.id.clock_time_tv);
            holder.clockNoteTv = (TextView) convertView.findViewById(R.id.clock_note_tv);
            holder.lookOverTv = (TextView) convertView.findViewById(R.id.look_over_tv);
            holder.likeNumTv = (TextView) convertView.findViewById(R.id.like_num_tv);
            holder.commentNumTv = (TextView) convertView.findViewById(R.id.comment_num_tv);
            holder.tuanName = (TextView) convertView.findViewById(R.id.tuanname);
            holder.likeIv = (ImageView) convertView.findViewById(R.id.like_iv);
            holder.commentIv = (ImageView) convertView.findViewById(R.id.comment_iv);
            holder.mGridLayoutPost = (NineGridlayout) convertView.findViewById(R.id.nineGridayout);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        if (!TextUtils.isEmpty(clockListModel.headimgurl)) {
            // 展示头像图片
            Glide.with(BaseApplication.getAppInstance()).load(GlideHelper.getSmallImgUrl(clockListModel.headimgurl))
                    .placeholder(R.drawable.ic_default_person_drawable_middle_corner)
                    .error(R.drawable.ic_default_person_drawable_middle_corner)
                    .transform(new GlideRoundTransform(mContext))
                    .into(holder.userIconIv);
        } else {
            // Even with no avatar URL, the default drawable is loaded through Glide, so it
            // replaces any image a recycled row still shows.
            Glide.with(BaseApplication.getAppInstance()).load(R.drawable.ic_default_person_drawable_middle_corner)
                    .placeholder(R.drawable.ic_default_person_drawable_middle_corner)
                    .into(holder.userIconIv);
        }

        holder.userNameTv.setText(clockListModel.nickname);
        holder.tuanName.setText(clockListModel.gname);
        holder.tuanName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // create_time must match this pattern; getScreenTime2 turns the parsed milliseconds into
        // display text.
        long time = DateUtil.strToLong(clockListModel.create_time, "yyyy-MM-dd HH:mm:ss");

        holder.clockTimeTv.setText(DateUtil.getScreenTime2(time));
        holder.clockNoteTv.setText(clockListModel.note);
        // A final copy is captured because the posted runnable runs later, and by then the holder
        // field may point at another row.
        final ViewHolder finalHolder = holder;
        // The text layout and its ellipsis counts exist only after the view is laid out, so the
        // check is posted to run after that pass.
        holder.clockNoteTv.post(new Runnable() {
            @Override
            public void run() {
                Layout l = finalHolder.clockNoteTv.getLayout();
                // Only the last line is checked; a positive ellipsis count there means the note
                // did not fit, and the "look over" text is shown.
                if (l != null && l.getLineCount() > 0
                        && l.getEllipsisCount(l.getLineCount() - 1) > 0) {
                    //如果有内容显示不下,显示查看更多文字
                    finalHolder.lookOverTv.setVisibility(View.VISIBLE);
                } else {
                    //没有内容被遮盖的时候隐藏查看更多文字
                    finalHolder.lookOverTv.setVisibility(View.GONE);
                }
            }
        });


        // 展示打卡的图片
        if (clockListModel.imgs != null
                && clockListModel.imgs.length != 0
                && !TextUtils.isEmpty(clockListModel.imgs[0])) {
            // The grid is shown only when the array is non-null and non-empty and its first entry
            // is non-empty; otherwise it is hidden so a recycled row shows no old images.
            holder.mGridLayoutPost.setVisibility(View.VISIBLE);
            // 显示图片
            final List<String> imgsList = Arrays.asList(clockListModel.imgs);
            disPlayImagesList(imgsList);
        } else {
            holder.mGridLayoutPost.setVisibility(View.GONE);
        }
        // The empty string turns the count into text; an int passed straight to setText would be
        // read as a string resource id.
        holder.likeNumTv.setText("" + clockListModel.like_num);
        holder.commentNumTv.setText("" + clockListModel.comments);
        if (clockListModel.is_like) {
            holder.likeIv.setImageResource(R.drawable.like_select);
        } else {
            holder.likeIv.setImageResource(R.drawable.like);
        }
        // 产生一个监听事件的对象
        View.OnClickListener likeListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The record is handed over unchanged; is_like and like_num are not updated here,
                // so the listener must update the data and refresh the list.
                if (mOnLikeChangeListener != null) {
                    mOnLikeChangeListener.onChange(clockListModel);
                }
            }
        };
        // The icon and the count share one listener, so tapping either one has the same effect.
        holder.likeIv.setOnClickListener(likeListener);
        holder.likeNumTv.setOnClickListener(likeListener);

        // This handler uses mFragment, so setCurrentFragment must have been called before a
        // comment icon or count is tapped.
        View.OnClickListener commentListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 跳转到打卡详情
                UiUtils.gotoClockDetailComment(mFragment, clockListModel.id);
            }
        };
        holder.commentIv.setOnClickListener(commentListener);
        holder.commentNumTv.setOnClickListener(commentListener);

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 跳转去个人动态
                UiUtils.gotoPersonalTrends(mContext, clockListModel.uid);
            }
        };
        holder.userNameTv.setOnClickListener(clickListener);
        holder.userIconIv.setOnClickListener(clickListener);
        return convertView;
    }

    /**
     * 显示图片
     *
     * @param imgsList
     */
    private void disPlayImagesList(final List<String> imgsList) {
        // A new grid adapter is created for each bound row and set on the grid of the row being
        // bound.
        mNineAdapter = new NineGridLayoutAdapter(mContext, imgsList);
        holder.mGridLayoutPost.setAdapter(mNineAdapter);
        holder.mGridLayoutPost.setOnItemClickListerner(new NineGridlayout.OnItemClickListerner() {
            @Override
            public void onItemClick(View view, int position) {
                // The single imageItems list is cleared and rebuilt on each tap, so it holds only
                // the tapped record's images, each as its middle-size URL.
                imageItems.clear();
                for (int i = 0; i < imgsList.size(); i++) {
                    ImageItem item = new ImageItem();
                    item.path = GlideHelper.getMiddleImgUrl(imgsList.get(i));
                    imageItems.add(item);
                }
                Intent intent = new Intent(mContext, ImagePreviewActivity.class);
                // position is the index of the tapped image, so the preview opens on that image.
                intent.putExtra(ImagePicker.EXTRA_SELECTED_IMAGE_POSITION, position);
                intent.putExtra(ImagePicker.EXTRA_IMAGE_ITEMS, imageItems);
                mContext.startActivity(intent);
            }
        });
    }

    class ViewHolder {
        ImageView userIconIv;
        TextView userNameTv;
        TextView clockTimeTv;
        TextView clockNoteTv;
        TextView lookOverTv;
        TextView likeNumTv;
        TextView commentNumTv;
        TextView tuanName;
        ImageView likeIv;
        ImageView commentIv;
        NineGridlayout mGridLayoutPost;
    }

    /**
     * Until this is called, tapping the like icon or the like count does nothing.
     */
    public void setOnLikeChangerListener(OnLikeChangeListener onLikeChangerListener) {
        mOnLikeChangeListener = onLikeChangerListener;
    }

    /**
     * Receives the tapped record; the implementer decides how to toggle its like.
     */
    public interface OnLikeChangeListener {
        void onChange(ClockRecord clockRecord);
    }


}
