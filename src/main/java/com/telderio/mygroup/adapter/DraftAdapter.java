/*
 * Shows draft group entries with a logo, name, creation time and status text. The constructor
 * copies the given entries into the adapter's own list. getView inflates or reuses a row, loads
 * the logo through Glide and sets the status text from the entry for statuses 0 through 3.
 */
package com.telderio.mygroup.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.telderio.mygroup.Bean.MyGroupBean;
import com.telderio.mygroup.R;
import com.telderio.sdk.common.BaseApplication;
import com.telderio.sdk.common.PalLog;
import com.telderio.sdk.common.glide.GlideHelper;
import com.telderio.sdk.common.utils.ToastUtil;

import java.util.ArrayList;

/**
 * 草稿箱适配器
 */

public class DraftAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<MyGroupBean> mlist = new ArrayList<>();

    public DraftAdapter(Context context, ArrayList<MyGroupBean> groupBeen) {
        this.context = context;
        // Entries are copied one by one, so later changes to the caller's list do not reach the
        // adapter; a null or empty list leaves the adapter empty.
        if (groupBeen != null && groupBeen.size() != 0) {

            this.mlist.clear();
            for (int i = 0; i < groupBeen.size(); i++) {
                this.mlist.add(groupBeen.get(i));
            }
        }
    }

    @Override
    public int getCount() {
        return mlist.size();
    }

    @Override
    public Object getItem(int position) {
        return mlist.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if (convertView == null) {
            // The row is inflated without a parent, so layout params on the XML root are not
            // applied.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_drafts, null);
            vh = new ViewHolder();
            vh.icon = (ImageView) convertView.findViewById(R.id.logo);
            vh.groupName = (TextView) convertView.findViewById(R.id.name);
            vh.status = (TextView) convertView.findViewById(R.id.status);
            vh.time = (TextView) convertView.findViewById(R.id.time);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        MyGroupBean b = mlist.get(position);
        PalLog.i("<<<", b.toString());
        vh.groupName.setText(b.getName());
        vh.time.setText(b.getCreate_time());
        // With an empty logo the row shows the default icon, not a logo it showed before.
        if (!TextUtils.isEmpty(b.getLogo())) {
            Glide.with(BaseApplication.getAppInstance()).load(GlideHelper.getSmallImgUrl(b.getLogo()))
                    .error(R.drawable.ic_default_person_drawable_middle_corner)
                    .into(vh.icon);
        } else {
            Glide.with(BaseApplication.getAppInstance()).load(R.drawable.ic_default_person_drawable_middle_corner).into(vh.icon);
        }
        // Status 0 also shows a short toast each time such a row is bound, including when it
        // scrolls back into view.
        if (b.getStatus() == 0) {
            vh.status.setText(b.getStatus_info());
            ToastUtil.showToastShort(context, "审核中");
        }
        // Statuses 1, 2 and 3 show status_info the same way as status 0, but without the toast.
        if (b.getStatus() == 2) {
            vh.status.setText(b.getStatus_info());
        }
        if (b.getStatus() == 3) {
            vh.status.setText(b.getStatus_info());
        }
        if (b.getStatus() == 1) {
            vh.status.setText(b.getStatus_info());
        }
        return convertView;
    }

    class ViewHolder {
        private ImageView icon;
        private TextView groupName;
        private TextView status;
        private TextView time;
    }
}
