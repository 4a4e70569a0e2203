/*
 * Collects a group's name, introduction and cover image, then passes them to the next screen.
 * Tapping the cover opens the image picker, and the first picked image is uploaded asynchronously
 * to object storage. On success, the callback shows the local file in the cover view and stores
 * the object's address as the bean's logo. Next moves on only when isEmptyStr finds all three
 * values present, and it finishes this screen on the way. The back button and the hardware back
 * key both open a confirm dialog, and only its cancel action closes the screen.
 */
package com.telderio.mygroup.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.bumptech.glide.Glide;
import com.telderio.baseui.ConfirmDialog;
import com.telderio.mygroup.Bean.NewBuildGroupBean;
import com.telderio.mygroup.R;
import com.telderio.sdk.common.BaseApplication;
import com.telderio.sdk.common.PalLog;
import com.telderio.sdk.common.ui.BaseActivity;
import com.telderio.sdk.common.utils.ToastUtil;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;

import java.io.File;
import java.util.ArrayList;

public class NewGroupNameActivity extends BaseActivity{

    private ImageView mCover;

    private TextView mBack;
    private TextView mNext;

    private Intent mIntent;

    private EditText mGRoupName;
    private EditText mGroupIntroduce;

    /**
     * Extra key under which the filled bean is handed to NewGroupContentActivity, so the receiving
     * screen must read it back with this same key.
     */
    public static final String fBean = "NewGroupNameActivity->NewGroupContentActivity_bean";

    /**
     * Shared by validation, the upload callback and the outgoing intent: logo is written only by a
     * successful upload, and name and intro only when validation passes.
     */
    private NewBuildGroupBean mBean;

    private static final int IMAGE_PICKER = 1001;
    /**
     * Kept from the last picker result because the upload success callback reads its first item
     * again to display the local file.
     */
    private ArrayList<ImageItem> imageItems;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_tuan_name);

        // Created before initView so the bean exists before any click or upload callback can reach
        // it.
        mBean = new NewBuildGroupBean();
        initView();
        
    }
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Views are matched by identity, and any other clicked view falls to the last branch,
            // which here can only be the cover, the one other view given this listener.
            if(v == mBack){
                showDialog();
            }else if (v == mNext){
                // isEmptyStr returns true when something is missing, so the negation means the
                // bean is complete.
                if(!isEmptyStr()){
                    mIntent = new Intent(NewGroupNameActivity.this,NewGroupContentActivity.class);
                    mIntent.putExtra(fBean,mBean);
                    startActivity(mIntent);
                    // Finishing here removes this screen from the stack, so backing out of the
                    // next screen does not return to it.
                    finish();
                }

            }else {
                Intent intent = new Intent(NewGroupNameActivity.this, ImageGridActivity.class);
                startActivityForResult(intent, IMAGE_PICKER);
            }
        }
    };

    /**
     * Checks the name, the introduction and the logo in that order, shows a toast for the first
     * missing value only and returns true; for example, a name of "  A " with an empty
     * introduction passes the first check but stops at the second, leaving the bean unchanged.
     */
    private boolean isEmptyStr() {
        boolean flag = true;
        if (TextUtils.isEmpty(mGRoupName.getText().toString().trim())) {
            ToastUtil.showToastShort(this, "请您输入团名称");
        } else if (TextUtils.isEmpty(mGroupIntroduce.getText().toString().trim())) {
            ToastUtil.showToastShort(this, "请您输入团介绍");
        } else if (TextUtils.isEmpty(mBean.logo)){
            ToastUtil.showToastShort(this, "请您上传团封面");
        } else {
            // Trimmed text is stored, so surrounding spaces never reach the bean.
            mBean.name = mGRoupName.getText().toString().trim();
            mBean.intro = mGroupIntroduce.getText().toString().trim();
            flag = false;
        }
        return flag;
    }

    private void initView() {
        mBack = (TextView) findViewById(R.id.back);
        mBack.setOnClickListener(clickListener);
        mNext = (TextView) findViewById(R.id.go_on);
        mNext.setOnClickListener(clickListener);

        mGRoupName = (EditText) findViewById(R.id.group_name);
        mGroupIntroduce = (EditText) findViewById(R.id.group_introduction);
        mCover = (ImageView) findViewById(R.id.cover);
        mCover.setOnClickListener(clickListener);
    }

    private void showDialog() {
        final ConfirmDialog dialog = new ConfirmDialog(this,
                getString(R.string.quit_app_name),
                getString(R.string.save),
                getString(R.string.cancel),
                getString(R.string.confirm));

        // Only the cancel action is wired; confirm leaves the dialog open and the screen in place.
        dialog.setClicklistener(new ConfirmDialog.ClickListenerInterface() {
            @Override
            public void doConfirm() {
            }

            @Override
            public void doCancel() {
                dialog.dismiss();
                finish();
            }
        });
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picker reports success with its own result code instead of RESULT_OK, and the
        // request code ties the result to this screen's picker request.
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {
            if (data != null && requestCode == IMAGE_PICKER) {
                imageItems = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
                // Only the first selected image is uploaded.
                uploadUserAvatar(imageItems.get(0).path);
            }
        }
    }

    private void uploadUserAvatar(String updatePath) {
        showLoadingView();
        // The key goes under head_icon/ and is named by the current time in milliseconds; a time
        // of 12345 gives "head_icon/12345.jpg".
        String ossFileName = "head_icon/" + System.currentTimeMillis() + ".jpg";
        PutObjectRequest put = new PutObjectRequest("sample-bucket", ossFileName, updatePath);
        // The put returns at once and its result arrives later through mOSSCallback, while the
        // loading view stays up until either callback hides it.
        BaseApplication.getOSS().asyncPutObject(put,mOSSCallback);
    }

    OSSCompletedCallback<PutObjectRequest, PutObjectResult> mOSSCallback = new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
        @Override
        public void onSuccess(PutObjectRequest request, PutObjectResult result) {
            // View and toast work is posted to the UI thread, because the callback itself is not
            // relied on to run there.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Glide.with(NewGroupNameActivity.this)
                            .load(new File(imageItems.get(0).path))
                            .centerCrop()
                            .into(mCover);
                    // The address is a fixed base plus the key chosen in uploadUserAvatar, so the
                    // two must stay in step.
                    mBean.logo = "http://sample-bucket.oss.example/" + request.getObjectKey();
                    hideLoadingView();
                    ToastUtil.showToastShort(NewGroupNameActivity.this,getString(R.string.upload_success));
                }
            });
        }

        @Override
        public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
            // Request exception
            if (clientExcepion != null) {
                // Local exception, such as a network exception
                clientExcepion.printStackTrace();
            }
            if (serviceException != null) {
                // Service exception
                PalLog.e("ErrorCode", serviceException.getErrorCode());
                PalLog.e("RequestId", serviceException.getRequestId());
                PalLog.e("HostId", serviceException.getHostId());
                PalLog.e("RawMessage", serviceException.getRawMessage());
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                        hideLoadingView();
                    ToastUtil.showToastShort(NewGroupNameActivity.this,R.string.upload_failure);
                }
            });
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // super is skipped for the back key, so the default back handling does not run and
            // closing is left to the dialog's cancel action.
            showDialog();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
