/*
 * Shows one user's clock records as a paged, pull-to-refresh list under a profile header, and lets
 * the viewer like or unlike entries. initData wires the refresh handler, the load-more callback,
 * the like listener and item clicks. loadData sends paged GET requests, and their results come
 * back through networkCallBack, which replaces or appends to mClockList depending on the last_id
 * echoed in the request bundle. Likes are toggled locally at once by refreshLikeState and toggled
 * back when the server reports failure. Changes made on the detail screen arrive in
 * onActivityResult.
 */
package com.telderio.mygroup.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.telderio.baseui.AutoRefreshListView;
import com.telderio.mygroup.R;
import com.telderio.mygroup.adapter.PersonalClockListAdapter;
import com.telderio.mygroup.model.ClockControlResponse;
import com.telderio.mygroup.net.NetConstants;
import com.telderio.sdk.common.BaseApplication;
import com.telderio.sdk.common.SharedPrefManager;
import com.telderio.sdk.common.bean.DltCmdMsg;
import com.telderio.sdk.common.bean.UserInfo;
import com.telderio.sdk.common.glide.GlideHelper;
import com.telderio.sdk.common.manager.DltCmdMsgManager;
import com.telderio.sdk.common.ui.BaseActivity;
import com.telderio.sdk.common.utils.DateUtil;
import com.telderio.sdk.common.utils.StringUtils;
import com.telderio.sdk.common.utils.ToastUtil;
import com.telderio.sdk.common.utils.UiUtils;
import com.telderio.sdk.db.ClockRecordsDBManager;
import com.telderio.sdk.db.model.ClockRecord;
import com.telderio.sdk.network.NetManager;
import com.telderio.sdk.network.RequestIdManager;
import com.telderio.sdk.network.Result;
import com.telderio.sdk.network.listener.OnNetCallBack;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives both the clock-list and the like responses through networkCallBack, told apart by
 * request code; the avatar's clicks go to onClick.
 */
public class PersonalTrendsActivity extends BaseActivity implements OnNetCallBack, View.OnClickListener {

    private PtrClassicFrameLayout mPtrFrame;
    private AutoRefreshListView mPersonalListView;
    private TextView mEmptyView;
    /**
     * This list instance is shared with the adapter, so it is only mutated in place (clear,
     * addAll, remove), and each change is followed by notifyDataSetChanged. Its last element's id
     * serves as the cursor for the next page.
     */
    private List<ClockRecord> mClockList = new ArrayList<>();
    private PersonalClockListAdapter mClockListAdapter;
    /**
     * Read from the intent extra, with -1 when the extra is absent; initData finishes the screen
     * for any value of zero or less.
     */
    private int mUid;
    /**
     * The logged-in user, compared with each record's uid to decide whether the record's owner
     * gets a like message, and used as the owner key for local database updates.
     */
    private UserInfo mUserInfo;

    private ImageView mUserIconIv;
    private TextView mUserNameTv;
    private TextView mUserDesTv;


    /**
     * Lets onActivityResult recognise results coming back from the clock detail screen.
     */
    private static final int CLOCK_DETAIL_REQUEST_CODE = 1002;


    /**
     * Sent as the size parameter. A page with fewer records than this marks the end of the list:
     * for example, a page of 7 calls noMoreData.
     */
    private static final int MAX_SIZE = 10;

    /**
     * Extra key written by startPersonalTrends and read back in initData and onNewIntent.
     */
    private static final String TRENDS_UID = "trends_uid";

    //服务器传递过来的bool值有可能是0或者1，所以需要通过adapter
    //把0或者1转换为boolean
    private static final TypeAdapter<Boolean> booleanAsIntAdapter = new TypeAdapter<Boolean>() {
        // Always writes a real JSON boolean, or JSON null for a null value.
        @Override
        public void write(JsonWriter out, Boolean value) throws IOException {
            if (value == null) {
                out.nullValue();
            } else {
                out.value(value.booleanValue());
            }
        }

        @Override
        public Boolean read(JsonReader in) throws IOException {
            // The token is peeked, not consumed, to choose a branch, and each branch then consumes
            // exactly one value. For NUMBER, any nonzero int is true (1 and 2 give true, 0 gives
            // false). For STRING, parseBoolean is true only for "true" in any case, so "1" gives
            // false. Objects and arrays throw.
            JsonToken peek = in.peek();
            switch (peek) {
                case BOOLEAN:
                    return in.nextBoolean();
                case NULL:
                    in.nextNull();
                    return null;
                case NUMBER:
                    return in.nextInt() != 0;
                case STRING:
                    return Boolean.parseBoolean(in.nextString());
                default:
                    throw new IllegalStateException("Expected BOOLEAN or NUMBER but was " + peek);
            }
        }
    };

    /**
     * Static entry point: the uid travels as an int extra, and the activity ignores values of zero
     * or less.
     */
    public static void startPersonalTrends(Context context, int uid) {
        Intent intent = new Intent(context, PersonalTrendsActivity.class);
        intent.putExtra(TRENDS_UID, uid);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_trends);
        initActionbar();
        initViews();
        initData();
    }

    @Override
    public void onNewIntent(Intent intent) {
        // A repeat launch for the same uid keeps this instance. A different uid, or a missing one
        // (-1), finishes this screen and starts a fresh one, so its state never mixes two users.
        int uid = intent.getIntExtra(TRENDS_UID, -1);
        if (uid == mUid) {
            super.onNewIntent(intent);
        } else {
            finish();
            startActivity(intent);
        }
    }

    private void initActionbar() {
        TextView titleTv = (TextView) findViewById(R.id.toolbar_title);
        titleTv.setText(getTitle());
        ImageView leftBackIv = (ImageView) findViewById(R.id.left_back);
        leftBackIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initViews() {
        mEmptyView = (TextView) findViewById(R.id.clock_empty_page);
        mPtrFrame = (PtrClassicFrameLayout) findViewById(R.id.rotate_header_list_view_frame);
        mPersonalListView = (AutoRefreshListView) findViewById(R.id.personal_clock_listview);
        mPersonalListView.setEmptyView(mEmptyView);
        // The header carries the avatar, name and description, which networkCallBack fills from
        // the first loaded record.
        View headView = getLayoutInflater().inflate(R.layout.personal_trends_head, null);

        mUserIconIv = (ImageView) headView.findViewById(R.id.user_icon_iv);
        mUserNameTv = (TextView) headView.findViewById(R.id.user_name_tv);
        mUserDesTv = (TextView) headView.findViewById(R.id.user_des_tv);


        // Added as a non-selectable header, it takes list position 0, which is why the item click
        // handler subtracts one.
        mPersonalListView.addHeaderView(headView, null, false);
        mPersonalListView.setHeaderDividersEnabled(false);
        mPersonalListView.setFooterDividersEnabled(false);
        mPersonalListView.setBackgroundColor(Color.WHITE);
        mUserIconIv.setOnClickListener(this);

    }

    private void initData() {
        // Loaded before any listener is installed, because the like handler and the database
        // updates read mUserInfo.id.
        mUserInfo = SharedPrefManager.getInstance().getUserInfo();

        mUid = getIntent().getIntExtra(TRENDS_UID, -1);
        // finish() does not end this method, so the else branch is what keeps an invalid uid from
        // wiring listeners or sending a request.
        if (mUid <= 0) {
            finish();
        } else {
            mPtrFrame.setPtrHandler(new PtrDefaultHandler() {
                @Override
                public void onRefreshBegin(PtrFrameLayout frame) {
                    // Pull-to-refresh always asks for the first page; the -1 cursor makes
                    // networkCallBack replace the list instead of appending.
                    loadData(-1);
                }
            });
            // Starts the first load as soon as the screen opens.
            mPtrFrame.autoRefresh();
            mPersonalListView.setCallBack(new AutoRefreshListView.RefreshCallBack() {
                @Override
                public void onRefreshing() {
                    // Load-more asks for records after the last one shown, or for the first page
                    // if nothing has loaded yet.
                    if (mClockList.size() == 0) {
                        loadData(-1);
                    } else {
                        loadData(mClockList.get(mClockList.size() - 1).id);
                    }
                }

            });
            mClockListAdapter = new PersonalClockListAdapter(PersonalTrendsActivity.this, mClockList);
            mPersonalListView.setAdapter(mClockListAdapter);

            mClockListAdapter.setOnLikeChangerListener(new PersonalClockListAdapter.OnLikeChangeListener() {
                @Override
                public void onChange(ClockRecord clockRecord) {
                    HashMap<String, String> params = new HashMap<>();
                    // The type is computed from the state before the local toggle below: 0 when
                    // the record is currently liked (an unlike), 1 when it is not.
                    params.put("clock_id", "" + clockRecord.id);
                    params.put("type", "" + (clockRecord.is_like ? 0 : 1));

                    Bundle bundle = new Bundle();
                    // The record goes into the request bundle so the response handler can toggle
                    // it back or delete it.
                    bundle.putParcelable("clock_record", clockRecord);

                    // Only someone else's record gets a like or unlike message for its owner. For
                    // the viewer's own records the message stays absent, so the response handler
                    // sends nothing.
                    if (mUserInfo.id != clockRecord.uid) {
                        DltCmdMsg dltCmdMsg = null;
                        if (!clockRecord.is_like) {
                            // The message carries the note cut by getPreNumText to 20, and the
                            // first image or null when there are no images.
                            dltCmdMsg = DltCmdMsgManager.getInstance().constructLikeCmdMsg(-1, clockRecord.id, StringUtils.getPreNumText(clockRecord.note, 20), (clockRecord.imgs == null || clockRecord.imgs.length == 0) ? null : clockRecord.imgs[0], mUserInfo.id, mUserInfo.nickname, mUserInfo.headimgurl, DateUtil.getNow());
                        } else {
                            dltCmdMsg = DltCmdMsgManager.getInstance().constructUnLikeCmdMsg(-1, clockRecord.id, StringUtils.getPreNumText(clockRecord.note, 20), (clockRecord.imgs == null || clockRecord.imgs.length == 0) ? null : clockRecord.imgs[0], mUserInfo.id, mUserInfo.nickname, mUserInfo.headimgurl, DateUtil.getNow());
                        }
                        bundle.putSerializable("DltCmdMsg", dltCmdMsg);

                        bundle.putString("emChatId", clockRecord.easemob_uid);
                    }
                    NetManager.getInstance().requestPostNetworkData(PersonalTrendsActivity.this, RequestIdManager.CLOCK_LIKE_REQUEST, bundle, "https://api.app.example/v4/fans/likes", params, null);

                    // Applies the toggle at once, without waiting for the server; networkCallBack
                    // reverses it on failure.
                    refreshLikeState(clockRecord);
                }
            });

            mPersonalListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Position 0 is the header, which opens the user's profile. Record rows are
                    // offset by one: position 3 maps to mClockList index 2.
                    if (position > 0) {
                        ClockDetailActivity.startClockDetailForResult(PersonalTrendsActivity.this, mClockList.get(position - 1).id, CLOCK_DETAIL_REQUEST_CODE);
                    } else {
                        UiUtils.gotoUserInfoActivity(PersonalTrendsActivity.this, mUid);
                    }
                }
            });
        }
    }

    @Override
    public void onPreExecute(int requestCode) {
        // A like request always shows the loading view. Any request also shows it while the list
        // is still empty.
        if (requestCode == RequestIdManager.CLOCK_LIKE_REQUEST) {
            showLoadingView();
        }
        if (mClockListAdapter == null || mClockListAdapter.getCount() == 0) {
            showLoadingView();
        }
    }

    @Override
    public void networkCallBack(int requestCode, Bundle extras, Result result) {
        // Called for every response, including like responses, so the refresh header always stops.
        mPtrFrame.refreshComplete();
        if (requestCode == RequestIdManager.GET_CLOCK_LIST_REQUEST) {
            if (mClockListAdapter == null || mClockListAdapter.getCount() == 0) {
                hideLoadingView();
            }
            // The cursor that loadData stored in the request bundle; -1 means the response is a
            // first page.
            int lastId = -1;
            if (extras != null) {
                lastId = extras.getInt("last_id", -1);
            }
            if (result.code == Result.RESPONSE_CODE_SU) {
                //请求成功
                try {
                    // The "list" field is parsed with Gson, with the int-tolerant adapter
                    // registered for both Boolean and boolean, so fields such as is_like accept 0
                    // or 1.
                    JSONObject jsonObject = new JSONObject(result.data.toString());
                    List<ClockRecord> clockModels = new GsonBuilder().registerTypeAdapter(Boolean.class, booleanAsIntAdapter).
                            registerTypeAdapter(boolean.class, booleanAsIntAdapter).create().
                            fromJson(jsonObject.optString("list"), new TypeToken<List<ClockRecord>>() {
                            }.getType());

                    // A first page replaces the list. A later page is appended only if the list
                    // still ends with the record used as its cursor, so a page requested after id
                    // 57 is dropped when a refresh has since replaced the list.
                    if (lastId < 0) {
                        mClockList.clear();
                        mClockList.addAll(clockModels);
                    } else if (lastId >= 0 && mClockList.size() > 0 && mClockList.get(mClockList.size() - 1).id == lastId) {
                        mClockList.addAll(clockModels);
                    }
                    // The header reads the first record's nickname, signature and avatar; when the
                    // list is empty the header keeps its previous values.
                    if (mClockList.size() > 0){
                        mUserNameTv.setText(mClockList.get(0).nickname);
                        mUserDesTv.setText(mClockList.get(0).signature);
                        // The image loads against the application context, and the target override
                        // turns the bitmap into a circular drawable before setting it.
                        Glide.with(BaseApplication.getAppInstance())
                                .load(GlideHelper.getSmallImgUrl(mClockList.get(0).headimgurl))
                                .asBitmap()
                                .placeholder(R.drawable.ic_default_head_icon)
                                .error(R.drawable.ic_default_head_icon)
                                .centerCrop()
                                .into(new BitmapImageViewTarget(mUserIconIv) {
                                    @Override
                                    protected void setResource(Bitmap resource) {
                                        RoundedBitmapDrawable circularBitmapDrawable =
                                                RoundedBitmapDrawableFactory.create(getResources(), resource);
                                        circularBitmapDrawable.setCircular(true);
                                        mUserIconIv.setImageDrawable(circularBitmapDrawable);
                                    }
                                });
                    }
                    mClockListAdapter.notifyDataSetChanged();
                    // Compares the size of this response's page, not the whole list, with the page
                    // size to decide whether more can load.
                    if (clockModels.size() < MAX_SIZE) {
                        mPersonalListView.noMoreData();
                    } else {
                        mPersonalListView.loadComplete();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    mPersonalListView.loadingFail();
                } catch (Exception e) {
                    e.printStackTrace();
                    mPersonalListView.loadingFail();
                }

            } else {
                // A server error code also fails the load-more footer and shows the server's
                // message.
                handleError(result.code);
                mPersonalListView.loadingFail();
                ToastUtil.showToastShort(this, result.message);
            }
        } else if (requestCode == RequestIdManager.CLOCK_LIKE_REQUEST) {
            hideLoadingView();
            if (result.code == Result.RESPONSE_CODE_SU) {
                // A nonzero result means the server recorded the action. It becomes the message's
                // like_id, and action_time becomes its timestamp. The message goes out only when
                // it and a chat id both exist. A result of 0 reverses the local toggle.
                ClockControlResponse clockControlResponse = result.getBean(ClockControlResponse.class);
                if (clockControlResponse.result != 0) {
                    DltCmdMsg dltCmdMsg = (DltCmdMsg) extras.getSerializable("DltCmdMsg");
                    String emChatId = extras.getString("emChatId");
                    if (dltCmdMsg != null && !TextUtils.isEmpty(emChatId)) {
                        dltCmdMsg.timestamp = clockControlResponse.action_time;
                        dltCmdMsg.like_id = clockControlResponse.result;
                        DltCmdMsgManager.getInstance().sendDltMsg(emChatId, dltCmdMsg);
                    }
                } else {
                    ClockRecord clockRecord = extras.getParcelable("clock_record");
                    refreshLikeState(clockRecord);
                }

            } else if (NetConstants.CLOCK_DELETE_CODE == result.code) {
                ClockRecord clockRecord = extras.getParcelable("clock_record");
                deleteClock(clockRecord.id);
                ToastUtil.showToastShort(this, R.string.clock_has_delete_msg);
            } else {
                // Any other failure reverses the local toggle before reporting the error.
                ClockRecord clockRecord = extras.getParcelable("clock_record");
                refreshLikeState(clockRecord);
                ToastUtil.showToastShort(this, result.message);
                handleError(result.code);
            }
        }
    }

    private void loadData(int clockLastId) {
        // For example, cursor 57 and uid 12 give "?size=10&last_id=57&uid=12". A cursor of zero or
        // less omits last_id, which requests the first page.
        String uri = "https://api.app.example/v4/group/clocks" + "?size=" + MAX_SIZE;
        uri += clockLastId > 0 ? "&last_id=" + clockLastId : "";
        uri += mUid > 0 ? "&uid=" + mUid : "";

        Bundle bundle = new Bundle();
        // Echoed back in networkCallBack's extras to tell a first page from an appended page.
        bundle.putInt("last_id", clockLastId);
        NetManager.getInstance().requestGetNetworkData(this, RequestIdManager.GET_CLOCK_LIST_REQUEST, bundle, uri);
    }


    /**
     * Flips the like flag and moves the count with it: not liked with 4 likes becomes liked with
     * 5. A second call restores both, which is how failed requests are undone. Database errors are
     * only logged.
     */
    private void refreshLikeState(ClockRecord clockRecord) {
        clockRecord.is_like = !clockRecord.is_like;
        if (clockRecord.is_like) {
            clockRecord.like_num++;
        } else {
            clockRecord.like_num--;
        }
        mClockListAdapter.notifyDataSetChanged();
        try {
            ClockRecordsDBManager.getInstance().updateClockRecord(this, mUserInfo.id, clockRecord);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // An OK result copies the like, comment and count fields onto the matching record by id,
        // keeping the list's own object in place.
        if (requestCode == CLOCK_DETAIL_REQUEST_CODE && resultCode == RESULT_OK) {
            ClockRecord clockRecord = data.getParcelableExtra("clock_record");
            for (ClockRecord cr : mClockList) {
                if (clockRecord.id == cr.id) {
                    cr.is_like = clockRecord.is_like;
                    cr.is_comment = clockRecord.is_comment;
                    cr.like_num = clockRecord.like_num;
                    cr.comments = clockRecord.comments;
                    break;
                }
            }
            mClockListAdapter.notifyDataSetChanged();
        } else if (requestCode == CLOCK_DETAIL_REQUEST_CODE && resultCode == ClockDetailActivity.RESULT_RECORD_DELETE) {
            int clockId = data.getIntExtra("clock_id", -1);
            if (clockId > 0) {
                deleteClock(clockId);
            }
        }
    }

    /**
     * Removes the first record with this id from the list and from the local database. The loop
     * breaks right after removing, since continuing the for-each after the list changed would
     * throw ConcurrentModificationException.
     */
    private void deleteClock(int clockId) {
        for (ClockRecord clockRecord : mClockList) {
            if (clockId == clockRecord.id) {
                mClockList.remove(clockRecord);
                mClockListAdapter.notifyDataSetChanged();
                try {
                    ClockRecordsDBManager.getInstance().deleteClockRecord(this, mUserInfo.id, clockId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }

        }
    }

    @Override
    public void onClick(View v) {
        // The avatar opens the profile of the first record's owner, or of mUid while nothing has
        // loaded.
        UiUtils.gotoUserInfoActivity(this, mClockList.isEmpty() ? mUid : mClockList.get(0).uid);
    }
}
