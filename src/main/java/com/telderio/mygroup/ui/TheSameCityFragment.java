/*
 * Shows a pull-to-refresh list of clock records, one page at a time, for a city, a group or
 * favorites. It lets the user like records and, in a group, opens the punch-card screen. onCreate
 * reads the group id, onCreateView builds the views, and initData fills the list from the database
 * cache, wires the adapter and listeners and starts the first load. Every server answer comes back
 * through networkCallBack, which branches on the request code to page the list, settle a like or
 * set the punch-card button. mClockList is shared by the adapter, the paging callbacks, the like
 * flow and onActivityResult, and each change to it is followed by notifyDataSetChanged.
 */
package com.telderio.mygroup.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telderio.baseui.AutoRefreshListView;
import com.telderio.baseui.SystemAlertDialog;
import com.telderio.mygroup.R;
import com.telderio.mygroup.adapter.ClockListMainAdapter;
import com.telderio.mygroup.model.ClockControlResponse;
import com.telderio.mygroup.net.NetConstants;
import com.telderio.sdk.common.SharedPrefManager;
import com.telderio.sdk.common.bean.DltCmdMsg;
import com.telderio.sdk.common.bean.UserInfo;
import com.telderio.sdk.common.manager.DltCmdMsgManager;
import com.telderio.sdk.common.ui.BaseActivity;
import com.telderio.sdk.common.utils.DateUtil;
import com.telderio.sdk.common.utils.StringUtils;
import com.telderio.sdk.common.utils.ToastUtil;
import com.telderio.sdk.db.ClockRecordsDBManager;
import com.telderio.sdk.db.model.ClockRecord;
import com.telderio.sdk.db.model.Group;
import com.telderio.sdk.db.model.MyGroup;
import com.telderio.sdk.network.NetManager;
import com.telderio.sdk.network.RequestIdManager;
import com.telderio.sdk.network.Result;
import com.telderio.sdk.network.listener.OnNetCallBack;
import com.google.gson.Gson;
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
 * Passes itself to NetManager as the callback, so onPreExecute and networkCallBack receive every
 * request it starts, told apart by RequestIdManager codes.
 */
public class TheSameCityFragment extends Fragment implements OnNetCallBack {
    private View mRootView;
    private TextView mEmptyView;
    private ImageView mRefreshView;
    private Button mBtnPunchCard;
    private ProgressBar mPunchCardProgress;
    private ClockListMainAdapter mClockListAdapter;
    private PtrClassicFrameLayout mPtrFrame;
    private String mCurrentCityInfo = "";
    /**
     * Page size sent as size; a page with fewer records than this, such as 7 of 10, tells the list
     * there is nothing more to load.
     */
    private static final int MAX_SIZE = 10;
    private AutoRefreshListView mListView;
    private List<ClockRecord> mClockList = new ArrayList<ClockRecord>();
    private UserInfo mUserInfo;
    /**
     * Holds the instance most recently built by newInstance and is replaced on each call.
     */
    public static TheSameCityFragment mClockListFragment;
    public static final String CLOCK_UID = "clock_user_id";
    public static final String CLOCK_GID = "clock_group_id";
    /**
     * Request codes matched in onActivityResult to tell the punch-card result from the detail
     * result.
     */
    private static final int INPUT_CLOCK_REQUEST_CODE = 1001;
    private static final int CLOCK_DETAIL_REQUEST_CODE = 1002;

    /**
     * Stays -1 until onCreate reads the argument; positive means a group, negative means
     * favorites, and zero uses neither cache and hides the punch-card button.
     */
    private int mGid = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the view is not attached here; the returned view is added
        // by the fragment manager.
        mRootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_clock_list, null);
        // initViews must run before initData, which sets text on mEmptyView and the adapter on
        // mListView.
        initViews(mRootView);
        initData();
        return mRootView;
    }

    /**
     * The id is stored under CLOCK_GID and read back in onCreate.
     */
    public static TheSameCityFragment newInstance(int mid) {
        Bundle args = new Bundle();
        args.putInt(CLOCK_GID, mid);
        mClockListFragment = new TheSameCityFragment();
        mClockListFragment.setArguments(args);
        return mClockListFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        // Without arguments mGid keeps -1, the favorites mode.
        if(bundle == null || bundle.isEmpty()) {
            return;
        }
        mGid = bundle.getInt(CLOCK_GID, -1);
    }

    private void initViews(View view) {
        mPtrFrame = (PtrClassicFrameLayout) view.findViewById(R.id.rotate_header_list_view_frame);
        mListView = (AutoRefreshListView) view.findViewById(R.id.clock_list);
        mEmptyView = (TextView) view.findViewById(R.id.clock_empty_page);
        // The list shows mEmptyView in its place whenever the adapter has no rows.
        mListView.setEmptyView(mEmptyView);
        mBtnPunchCard = (Button) view.findViewById(R.id.btn_punch_card);
        mBtnPunchCard.setOnClickListener(mOnClickListener);
        mPunchCardProgress = (ProgressBar) view.findViewById(R.id.punch_card_progress);
        mListView.setFooterDividersEnabled(false);
        mRefreshView = (ImageView) view.findViewById(R.id.refresh_btn);
        // The refresh icon stays hidden until a verify request fails.
        mRefreshView.setVisibility(View.GONE);
        mRefreshView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initPunchCardButtonState();
            }
        });
    }

    private void initData() {
        mUserInfo = SharedPrefManager.getInstance().getUserInfo();

        try{
            if(mGid > 0) {
                mEmptyView.setText(R.string.group_clock_no_data);
                // Group mode starts from the cached records of this user and group.
                mClockList.addAll(ClockRecordsDBManager.getInstance()
                        .getCachedGroupClockRecords(getActivity(), mUserInfo.id, mGid));
            } else {
                mEmptyView.setText(R.string.person_trends_no_data);
            }
            // The same-city list (gid 0) keeps no cache: it loads from the server when it is made.
            if (mGid < 0) {
                mClockList.addAll(ClockRecordsDBManager.getInstance()
                        .getCachedFavoriteClockRecords(getActivity(), mUserInfo.id));
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
        // The adapter works on mClockList itself, so later changes to the list need
        // notifyDataSetChanged.
        mClockListAdapter = new ClockListMainAdapter(getActivity(), mClockList);
        mClockListAdapter.setCurrentFragment(this);
        mListView.setAdapter(mClockListAdapter);

        mClockListAdapter.setOnLikeChangerListener(new ClockListMainAdapter.OnLikeChangeListener() {
            @Override
            public void onChange(ClockRecord clockRecord) {
                HashMap<String, String> params = new HashMap<>();
                params.put("clock_id", "" + clockRecord.id);
                // Reads the flag before refreshLikeState flips it: 0 asks to unlike a liked
                // record, 1 asks to like one.
                params.put("type", clockRecord.is_like ? "" + 0 : "" + 1);
                Bundle bundle = new Bundle();
                bundle.putParcelable("clock_record", clockRecord);
                // A message is built only when the record belongs to someone else; the bundle
                // carries it and the owner's chat id to networkCallBack.
                if(mUserInfo.id != clockRecord.uid) {
                    DltCmdMsg dltCmdMsg = null;
                    if (!clockRecord.is_like) {
                        // The message holds the note trimmed by getPreNumText with 20, and the
                        // first image or null when there are none.
                        dltCmdMsg = DltCmdMsgManager.getInstance().constructLikeCmdMsg(-1, clockRecord.id,
                                StringUtils.getPreNumText(clockRecord.note, 20), (clockRecord.imgs != null && clockRecord.imgs.length != 0) ? clockRecord.imgs[0] : null,
                                mUserInfo.id, mUserInfo.nickname, mUserInfo.headimgurl, DateUtil.getNow());
                    } else {
                        dltCmdMsg = DltCmdMsgManager.getInstance().constructUnLikeCmdMsg(-1, clockRecord.id,
                                StringUtils.getPreNumText(clockRecord.note, 20), (clockRecord.imgs != null && clockRecord.imgs.length != 0) ? clockRecord.imgs[0] : null,
                                mUserInfo.id, mUserInfo.nickname, mUserInfo.headimgurl, DateUtil.getNow());
                    }
                    bundle.putSerializable("DltCmdMsg", dltCmdMsg);
                    bundle.putString("emChatId", clockRecord.easemob_uid);
                }
                NetManager.getInstance().requestPostNetworkData(TheSameCityFragment.this,
                        RequestIdManager.CLOCK_LIKE_REQUEST, bundle, "https://api.service.example/v4/fans/likes", params, null);
                // The list shows the change at once, before the server answers; networkCallBack
                // flips it back when the answer calls for it.
                refreshLikeState(clockRecord);
            }
        });
        mPtrFrame.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                loadData(null);
            }
        });
        if (mClockList.size() == 0) {
            // Starting the refresh runs onRefreshBegin, which loads the first page with
            // loadData(null).
            mPtrFrame.autoRefresh();
        } else if(mClockList.size() < MAX_SIZE) {//如果第一次获取的数据就已经小于MAX_SIZE，就不再去刷新了
            mListView.noMoreData();
        }
        mListView.setCallBack(new AutoRefreshListView.RefreshCallBack() {
            @Override
            public void onRefreshing() {
                if(mClockList.size() == 0) {
                    loadData(null);
                } else {
                    // The last shown record is passed so that its id becomes last_id for the next
                    // page.
                    loadData(mClockList.get(mClockList.size() -1));
                }
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ClockDetailActivity.startClockDetailForResult(TheSameCityFragment.this, mClockList.get(position).id, CLOCK_DETAIL_REQUEST_CODE);
            }
        });
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener(){

        @Override
        public void onClick(View v) {
            if(v == mBtnPunchCard) {
                // The host activity must be a ClockChatActivity for this cast to hold.
                MyGroup myGroup = ((ClockChatActivity)getActivity()).getMyGroup();
                // Punching needs a balance of at least deposit times fine divided by 100; for
                // example, deposit 500 and fine 20 give 100, so a balance of 80 shows the warning.
                if(myGroup.balance < (myGroup.deposit * myGroup.fine / 100)) {
                    SystemAlertDialog systemAlert = new SystemAlertDialog(getActivity(), getString(R.string.punch_card_balance_lack));
                    systemAlert.show();
                } else {
                    // Only the name and id are copied into the Group handed to the punch-card
                    // screen.
                    Group group = new Group();
                    group.name = myGroup.name;
                    group.id = myGroup.id;
                    PunchCardActivity.startPunchCardForResult(TheSameCityFragment.this, group, INPUT_CLOCK_REQUEST_CODE);
                }
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();

        // The check runs on every resume, so the button is updated after returning from the
        // punch-card screen.
        initPunchCardButtonState();
    }

    private void initPunchCardButtonState() {
        if(mGid > 0) {
            // The button stays disabled until the verify answer enables it.
            mBtnPunchCard.setEnabled(false);
            mBtnPunchCard.setVisibility(View.VISIBLE);
            String params = "?gid=" + mGid;
            // GET with the group as a query, for example "?gid=12".
            NetManager.getInstance().requestGetNetworkData(TheSameCityFragment.this,
                    RequestIdManager.CLOCK_VERIFY_REQUEST, null, "https://api.service.example/v4/group/clock-verify" + params);
        } else {
            mBtnPunchCard.setEnabled(false);
            mBtnPunchCard.setVisibility(View.GONE);
        }
    }
    @Override
    public void onPreExecute(int requestCode) {
        if(requestCode == RequestIdManager.CLOCK_LIKE_REQUEST) {
            ((BaseActivity) getActivity()).showLoadingView();
        } else if(requestCode == RequestIdManager.CLOCK_VERIFY_REQUEST) {
            // The button text is cleared while the progress bar shows over it; the verify answer
            // writes new text.
            mBtnPunchCard.setText("");
            mPunchCardProgress.setVisibility(View.VISIBLE);
            mRefreshView.setVisibility(View.GONE);
        }
    }

    @Override
    public void networkCallBack(int requestCode, Bundle bundle, Result result) {

        // Runs for every request code, so a like or verify answer also ends a pull refresh in
        // progress.
        mPtrFrame.refreshComplete();
        if(requestCode == RequestIdManager.POST_CLOCK_SAME_CITY_REQUEST) {
            // -1 when the bundle has no last_id, which loadData leaves out for the first page.
            int lastId = -1;
            if(bundle != null) {
                lastId = bundle.getInt("last_id", -1);
            }
            if (result.code == Result.RESPONSE_CODE_SU) {
                try {
                    JSONObject jsonObject = new JSONObject(result.data.toString());
                    // Registers the adapter for both the boxed and primitive boolean so that
                    // boolean fields also accept 0 or 1.
                    Gson gson = new GsonBuilder()
                            .registerTypeAdapter(Boolean.class, booleanAsIntAdapter)
                            .registerTypeAdapter(boolean.class, booleanAsIntAdapter)
                            .create();
                    // The list field is taken as a string and parsed into records.
                    List<ClockRecord> datas = gson.fromJson(jsonObject.optString("list"), new TypeToken<List<ClockRecord>>() {}.getType());
                    // A negative lastId marks a first-page load. It replaces the whole list and
                    // rewrites the group or favorites cache (not for the same-city list).
                    if(lastId < 0) {
                        mClockList.clear();
                        mClockList.addAll(datas);
                        if(mGid > 0) {
                            // The group cache is rewritten with the first page; favorites are
                            // rewritten in the next branch.
                            ClockRecordsDBManager.getInstance().updateCachedGroupClockRecords(getActivity(),mUserInfo.id, mGid, mClockList);
                        } else if (mGid < 0) {
                            ClockRecordsDBManager.getInstance().updateCachedFavoriteClockRecords(getActivity(), mUserInfo.id,mClockList);
                        }
                    } else {
                        if(mClockList.size() > 0 && mClockList.get(mClockList.size() - 1).id == lastId) {//只有列表最后一条仍是上次加载的最后一条时才追加
                            mClockList.addAll(datas);
                        }
                    }
                    mClockListAdapter.notifyDataSetChanged();
                    // Fewer than MAX_SIZE records, such as 4, marks the end; a full page lets the
                    // list ask for more.
                    if(datas.size() < MAX_SIZE) {
                        mListView.noMoreData();
                    } else {
                        mListView.loadComplete();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Only a later page marks the footer as failed; a failed first page is ended by
                // refreshComplete above.
                if(lastId > 0) {
                    mListView.loadingFail();
                }
                if (getActivity() != null) {
                    ((BaseActivity) getActivity()).handleError(result.code);
                }
                ToastUtil.showToastShort(getActivity(), result.message);
            }
        } else if(requestCode == RequestIdManager.CLOCK_LIKE_REQUEST) {
            // The screen may have been left before the answer came.
            if (getActivity() != null) {
                ((BaseActivity) getActivity()).hideLoadingView();
            }
            if (result.code == Result.RESPONSE_CODE_SU) {
                ClockControlResponse clockControlResponse = result.getBean(ClockControlResponse.class);
                // A result of 0 flips the like state again, undoing the change made when the
                // request was sent.
                if(clockControlResponse.result == 0) {
                    ClockRecord clockRecord = bundle.getParcelable("clock_record");
                    refreshLikeState(clockRecord);
                } else {
                    // Any other result is taken as the like id; it and action_time are stamped
                    // onto the message before it is sent to the owner's chat id.
                    DltCmdMsg dltCmdMsg = (DltCmdMsg) bundle.getSerializable("DltCmdMsg");
                    String emChatId = bundle.getString("emChatId");
                    // Nothing is sent for a like on one's own record, since no message or chat id
                    // was put in the bundle.
                    if(dltCmdMsg != null && !TextUtils.isEmpty(emChatId)) {
                        dltCmdMsg.timestamp = clockControlResponse.action_time;
                        dltCmdMsg.like_id = clockControlResponse.result;
                        DltCmdMsgManager.getInstance().sendDltMsg(emChatId, dltCmdMsg);
                    }
                }
            } else if(NetConstants.CLOCK_DELETE_CODE == result.code){//已删除错误码
                ClockRecord clockRecord = bundle.getParcelable("clock_record");
                // The record is removed from the list and from the database cache.
                deleteClock(clockRecord.id);
                ToastUtil.showToastShort(getActivity(), R.string.clock_has_delete_msg);
            } else{
                ClockRecord clockRecord = bundle.getParcelable("clock_record");
                // On any other failure the like change is undone.
                refreshLikeState(clockRecord);
                ToastUtil.showToastShort(getActivity(), result.message);
                if (getActivity() != null) {
                    ((BaseActivity) getActivity()).handleError(result.code);
                }
            }
        } else if(requestCode == RequestIdManager.CLOCK_VERIFY_REQUEST) {
            mPunchCardProgress.setVisibility(View.GONE);
            if(result.code == Result.RESPONSE_CODE_SU) {
                ClockListMainFragment.VerifyResponse verifyResponse = result.getBean(ClockListMainFragment.VerifyResponse.class);
                // verify 0 keeps the button disabled; any other value enables it, and the server
                // text is shown either way.
                if(verifyResponse.verify == 0) {
                    mBtnPunchCard.setEnabled(false);
                    mBtnPunchCard.setText(verifyResponse.msg);
                } else {
                    mBtnPunchCard.setEnabled(true);
                    mBtnPunchCard.setText(verifyResponse.msg);
                }
                mRefreshView.setVisibility(View.GONE);
            } else {
                // The visible icon lets the user run initPunchCardButtonState again.
                mRefreshView.setVisibility(View.VISIBLE);
                if (getActivity() != null) {
                    ToastUtil.showToastShort(getActivity(), result.message);
                }
            }
        }
    }

    /**
     * Reads booleans that the server may send as numbers or strings.
     */
    private static final TypeAdapter<Boolean> booleanAsIntAdapter = new TypeAdapter<Boolean>() {
        @Override public void write(JsonWriter out, Boolean value) throws IOException {
            if (value == null) {
                out.nullValue();
            } else {
                // Writes a JSON boolean, not a number.
                out.value(value.booleanValue());
            }
        }
        @Override public Boolean read(JsonReader in) throws IOException {
            JsonToken peek = in.peek();
            switch (peek) {
                case BOOLEAN:
                    return in.nextBoolean();
                case NULL:
                    in.nextNull();
                    return null;
                case NUMBER:
                    // Any non-zero number is true: 0 gives false, 1 or 2 give true.
                    return in.nextInt() != 0;
                case STRING:
                    // parseBoolean ignores case, so "TRUE" gives true and "1" gives false.
                    return Boolean.parseBoolean(in.nextString());
                default:
                    // Arrays and objects reach this branch and fail the parse, which the caller's
                    // catch reports.
                    throw new IllegalStateException("Expected BOOLEAN or NUMBER but was " + peek);
            }
        }
    };

    class VerifyResponse {
        public String msg;
        public int verify;
    }

    private void loadData(ClockRecord clockRecord) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("size", "" + MAX_SIZE);
        // An empty last_id asks for the first page.
        params.put("last_id", clockRecord != null ? "" + clockRecord.id : "");
        // The city code is read from the static field of MainClockFragment at each call.
        params.put("city_code", "" + MainClockFragment.mCurrentCityCode);
        Bundle bundle = new Bundle();
        // last_id goes into the bundle only for later pages, so networkCallBack reads -1 for a
        // first-page load.
        if (clockRecord != null) {
            bundle.putInt("last_id", clockRecord.id);
        }
        NetManager.getInstance().requestPostNetworkData(TheSameCityFragment.this,
                RequestIdManager.POST_CLOCK_SAME_CITY_REQUEST, bundle, "https://api.service.example/v4/group/citymoments", params, null);
    }


    /**
     * 刷新点赞状态
     */
    private void refreshLikeState(ClockRecord clockRecord) {
        // Toggles the flag and moves the count with it: liking 5 gives 6, unliking 6 gives 5.
        clockRecord.is_like = !clockRecord.is_like;
        if (clockRecord.is_like) {
            clockRecord.like_num++;
        } else {
            clockRecord.like_num--;
        }
        mClockListAdapter.notifyDataSetChanged();
        try {
            // The changed record is written to the cache too; a failure here only logs.
            ClockRecordsDBManager.getInstance().updateClockRecord(getActivity(), mUserInfo.id, clockRecord);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == INPUT_CLOCK_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            ClockRecord clockRecord = data.getParcelableExtra("clock_record");
            // The new record shows at the top at once.
            mClockList.add(0, clockRecord);
            mClockListAdapter.notifyDataSetChanged();
            // The refresh then reloads the first page, which replaces the whole list.
            mPtrFrame.autoRefresh();
        } else if(requestCode == CLOCK_DETAIL_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            ClockRecord clockRecord = data.getParcelableExtra("clock_record");
            // Only the first record with a matching id takes the like and comment fields from the
            // detail screen.
            for (ClockRecord record :mClockList) {
                if(clockRecord.id == record.id) {
                    record.is_like = clockRecord.is_like;
                    record.is_comment = clockRecord.is_comment;
                    record.like_num = clockRecord.like_num;
                    record.comments = clockRecord.comments;
                    break;
                }
            }
            mClockListAdapter.notifyDataSetChanged();
        } else if(requestCode == CLOCK_DETAIL_REQUEST_CODE && resultCode == ClockDetailActivity.RESULT_RECORD_DELETE) {
            int clockId = data.getIntExtra("clock_id", -1);
            // A missing extra gives -1 and is ignored.
            if(clockId > 0) {
                deleteClock(clockId);
            }
        }
    }

    /**
     * 在列表中删除clockId所指的Clock
     */
    private void deleteClock(int clockId) {
        for(ClockRecord record : mClockList) {
            if(clockId == record.id) {
                mClockList.remove(record);
                mClockListAdapter.notifyDataSetChanged();
                try {
                    ClockRecordsDBManager.getInstance().deleteClockRecord(getActivity(), mUserInfo.id, clockId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The break is needed because removing from mClockList inside the for-each loop
                // would make the next step throw ConcurrentModificationException.
                break;
            }
        }
    }
}
