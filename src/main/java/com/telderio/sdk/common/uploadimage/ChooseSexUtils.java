/*
 * Presents a full-screen popup anchored at the bottom with male, female and cancel options; the
 * constructor builds and shows it. onClick closes the popup on any of the three. For the two
 * choices it reports a numeric code with its label through SexInterface: 1 with 男, 2 with 女.
 * Cancel reports nothing.
 */
package com.telderio.sdk.common.uploadimage;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.telderio.sdk.common.R;
import com.telderio.sdk.common.interfacePack.SexInterface;

public class ChooseSexUtils implements View.OnClickListener {
    private PopupWindow ulPhotoPw;
    private SexInterface mSexCallBack;

    /**
     * Leaves the popup and callback null, so nothing is shown.
     */
    public ChooseSexUtils() {}

    @Override
    public void onClick(View v) {
        // Dispatch is by view id, which works because this object listens only on the three views
        // wired below.
        int id = v.getId();
        if(id == R.id.upload_man){
            ulPhotoPw.dismiss();
            mSexCallBack.chooseSex(1,"男");
        }else if(id == R.id.upload_women){
            ulPhotoPw.dismiss();
            mSexCallBack.chooseSex(2,"女");
        }else if(id == R.id.upload_cancle){
            ulPhotoPw.dismiss();
        }
    }

    public  ChooseSexUtils(View view, Context context, SexInterface sexCallBack){
       mSexCallBack = sexCallBack;
        View uploadphotoView = LayoutInflater.from(context).inflate(R.layout.choose_sex_layout,null);
        ulPhotoPw = new PopupWindow(uploadphotoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,true);
        ulPhotoPw.setBackgroundDrawable(context.getResources().getDrawable(android.R.color.transparent));
        ulPhotoPw.setFocusable(false);
        ulPhotoPw.setAnimationStyle(R.style.upload_photos_popwin_anim_style);
        TextView man = (TextView) uploadphotoView.findViewById(R.id.upload_man);
        TextView women = (TextView) uploadphotoView.findViewById(R.id.upload_women);
        TextView cancle = (TextView) uploadphotoView.findViewById(R.id.upload_cancle);
        man.setOnClickListener(this);
        women.setOnClickListener(this);
        cancle.setOnClickListener(this);

        // Shown last, after all three listeners are attached.
        ulPhotoPw.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,0,0);
    }
}
