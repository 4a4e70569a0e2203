/*
 * Shows a full-screen popup describing one cash coupon and reports a tap on its use button. All
 * the setup happens in the constructor: it inflates the layout and shows the popup centered over
 * the given view. It then fills in the amount, minimum spend, expiry date and title from the bean,
 * and enables the use button only for status 0. onClick closes the popup for the close button; for
 * the use button it also calls callback.isUse(true). isShowing and disMiss let the owner close the
 * popup early.
 */
package com.telderio.sdk.common.uploadimage;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telderio.sdk.common.R;
import com.telderio.sdk.common.bean.CashCouponBean;
import com.telderio.sdk.common.interfacePack.CashCouponInterface;
import com.telderio.sdk.common.utils.DateUtil;

public class CashCouponUtils implements View.OnClickListener {
    private PopupWindow ulPhotoPw;
    private ImageView mCancle; // 关闭按钮
    private TextView mParValue; // 面值
    private TextView mSoule; // 满额减标签
    private TextView mTermOfValidity; // 有效期
    private TextView mTitle; // 标题名称
    private RelativeLayout mImmediateUse; //立刻使用
    private CashCouponBean mBean;
    private CashCouponInterface callback;

    /**
     * Leaves every field null, so isShowing returns false and disMiss does nothing for an instance
     * made this way.
     */
    public CashCouponUtils() {}

    @Override
    public void onClick(View v) {
        // Clicks are matched by view identity against the stored references, so only the two views
        // registered below are handled.
        if(v == mCancle){
            ulPhotoPw.dismiss();
        }else if(v == mImmediateUse){
            ulPhotoPw.dismiss();
            callback.isUse(true);
        }
    }

    public CashCouponUtils(View view, Context context, CashCouponBean bean,CashCouponInterface back){
        this.callback = back;
        if(bean != null) {
            this.mBean = bean;
        }
        View uploadphotoView = LayoutInflater.from(context).inflate(R.layout.item_cash_coupon_unclaimed,null);
        ulPhotoPw = new PopupWindow(uploadphotoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,true);
        ulPhotoPw.setBackgroundDrawable(ContextCompat.getDrawable(context,R.color.transparent));
        ulPhotoPw.setFocusable(false);
        ulPhotoPw.setAnimationStyle(R.style.upload_photos_popwin_anim_style);
        // The popup is shown before its text views are filled, so the contents are set on a window
        // that is already visible.
        ulPhotoPw.showAtLocation(view, Gravity.CENTER,0,0);
        mCancle = (ImageView) uploadphotoView.findViewById(R.id.cancle);
        mCancle.setOnClickListener(this);
        mParValue = (TextView)uploadphotoView.findViewById(R.id.text_money);
        // The amount is divided by 100 before display, so a stored 1000 appears as 10.
        mParValue.setText(mBean.getMoney()/100+"");
        mSoule = (TextView)uploadphotoView.findViewById(R.id.soule);
        // The minimum spend is likewise divided by 100 and placed inside the "满…可用" label.
        mSoule.setText("满" + (mBean.getSoule()/100) + "可用");
        mTermOfValidity = (TextView) uploadphotoView.findViewById(R.id.term_of_validity);
        String time = DateUtil.getYmdDate_CN(mBean.getEnd_time());
        mTermOfValidity.setText("有效期至"+time);
        mTitle = (TextView)uploadphotoView.findViewById(R.id.text_title);
        mTitle.setText(mBean.getName()+"代金券");
        mImmediateUse = (RelativeLayout)uploadphotoView.findViewById(R.id.immediate_use);
        mImmediateUse.setOnClickListener(this);
        // Only status 0 leaves the use button enabled; any other status disables it, so its click
        // never reaches onClick and isUse is not called.
        if(mBean.getStatus() == 0) {
            mImmediateUse.setEnabled(true);
            mImmediateUse.setClickable(true);
        }else{
            mImmediateUse.setEnabled(false);
            mImmediateUse.setClickable(false);
        }
    }




    public boolean isShowing() {
        return ulPhotoPw != null && ulPhotoPw.isShowing();
    }

    /**
     * Returns whether a visible popup was actually closed, so a caller can tell whether there was
     * anything to close.
     */
    public boolean disMiss() {
        if (isShowing()) {
            ulPhotoPw.dismiss();
            return true;
        } else {
            return false;
        }
    }

}
