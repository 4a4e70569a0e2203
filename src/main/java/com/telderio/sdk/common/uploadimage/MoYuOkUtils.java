/*
 * Shows a centered full-screen notice popup with a text and an OK button. The constructor builds,
 * fills and shows it, and onClick closes it when OK is tapped. Nothing is reported back to the
 * caller.
 */
package com.telderio.sdk.common.uploadimage;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.telderio.sdk.common.R;

public class MoYuOkUtils implements View.OnClickListener {
    private PopupWindow ulPhotoPw;

    public MoYuOkUtils() {}

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the ok view uses this listener, so this check is the sole path that closes the
        // popup here.
        if(id == R.id.ok){
            ulPhotoPw.dismiss();
        }
    }

    public MoYuOkUtils(View view, Context context, String content){
        View uploadphotoView = LayoutInflater.from(context).inflate(R.layout.moyu_ok_layout,null);
        ulPhotoPw = new PopupWindow(uploadphotoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,true);
        ulPhotoPw.setBackgroundDrawable(ContextCompat.getDrawable(context, android.R.color.transparent));
        ulPhotoPw.setFocusable(false);
        ulPhotoPw.setAnimationStyle(R.style.upload_photos_popwin_anim_style);
        TextView str = (TextView) uploadphotoView.findViewById(R.id.str);
        TextView ok = (TextView) uploadphotoView.findViewById(R.id.ok);
        // A null or empty content keeps the text already defined in the layout for str; otherwise
        // content replaces it.
        str.setText(TextUtils.isEmpty(content) ? str.getText().toString() : content);
        ok.setOnClickListener(this);
        ulPhotoPw.showAtLocation(view, Gravity.CENTER, 0, 0);
    }
}
