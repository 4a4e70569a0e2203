/*
 * Centered full-screen popup holding a BubbleSeekBar. OK closes it and passes the bar's current
 * progress to MoYuInterface.getMoYuProgress, while cancel only closes it. The constructor builds
 * and shows the popup. Each tap on the rela container toggles the extra panel held in the rela
 * field, with isShow tracking the toggle. The dismiss listener hides that panel again if it was
 * open.
 */
package com.telderio.sdk.common.uploadimage;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telderio.sdk.common.R;
import com.telderio.sdk.common.interfacePack.MoYuInterface;
import com.xw.repo.BubbleSeekBar;

public class MoYuUtils implements View.OnClickListener {
    private PopupWindow ulPhotoPw;
    private MoYuInterface moYuInterface;
    private LinearLayout rela;
    private Context mContext;
    private BubbleSeekBar mSeekbar;
    /**
     * Starts false and flips on each tap of the toggle container; the first tap sets it true and
     * makes the panel visible.
     */
    private boolean isShow;

    public MoYuUtils() {}

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.btn_ok) {
            ulPhotoPw.dismiss();
            // The progress sent is whatever the bar holds at the moment OK is tapped.
            moYuInterface.getMoYuProgress(mSeekbar.getProgress());
        } else if (i == R.id.cancle) {
            ulPhotoPw.dismiss();
        }
    }

    public MoYuUtils(View view, Context context, MoYuInterface moyuCallBack) {
        this.mContext = context;
        this.moYuInterface = moyuCallBack;
        View uploadphotoView = LayoutInflater.from(context).inflate(R.layout.moyu_layout, null);
        ulPhotoPw = new PopupWindow(uploadphotoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        ulPhotoPw.setBackgroundDrawable(ContextCompat.getDrawable(context, android.R.color.transparent));
        ulPhotoPw.setFocusable(false);
        ulPhotoPw.setAnimationStyle(R.style.upload_photos_popwin_anim_style);
        mSeekbar = (BubbleSeekBar) uploadphotoView.findViewById(R.id.bubbleseekbar);
        TextView ok = (TextView) uploadphotoView.findViewById(R.id.btn_ok);
        TextView cancle = (TextView) uploadphotoView.findViewById(R.id.cancle);
        rela = (LinearLayout) uploadphotoView.findViewById(R.id.relative);
        RelativeLayout relative = (RelativeLayout) uploadphotoView.findViewById(R.id.rela);
        ok.setOnClickListener(this);
        cancle.setOnClickListener(this);
        relative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Visibility is driven by isShow rather than read from the view, so the two stay
                // in step only while every change goes through this listener.
                if (!isShow) {
                    isShow = true;
                    rela.setVisibility(View.VISIBLE);
                } else {
                    isShow = false;
                    rela.setVisibility(View.GONE);
                }

            }
        });

        ulPhotoPw.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Hides the panel when the popup closes while it is open; isShow itself is left
                // unchanged.
                if (isShow) {
                    rela.setVisibility(View.GONE);
                }
            }
        });


        ulPhotoPw.showAtLocation(view, Gravity.CENTER, 0, 0);
    }

}
