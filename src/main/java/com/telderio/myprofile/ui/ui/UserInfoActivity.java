/*
 * Shows another user's profile, keyed by the integer "uid" extra. onCreate binds the views, then
 * initData checks the id and sends three GET requests: user detail, joined groups and clock
 * records. Every reply comes back to networkCallBack, which picks a branch by request code. The
 * detail reply sets mUserInfo and isFavorite, which the chat and follow buttons depend on, while
 * the group and clock lists are copied into the lists the grid adapters already hold. The follow
 * button posts a toggle; only a nonzero reply flips isFavorite, changes the fan count and sends
 * the prepared message to the other user's chat id.
 */
package com.telderio.myprofile.ui.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.telderio.myprofile.R;
import com.telderio.myprofile.ui.adapter.ClockGridAdapter;
import com.telderio.myprofile.ui.adapter.GroupGridAdapter;
import com.telderio.myprofile.ui.model.Fans;
import com.telderio.sdk.common.BaseApplication;
import com.telderio.sdk.common.PalLog;
import com.telderio.sdk.common.SharedPrefManager;
import com.telderio.sdk.common.bean.DltCmdMsg;
import com.telderio.sdk.common.bean.UserInfo;
import com.telderio.sdk.common.glide.GlideHelper;
import com.telderio.sdk.common.manager.DltCmdMsgManager;
import com.telderio.sdk.common.ui.BaseActivity;
import com.telderio.sdk.common.utils.DateUtil;
import com.telderio.sdk.common.utils.ToastUtil;
import com.telderio.sdk.common.utils.UiUtils;
import com.telderio.sdk.common.utils.VGson;
import com.telderio.sdk.db.MyGroupDBManager;
import com.telderio.sdk.db.model.ClockRecord;
import com.telderio.sdk.db.model.Group;
import com.telderio.sdk.db.model.MyGroup;
import com.telderio.sdk.network.NetManager;
import com.telderio.sdk.network.Result;
import com.telderio.sdk.network.listener.OnNetCallBack;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.hyphenate.chatuidemo.DemoHelper;
import com.hyphenate.easeui.domain.EaseUser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户信息
 */
public class UserInfoActivity extends BaseActivity implements OnNetCallBack {

    private static final String TAG = UserInfoActivity.class.getSimpleName();
    /**
     * Intent extra key read in initData; when the extra is absent, the default -1 makes the screen
     * close.
     */
    private static final String BUNDLE_USER_ID = "uid";
    // 判断GSON解析的返回值是否需要转化为boolean变量
    private static final TypeAdapter<Boolean> booleanAsIntAdapter = new TypeAdapter<Boolean>() {
        @Override
        public void write(JsonWriter out, Boolean value) throws IOException {
            // Writing always emits a real JSON boolean or null, never a number, so written values
            // read back unchanged.
            if (value == null) {
                out.nullValue();
            } else {
                out.value(value);
            }
        }

        // Maps each JSON token to a Boolean: BOOLEAN passes through, NUMBER is true when nonzero
        // (2 gives true, 0 gives false), STRING goes through Boolean.parseBoolean, and JSON null
        // gives null.
        @Override
        public Boolean read(JsonReader in) throws IOException {
            JsonToken peek = in.peek();
            switch (peek) {
                case BOOLEAN:
                    return in.nextBoolean();
                case NULL:
                    in.nextNull();
                    return null;
                case NUMBER:
                    // JsonReader.nextInt throws NumberFormatException for a non-integer such as
                    // 1.5, so only whole numbers are accepted here.
                    return in.nextInt() != 0;
                case STRING:
                    // Boolean.parseBoolean ignores case and returns false for anything but "true",
                    // so "1" or "yes" read as false.
                    return Boolean.parseBoolean(in.nextString());
                default:
                    // Arrays and objects end parsing here; the catch in networkCallBack absorbs
                    // the error before the clock list is cleared, so the grid keeps its old
                    // records.
                    throw new IllegalStateException("Expected BOOLEAN or NUMBER but was " + peek);
            }
        }
    };
    private TextView mTitleTv;
    private ImageView mHeadIconIv;    // 头像
    private TextView mUserNameTv;        // 名字
    private ImageView mSexIv;        // 性别
    private TextView mLocationTv;        // 地址
    private TextView mUserDesTv;        // 签名
    private TextView mFocusNumTv;    // 关注了多少人
    private TextView mFocusedNumTv; // 多少人关注了我
    private Button mAddFocusBtn;        // 添加关注按钮
    private ImageView mChatIv;        // 打开或返回环信聊天界面按钮

    /**
     * Profile of the shown user; null until the detail request succeeds, after which follow
     * toggles change its fans count in place.
     */
    private UserInfo mUserInfo;
    /**
     * Stored login read in initData; may be null, in which case the own-profile check fails and
     * the follow button does nothing.
     */
    private UserInfo mMyUserInfo;
    /**
     * Target user id from the intent; only values above 0 get past initData.
     */
    private int mUserId;

    private GridView mJoinGroupGv;// 加入的群组

    private GridView mPersonalDynamicsGv;// 个人时间线

    private Button mSendPrivatelyBtn;// 私聊

    private View mBtnFocus;// 进入关注列表的按钮
    private View mBtnFocused;// 进入粉丝列表的按钮

    private GroupGridAdapter mGroupGridAdapter;
    private ClockGridAdapter mClockGridAdapter;

    private LinearLayout mPersonalControlLayout;//控制私聊和关注按钮的显示隐藏

    /**
     * Whether the login follows the shown user; set from is_favorite == 1 in refreshInfoViews and
     * flipped by each successful follow reply with a nonzero result.
     */
    private boolean isFavorite;

    /**
     * The same list instance is handed to GroupGridAdapter, so replies clear and refill it instead
     * of assigning a new list.
     */
    private List<Group> mGroups = new ArrayList<>();

    /**
     * Shared with ClockGridAdapter in the same way as mGroups.
     */
    private List<ClockRecord> mClockModels = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);

        // initViews must run before initData, which sets visibility, adapters and listeners on the
        // views found there.
        initActionbar();
        initViews();
        initData();
    }

    private void initActionbar() {
        mTitleTv = (TextView) findViewById(R.id.toolbar_title);            // 标题
        mChatIv = (ImageView) findViewById(R.id.chat);                                // 打开聊天界面按钮

        ImageView leftBackIv = (ImageView) findViewById(R.id.left_back);                // 左返回键
        leftBackIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void initViews() {
        mHeadIconIv = (ImageView) findViewById(R.id.head_icon_iv);            // 头像
        mUserNameTv = (TextView) findViewById(R.id.user_name);                // 名字
        mSexIv = (ImageView) findViewById(R.id.sex_iv);                        // 性别
        mLocationTv = (TextView) findViewById(R.id.location);                // 地址
        mUserDesTv = (TextView) findViewById(R.id.user_des);                // 签名
        mFocusNumTv = (TextView) findViewById(R.id.focus_num);                // 关注个数
        mFocusedNumTv = (TextView) findViewById(R.id.focused_num);            // 被关注个数

        mBtnFocus = findViewById(R.id.btn_focus);                            // 我喜欢的个数
        mBtnFocus.setOnClickListener(mOnClickListener);
        mBtnFocused = findViewById(R.id.btn_focused);                        // 喜欢我的个数
        mBtnFocused.setOnClickListener(mOnClickListener);

        mPersonalControlLayout = (LinearLayout) findViewById(R.id.personal_control_layout);

        mSendPrivatelyBtn = (Button) findViewById(R.id.send_privately_btn);    // 私聊按钮
        mSendPrivatelyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Needs mUserInfo, which is set only when request 110 succeeds; until then a tap
                // does nothing. The peer's ids, avatar and nickname are saved with DemoHelper
                // before the chat is opened.
                if (mUserInfo == null) {
                    return;
                }
                EaseUser easeUser = new EaseUser(mUserInfo.easemob_uid);
                easeUser.setDltUid(mUserInfo.id);
                easeUser.setAvatar(mUserInfo.headimgurl);
                easeUser.setNickname(mUserInfo.nickname);
                DemoHelper.getInstance().saveEaseUser(easeUser);

                UiUtils.gotoPersonalChat(UserInfoActivity.this, mUserInfo.easemob_uid, mUserInfo.nickname);
            }
        });

        mAddFocusBtn = (Button) findViewById(R.id.add_focus_btn);                // 添加关注

        mJoinGroupGv = (GridView) findViewById(R.id.join_group);                // 加入的群组
        mPersonalDynamicsGv = (GridView) findViewById(R.id.personal_dynamics);    // 个人动态

        mAddFocusBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // type "0" is sent when already following (unfollow) and "1" otherwise. The
                // matching concern or unconcern message is built now, but it is sent only from the
                // 131 callback. It needs the shown user (request 110) and the stored login, so
                // without either a tap does nothing.
                if (mUserInfo == null || mMyUserInfo == null) {
                    return;
                }
                HashMap<String, String> params = new HashMap<>();
                // The target is the shown user's id from the intent, not the id inside mUserInfo.
                params.put("target_id", mUserId + "");
                params.put("type", (isFavorite) ? "0" : "1");

                Bundle bundle = new Bundle();
                DltCmdMsg dltCmdMsg;
                if(!isFavorite){
                    dltCmdMsg = DltCmdMsgManager.getInstance().constructConcernCmdMsg(mMyUserInfo.id, mMyUserInfo.nickname, mMyUserInfo.headimgurl, DateUtil.getNow());
                }else{
                    dltCmdMsg = DltCmdMsgManager.getInstance().constructUnConcernCmdMsg(mMyUserInfo.id, mMyUserInfo.nickname, mMyUserInfo.headimgurl, DateUtil.getNow());
                }

                // networkCallBack reads these two keys back from its extra bundle to send the
                // message once the server reply arrives.
                bundle.putSerializable("DltCmdMsg", dltCmdMsg);
                bundle.putString("emChatId", mUserInfo.easemob_uid);
                String url = "https://api.app.example/v4/fans/favorites";
                NetManager.getInstance().requestPostNetworkData(UserInfoActivity.this, FAVORITES_REQUEST, bundle, url, params, null);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initData() {
        // A missing or non-positive uid closes the screen; the toast still shows after finish(),
        // because finish() only schedules the close and returns.
        mUserId = getIntent().getIntExtra(BUNDLE_USER_ID, -1);
        mMyUserInfo = SharedPrefManager.getInstance().getUserInfo();
        if (mUserId <= 0) {
            finish();
            ToastUtil.showToastShort(UserInfoActivity.this, "用户id错误");
        } else {
            // On one's own profile the chat and follow controls are hidden; with no stored login
            // the visible branch is taken.
            if (mMyUserInfo != null && mMyUserInfo.id == mUserId) {
                mPersonalControlLayout.setVisibility(View.GONE);
            } else {
                mPersonalControlLayout.setVisibility(View.VISIBLE);
            }

            mGroupGridAdapter = new GroupGridAdapter(this, mGroups);
            mJoinGroupGv.setAdapter(mGroupGridAdapter);

            mClockGridAdapter = new ClockGridAdapter(this, mClockModels);
            mPersonalDynamicsGv.setAdapter(mClockGridAdapter);

            // Any clock tile opens the same trends page for mUserId; the tapped position is not
            // used.
            mPersonalDynamicsGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    UiUtils.gotoPersonalTrends(UserInfoActivity.this, mUserId);
                }
            });

            mJoinGroupGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                /**
                 *点击，如果用户未加入到该群，则跳转到群组介绍页面
                 * 如果用户加入到该群，则跳转到打卡聊天页面
                 *
                 * **/
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Group group = (Group) parent.getItemAtPosition(position);
                    List<MyGroup> myGroupList = null;
                    // Any exception while loading, such as a null stored login, is printed and
                    // leaves myGroupList null, so the tap falls through to the group intro.
                    try {
                        myGroupList = MyGroupDBManager.getInstance().getCachedMyGroupList(UserInfoActivity.this, SharedPrefManager.getInstance().getUserInfo().id);
                        PalLog.d(TAG, "myGroup list size=" + myGroupList.size());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (myGroupList == null || myGroupList.size() == 0) {
                        UiUtils.gotoGroupIntro(UserInfoActivity.this, group.id);
                    } else {
                        boolean isMyGroup = false;
                        MyGroup selectGroup = null;
                        for (MyGroup myGroup : myGroupList) {
                            // Groups are matched by id alone; the first match is the MyGroup
                            // passed on to the chat screen.
                            if (myGroup.id == group.id) {
                                isMyGroup = true;
                                selectGroup = myGroup;
                                break;
                            }
                        }
                        if (isMyGroup) {
                            Intent intent = new Intent();
                            // The chat screen is named by a class-name string, so startActivity
                            // throws ActivityNotFoundException if no activity with that name is
                            // registered.
                            intent.setClassName(UserInfoActivity.this, "com.telderio.mygroup.ui.ClockChatActivity");
                            intent.putExtra("my_group", selectGroup);
                            intent.putExtra("show_talk", false);
                            startActivity(intent);
                        } else {
                            UiUtils.gotoGroupIntro(UserInfoActivity.this, group.id);
                        }
                    }
                }
            });

            // 获取用户信息
            String url = "https://api.app.example/v4/users/detail" + "?uid=" + mUserId;
            // Each of the three replies is handled by its own branch in networkCallBack.
            NetManager.getInstance().requestGetNetworkData(this, GET_USER_INFO_REQUEST, null, url);

            // 加入的群组列表
            url = "https://api.app.example/v4/group/list" + "?uid=" + mUserId + "&type=1&size=" + Integer.MAX_VALUE;
            NetManager.getInstance().requestGetNetworkData(this, GET_GROUP_LIST_REQUEST, null, url);

            // 打卡记录
            url = "https://api.app.example/v4/group/clocks" + "?uid=" + mUserId;
            NetManager.getInstance().requestGetNetworkData(this, CLOCK_LIST_REQUEST, null, url);
        }
    }

    /**
     * Field initializers run when the activity is constructed, so this listener already exists
     * when initViews attaches it. Both lists opened are for mUserId, the viewed user, not the
     * login.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == mBtnFocus) {
                Intent intent = new Intent();
                intent.setClass(UserInfoActivity.this, FansActivity.class);
                intent.putExtra("type", Fans.TYPE_ME_FANS);
                intent.putExtra("uid", mUserId);
                startActivity(intent);
            } else if (v == mBtnFocused) {
                Intent intent = new Intent();
                intent.setClass(UserInfoActivity.this, FansActivity.class);
                intent.putExtra("type", Fans.TYPE_FANS_ME);
                intent.putExtra("uid", mUserId);
                startActivity(intent);
            }
        }
    };

    @Override
    public void onPreExecute(int requestCode) {
        // Called for each request sent, including the three from initData and each follow tap.
        showLoadingView();
    }

    @Override
    public void networkCallBack(int requestCode, Bundle extra, Result result) {
        // Every reply hides the loading view before dispatch, whether it succeeded or not.
        hideLoadingView();
        if (GET_USER_INFO_REQUEST == requestCode) {
            // 获取用户基本信息
            if (result.code == Result.RESPONSE_CODE_SU) {
                // getBean turns the reply data into the UserInfo that later taps and follow
                // toggles rely on.
                mUserInfo = result.getBean(UserInfo.class);
                refreshInfoViews(mUserInfo);
            } else {
                ToastUtil.showToastShort(UserInfoActivity.this, result.message);
                // On failure mUserInfo stays null, so the chat and follow buttons keep doing
                // nothing.
                handleError(result.code);
            }
        } else if (requestCode == GET_GROUP_LIST_REQUEST) {
            // 我加入的群组列表
            if (result.code == Result.RESPONSE_CODE_SU) {
                try {
                    // The reply data is turned back into text with toString and its "list" field
                    // is read as a JSON string for Gson.
                    JSONObject json = new JSONObject(result.data.toString());
                    String groupListStr = json.optString("list");
                    List<Group> groups = VGson.getGson().fromJson(groupListStr, new TypeToken<List<Group>>() {
                    }.getType());
                    // Clearing happens only after fromJson returns, so a parse error leaves the
                    // old groups shown.
                    mGroups.clear();
                    if (groups != null) {
                        mGroups.addAll(groups);
                    }
                    mGroupGridAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                ToastUtil.showToastShort(UserInfoActivity.this, result.message);
                handleError(result.code);
            }
        } else if (CLOCK_LIST_REQUEST == requestCode) {
            // 个人动态列表
                if (result.code == Result.RESPONSE_CODE_SU) {
                    try {
                        JSONObject json = new JSONObject(result.data.toString());
                        String clockListStr = json.optString("list");

                        // A separate Gson is built with the lenient adapter for both Boolean and
                        // primitive boolean, so the shared VGson instance keeps its own settings.
                        Gson mGson = new GsonBuilder()
                                .registerTypeAdapter(Boolean.class, booleanAsIntAdapter)
                                .registerTypeAdapter(boolean.class, booleanAsIntAdapter)
                                .create();
                        List<ClockRecord> clockModels = mGson.fromJson(clockListStr, new TypeToken<List<ClockRecord>>() {
                        }.getType());
                        mClockModels.clear();
                        if (clockModels != null) {
                            mClockModels.addAll(clockModels);
                        }
                        mClockGridAdapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    ToastUtil.showToastShort(UserInfoActivity.this, result.message);
                    handleError(result.code);
                }
        } else if (FAVORITES_REQUEST == requestCode) {
            // 关注
            if (result.code == Result.RESPONSE_CODE_SU) {
                // A reply of 0 leaves the state as it is and sends nothing. Any other number flips
                // it: for example, fans 12 with isFavorite false becomes 13, and the button shows
                // the followed text. The same number becomes the message's comment_id.
                if(Integer.parseInt(result.data.toString()) != 0) {
                    isFavorite = !isFavorite;
                    mAddFocusBtn.setText((isFavorite) ? getString(R.string.has_been_focus) : getString(R.string.add_focus));
                    if (isFavorite) {
                        // The pre-increment changes mUserInfo.fans in place, so the model and the
                        // text stay equal across repeated toggles.
                        mFocusedNumTv.setText("" + (++mUserInfo.fans));
                    } else {
                        mFocusedNumTv.setText("" + (--mUserInfo.fans));
                    }

                    // The message built at tap time goes to the chat id saved in the same bundle,
                    // not to whatever mUserInfo holds now.
                    DltCmdMsg dltCmdMsg = (DltCmdMsg) extra.getSerializable("DltCmdMsg");
                    dltCmdMsg.comment_id = Integer.parseInt(result.data.toString());
                    String emChatId = extra.getString("emChatId");
                    DltCmdMsgManager.getInstance().sendDltMsg(emChatId, dltCmdMsg);
                }
            } else {
                ToastUtil.showToastShort(UserInfoActivity.this, result.message);
                handleError(result.code);
            }
        }
    }

    /**
     * Called only from the detail reply; besides filling the views it resets isFavorite from the
     * server value.
     */
    private void refreshInfoViews(UserInfo userInfo) {
        mTitleTv.setText(userInfo.nickname);

        mUserNameTv.setText(userInfo.nickname);
        mLocationTv.setText(userInfo.city);
        mUserDesTv.setText(userInfo.signature);

        // Glide loads the small-size avatar URL as a centre-cropped bitmap with the camera
        // drawable as placeholder and error image, using the application context so the load is
        // not tied to this activity.
        Glide.with(BaseApplication.getAppInstance()).load(GlideHelper.getSmallImgUrl(userInfo.headimgurl)).asBitmap().
            placeholder(R.drawable.white_camera).error(R.drawable.white_camera).centerCrop().into(new BitmapImageViewTarget(mHeadIconIv) {

            @Override
            protected void setResource(Bitmap resource) {
                RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(getResources(), resource);
                circularBitmapDrawable.setCircular(true);
                mHeadIconIv.setImageDrawable(circularBitmapDrawable);
            }
        });

        // Concatenating with "" turns the ints into text; a bare int passed to setText would be
        // taken as a string resource id.
        mFocusNumTv.setText("" + userInfo.favorites);
        mFocusedNumTv.setText("" + userInfo.fans);

        isFavorite = (userInfo.is_favorite == 1);
        mAddFocusBtn.setText((isFavorite) ? getString(R.string.has_been_focus) : getString(R.string.add_focus));

        // 0 未设置性别，1 男，其余为女
        if (userInfo.sex == 0) {
            mSexIv.setVisibility(View.GONE);
        } else {
            mSexIv.setVisibility(View.VISIBLE);
            if (userInfo.sex == 1) {
                mSexIv.setImageResource(R.drawable.icon_male);
            } else {
                mSexIv.setImageResource(R.drawable.icon_female);
            }
        }
    }
}
