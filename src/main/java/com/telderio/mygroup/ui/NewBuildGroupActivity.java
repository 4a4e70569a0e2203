/*
 * Entry screen for building a group: it shows the signed-in user's avatar and routes taps on the
 * back, new-build and drafts views. initData loads the avatar with Glide from GlideHelper's
 * middle-size URL, using a default drawable both as placeholder and on error. When the user info
 * or its headimgurl is missing, the layout's own image stays. onClick finishes the screen or opens
 * NewGroupNameActivity or DraftsActivity.
 */
package com.telderio.mygroup.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.telderio.mygroup.R;
import com.telderio.sdk.common.BaseApplication;
import com.telderio.sdk.common.SharedPrefManager;
import com.telderio.sdk.common.bean.UserInfo;
import com.telderio.sdk.common.glide.GlideHelper;
import com.telderio.sdk.common.ui.BaseActivity;

public class NewBuildGroupActivity extends BaseActivity implements View.OnClickListener {

    private ImageView mBack;
    private ImageView mNewBuild;
    private TextView mDrafts;
    private ImageView mUserIcon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_build_group);
        initView();
        initData();
    }

    private void initData() {
        UserInfo mUserInfo = SharedPrefManager.getInstance().getUserInfo();
        if (null != mUserInfo) {
            if (!TextUtils.isEmpty(mUserInfo.headimgurl)) {
                // Loading with the application context ties the request to the application's
                // lifecycle rather than to this activity's.
                Glide.with(BaseApplication.getAppInstance())
                        .load(GlideHelper.getMiddleImgUrl(mUserInfo.headimgurl))
                        .placeholder(R.drawable.ic_default_person_drawable_middle_corner)
                        .error(R.drawable.ic_default_person_drawable_middle_corner).into(mUserIcon);

            }
        }

    }

    private void initView() {
        mBack = (ImageView) findViewById(R.id.left_back);
        mBack.setOnClickListener(this);
        mNewBuild = (ImageView) findViewById(R.id.newbuild);
        mNewBuild.setOnClickListener(this);
        mDrafts = (TextView) findViewById(R.id.drafts);
        mDrafts.setOnClickListener(this);
        // Only used as the avatar target; no click listener is set on it.
        mUserIcon= (ImageView) findViewById(R.id.user_icon_iv);
    }


    @Override
    public void onClick(View v) {
        if (v == mBack) {
            finish();
        } else if (v == mNewBuild) {
            startActivity(new Intent(this, NewGroupNameActivity.class));
        } else if (v == mDrafts) {
            startActivity(new Intent(this, DraftsActivity.class));
        }
    }

}
