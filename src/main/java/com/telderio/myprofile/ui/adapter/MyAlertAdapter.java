/*
 * Lists alerts about likes, comments and replies on clock posts, with unread alerts on a white
 * background. For each alert it shortens the post title, chooses a message string by alert type
 * and colors the title inside that message. cleanData swaps in a fresh empty list. After that,
 * appendData fills the new list rather than the one given to the constructor.
 */
package com.telderio.myprofile.ui.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telderio.myprofile.R;
import com.telderio.sdk.db.model.DltAlertTypes;
import com.telderio.sdk.db.model.MyAlert;

import java.util.ArrayList;
import java.util.List;

public class MyAlertAdapter extends BaseAdapter {

    @SuppressWarnings("unused")
    private static final String TAG = MyAlertAdapter.class.getSimpleName();

    private Context mContext;
    private LayoutInflater mInflater;
    private List<MyAlert> mList;

    public MyAlertAdapter(Context context,
                          List<MyAlert> data) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mList = data;
    }

    /**
     * Replaces the list rather than clearing it, so the list object the caller passed in is left
     * as it was.
     */
    public void cleanData() {
        mList = new ArrayList<>();
        notifyDataSetChanged();
    }

    public void appendData(List<MyAlert> data) {
        // Adds to whichever list is current: the constructor's list until cleanData is called, and
        // the adapter's own list after that.
        mList.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MyAlert alert = mList.get(position);
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_myprofile_alert,
                    parent, false);
        }
        View rootView = convertView.findViewById(R.id.root);
        // Read alerts get alert_read_bg_color and unread ones get white. Both cases are set so a
        // recycled row does not keep the old color.
        if (!alert.unread) {
            rootView.setBackgroundColor(ContextCompat.getColor(mContext,
                    R.color.alert_read_bg_color));
        } else {
            rootView.setBackgroundColor(ContextCompat.getColor(mContext,
                    R.color.white));
        }

        TextView tvContent = (TextView) convertView.findViewById(R.id.statement_txt);
        String content = null;

        String title = "";
        // Line breaks are stripped only when the title starts with one, and then every line break
        // is removed, not just the first. The stripped title is also written back into the alert
        // object.
        if (alert.clockTitle.indexOf("\n") == 0)
            alert.clockTitle = alert.clockTitle.replace("\n", "");
        if (!TextUtils.isEmpty(alert.clockTitle)) {
            // Titles over 7 characters are cut to their first 7 and passed through the
            // my_alert_title_trim format. For example, a 10-character title keeps characters 0 to
            // 6.
            if (alert.clockTitle.length() > 7) {
                title = mContext.getString(R.string.my_alert_title_trim, alert.clockTitle.substring(0, 7));
            } else {
                title = alert.clockTitle;
            }
        }

        //点赞
        if (alert.type == DltAlertTypes.TYPE_LIKE) {
            content = mContext.getString(R.string.my_alert_new_likes,
                    title,
                    String.valueOf(alert.num));
        }
        //取消点赞
        else if (alert.type == DltAlertTypes.TYPE_UNLIKE) {
            content = mContext.getString(R.string.my_alert_new_unlikes,
                    title,
                    String.valueOf(alert.num));
        }
        //评论
        else if (alert.type == DltAlertTypes.TYPE_COMMENT) {
            content = mContext.getString(R.string.my_alert_new_comments,
                    title,
                    String.valueOf(alert.num));
        }
        //取消评论
        else if (alert.type == DltAlertTypes.TYPE_UNCOMMENT) {
            content = mContext.getString(R.string.my_alert_new_uncomments,
                    title,
                    String.valueOf(alert.num));
        }
        //回复
        else if (alert.type == DltAlertTypes.TYPE_COMMENT_REPLY) {
            // For replies, an empty post title switches to the second string form, which takes
            // only the count.
            if (!TextUtils.isEmpty(alert.clockTitle)) {
                content = mContext.getString(R.string.my_alert_new_replies,
                        title,
                        String.valueOf(alert.num));
            } else {
                content = mContext.getString(R.string.my_alert_new_replies2,
                        String.valueOf(alert.num));
            }

        }
        //取消回复
        else if (alert.type == DltAlertTypes.TYPE_UNCOMMENT_REPLY) {
            // Cancelled replies use the same fallback to the count-only string.
            if (!TextUtils.isEmpty(alert.clockTitle)) {
                content = mContext.getString(R.string.my_alert_new_unreplies,
                        title,
                        String.valueOf(alert.num));
            } else {
                content = mContext.getString(R.string.my_alert_new_unreplies2,
                        String.valueOf(alert.num));
            }
        }


        // The span covers the first place the title appears in the message, from index up to index
        // plus the title length. With no title, the plain message is shown.
        if (!TextUtils.isEmpty(title)) {
            SpannableString sp = new SpannableString(content);
            int index = content.indexOf(title);
            sp.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mContext,
                            R.color.slategray)),
                    index,
                    index + title.length(),
                    Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            tvContent.setText(sp);
        } else {
            tvContent.setText(content);
        }

        TextView tvTime = (TextView) convertView.findViewById(R.id.statement_create_time);
        tvTime.setText(alert.createTime);

        return convertView;
    }


}
