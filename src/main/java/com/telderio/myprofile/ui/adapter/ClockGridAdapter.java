/*
 * Binds clock records into grid cells and shows at most the first three records. Each cell shows
 * one of two things: the first image of the record, loaded through Glide, or the trimmed note text
 * when the record has no usable image. Cells are recycled, and a ViewHolder kept in the view tag
 * holds their child views.
 */
package com.telderio.myprofile.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.telderio.myprofile.R;
import com.telderio.sdk.common.BaseApplication;
import com.telderio.sdk.common.glide.GlideHelper;
import com.telderio.sdk.db.model.ClockRecord;

import java.util.List;

public class ClockGridAdapter extends BaseAdapter{

    private LayoutInflater mInflater;
    private Context mContext;
    private List<ClockRecord> mClockModels;

    public ClockGridAdapter(Context context, List<ClockRecord> clockModels) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mClockModels = clockModels;
    }

    @Override
    public int getCount() {
        // Caps the grid at three cells. A list of five records shows records 0 to 2, and a list of
        // two shows both.
        return mClockModels.size()<=3 ? mClockModels.size() : 3;
    }

    @Override
    public Object getItem(int position) {
        return mClockModels.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the record's own id rather than its position.
        return mClockModels.get(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ClockRecord clockModel = mClockModels.get(position);
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_personal_dynamics,parent,false);
            holder.clockIcon = (ImageView) convertView.findViewById(R.id.clock_img);
            holder.clockNote = (TextView) convertView.findViewById(R.id.clock_note);
            // Storing the holder in the tag lets a recycled cell skip the findViewById lookups.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // An image is used only if the array exists, is non-empty and its first entry is
        // non-empty. Any later entries are ignored.
        if (clockModel.imgs != null && clockModel.imgs.length > 0 && !TextUtils.isEmpty(clockModel.imgs[0])) {
            // Each branch sets the visibility of both views, because a recycled cell may still
            // show the other state.
            holder.clockNote.setVisibility(View.GONE);
            holder.clockIcon.setVisibility(View.VISIBLE);
            // The url comes from GlideHelper.getMiddleImgUrl applied to the first entry. The
            // placeholder shows until the load finishes, and centerCrop fills the cell, cutting
            // off whatever overflows.
            Glide.with(BaseApplication.getAppInstance())
                    .load(GlideHelper.getMiddleImgUrl(clockModel.imgs[0]))
                    .placeholder(R.drawable.ic_default_person_drawable_middle_corner)
                    .centerCrop()
                    .into(holder.clockIcon);
        } else {
            holder.clockIcon.setVisibility(View.GONE);
            holder.clockNote.setVisibility(View.VISIBLE);
            holder.clockNote.setText(clockModel.note.trim());
        }
        return convertView;
    }

    public final class ViewHolder{
        ImageView clockIcon;
        TextView clockNote;
    }
}
