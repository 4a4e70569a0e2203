/*
 * Lets the user choose how others join a new group, either open to everyone or by a six-character
 * password, and returns the choice as the result extra "join_type". choose holds the pending
 * answer: "0" for everyone, the typed text for a password, or empty when there is no valid choice.
 * isSpread records whether the password row has been expanded, and the TextWatcher updates choose
 * only while it is. Finish returns RESULT_OK with choose, or shows a toast when choose is empty.
 */
package com.telderio.mygroup.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telderio.mygroup.R;
import com.telderio.sdk.common.ui.BaseActivity;
import com.telderio.sdk.common.utils.ToastUtil;

public class NewGroupApplyActivity extends BaseActivity implements View.OnClickListener{

    private ImageView mBack;
    private TextView mFinish;
    private TextView mEveryOne;
    private TextView mNeedPwd;
    private RelativeLayout mRela;
    private EditText mInputPwd;
    /**
     * Starts false; it turns true on the first tap of the password option and false again on the
     * everyone option.
     */
    private boolean isSpread;
    /**
     * Starts null, and TextUtils.isEmpty treats null as empty, so tapping Finish before any choice
     * shows the toast.
     */
    private String choose;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_group_apply);
        initView();
    }

    private void initView() {
        mBack = (ImageView) findViewById(R.id.back);
        mBack.setOnClickListener(this);
        mFinish = (TextView) findViewById(R.id.finish);
        mFinish.setOnClickListener(this);
        mEveryOne = (TextView) findViewById(R.id.all_person);
        mEveryOne.setOnClickListener(this);
        mNeedPwd = (TextView) findViewById(R.id.set_pass);
        mNeedPwd.setOnClickListener(this);
        mRela = (RelativeLayout) findViewById(R.id.pwd_rela);
        mInputPwd = (EditText) findViewById(R.id.input_pwd);
        mInputPwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only exactly six characters set choose. Any other length clears it, so Finish
                // shows the toast. The field counts only while the password option is chosen.
                if(!isSpread){
                    return;
                }
                if(s.length()==6){//校验逻辑判断
                    choose = s.toString();
                }else{
                    choose="";
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        if(v==mBack){
            finish();
        }else if(v==mFinish){
            // Example: with the password option chosen, "1234" leaves choose empty and shows the
            // toast, while "123456" is returned as join_type.
            if(TextUtils.isEmpty(choose)){
                ToastUtil.showToastShort(this,"请选择参团方式");
            } else {
                Intent mIntent=new Intent();
                mIntent.putExtra("join_type",choose);
                setResult(RESULT_OK,mIntent);
                finish();
            }
        }else if(v==mEveryOne){//向初始样式靠拢
            // Choosing everyone overrides any typed password. The field keeps its text, so
            // switching back recomputes choose from it.
            choose="0";
            if(isSpread){
                isSpread=false;
                // Only the alpha fades; the row's visibility is left as it was.
                setShrinkAnimation(mRela);
            }
            mEveryOne.setTextColor(ContextCompat.getColor(this, R.color.text_color_green));
            mNeedPwd.setTextColor(ContextCompat.getColor(this, R.color.text_color_gray));
        }else if(v==mNeedPwd){//向选择样式靠拢
            // choose takes the field's password, or nothing until it has six characters.
            choose = mInputPwd.length() == 6 ? mInputPwd.getText().toString() : "";
            mEveryOne.setTextColor(ContextCompat.getColor(this, R.color.text_color_gray));
            mNeedPwd.setTextColor(ContextCompat.getColor(this, R.color.text_color_green));
            if(!isSpread){
                isSpread=true;
                // The row is made visible before the fade-in starts, so the animation can be seen.
                mRela.setVisibility(View.VISIBLE);
                setSpreadAnimation(mRela);
            }
        }
    }

    /**
     * 设置展开动画
     */
    private void setSpreadAnimation(View v) {
        // Fades from transparent to opaque over 1000 ms.
        AlphaAnimation mAlphaAnimation = new AlphaAnimation(0, 1);
        mAlphaAnimation.setDuration(1000); // 动画播放的时间(毫秒)
        mAlphaAnimation.setFillAfter(true); // 动画结束后保持最终状态
        v.startAnimation(mAlphaAnimation);
    }

    /**
     *设置伸缩动画
     */
    private void setShrinkAnimation(View v){
        // The reverse of the spread animation: it fades from opaque to transparent over the same
        // 1000 ms.
        AlphaAnimation mAlphaAnimation = new AlphaAnimation(1,0);
        mAlphaAnimation.setDuration(1000); // 动画播放的时间(毫秒)
        mAlphaAnimation.setFillAfter(true); // 动画结束后保持最终状态
        v.startAnimation(mAlphaAnimation);
    }
}
