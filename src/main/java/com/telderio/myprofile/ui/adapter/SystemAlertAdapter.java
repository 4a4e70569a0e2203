/*
 * Lists system alerts, with unread ones on a white background. TYPE_CONCERN and TYPE_UNCONCERN
 * alerts are built from a message string that holds the sender's name, and that name is colored.
 * Every other alert type shows its reply text as it is. appendData adds to the list given to the
 * constructor and refreshes the view.
 */
package com.telderio.myprofile.ui.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telderio.myprofile.R;
import com.telderio.sdk.db.model.DltAlertTypes;
import com.telderio.sdk.db.model.SystemAlert;

import java.util.List;

public class SystemAlertAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    private List<SystemAlert> mList;

    public SystemAlertAdapter(Context context,
                              List<SystemAlert> data) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mList = data;
    }


    public void appendData(List<SystemAlert> data) {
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
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SystemAlert alert = mList.get(position);
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_myprofile_system_alert,
                    parent, false);
        }
        View rootView = convertView.findViewById(R.id.root);
        // Read alerts use alert_read_bg_color and unread ones use white. The color is set on every
        // bind so a recycled row does not keep the previous row's background.
        if (!alert.unread) {
            rootView.setBackgroundColor(ContextCompat.getColor(mContext,
                    R.color.alert_read_bg_color));
        } else {
            rootView.setBackgroundColor(ContextCompat.getColor(mContext,
                    R.color.white));
        }

        TextView tvContent = (TextView) convertView.findViewById(R.id.statement_txt);
        if (alert.type == DltAlertTypes.TYPE_CONCERN || alert.type == DltAlertTypes.TYPE_UNCONCERN) {
            // The concern string is built first and replaced when the type is TYPE_UNCONCERN, so
            // only one of the two strings reaches the view.
            String content = mContext.getString(R.string.system_alert_concern_you,
                    alert.replyFromName);
            if (alert.type == DltAlertTypes.TYPE_UNCONCERN)
                content = mContext.getString(R.string.system_alert_unconcern_you,
                        alert.replyFromName);
            SpannableString sp = new SpannableString(content);
            // The span starts at the first occurrence of the name and runs for the name's length,
            // in alert_user_name_color.
            int index = content.indexOf(alert.replyFromName);
            sp.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mContext,
                            R.color.alert_user_name_color)),
                    index,
                    index + alert.replyFromName.length(),
                    Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            tvContent.setText(sp);
        } else {
            // Other types show replyText unchanged, with no coloring.
            tvContent.setText(alert.replyText);
        }


        TextView tvTime = (TextView) convertView.findViewById(R.id.statement_create_time);
        tvTime.setText(alert.createTime);

        return convertView;
    }

}
