/*
 * Lets the user write a note and attach images for a group check-in, uploads the picked images one
 * at a time to object storage, then posts the note with the collected image URLs and returns the
 * saved record to the caller. The group arrives as a serialized extra, and initData closes the
 * screen when it is missing or has a non-positive id. Picked paths fill mDatas for the gallery
 * adapter, while upload URLs accumulate in mClockImageUrl in the same order. Tapping the note
 * field enlarges it and swaps the toolbar buttons for cancel and ok, and setAnimation reverses
 * that. On a successful post the last clock time and the record are cached locally, and the
 * activity finishes with RESULT_OK.
 */
package com.telderio.mygroup.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.telderio.mygroup.R;
import com.telderio.mygroup.adapter.GalleryAdapter;
import com.telderio.sdk.common.BaseApplication;
import com.telderio.sdk.common.PalLog;
import com.telderio.sdk.common.SharedPrefManager;
import com.telderio.sdk.common.bean.UserInfo;
import com.telderio.sdk.common.ui.BaseActivity;
import com.telderio.sdk.common.utils.DateUtil;
import com.telderio.sdk.common.utils.ToastUtil;
import com.telderio.sdk.db.ClockRecordsDBManager;
import com.telderio.sdk.db.LastClockTimeDBManager;
import com.telderio.sdk.db.model.ClockRecord;
import com.telderio.sdk.db.model.Group;
import com.telderio.sdk.db.model.LastClockTime;
import com.telderio.sdk.network.NetManager;
import com.telderio.sdk.network.RequestIdManager;
import com.telderio.sdk.network.Result;
import com.telderio.sdk.network.listener.OnNetCallBack;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PunchCardActivity extends BaseActivity implements OnNetCallBack, View.OnClickListener {
    /**
     * Extra key written by both start helpers and read back in initData; the Group travels through
     * getSerializableExtra.
     */
    private static final String BUNDLE_GROUP = "group";
    private static final int TAKE_PICTURE = 0;
    /**
     * Request code for the picker screen; onActivityResult only handles results that come back
     * under this code.
     */
    private final static int IMAGE_PICKER = 1001;
    private TextView mPunchRelease, mPunchTime;
    private TextView mTitleTv;
    private ImageView mChoseImage;
    private ImageView leftBackIv;
    private Group mGroup;
    private EditText mPunchEdit;
    private GalleryAdapter mAdapter;
    private RecyclerView mRecyclerView;
    /**
     * Cleared on each new pick and grown by one entry per successful upload; joined with commas
     * into the "imgs" parameter and copied into the saved record.
     */
    private ArrayList<String> mClockImageUrl = new ArrayList<>();
    /**
     * Local paths of the picked images, the list given to the GalleryAdapter; cleared and refilled
     * in onActivityResult before notifyDataSetChanged.
     */
    private List<String> mDatas = new ArrayList<>();
    private RelativeLayout toolbar_actionbar;
    /**
     * True while the note field is expanded; it stops repeated taps from re-measuring the field,
     * and setAnimation resets it.
     */
    private boolean isEdit;
    private TextView mCancle;
    private TextView mOk;
    private int editWdith;
    /**
     * Height of the note field captured just before it is expanded; setAnimation restores the
     * field to this height.
     */
    private int editHeight;
    private ViewGroup.LayoutParams lp;
    /**
     * Image limit passed to the picker as "maxImg"; set in initData from the group.
     */
    private int mMaxImages;

    /**
     * Plain start: the RESULT_OK intent that networkCallBack sets is not delivered back to a
     * caller that used startActivity.
     */
    public static void startPunchCardActivity(Context mContext, Group group) {
        Intent intent = new Intent(mContext, PunchCardActivity.class);
        intent.putExtra(BUNDLE_GROUP, group);
        mContext.startActivity(intent);
    }

    /**
     * Result-returning start: after a successful post the fragment gets RESULT_OK with the
     * "clock_record" extra under requestCode.
     */
    public static void startPunchCardForResult(Fragment fragment, Group group, int requestCode) {
        Intent intent = new Intent(fragment.getActivity(), PunchCardActivity.class);
        intent.putExtra(BUNDLE_GROUP, group);
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_punch_card);
        // initActionbar must run before initViews, which attaches a listener to mPunchRelease
        // found there; initData comes last because it sets the title view and may finish the
        // screen.
        initActionbar();
        initViews();
        initData();
    }

    /**
     * ImagePicker is reached through a shared getInstance singleton, so the no-crop setting is
     * reapplied each time this screen comes back to the foreground.
     */
    @Override
    protected void onResume() {
        super.onResume();
        //不进行图片裁剪
        ImagePicker.getInstance().setCrop(false);
    }

    /**
     * The back arrow only finishes, so a caller using startPunchCardForResult receives the default
     * RESULT_CANCELED.
     */
    private void initActionbar() {
        mTitleTv = (TextView) findViewById(R.id.toolbar_title);
        mPunchRelease = (TextView) findViewById(R.id.punch_release);
        leftBackIv = (ImageView) findViewById(R.id.left_back);
        leftBackIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


    /**
     * 初始化页面
     */

    private void initViews() {
        mPunchTime = (TextView) findViewById(R.id.punch_time);
        mPunchRelease.setOnClickListener(this);
        // Shown once when the views are built; the saved record takes its time from
        // DateUtil.getNow() at post time instead.
        mPunchTime.setText(DateUtil.getCurrDate("yyyy-MM-dd HH:mm"));
        mChoseImage = (ImageView) findViewById(R.id.choose_punch_image);
        mChoseImage.setOnClickListener(this);
        mPunchEdit = (EditText) findViewById(R.id.punch_editText);
        toolbar_actionbar = (RelativeLayout) findViewById(R.id.toolbar_actionbar);
        mCancle = (TextView) findViewById(R.id.canale);
        mCancle.setOnClickListener(this);
        mOk = (TextView) findViewById(R.id.ok);
        mOk.setOnClickListener(this);
        mPunchEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // First tap enters edit mode: cancel and ok slide in from 40% of the parent width
                // on either side over 800 ms while back and release are hidden.
                if (!isEdit) {
                    isEdit = true;
                    mCancle.setVisibility(View.VISIBLE);
                    mOk.setVisibility(View.VISIBLE);
                    leftBackIv.setVisibility(View.GONE);
                    mPunchRelease.setVisibility(View.GONE);
                    TranslateAnimation translateUp0 = new TranslateAnimation(
                            Animation.RELATIVE_TO_PARENT, 0.4f,
                            Animation.RELATIVE_TO_PARENT, 0.0f,
                            Animation.RELATIVE_TO_PARENT, 0,
                            Animation.RELATIVE_TO_PARENT, 0);
                    TranslateAnimation translateUp1 = new TranslateAnimation(
                            Animation.RELATIVE_TO_PARENT, -0.4f,
                            Animation.RELATIVE_TO_PARENT, 0.0f,
                            Animation.RELATIVE_TO_PARENT, 0,
                            Animation.RELATIVE_TO_PARENT, 0);
                    translateUp0.setDuration(800);
                    translateUp1.setDuration(800);
                    mCancle.startAnimation(translateUp0);
                    mOk.startAnimation(translateUp1);
                    DisplayMetrics dm = new DisplayMetrics();
                    PunchCardActivity.this.getWindowManager().getDefaultDisplay().getMetrics(dm);
                    float width = (float) dm.widthPixels;
                    float height = (float) dm.heightPixels;
                    lp = mPunchEdit.getLayoutParams();
                    // Current size saved before the layout params change, so the collapse can put
                    // the height back.
                    editWdith = mPunchEdit.getWidth();
                    editHeight = mPunchEdit.getHeight();
                    // Expanded height is the screen height minus twice the field's top offset
                    // minus the toolbar height; for example 1920 - 2 * 200 - 150 = 1370 px.
                    lp.height = (int) height - mPunchEdit.getTop() * 2 - toolbar_actionbar.getHeight();
                    mPunchEdit.setLayoutParams(lp);
                }
            }
        });
        /*
         * 初始化RecyclerView
		 */
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerview);

		/*
         * 水平显示
		 */
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(
                this);
        // Horizontal strip of image previews.
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);

		/*
         * 初始化适配器
		 */
        mAdapter = new GalleryAdapter(this, mDatas);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        /*
         * 设置项目点击监听
		 */
        mAdapter.setOnItemClickLitener(new GalleryAdapter.OnItemClickLitener() {

            @Override
            public void onItemClick(View view, int position) {
							/*
							 * 此处可设置点击RecyclerView中View的监听事件
							 */
            }

            @Override
            public void onItemLongClick(View view, int position) {
                // The adapter list and mClockImageUrl are removed from by the same position, so
                // both must keep images in the same order. Previews past the uploaded ones (after
                // a failure) have no URL.
                mAdapter.removeDatas(position);
                // Example: three previews but one URL after a failed upload; a long press on
                // position 2 removes only the preview.
                if (position < mClockImageUrl.size()) {
                    mClockImageUrl.remove(position);
                }
                ToastUtil.showToastShort(PunchCardActivity.this, "图片删除成功！");
            }
        });

    }


    private void initData() {
        mGroup = (Group) getIntent().getSerializableExtra(BUNDLE_GROUP);
        // A null group or an id of 0 or less closes the screen after a toast; onCreate still
        // returns normally after finish.
        if (mGroup != null && mGroup.id > 0) {
            mTitleTv.setText(mGroup.name);
            // A max_img of 0 becomes 1 so the picker allows at least one image; 9 stays 9.
            mMaxImages = mGroup.max_img == 0 ? 1 : mGroup.max_img;
        } else {
            ToastUtil.showToastShort(getBaseContext(), getString(R.string.group_not_exist));
            this.finish();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.punch_release) {
            // An empty note is refused with a toast; images are optional.
            if (TextUtils.isEmpty(mPunchEdit.getText().toString())) {
                ToastUtil.showToastShort(PunchCardActivity.this, R.string.note_can_not_null);
            } else {
                HashMap<String, String> params = new HashMap<>();
                params.put("gid", String.valueOf(mGroup.id));
                if (!TextUtils.isEmpty(mPunchEdit.getText().toString())) {
                    params.put("note", mPunchEdit.getText().toString());
                }
                // The size check keeps substring away from an empty string; ["a","b"] becomes
                // "a,b," and then "a,b" once the trailing comma is dropped.
                if (mClockImageUrl.size() != 0) {
                    String listUrl = "";
                    for (int i = 0; i < mClockImageUrl.size(); i++) {
                        listUrl = listUrl + mClockImageUrl.get(i) + ",";
                    }
                    params.put("imgs", listUrl.substring(0, listUrl.length() - 1));
                }
                // Sends whatever URLs mClockImageUrl holds at tap time; the answer arrives in
                // onPreExecute and networkCallBack under PUNCH_CARD_REQUEST.
                NetManager.getInstance().requestPostNetworkData(PunchCardActivity.this, RequestIdManager.PUNCH_CARD_REQUEST, null, "https://api.backend.example/v4/group/clock-add", params, null);
            }

        } else if (v.getId() == R.id.choose_punch_image) {
            // Opens the picker limited to mMaxImages; the chosen items come back in
            // onActivityResult.
            Intent intent = new Intent(PunchCardActivity.this, ImageMyGridActivity.class);
            intent.putExtra("maxImg", mMaxImages);
            startActivityForResult(intent, IMAGE_PICKER);
        } else if (v.getId() == R.id.canale) {
            // Cancel and ok run the same collapse, and neither clears the typed note.
            setAnimation();
        } else if (v.getId() == R.id.ok) {
            setAnimation();
        }
    }

    /**
     * Reverses edit mode: cancel and ok slide out by 40% over 800 ms with fillAfter, so they stay
     * at their end position until the end listener hides them. Back and release then fade in over
     * 1000 ms.
     */
    private void setAnimation() {
        isEdit = false;
        TranslateAnimation translateUp0 = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.4f,
                Animation.RELATIVE_TO_PARENT, 0,
                Animation.RELATIVE_TO_PARENT, 0);
        TranslateAnimation translateUp1 = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, -0.4f,
                Animation.RELATIVE_TO_PARENT, 0,
                Animation.RELATIVE_TO_PARENT, 0);
        final AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        alphaAnimation.setDuration(1000);
        translateUp0.setDuration(800);
        translateUp0.setFillAfter(true);
        translateUp1.setFillAfter(true);
        translateUp1.setDuration(800);
        mCancle.startAnimation(translateUp0);
        mOk.startAnimation(translateUp1);
        // The local lp shadows the field; the height comes from editHeight captured on expand.
        ViewGroup.LayoutParams lp = mPunchEdit.getLayoutParams();
        lp.height = editHeight;
        mPunchEdit.setLayoutParams(lp);
        // Only translateUp0 gets a listener; both slides last 800 ms, so its end marks the end of
        // both.
        translateUp0.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // clearAnimation drops the filled-after offset before the views are hidden, and
                // restoring visibility then shows back and release again.
                mCancle.clearAnimation();
                mOk.clearAnimation();
                mCancle.setVisibility(View.GONE);
                mOk.setVisibility(View.GONE);
                leftBackIv.setVisibility(View.VISIBLE);
                mPunchRelease.setVisibility(View.VISIBLE);
                leftBackIv.startAnimation(alphaAnimation);
                mPunchRelease.startAnimation(alphaAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * The hardware back key is consumed (returns true) with a toast pointing to the top back
     * arrow; other keys take the default path.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isProcess = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ToastUtil.showToastShort(PunchCardActivity.this, "请点击顶部返回键返回");
            isProcess = true;
        } else {
            isProcess = super.onKeyDown(keyCode, event);
        }
        return isProcess;
    }

    /**
     * Called before a request this activity starts; only PUNCH_CARD_REQUEST is sent from here, and
     * its callback hides the view.
     */
    @Override
    public void onPreExecute(int requestCode) {
        showLoadingView(R.string.upload_loading);
    }

    @Override
    public void networkCallBack(int requestCode, Bundle bundleParams, Result resultData) {
        if (requestCode == RequestIdManager.PUNCH_CARD_REQUEST) {
            hideLoadingView();
            if (resultData.code == Result.RESPONSE_CODE_SU) {
                // The response data is read as the new clock id; 0 is treated as failure and any
                // other value as success.
                int clock_id = Integer.parseInt(resultData.data.toString());
                if (clock_id == 0) {
                    ToastUtil.showToastShort(PunchCardActivity.this, R.string.punch_card_failure);
                } else {
                    ToastUtil.showToastShort(PunchCardActivity.this, R.string.punch_card_success);
                    // Stores the post time for this group under the current user; a database error
                    // is only printed and does not stop the result.
                    LastClockTime lastClockTime = new LastClockTime();
                    lastClockTime.gid = mGroup.id;
                    lastClockTime.timestamp = System.currentTimeMillis();
                    int uid = SharedPrefManager.getInstance().getUserInfo().id;
                    try {
                        LastClockTimeDBManager.getInstance().updateOrInsertLastClockTime(getApplicationContext(), uid, lastClockTime);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Reuses the launching intent, which still carries the group extra, and adds
                    // the built record before setResult and finish.
                    Intent intent = getIntent();
                    intent.putExtra("clock_record", saveDBClock(clock_id));
                    PunchCardActivity.this.setResult(RESULT_OK, intent);
                    finish();
                }
            } else {
                // On a non-success code the server message is shown and the code goes to
                // handleError from BaseActivity.
                ToastUtil.showToastShort(getBaseContext(), resultData.message);
                handleError(resultData.code);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a picker result that has data is handled; a cancelled pick keeps the earlier
        // previews and URLs.
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS && data != null) {
            if (requestCode == IMAGE_PICKER) {
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
                // A new selection replaces the old one; both lists are cleared so their positions
                // restart at 0 together before the uploads begin.
                mDatas.clear();
                mClockImageUrl.clear();
                for (int i = 0; i < images.size(); i++) {
                    mDatas.add(images.get(i).path);
                }
                mAdapter.notifyDataSetChanged();
                uploadFiles(images);
            }
        }

    }

    public void uploadFiles(ArrayList<ImageItem> images) {
        // ossUpload hides this loading view when the list runs out or an upload fails.
        showLoadingView("上传图片中。。。请稍后");
        if (images != null && images.size() != 0) {
            ossUpload(images);
        }

    }

    /**
     * Uploads the head of the list, removes it on success and recurses from the UI thread, so
     * uploads run strictly one after another and the caller's list is emptied. Example: three
     * images with the second missing gives URL 0, the second preview dropped, then URL 1. On an
     * empty list it hides loading and reports success. A failure stops the chain, and later images
     * stay without URLs.
     */
    private void ossUpload(final ArrayList<ImageItem> images) {
        if (images.size() <= 0) {
            hideLoadingView();
            ToastUtil.showToastShort(this, "图片上传成功");
        } else {
            final ArrayList<ImageItem> finalImages = images;
            ImageItem file = finalImages.get(0);
            String url = file.path;
            // Entries with an empty path or a missing file are skipped without adding a URL, and
            // their previews are dropped so the previews and URLs stay in the same order.
            if (TextUtils.isEmpty(url)) {
                // The preview index equals the URL count so far, because every earlier image
                // either added a URL or had its preview removed.
                mAdapter.removeDatas(mClockImageUrl.size());
                finalImages.remove(0);
                ossUpload(finalImages);
                return;
            }

            File fileTemp = new File(url);

            if (fileTemp == null || !fileTemp.exists()) {
                mAdapter.removeDatas(mClockImageUrl.size());
                finalImages.remove(0);
                ossUpload(finalImages);
                return;
            }

            String bucket = "photo-bucket";// 空间的名字
            String suffix = "";
            // The suffix keeps the extension from the last dot, for example "IMG_1.jpg" gives
            // ".jpg"; a name without a dot gives "".
            if (fileTemp.isFile()) {
                int dotIndex = fileTemp.getName().lastIndexOf(".");
                if (dotIndex >= 0) {
                    suffix = fileTemp.getName().substring(dotIndex);
                }
            }
            // 以上传时间命名对象
            String object = "clcok_image/" + System.currentTimeMillis() + suffix;
            // Object key is "clcok_image/" plus the current milliseconds plus the suffix.
            PutObjectRequest put = new PutObjectRequest(bucket, object, url);
            put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
                @Override
                public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                }
            });
            // onSuccess posts its work with runOnUiThread, so the list changes, the
            // adapter-aligned URL list and the next upload all run on the UI thread.
            BaseApplication.getOSS().asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                @Override
                public void onSuccess(final PutObjectRequest request, PutObjectResult result) {
                    PunchCardActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            finalImages.remove(0);
                            // Public URL built from the bucket name and object key, added in
                            // upload order.
                            mClockImageUrl.add("http://" + request.getBucketName() + ".oss-cn-hangzhou.aliyuncs.com/" + request.getObjectKey());
                            ossUpload(finalImages);
                        }
                    });
                }

                // Logs what is available, then hides loading and shows a toast on the UI thread.
                // It does not recurse, so the remaining images stay unuploaded and their previews
                // have no URL.
                @Override
                public void onFailure(final PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                    // 请求异常
                    if (clientExcepion != null) {
                        // 本地异常如网络异常等
                        clientExcepion.printStackTrace();
                    }
                    if (serviceException != null) {
                        // 服务异常
                        PalLog.e("ErrorCode", serviceException.getErrorCode());
                        PalLog.e("RequestId", serviceException.getRequestId());
                        PalLog.e("HostId", serviceException.getHostId());
                        PalLog.e("RawMessage", serviceException.getRawMessage());
                    }
                    PunchCardActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideLoadingView();
                            ToastUtil.showToastShort(PunchCardActivity.this, R.string.upload_failure);
                        }
                    });

                }
            });
        }
    }

    /**
     * Builds the record from the server-issued id, the group, the note, the uploaded URLs and the
     * stored user. Counters and flags start at zero or false. The record is cached in the
     * database, where an error is only printed, and returned either way.
     */
    private ClockRecord saveDBClock(int clock_id) {
        ClockRecord mClockRecord = new ClockRecord();
        mClockRecord.id = clock_id;
        mClockRecord.gid = mGroup.id;
        mClockRecord.gname = mGroup.name;
        mClockRecord.note = mPunchEdit.getText().toString();
        // URLs are copied in upload order, matching the "imgs" value that was posted.
        mClockRecord.imgs = mClockImageUrl.toArray(new String[mClockImageUrl.size()]);
        mClockRecord.like_num = 0;
        mClockRecord.comments = 0;
        mClockRecord.is_favorite = false;
        mClockRecord.is_like = false;
        mClockRecord.is_comment = false;
        mClockRecord.create_time = DateUtil.getNow();
        UserInfo userInfo = SharedPrefManager.getInstance().getUserInfo();
        mClockRecord.uid = userInfo.id;
        mClockRecord.nickname = userInfo.nickname;
        mClockRecord.headimgurl = userInfo.headimgurl;
        try {
            ClockRecordsDBManager.getInstance().insertCacheGroupClock(this, userInfo.id, mClockRecord);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mClockRecord;
    }
}
