/*
 * Binds a list of check-in posts to rows, each showing an avatar, nickname, group name, time,
 * note, image grid and like and comment counts. setData copies the rows into the adapter's own
 * list, and getView then reads them by position. getView stores the current row's holder in a
 * shared field before calling disPlayImagesList, which builds that row's nine-grid and its
 * full-screen preview on item click. Like clicks go to an optional OnLikeChangeListener. Comment
 * and user clicks open other screens through UiUtils.
 */
package com.telderio.mygroup.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Layout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.telderio.mygroup.Bean.IntroduceTuanClocks;
import com.telderio.mygroup.R;
import com.telderio.mygroup.ui.ImagePreviewActivity;
import com.telderio.sdk.common.BaseApplication;
import com.telderio.sdk.common.PalLog;
import com.telderio.sdk.common.glide.GlideHelper;
import com.telderio.sdk.common.glide.GlideRoundTransform;
import com.telderio.sdk.common.utils.DateUtil;
import com.telderio.sdk.common.utils.UiUtils;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.w4lle.library.NineGridlayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 简介界面动态列表适配器
 */

public class IntroduceTuanClocksAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<IntroduceTuanClocks> list = new ArrayList<IntroduceTuanClocks>();
    /**
     * Reassigned at the start of every getView, so it always points to the row being bound.
     * disPlayImagesList reads it and must only be called after that assignment.
     */
    private ViewHolder holder = null;
    private NineGridLayoutAdapter mNineAdapter;
    /**
     * One list shared by all rows. It is cleared and refilled on every grid click, so the preview
     * only gets the images of the post that was tapped.
     */
    private ArrayList<ImageItem> imageItems = new ArrayList<>();
    /**
     * Stays null until setOnLikeChangerListener is called, and like clicks do nothing until then.
     */
    private OnLikeChangeListener mOnLikeChangeListener;//点赞监听


    public IntroduceTuanClocksAdapter(Context context) {
        mContext = context;
    }

    /**
     * A null or empty list leaves the current rows unchanged but still notifies. Otherwise the
     * adapter's own list takes a copy of the caller's rows.
     */
    public void setData(ArrayList<IntroduceTuanClocks> data) {
        if (null != data && data.size() != 0) {
            list.clear();
            list.addAll(data);
            // Only reached when data is non-empty, so get(0) always has a row to log.
            PalLog.i("<<<", list.get(0).toString());
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // The list is created at declaration and never reassigned, so in practice this is its
        // size.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Rows have no stable id, so the position is used; after setData replaces the rows, the
        // same id can belong to a different post.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Standard view recycling: a new row is inflated and its views are looked up once, and a
        // reused row gets its holder back from the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_introduce_clocks, null);
            holder.userIconIv = convertView.findViewById(R.id.user_icon_iv);
            holder.userNameTv = convertView.findViewById(R.id.user_name_tv);
            holder.clockTimeTv = convertView.findViewById(R.id.clock_time_tv);
            holder.clockNoteTv = convertView.findViewById(R.id.clock_note_tv);
            holder.lookOverTv = convertView.findViewById(R.id.look_over_tv);
            holder.likeNumTv = convertView.findViewById(R.id.like_num_tv);
            holder.commentNumTv = convertView.findViewById(R.id.comment_num_tv);
            holder.tuanName = convertView.findViewById(R.id.tuanname);
            holder.likeIv = convertView.findViewById(R.id.like_iv);
            holder.commentIv = convertView.findViewById(R.id.comment_iv);
            holder.mGridLayoutPost = convertView.findViewById(R.id.nineGridayout);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final IntroduceTuanClocks clockListModel = list.get(position);
        //displayImage 头像
        if (!TextUtils.isEmpty(clockListModel.getHeadimgurl())) {
            // A non-empty avatar URL is shortened by GlideHelper to its small variant, drawn
            // rounded, and replaced by the default drawable while loading or on error.
            Glide.with(BaseApplication.getAppInstance())
                    .load(GlideHelper.getSmallImgUrl(clockListModel.getHeadimgurl()))
                    .placeholder(R.drawable.ic_default_person_drawable_middle_corner)
                    .error(R.drawable.ic_default_person_drawable_middle_corner)
                    .transform(new GlideRoundTransform(mContext))
                    .into(holder.userIconIv);
        } else {
            // An empty URL still goes through Glide, so a recycled row never keeps the previous
            // post's avatar.
            Glide.with(BaseApplication.getAppInstance())
                    .load(R.drawable.ic_default_person_drawable_middle_corner)
                    .placeholder(R.drawable.ic_default_person_drawable_middle_corner)
                    .into(holder.userIconIv);
        }
        //用户名
        holder.userNameTv.setText(clockListModel.getNickname());
        //所属打卡团
        holder.tuanName.setText(clockListModel.getGname());
        holder.tuanName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        //打卡时间
        long time = DateUtil.strToLong(clockListModel.getCreate_time(), "yyyy-MM-dd HH:mm:ss");
        // create_time must match "yyyy-MM-dd HH:mm:ss". DateUtil.strToLong turns it into a long,
        // and getScreenTime2 formats that long for display.
        holder.clockTimeTv.setText(DateUtil.getScreenTime2(time));
        //打卡心得
        holder.clockNoteTv.setText(clockListModel.getNote());

        // Captured as a final local because the Runnable runs later, and by then the holder field
        // may already point to another row.
        final ViewHolder finalHolder = holder;
        // getLayout() is only set after the TextView has been measured and laid out. Posting
        // defers the check until then.
        holder.clockNoteTv.post(new Runnable() {
            @Override
            public void run() {
                Layout layout = finalHolder.clockNoteTv.getLayout();
                // The note counts as cut off when its last displayed line has ellipsized
                // characters. A null layout or zero lines hides the look-over label.
                if (layout != null && layout.getLineCount() > 0
                        && layout.getEllipsisCount(layout.getLineCount() - 1) > 0) {
                    finalHolder.lookOverTv.setVisibility(View.VISIBLE);
                } else {
                    finalHolder.lookOverTv.setVisibility(View.GONE);
                }
            }
        });

        //显示打卡图片
        if (clockListModel.getImgs() == null ||
                clockListModel.getImgs().length == 0 ||
                clockListModel.getImgs().length == 0) {
            // A null or zero-length image array hides the grid, so a recycled row does not show
            // another post's pictures.
            holder.mGridLayoutPost.setVisibility(View.GONE);
        } else {
            holder.mGridLayoutPost.setVisibility(View.VISIBLE);
            // Arrays.asList wraps the array without copying, and the click handler reads it later
            // to build the preview list.
            final List<String> imgsList = Arrays.asList(clockListModel.getImgs());
            disPlayImagesList(imgsList);
        }
        //点赞数，评论数
        holder.likeNumTv.setText(clockListModel.getLike_num() + "");
        // Appending "" turns the numeric count into its decimal text, e.g. 12 becomes "12".
        holder.commentNumTv.setText(clockListModel.getComments() + "");
        // Only is_like == 1 shows the selected icon. Every other value shows the plain one.
        if (clockListModel.getIs_like() == 1) {
            holder.likeIv.setImageResource(R.drawable.like_select);
        } else {
            holder.likeIv.setImageResource(R.drawable.like);
        }

        //点赞事件
        View.OnClickListener likeListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener receives the whole model. The adapter changes neither the count nor
                // the icon itself, so the caller has to update the data and rebind.
                if (mOnLikeChangeListener != null) {
                    mOnLikeChangeListener.onChange(clockListModel);
                }
            }
        };
        // The icon and the count share one listener, so tapping either one reports the same like.
        holder.likeIv.setOnClickListener(likeListener);
        holder.likeNumTv.setOnClickListener(likeListener);

        //评论事件
        View.OnClickListener commentListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast requires the adapter to be built with an Activity context, otherwise
                // the click throws ClassCastException.
                UiUtils.gotoClockDetailComment((Activity) mContext, clockListModel.getId());
            }
        };
        holder.commentIv.setOnClickListener(commentListener);
        holder.commentNumTv.setOnClickListener(commentListener);

        //用户点击事件
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both the avatar and the nickname open the poster's trends page by uid.
                UiUtils.gotoPersonalTrends(mContext, clockListModel.getUid());
            }
        };
        holder.userNameTv.setOnClickListener(clickListener);
        holder.userIconIv.setOnClickListener(clickListener);
        return convertView;
    }

    /**
     * 显示图片逻辑
     *
     * @param imgsList //图片集合
     */
    private void disPlayImagesList(final List<String> imgsList) {
        // A new grid adapter is built on every bind. mNineAdapter only keeps the most recent one.
        mNineAdapter = new NineGridLayoutAdapter(mContext, imgsList);
        holder.mGridLayoutPost.setAdapter(mNineAdapter);
        holder.mGridLayoutPost.setOnItemClickListerner(new NineGridlayout.OnItemClickListerner() {
            @Override
            public void onItemClick(View view, int position) {
                // Each image URL is turned into its middle-size variant as an ImageItem. The
                // tapped index is passed as the starting position, e.g. tapping the third
                // thumbnail of five opens image 2 of 5.
                imageItems.clear();
                for (int i = 0; i < imgsList.size(); i++) {
                    ImageItem imageItem = new ImageItem();
                    imageItem.path = GlideHelper.getMiddleImgUrl(imgsList.get(i));
                    imageItems.add(imageItem);
                }
                Intent intent = new Intent(mContext, ImagePreviewActivity.class);
                intent.putExtra(ImagePicker.EXTRA_SELECTED_IMAGE_POSITION, position);
                intent.putExtra(ImagePicker.EXTRA_IMAGE_ITEMS, imageItems);
                mContext.startActivity(intent);
            }
        });
    }

    /**
     * Views of one row are cached so they are looked up once per inflated row.
     */
    class ViewHolder {
        ImageView userIconIv;//用户头像
        TextView userNameTv;//用户昵称
        TextView tuanName;//所属打卡团
        TextView clockTimeTv;//打卡日期
        TextView clockNoteTv;//打卡心得
        TextView lookOverTv;//查看打卡心得
        TextView likeNumTv;//点赞数
        TextView commentNumTv;//评论数
        ImageView likeIv;//点赞
        ImageView commentIv;//评论
        NineGridlayout mGridLayoutPost;
    }

    /**
     * 设置点赞监听
     *
     * @param onLikeChangerListener
     */
    public void setOnLikeChangerListener(OnLikeChangeListener onLikeChangerListener) {
        this.mOnLikeChangeListener = onLikeChangerListener;
    }

    /**
     * Called with the tapped post whenever its like icon or count is clicked.
     */
    public interface OnLikeChangeListener {
        void onChange(IntroduceTuanClocks model);
    }
}
