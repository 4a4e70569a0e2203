/*
 * Shows each path in the given list as a center-cropped thumbnail that Glide loads from a local
 * file. Taps and long presses go to one optional listener, along with the holder's current adapter
 * position. The list is the caller's own object, so removeDatas changes it in place.
 */
package com.telderio.mygroup.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.telderio.mygroup.R;

import java.io.File;
import java.util.List;

/**
 * Thumbnails of the local images chosen for a check-in, in a horizontal row.
 */
public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.ViewHolder> {

    public interface OnItemClickLitener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }

    private final Context mContext;
    /**
     * Held by reference, not copied, so removals here also change the caller's list.
     */
    private final List<String> mDatas;
    private OnItemClickLitener mOnItemClickLitener;

    public GalleryAdapter(Context context, List<String> datas) {
        mContext = context;
        mDatas = datas;
    }

    public void setOnItemClickLitener(OnItemClickLitener onItemClickLitener) {
        mOnItemClickLitener = onItemClickLitener;
    }

    /**
     * Redraws every row, not just the removed one; a position outside 0..size-1 throws
     * IndexOutOfBoundsException.
     */
    public void removeDatas(int position) {
        mDatas.remove(position);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_gallery, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        Glide.with(mContext).load(new File(mDatas.get(position))).centerCrop().into(holder.mImage);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickLitener != null) {
                    // The position is read when the click happens, not when the row is bound, so
                    // after a removal the listener gets the row's current index; it can be
                    // NO_POSITION (-1) while a change is still pending.
                    mOnItemClickLitener.onItemClick(v, holder.getAdapterPosition());
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (mOnItemClickLitener != null) {
                    mOnItemClickLitener.onItemLongClick(v, holder.getAdapterPosition());
                }
                // Returning true consumes the long press, so a plain click is not also delivered
                // for it.
                return true;
            }
        });
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView mImage;

        ViewHolder(View itemView) {
            super(itemView);
            mImage = (ImageView) itemView.findViewById(R.id.gallery_image);
        }
    }
}
