/*
 * Collects a new user's avatar, nickname, sex and region, posts them to a profile endpoint, then
 * logs into the chat SDK and opens the main page. The launching intent carries a UserInfo and a
 * code, which are read into mUserInfo and code; the click handlers, the OSS upload callback and
 * validation all write into mUserInfo before the OK button sends it. For the avatar, a tap builds
 * an UploadHeadImgUtils, onActivityResult gets a Uri back from it, uploadUserAvatar puts that file
 * to OSS, and mOSSCallback stores the resulting object URL. A successful profile response is
 * parsed into a fresh UserInfo and handed to loginEMChat, whose success callback saves it and
 * leaves this screen.
 */
package com.telderio.account.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.telderio.account.R;
import com.telderio.myprofile.ui.task.UpdateEaseMobNickName;
import com.telderio.myprofile.ui.task.UploadEasemobAvatar;
import com.telderio.baseui.LoadingDialog;
import com.telderio.sdk.common.BaseApplication;
import com.telderio.sdk.common.PalLog;
import com.telderio.sdk.common.SharedPrefManager;
import com.telderio.sdk.common.bean.UserInfo;
import com.telderio.sdk.common.interfacePack.CityInterface;
import com.telderio.sdk.common.interfacePack.SexInterface;
import com.telderio.sdk.common.uploadimage.ChooseProvince;
import com.telderio.sdk.common.uploadimage.ChooseSexUtils;
import com.telderio.sdk.common.uploadimage.UploadHeadImgUtils;
import com.telderio.sdk.common.utils.DLThreadPoolManager;
import com.telderio.sdk.common.utils.ToastUtil;
import com.telderio.sdk.network.NetManager;
import com.telderio.sdk.network.RequestIdManager;
import com.telderio.sdk.network.Result;
import com.telderio.sdk.network.listener.OnNetCallBack;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chatuidemo.ChatApplication;
import com.hyphenate.chatuidemo.DemoHelper;
import com.hyphenate.chatuidemo.db.DemoDBManager;
import com.hyphenate.easeui.domain.EaseUser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for its own views and as the OnNetCallBack for NetManager, so a
 * request sent from onClick is answered in networkCallBack under the same request id.
 */
public class InputUserInfoActivity extends AppCompatActivity implements View.OnClickListener , OnNetCallBack{

    private ImageView mHeadIcon , mChooseSex , mChoosePosition;
    private EditText mNickNameEdit;
    private TextView mSex , mPosition;
    private Button mBtnOk;
    /**
     * Replaced on every head icon tap; onActivityResult asks the most recent instance to turn the
     * returned intent into a Uri.
     */
    private UploadHeadImgUtils uploadimage; // 上传头像工具类
    private ChooseProvince mChooseCityUtils;            // 选择地区工具类
    private ChooseSexUtils mChooseSexUtils;             // 选择性别工具类
    private static final int HEAD_ICON_WIDTH = 640;       // 图片宽度
    private static final int HEAD_ICON_HEIGHT = 640;      // 图片高度
    private static final String BUNDLE_USER_INFO = "user_info";
    private static final String BUNDLE_CODE = "code";

    private Bitmap bitmap;
    /**
     * Set in onActivityResult; the path is the local file uploaded to OSS and the name becomes the
     * last part of the object key.
     */
    private String bitmapPath; // 图片本地路径
    private String bitmapName; // 图片名称

    /**
     * Created lazily by showLoadingView on first use and then reused for every later load.
     */
    private Dialog mLoadingDialog;
    /**
     * The profile being assembled: it starts from the intent extra and is changed by the sex and
     * region pickers, the upload callback and valiteUserInfo before it is posted.
     */
    private UserInfo mUserInfo;
    private String code;

    /**
     * Both branches switch to the UI thread with runOnUiThread before touching views, the dialog
     * or toasts.
     */
    OSSCompletedCallback<PutObjectRequest, PutObjectResult> mOSSCallback = new  OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
        @Override
        public void onSuccess(final PutObjectRequest request, PutObjectResult result) {
            InputUserInfoActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Shows the local file that was just uploaded, not a download of the remote
                    // copy, center-cropped and drawn as a circle.
                    Glide.with(BaseApplication.getAppInstance()).
                            load(Uri.fromFile(new File(request.getUploadFilePath())))
                            .asBitmap().centerCrop().
                            into(new BitmapImageViewTarget(mHeadIcon) {
                                @Override
                                protected void setResource(Bitmap resource) {
                                    RoundedBitmapDrawable circularBitmapDrawable =
                                            RoundedBitmapDrawableFactory.create(getResources(), resource);
                                    circularBitmapDrawable.setCircular(true);
                                    mHeadIcon.setImageDrawable(circularBitmapDrawable);
                                }
                            });
                    // The avatar URL is the bucket base with the object key appended, for example
                    // a base ending in "/" plus "head_icon/123.jpg"; once this is non-empty the
                    // avatar check in valiteUserInfo passes and the sex picker stops assigning
                    // default avatars.
                    mUserInfo.headimgurl = "http://sample-bucket.oss.example/" + request.getObjectKey();
                    hideLoadingView();
                    ToastUtil.showToastShort(InputUserInfoActivity.this, R.string.upload_success);
                }
            });

        }

        // Either exception may be null, so each one is logged only when present.
        @Override
        public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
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
            // On failure headimgurl keeps whatever value it had before; only the dialog is closed
            // and a toast is shown.
            InputUserInfoActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideLoadingView();
                    ToastUtil.showToastShort(InputUserInfoActivity.this, R.string.upload_failure);
                }
            });

        }
    };

    /**
     * Puts the UserInfo and code under the same keys that initView reads back, then starts the
     * screen from the given context.
     */
    public static void startInputUserInfoActivity(Context cxt , UserInfo userInfo , String code){
        Intent intent = new Intent(cxt , InputUserInfoActivity.class);
        intent.putExtra(BUNDLE_USER_INFO , userInfo);
        intent.putExtra(BUNDLE_CODE , code);
        cxt.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input_userinfo);
        initView();
    }

    private void initView() {

        // The back arrow goes to the login screen and finishes this one instead of just popping
        // the back stack.
        ImageView leftBackIv = (ImageView) findViewById(R.id.left_back);
        leftBackIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(InputUserInfoActivity.this , LoginActivity.class));
                finish();
            }
        });


        mHeadIcon = (ImageView) findViewById(R.id.user_head_icon);
        mHeadIcon.setOnClickListener(this);
        mNickNameEdit = (EditText) findViewById(R.id.input_nickname);

        mSex = (TextView)findViewById(R.id.input_sex);
        mChooseSex = (ImageView)findViewById(R.id.sex_next);
        mChooseSex.setOnClickListener(this);

        mPosition = (TextView)findViewById(R.id.input_position);
        mChoosePosition = (ImageView)findViewById(R.id.position_next);
        mChoosePosition.setOnClickListener(this);

        mBtnOk = (Button) findViewById(R.id.btn_ok);
        mBtnOk.setOnClickListener(this);

        // These are read after the listeners are registered, but the listeners only fire on later
        // user input, so mUserInfo and code are already set when any of them runs.
        mUserInfo = getIntent().getParcelableExtra(BUNDLE_USER_INFO);
        code = getIntent().getStringExtra(BUNDLE_CODE);

        mNickNameEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The OK button follows the trimmed nickname on every edit: "  " disables it with
                // the grey shape, while " a" enables it with the yellow shape.
                if(! TextUtils.isEmpty(mNickNameEdit.getText().toString().trim())){
                    mBtnOk.setEnabled(true);
                    mBtnOk.setBackgroundResource(R.drawable.shape_yellow);
                }else{
                    mBtnOk.setEnabled(false);
                    mBtnOk.setBackgroundResource(R.drawable.shape_grey);
                }

            }
        });

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.user_head_icon) {
            // Each tap creates a new helper, so later results go to the helper from the latest
            // tap.
            uploadimage = new UploadHeadImgUtils(mHeadIcon, InputUserInfoActivity.this, 1, 1);
        }
        // The request id must match the branch in networkCallBack.
        if (v.getId() == R.id.btn_ok && valiteUserInfo()) { // 完成按钮 && 完整的用户信息
            HashMap<String, String> parms = new HashMap<>();
            // Numeric fields become strings by concatenation with an empty string, so id 42 is
            // sent as "42" and sex 2 as "2".
            parms.put("uid", "" + mUserInfo.id);
            parms.put("nickname", mUserInfo.nickname);
            parms.put("sex", "" + mUserInfo.sex);

            parms.put("headimgurl", mUserInfo.headimgurl);
            parms.put("country", mUserInfo.country);
            parms.put("province", mUserInfo.province);
            parms.put("city", mUserInfo.city);
            parms.put("code", code);


            // The answer comes back in networkCallBack under UPDATE_PROFILE_REQUEST; onPreExecute
            // only logs the id.
            NetManager.getInstance().requestPostNetworkData(this, RequestIdManager.UPDATE_PROFILE_REQUEST,
                    null, "https://api.app.example/v4/sso/addmoreinfo", parms, null);
        }

        if(v.getId() == R.id.sex_next){
            mChooseSexUtils = new ChooseSexUtils(mChooseSex, InputUserInfoActivity.this, new SexInterface() {
                @Override
                public void chooseSex(int sexCode , String sex) {
                    // 此处放置一个默认头像
                    if(TextUtils.isEmpty(mUserInfo.headimgurl)){
                        if(sexCode == 1){
                            mHeadIcon.setBackgroundResource(R.drawable.icon_man);
                            mUserInfo.sex = 1;
                            mUserInfo.headimgurl = "http://sample-bucket.oss.example/clock_icon/icon_man.png";
                        }
                        if(sexCode == 2){
                            mHeadIcon.setBackgroundResource(R.drawable.icon_women);
                            mUserInfo.sex = 2;
                            mUserInfo.headimgurl = "http://sample-bucket.oss.example/clock_icon/icon_miss.png";
                        }
                    }
                    ToastUtil.showToastShort(InputUserInfoActivity.this, "您选择了" + sex);
                    // valiteUserInfo later parses this displayed text, not sexCode, into
                    // mUserInfo.sex.
                    mSex.setText(sex);
                }

            });
        }

        if(v.getId() == R.id.position_next) {
            mChooseCityUtils = new ChooseProvince(mChoosePosition, InputUserInfoActivity.this, new CityInterface() {
                @Override
                public void currentCity(String city) {
                    // The picker returns the region joined with "@", which is shown with "-" so
                    // valiteUserInfo can split it; for example "A@B" is shown as "A-B". The raw
                    // "A@B" stored in city here is replaced by "B" during validation.
                    mPosition.setText(city.replace("@", "-"));
                    mUserInfo.city = city;
                    ToastUtil.showToastShort(InputUserInfoActivity.this, "您选择了" + city);
                }

            });
        }


    }


    /**
     * 验证用户信息是否完整
     *
     * @return true - 完整 ，false - 不完整
     */
    private boolean valiteUserInfo() {
        // The checks run in order: avatar, nickname, sex, region. The first missing item shows its
        // toast, and the remaining checks are skipped.
        boolean isValid = true;
        String name = mNickNameEdit.getText().toString().trim();

        if (TextUtils.isEmpty(mUserInfo.headimgurl)) {
            ToastUtil.showToastShort(InputUserInfoActivity.this, "请上传头像");
            isValid = false;
        } else if (TextUtils.isEmpty(name)) {
            ToastUtil.showToastShort(InputUserInfoActivity.this, "请填写用户名");
            isValid = false;
        } else if (TextUtils.isEmpty(mSex.getText().toString())) {
            ToastUtil.showToastShort(InputUserInfoActivity.this, "请选择性别");
            isValid = false;
        } else if (TextUtils.isEmpty(mPosition.getText().toString())) {
            ToastUtil.showToastShort(InputUserInfoActivity.this, "请选择地区");
            isValid = false;
        } else {
            mUserInfo.nickname = name;  // 更新用户名
            // Any displayed text other than "男" maps to 2.
            mUserInfo.sex = mSex.getText().toString().equals("男")? 1:2;
            mUserInfo.country = "中国";
            // The shown region "A-B" splits into {"A", "B"}, giving province "A" and city "B".
            String[] dict = mPosition.getText().toString().split("-");
            mUserInfo.province = dict[0];
            mUserInfo.city = dict[1];

        }
        return isValid;
    }

    /**
     * 图片转数组
     */
    public byte[] Bitmap2Bytes(Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument of 100 does not change the output.
        bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return baos.toByteArray();
    }

    @Override
    public void onPreExecute(int requestCode) {
        PalLog.d("result" , "requestCode->" + requestCode);
    }

    @Override
    public void networkCallBack(int requestCode, Bundle bundle, Result result) {
        // Only the profile request is handled; any other id only shows a toast with the result
        // code.
        if (requestCode == RequestIdManager.UPDATE_PROFILE_REQUEST) {
            if (result.code == Result.RESPONSE_CODE_SU) {
                try {
                    // Missing id, nickname, easemob_uid, easemob_pwd or token makes a getX call
                    // throw JSONException, which is only printed, so the login is never started.
                    // headimgurl uses optString and becomes empty when absent.
                    JSONObject data = new JSONObject(result.data.toString());
                    final UserInfo userInfo = new UserInfo();
                    userInfo.id = data.getInt("id");
                    userInfo.nickname = data.getString("nickname");
                    userInfo.easemob_uid = data.getString("easemob_uid");
                    userInfo.easemob_pwd = data.getString("easemob_pwd");
                    userInfo.headimgurl = data.optString("headimgurl");
                    userInfo.token = data.optString("token");
                    // The token is read again with getString for the login argument, so a missing
                    // token reaches the catch before userInfo.token is used.
                    loginEMChat(data.getString("token"), userInfo);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // A non-success result code shows the upload failure text with the whole result
                // appended.
                ToastUtil.showToastShort(InputUserInfoActivity.this, getString(R.string.upload_failure) + result.toString());
            }

        } else {
            ToastUtil.showToastShort(InputUserInfoActivity.this, result.code + "error" + getString(R.string.upload_failure));
        }
    }

    private void loginEMChat(final String token, final UserInfo userInfo) {
        // Within this method, only onError below hides this dialog.
        showLoadingView(null);
        DemoDBManager.getInstance().closeDB();
        DemoHelper.getInstance().setCurrentUserName(userInfo.easemob_uid);

        //直接调用EaMob接口
        EMClient.getInstance().login(userInfo.easemob_uid, userInfo.easemob_pwd, new EMCallBack() {
            @Override
            public void onSuccess() {

                // The user and token are saved first because the background tasks below read the
                // user back from SharedPrefManager, not from userInfo.
                SharedPrefManager.getInstance().setUserInfo(userInfo);
                SharedPrefManager.getInstance().setAppToken(token);

                // 加载所有群和会话
                EMClient.getInstance().groupManager().loadAllGroups();
                EMClient.getInstance().chatManager().loadAllConversations();

                // The chat nickname is taken from ChatApplication.currentUserNick, not from the
                // nickname in the response.
                EMClient.getInstance().updateCurrentUserNick(ChatApplication.currentUserNick.trim());

                // Caches an EaseUser built from the saved user's chat uid, id, avatar and
                // nickname, on the thread pool.
                DLThreadPoolManager.getInstance().executeRunnable(new Runnable() {
                    @Override
                    public void run() {
                        UserInfo user = SharedPrefManager.getInstance().getUserInfo();
                        EaseUser u = new EaseUser(user.easemob_uid);
                        u.setDltUid(user.id);
                        u.setAvatar(user.headimgurl);
                        u.setNickname(user.nickname);
                        DemoHelper.getInstance().saveEaseUser(u);
                    }
                });
                // The nickname and avatar sync tasks receive values read from preferences now,
                // which are the ones just saved above.
                DLThreadPoolManager.getInstance().executeRunnable(new UpdateEaseMobNickName(SharedPrefManager.getInstance().getUserInfo().nickname));
                DLThreadPoolManager.getInstance().executeRunnable(new UploadEasemobAvatar(SharedPrefManager.getInstance().getUserInfo().headimgurl));
                // The screen moves on only when the server returned a positive id; otherwise it
                // stays here.
                if (userInfo.id > 0) {
                    SharedPrefManager.getInstance().setUserInfo(userInfo);


                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent();
                            // The main page is started by its class name string, so this code
                            // needs no compile-time reference to that class.
                            intent.setClassName(InputUserInfoActivity.this, "com.telderio.baseui.MainPage");
                            startActivity(intent);
                            //发送登录成功广播
                            Intent loginSuccess = new Intent(LoginActivity.ACTION_LOG_IN);
                            sendBroadcast(loginSuccess);
                            finish();
                        }
                    });

                }
            }

            @Override
            public void onProgress(int progress, String status) {

            }

            @Override
            public void onError(int code, String message) {

                // Closes the dialog opened at the start of loginEMChat and tells the user that
                // login failed.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoadingView();
                        ToastUtil.showToastShort(getBaseContext(), getString(R.string.Login_failed));
                    }
                });
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the three request codes owned by UploadHeadImgUtils are passed to the helper; every
        // result still reaches super afterwards.
        if (requestCode == UploadHeadImgUtils.PHOTOGRAPH_RESULT_OK
                || requestCode == UploadHeadImgUtils.ALBUM_RESULT_OK
                || requestCode == UploadHeadImgUtils.Zoom_RESULT_OK) {
            Uri uri = uploadimage.onActivityResult(requestCode, resultCode, data);

            // A null Uri from the helper skips decoding and upload entirely.
            if (uri != null) {
                try {
                    bitmapPath = uri.getPath();
                    // The name is the text after the last "/", so ".../crop/123.jpg" gives
                    // "123.jpg".
                    bitmapName = uri.toString().substring(uri.toString().lastIndexOf("/") + 1);
                    // The decoded bitmap is kept in a field, but the upload reads the file from
                    // bitmapPath. If openInputStream throws FileNotFoundException, the exception
                    // is printed and uploadUserAvatar is not called.
                    bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(uri));
                    uploadUserAvatar();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 上传用户的头像信息
     */
    private void uploadUserAvatar() {
        showLoadingView(null);
        // Keys go under "head_icon/", for example "head_icon/123.jpg", so two picks with the same
        // file name use the same object key.
        String ossFileName = "head_icon" + "/" + bitmapName;
        PutObjectRequest put = new PutObjectRequest("sample-bucket", ossFileName, bitmapPath);

        // The put runs asynchronously and reports to mOSSCallback, whose branches both close the
        // dialog shown above.
        BaseApplication.getOSS().asyncPutObject(put, mOSSCallback);

    }

    /**
     * 显示加载对话框
     *
     * @param msg 提示信息
     */
    protected void showLoadingView(String msg) {
        if (mLoadingDialog == null) {
            mLoadingDialog = LoadingDialog.createLoadingDialog(this, null);
        }
        TextView tvMsg = ((TextView) mLoadingDialog.findViewById(com.telderio.sdk.common.R.id.tipTextView));
        // A null or empty message falls back to the data_loading string.
        if (!TextUtils.isEmpty(msg)) {
            tvMsg.setText(msg);
        } else {
            tvMsg.setText(getString(com.telderio.sdk.common.R.string.data_loading));
        }
        // Showing is skipped when the dialog is already visible or when the activity is finishing.
        if (!mLoadingDialog.isShowing() && !isFinishing()) {
            mLoadingDialog.show();
        }
    }

    /**
     * 隐藏加载对话框
     */
    protected void hideLoadingView() {
        // Does nothing if the dialog was never created or is already hidden, so callers need no
        // checks of their own.
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Returns true for the first BACK release without calling super, so Activity's own back
        // handling in onKeyUp is skipped; other keys return false and are not passed to super
        // either.
        return keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0;
    }
}
