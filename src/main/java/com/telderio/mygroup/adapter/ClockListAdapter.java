/*
 * Binds a list of ClockRecord rows into recycled item views, filling in the avatar, name, time,
 * note, image grid, counters and icons, and wiring up taps. getView reuses a ViewHolder stored as
 * the row's tag and keeps the current one in a shared field that disPlayImagesList reads, so that
 * helper works only when getView calls it after the holder is set. Like, MoYu and attention taps
 * go to listeners set by the host, while comment, profile and image taps start navigation
 * directly. The host must call setCurrentFragment before any comment tap.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.telderio.mygroup.R;
import com.telderio.mygroup.ui.ImagePreviewActivity;
import com.telderio.sdk.common.BaseApplication;
import com.telderio.sdk.common.SharedPrefManager;
import com.telderio.sdk.common.bean.UserInfo;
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

public class ClockListAdapter extends BaseAdapter {

    /**
     * mClockListModels is the caller's list itself, so later changes to it appear the next time
     * the rows are bound.
     */
    private Context mContext;
    private LayoutInflater mInflater;
    private List<ClockRecord> mClockListModels;
    private OnLikeChangeListener mOnLikeChangeListener;
    private OnMoYuChangeListener mOnMoYuChangeListener;
    private OnAttentionChangeListener mOnAttentionChangeListener;
    /**
     * Read once in the constructor and compared against each row's uid to hide the follow controls
     * on the user's own posts.
     */
    private UserInfo mMyUserInfo;
    /**
     * Overwritten on every getView call, so it points only at the row being bound right now.
     */
    private ViewHolder holder = null;
    private boolean isFavorite;
    private NineGridLayoutAdapter mNineAdapter;
    /**
     * Reused across image taps and cleared before each one, so a tap carries only the tapped row's
     * images.
     */
    private ArrayList<ImageItem> imageItems = new ArrayList<>();
    /**
     * Passed to the comment navigation. It stays null until setCurrentFragment is called.
     */
    private Fragment mFragment;

    public ClockListAdapter(Context context, List<ClockRecord> clockListModels) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mClockListModels = clockListModels;
        mMyUserInfo = SharedPrefManager.getInstance().getUserInfo();
    }

    public void setCurrentFragment(Fragment fragment) {
        mFragment = fragment;
    }

    @Override
    public int getCount() {
        // Reads the list each time it is called, so a null list throws here.
        return mClockListModels.size();
    }

    @Override
    public Object getItem(int position) {
        return mClockListModels.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the record's own id, not its position, as the row id.
        return mClockListModels.get(position).id;
    }

    /**
     * Builds a fresh grid adapter for each bind and installs a tap handler on the current holder's
     * grid. On a tap it converts every URL to its middle-size form and opens the preview at the
     * tapped index. For example, tapping the second of three images sends position 1 with three
     * items.
     */
    private void disPlayImagesList(final List<String> imgsList) {
        mNineAdapter = new NineGridLayoutAdapter(mContext, imgsList);
        holder.mGridLayoutPost.setAdapter(mNineAdapter);
        holder.mGridLayoutPost.setOnItemClickListerner(new NineGridlayout.OnItemClickListerner() {
            @Override
            public void onItemClick(View view, int position) {
                imageItems.clear();
                for (int i = 0; i < imgsList.size(); i++) {
                    ImageItem item = new ImageItem();
                    item.path = GlideHelper.getMiddleImgUrl(imgsList.get(i));
                    imageItems.add(item);
                }
                Intent intent = new Intent(mContext, ImagePreviewActivity.class);
                intent.putExtra(ImagePicker.EXTRA_SELECTED_IMAGE_POSITION, position);
                intent.putExtra(ImagePicker.EXTRA_IMAGE_ITEMS, imageItems);
                mContext.startActivity(intent);
            }
        });
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ClockRecord clockListModel = (ClockRecord) getItem(position);
        // A null convertView means no recycled row is available, so the views are looked up once
        // and cached in the tag. Later binds skip findViewById.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_clock_info, parent, false);
            holder.userIconIv = (ImageView) convertView.findViewById(R.id.user_icon_iv);
            holder.userNameTv = (TextView) convertView.findViewById(R.id.user_name_tv);
            holder.clockDays = (TextView) convertView.findViewById(R.id.clock_long_time_tv);
            holder.clockTimeTv = (TextView) convertView.findViewById(R.id.clock_time_tv);
            holder.clockNoteTv = (TextView) convertView.findViewById(R.id.clock_note_tv);
            holder.lookOverTv = (TextView) convertView.findViewById(R.id.look_over_tv);
            holder.likeNumTv = (TextView) convertView.findViewById(R.id.like_num_tv);
            holder.commentNumTv = (TextView) convertView.findViewById(R.id.comment_num_tv);
            holder.guanzhuTv = (TextView) convertView.findViewById(R.id.user_guanzhu);
            holder.examineNumTv = (TextView) convertView.findViewById(R.id.examine_num_tv);
            holder.likeIv = (ImageView) convertView.findViewById(R.id.like_iv);
            holder.commentIv = (ImageView) convertView.findViewById(R.id.comment_iv);
            holder.examine = (ImageView) convertView.findViewById(R.id.examine_iv);
            holder.guanzhuIv = (ImageView) convertView.findViewById(R.id.guanzhu_iv);
            holder.guanzhuRela = (RelativeLayout) convertView.findViewById(R.id.guanzhu_lin);
            holder.mGridLayoutPost = (NineGridlayout) convertView.findViewById(R.id.nineGridayout);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // A non-empty URL loads the small-size avatar with rounding, and the default drawable is
        // used for both placeholder and error. A null or empty URL loads the default drawable
        // directly.
        if (!TextUtils.isEmpty(clockListModel.headimgurl)) {
            Glide.with(BaseApplication.getAppInstance()).load(GlideHelper.getSmallImgUrl(clockListModel.headimgurl)).placeholder(R.drawable.ic_default_person_drawable_middle_corner).error(R.drawable.ic_default_person_drawable_middle_corner).transform(new GlideRoundTransform(mContext)).into(holder.userIconIv);
        } else {
            Glide.with(BaseApplication.getAppInstance()).load(R.drawable.ic_default_person_drawable_middle_corner).placeholder(R.drawable.ic_default_person_drawable_middle_corner).into(holder.userIconIv);
        }

        holder.userNameTv.setText(clockListModel.nickname);

        // create_time must match this pattern for the parsed millis to be meaningful to
        // getScreenTime2.
        long time = DateUtil.strToLong(clockListModel.create_time, "yyyy-MM-dd HH:mm:ss");
        holder.clockTimeTv.setText(DateUtil.getScreenTime2(time));
        holder.clockNoteTv.setText(clockListModel.note);
        // the runnable runs later, so it keeps this row's holder rather than the shared field
        final ViewHolder finalHolder = holder;
        // The layout is not available until the text has been measured, so the check runs after
        // layout. If the last line was truncated, its ellipsis count is above 0 and the look-over
        // label is shown. A note that fits gives 0, and the label is hidden.
        holder.clockNoteTv.post(new Runnable() {
            @Override
            public void run() {
                Layout l = finalHolder.clockNoteTv.getLayout();
                if (l != null && l.getLineCount() > 0
                        && (l.getEllipsisCount(l.getLineCount() - 1)) > 0) {
                    finalHolder.lookOverTv.setVisibility(View.VISIBLE);
                } else {
                    finalHolder.lookOverTv.setVisibility(View.GONE);
                }
            }
        });

        // The grid is shown only for a non-null, non-empty array whose first entry is non-empty.
        // An array of one empty string hides it.
        if (clockListModel.imgs != null && clockListModel.imgs.length != 0 && !TextUtils.isEmpty(clockListModel.imgs[0])) {
            holder.mGridLayoutPost.setVisibility(View.VISIBLE);
            // Arrays.asList gives a fixed-size view backed by the record's array.
            final List<String> imgsList = Arrays.asList(clockListModel.imgs);
            disPlayImagesList(imgsList);
        } else {
            holder.mGridLayoutPost.setVisibility(View.GONE);
        }

        // The numbers are turned into strings because setText with a bare int treats it as a
        // string resource id.
        holder.likeNumTv.setText("" + clockListModel.like_num);
        holder.commentNumTv.setText("" + clockListModel.comments);
        holder.examineNumTv.setText("" + clockListModel.score_num);
        // The streak label appears only above two days. For example, 3 shows the three-day text
        // and 2 hides it.
        if (clockListModel.clock_days > 2) {
            holder.clockDays.setVisibility(View.VISIBLE);
            holder.clockDays.setText("已经连续打卡" + clockListModel.clock_days + "天");
        } else {
            holder.clockDays.setVisibility(View.GONE);
        }

        if (clockListModel.is_like) {
            holder.likeIv.setImageResource(R.drawable.like_select);
        } else {
            holder.likeIv.setImageResource(R.drawable.like);
        }

        if (clockListModel.is_score) {
            holder.examine.setImageResource(R.drawable.examine_select);
        } else {
            holder.examine.setImageResource(R.drawable.examine);
        }

        // Holds the flag only for this bind. The tap handlers below read from the record, not from
        // this field.
        isFavorite = clockListModel.is_favorite;
        // Another user's row shows follow controls whose text and image reflect isFavorite. The
        // user's own row hides them.
        if (clockListModel.uid != mMyUserInfo.id) {
            holder.guanzhuIv.setVisibility(View.VISIBLE);
            holder.guanzhuTv.setVisibility(View.VISIBLE);
            holder.guanzhuTv.setText(isFavorite ? "已关注" : "关注");
            if (isFavorite) {
                holder.guanzhuIv.setBackgroundResource(R.drawable.attention_no);
            } else {
                holder.guanzhuIv.setBackgroundResource(R.drawable.attention);
            }
        } else {
            holder.guanzhuIv.setVisibility(View.GONE);
            holder.guanzhuTv.setVisibility(View.GONE);
        }

        // The row area, the icon and the text share one handler, so a tap on any of them sends the
        // same record and position.
        View.OnClickListener guanzhuListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnAttentionChangeListener != null) {
                    mOnAttentionChangeListener.onChange(clockListModel, position);
                }
            }
        };

        holder.guanzhuRela.setOnClickListener(guanzhuListener);
        holder.guanzhuIv.setOnClickListener(guanzhuListener);
        holder.guanzhuTv.setOnClickListener(guanzhuListener);

        // The icon and the count share this handler. It forwards only the record, and the host
        // decides how to change the like state.
        View.OnClickListener likeListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnLikeChangeListener != null) {
                    mOnLikeChangeListener.onChange(clockListModel);
                }
            }
        };

        holder.likeIv.setOnClickListener(likeListener);
        holder.likeNumTv.setOnClickListener(likeListener);

        View.OnClickListener commentListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the comment detail for this record's id through whatever fragment was set.
                UiUtils.gotoClockDetailComment(mFragment, clockListModel.id);
            }
        };
        holder.commentIv.setOnClickListener(commentListener);
        holder.commentNumTv.setOnClickListener(commentListener);

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UiUtils.gotoPersonalTrends(mContext, clockListModel.uid);
            }
        };
        holder.userNameTv.setOnClickListener(clickListener);
        holder.userIconIv.setOnClickListener(clickListener);

        // The icon and the count share this handler. It passes the tapped view and the row
        // position along with the record.
        View.OnClickListener moyuListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnMoYuChangeListener != null) {
                    mOnMoYuChangeListener.onChange(clockListModel, v, position);
                }
            }
        };
        holder.examine.setOnClickListener(moyuListener);
        holder.examineNumTv.setOnClickListener(moyuListener);

        return convertView;
    }

    public void setOnLikeChangerListener(OnLikeChangeListener onLikeChangerListener) {
        mOnLikeChangeListener = onLikeChangerListener;
    }

    public void setOnMoYuChangerListener(OnMoYuChangeListener onMoYuChangerListener) {
        mOnMoYuChangeListener = onMoYuChangerListener;
    }

    public void setOnAttentionChangerListener(OnAttentionChangeListener onAttentionChangerListener) {
        mOnAttentionChangeListener = onAttentionChangerListener;
    }

    /**
     * Caches one row's child views, stored as that row's tag so recycled rows skip the lookups.
     */
    class ViewHolder {
        ImageView userIconIv, likeIv, commentIv, guanzhuIv, examine;
        TextView userNameTv, clockTimeTv, clockNoteTv, likeNumTv, commentNumTv, guanzhuTv, lookOverTv, clockDays, examineNumTv;
        NineGridlayout mGridLayoutPost;
        RelativeLayout guanzhuRela;
    }

    /**
     * Receives a row's record when its like icon or count is tapped.
     */
    public interface OnLikeChangeListener {
        void onChange(ClockRecord clockListModel);
    }

    /**
     * Receives the record, the tapped view and the row position from the examine icon or its
     * count.
     */
    public interface OnMoYuChangeListener {
        void onChange(ClockRecord clockListModel, View v, int position);
    }

    /**
     * Receives the record and the row position from any of the three follow views.
     */
    public interface OnAttentionChangeListener {
        void onChange(ClockRecord clockListModel, int position);
    }
}
