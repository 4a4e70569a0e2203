/*
 * Shows a pull-to-refresh, paged list of clock records: those of one group when the gid argument
 * is positive, or those of followed users otherwise. Cached records from ClockRecordsDBManager
 * fill the list first; loadData then requests pages of MAX_SIZE keyed by the last record's id, and
 * networkCallBack routes each response by its request code, either replacing or appending to
 * mClockList, rewriting the cache and notifying the adapter. Adapter listeners for follow, like
 * and score post requests and keep the touched position or record so the callback can apply the
 * answer; likes flip locally at once and flip back on failure. In group mode a verify request
 * decides whether the punch-card button is enabled, and results from the punch-card and detail
 * screens are merged in onActivityResult.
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
import com.telderio.mygroup.adapter.ClockListAdapter;
import com.telderio.mygroup.model.ClockControlResponse;
import com.telderio.mygroup.net.NetConstants;
import com.telderio.sdk.common.PalLog;
import com.telderio.sdk.common.SharedPrefManager;
import com.telderio.sdk.common.bean.DltCmdMsg;
import com.telderio.sdk.common.bean.UserInfo;
import com.telderio.sdk.common.interfacePack.MoYuInterface;
import com.telderio.sdk.common.manager.DltCmdMsgManager;
import com.telderio.sdk.common.ui.BaseActivity;
import com.telderio.sdk.common.uploadimage.MoYuOkUtils;
import com.telderio.sdk.common.uploadimage.MoYuUtils;
import com.telderio.sdk.common.utils.DateUtil;
import com.telderio.sdk.common.utils.StringUtils;
import com.telderio.sdk.common.utils.ToastUtil;
import com.telderio.sdk.db.ClockRecordsDBManager;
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
 * NetManager reports each request back here through onPreExecute and networkCallBack, which tell
 * requests apart only by their int request code and the Bundle passed in with them.
 */
public class ClockListFragment extends Fragment implements OnNetCallBack {
    private static final String TAG = ClockListFragment.class.getSimpleName();
    /**
     * Page size sent as size= on every list request; a returned page shorter than this, say 7 of
     * 10, is taken as the last one and the footer is set to noMoreData.
     */
    private static final int MAX_SIZE = 10;
    /**
     * Argument key written by newInstance and read back in onCreate to choose group or followed
     * mode.
     */
    public static final String CLOCK_GID = "clock_group_id";
    public static final String CLOCK_UID = "clock_user_id";

    /**
     * Request codes for the punch-card and detail screens, matched together with the result code
     * in onActivityResult.
     */
    private static final int INPUT_CLOCK_REQUEST_CODE = 1001;
    private static final int CLOCK_DETAIL_REQUEST_CODE = 1002;
    //当前页面关注或者取消关注的类型
    private boolean mIsFavority;
    //当前被操作用户的位置
    private int mCurrentAttentionPosition;
    //当前被操作用户的id
    private int mCurrentAttentionUid;
    //当前被评分动态的位置
    private int mCurrentMoyuPosition;

    private View mRootView;
    private PtrClassicFrameLayout mPtrFrame;
    private Button mBtnPunchCard;
    private ProgressBar mPunchCardProgress;
    private ImageView mRefreshView;
    private AutoRefreshListView mListView;
    private ClockListAdapter mClockListAdapter;

    /**
     * Loaded in initData; its id keys every cache read and write, and it is compared with a
     * record's uid to skip like messages and to block scoring one's own record.
     */
    private UserInfo mUserInfo;

    /**
     * Score picker created for the row most recently chosen for scoring.
     */
    private MoYuUtils mMoyu;

    //大于0时显示群组打卡，否则显示关注的动态
    private int mGid = -1;

    /**
     * The same list instance is handed to the adapter, so changes made here in place followed by
     * notifyDataSetChanged redraw the rows; positions from adapter callbacks index into it.
     */
    private List<ClockRecord> mClockList = new ArrayList<>();

    /**
     * Reused holder: max_img is set from every list response, and name and id are copied from the
     * activity's MyGroup just before it is passed to PunchCardActivity.
     */
    private Group group = new Group();

    /**
     * Set by newInstance to the instance it most recently created.
     */
    public static ClockListFragment mClockListFragment = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views must be wired before initData, because initData sets the empty-view text and
        // attaches the adapter to the list found here.
        mRootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_clock_list, null);
        initViews(mRootView);
        initData();
        return mRootView;
    }
    /**
     * Putting gid into the arguments lets the value survive the framework re-creating the
     * fragment; onCreate reads it back.
     */
    public static ClockListFragment newInstance(int gid) {
        Bundle mBundle = new Bundle();
        mBundle.putInt(CLOCK_GID, gid);
        mClockListFragment = new ClockListFragment();
        mClockListFragment.setArguments(mBundle);
        return mClockListFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle mBundle = getArguments();
        // With no arguments, or an empty Bundle, mGid stays -1 and the fragment runs in
        // followed-users mode.
        if (mBundle != null && !mBundle.isEmpty()) {
            mGid = mBundle.getInt(CLOCK_GID, -1);
        }
    }

    private TextView mEmptyView;

    private void initViews(View view) {
        mPtrFrame = (PtrClassicFrameLayout) view.findViewById(R.id.rotate_header_list_view_frame);
        mListView = (AutoRefreshListView) view.findViewById(R.id.clock_list);
        mEmptyView = (TextView) view.findViewById(R.id.clock_empty_page);
        // The list shows this text view while the adapter is empty; initData picks its text
        // according to the mode.
        mListView.setEmptyView(mEmptyView);
        mBtnPunchCard = (Button) view.findViewById(R.id.btn_punch_card);
        mBtnPunchCard.setOnClickListener(mOnClickListener);
        mPunchCardProgress = (ProgressBar) view.findViewById(R.id.punch_card_progress);
        mListView.setFooterDividersEnabled(false);
        mRefreshView = (ImageView) view.findViewById(R.id.refresh_btn);
        // Hidden until a verify request fails; tapping it runs the verify again.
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
        // If reading the cache throws, the error is printed and the list starts empty, which makes
        // the check below start an automatic refresh.
        try {
            if (mGid > 0) {
                mEmptyView.setText(R.string.group_clock_no_data);
                List<ClockRecord> clockRecordList = ClockRecordsDBManager.getInstance().getCachedGroupClockRecords(getActivity(),
                        mUserInfo.id, mGid);
                mClockList.addAll(clockRecordList);
            } else {
                mEmptyView.setText(R.string.person_trends_no_data);
                List<ClockRecord> clockRecordList = ClockRecordsDBManager.getInstance().getCachedFavoriteClockRecords(getActivity(),
                        mUserInfo.id);
                mClockList.addAll(clockRecordList);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        mClockListAdapter = new ClockListAdapter(getActivity(), mClockList);
        mClockListAdapter.setCurrentFragment(this);
        mListView.setAdapter(mClockListAdapter);
        mClockListAdapter.setOnAttentionChangerListener(new ClockListAdapter.OnAttentionChangeListener() {
            @Override
            public void onChange(ClockRecord clockRecord, int position) {
                // Position and uid are kept in fields because the FAVORITES_REQUEST callback reads
                // them; a second tap before the answer arrives overwrites them.
                mCurrentAttentionPosition = position;
                mCurrentAttentionUid = clockRecord.uid;
                HashMap<String, String> params = new HashMap<>();
                params.put("target_id", "" + clockRecord.uid);
                // The type is taken from the state before the tap: a record already followed sends
                // 0, unfollow.
                params.put("type", clockRecord.is_favorite ? "0" : "1"); //0是取消关注，1是关注
                // Holds the state before the request; on success the callback negates it to get
                // the new state.
                mIsFavority = clockRecord.is_favorite;
                Bundle mBundle = new Bundle();
                DltCmdMsg attentionMsg = null;
                // A concern message is built when not yet following and an unconcern message
                // otherwise, stamped with the current time and sent only after the server
                // confirms.
                if (!clockRecord.is_favorite) {
                    attentionMsg = DltCmdMsgManager.getInstance().constructConcernCmdMsg(mUserInfo.id,
                            mUserInfo.nickname, mUserInfo.headimgurl, DateUtil.getNow());
                } else {
                    attentionMsg = DltCmdMsgManager.getInstance().constructUnConcernCmdMsg(mUserInfo.id,
                            mUserInfo.nickname, mUserInfo.headimgurl, DateUtil.getNow());
                }
                mBundle.putSerializable("DltCmdMsg", attentionMsg);
                // The target's easemob_uid is the chat id the message is sent to in
                // networkCallBack.
                mBundle.putString("emChatId", clockRecord.easemob_uid);
                NetManager.getInstance().requestPostNetworkData(ClockListFragment.this, FAVORITES_REQUEST, mBundle,
                        "https://api.clockgroup.example/v4/fans/favorites", params, null);
            }
        });

        mClockListAdapter.setOnLikeChangerListener(new ClockListAdapter.OnLikeChangeListener() {
            @Override
            public void onChange(ClockRecord clockRecord) {
                HashMap<String, String> params = new HashMap<>();
                params.put("clock_id", "" + clockRecord.id);
                //0是取消点赞，1是点赞
                params.put("type", "" + (clockRecord.is_like ? 0 : 1));
                Bundle mBundle = new Bundle();
                // The callback reads this record back to flip the like state again when the server
                // refuses or fails.
                mBundle.putParcelable("clock_record", clockRecord);
                // Liking one's own record sends no message, so the bundle then carries no
                // DltCmdMsg and the callback skips sending.
                if (mUserInfo.id != clockRecord.uid) {
                    DltCmdMsg likeMsg = null;
                    if (!clockRecord.is_like) {
                        // The message carries the note cut by getPreNumText to 20 and the first
                        // image, or null when there is none; its timestamp and like_id are
                        // replaced from the server answer in networkCallBack.
                        likeMsg = DltCmdMsgManager.getInstance().constructLikeCmdMsg(-1, clockRecord.id,
                                StringUtils.getPreNumText(clockRecord.note, 20),
                                clockRecord.imgs == null || clockRecord.imgs.length == 0 ? null : clockRecord.imgs[0],
                                mUserInfo.id, mUserInfo.nickname, mUserInfo.headimgurl, DateUtil.getNow());
                    } else {
                        likeMsg = DltCmdMsgManager.getInstance().constructUnLikeCmdMsg(-1, clockRecord.id,
                                StringUtils.getPreNumText(clockRecord.note, 20),
                                clockRecord.imgs == null || clockRecord.imgs.length == 0 ? null : clockRecord.imgs[0],
                                mUserInfo.id, mUserInfo.nickname, mUserInfo.headimgurl, DateUtil.getNow());
                    }
                    mBundle.putSerializable("DltCmdMsg", likeMsg);
                    mBundle.putString("emChatId", clockRecord.easemob_uid);
                }
                NetManager.getInstance().requestPostNetworkData(ClockListFragment.this, CLOCK_LIKE_REQUEST, mBundle, "https://api.clockgroup.example/v4/fans/likes",
                        params, null);
                // The like state is flipped right after posting so the row updates without
                // waiting; networkCallBack flips it back if the server reports result 0 or an
                // error other than the delete code.
                refreshLikeState(clockRecord);
            }
        });

        mClockListAdapter.setOnMoYuChangerListener(new ClockListAdapter.OnMoYuChangeListener() {
            @Override
            public void onChange(ClockRecord clockRecord , View view, int position) {
                // One's own records and records already scored only get a notice from MoYuOkUtils;
                // no request is sent.
                if (clockRecord.uid == mUserInfo.id){
                    new MoYuOkUtils(view,getActivity(),"不能为自己评分呦~");
                }else if (clockRecord.is_score){
                    new MoYuOkUtils(view,getActivity(),"已经为该条动态评过分了~");
                }else {
                    // Kept for the ADD_MOYU_REQUEST callback, because the score request is posted
                    // with a null bundle and carries no record.
                    mCurrentMoyuPosition = position;

                    // MoYuUtils calls getMoYuProgress with the chosen value; the loading view is
                    // shown here, since onPreExecute shows it only for like and follow.
                    mMoyu = new MoYuUtils(view, getActivity(), new MoYuInterface() {
                        @Override
                        public void getMoYuProgress(int progress) {
                        ((BaseActivity) getActivity()).showLoadingView();
                                HashMap<String, String> params = new HashMap<>();
                                params.put("clock_id", clockRecord.id + "");
                                params.put("score", progress + "");
                                NetManager.getInstance().requestPostNetworkData(ClockListFragment.this, ADD_MOYU_REQUEST, null,
                                        "https://api.clockgroup.example/v4/group/score-add", params, null);
                        }
                    });
                }
            }
        });
        // Pulling down loads the first page (no last record), and the callback then replaces the
        // whole list.
        mPtrFrame.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                //下拉刷新，自动加载第一页数据
                loadData(null);
            }
        });
        // With an empty cache a pull is started at once; with a cache shorter than a page, for
        // example 4 records, the footer is set to noMoreData so it does not try to page.
        if (mClockList.size() == 0) {
            mPtrFrame.autoRefresh();
        } else if (mClockList.size() < MAX_SIZE) {
            mListView.noMoreData();
        }
        mListView.setCallBack(new AutoRefreshListView.RefreshCallBack() {
            @Override
            public void onRefreshing() {
                // The footer asks for records after the last one in the list, or for the first
                // page if the list is empty.
                if (mClockList.size() == 0) {
                    loadData(null);
                } else {
                    loadData(mClockList.get(mClockList.size() - 1));
                }
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The detail screen reports like, comment or delete changes back through
                // CLOCK_DETAIL_REQUEST_CODE in onActivityResult.
                ClockDetailActivity.startClockDetailForResult(ClockListFragment.this, mClockList.get(position).id,
                        CLOCK_DETAIL_REQUEST_CODE);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Verifies again each time the fragment resumes, for example after coming back from
        // PunchCardActivity, so the button text stays current.
        initPunchCardButtonState();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Loads the first page on every start, in addition to the automatic refresh done when the
        // cache was empty; each first-page answer replaces the list.
        loadData(null);
    }

    /**
     * In group mode the button is shown but disabled until the verify answer enables it; in
     * followed mode it is hidden.
     */
    private void initPunchCardButtonState() {
        if (mGid > 0) {
            mBtnPunchCard.setEnabled(false);
            mBtnPunchCard.setVisibility(View.VISIBLE);
            String params = "?gid=" + mGid;
            NetManager.getInstance().requestGetNetworkData(this, CLOCK_VERIFY_REQUEST, null,
                    "https://api.clockgroup.example/v4/group/clock-verify" + params);
        } else {
            mBtnPunchCard.setEnabled(false);
            mBtnPunchCard.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPreExecute(int requestCode) {
        // Like and follow show the activity's loading view, while verify swaps the button text for
        // the progress spinner; list requests rely on the pull header instead.
        if (requestCode == CLOCK_LIKE_REQUEST || requestCode == FAVORITES_REQUEST) {
            ((BaseActivity) getActivity()).showLoadingView();
        } else if (requestCode == CLOCK_VERIFY_REQUEST) {
            mBtnPunchCard.setText("");
            mPunchCardProgress.setVisibility(View.VISIBLE);
            mRefreshView.setVisibility(View.GONE);
        }
    }

    @Override
    public void networkCallBack(int requestCode, Bundle bundle, Result result) {
        // Called for every response type, so the pull header always stops however the request
        // ended.
        mPtrFrame.refreshComplete();
        if (requestCode == GET_CLOCK_LIST_REQUEST) {
            // loadData adds last_id only for next pages, so -1 marks a first-page request.
            int lastId = -1;
            if (bundle != null) {
                lastId = bundle.getInt("last_id", -1);
            }
            if (result.code == Result.RESPONSE_CODE_SU) {
                try {
                    JSONObject jsonObject = new JSONObject(result.data.toString());
                    // The adapter lets flag fields such as is_like arrive as 0/1 or as strings and
                    // still map to boolean fields.
                    Gson gson = new GsonBuilder().registerTypeAdapter(Boolean.class, booleanAsIntAdapter)
                            .registerTypeAdapter(boolean.class, booleanAsIntAdapter).create();
                    List<ClockRecord> clockModels = gson.fromJson(jsonObject.optString("list"),
                            new TypeToken<List<ClockRecord>>() {
                            }.getType());
                    // getInt throws if max_img is missing; the exception is caught below and the
                    // list is then left unchanged.
                    group.max_img = jsonObject.getInt("max_img");
                    // A first page replaces the list and rewrites the cache for the current mode;
                    // next pages are only appended in memory.
                    if (lastId < 0) {
                        //刷新第一页
                        mClockList.clear();
                        mClockList.addAll(clockModels);
                        if (mGid > 0) {
                            ClockRecordsDBManager.getInstance().updateCachedGroupClockRecords(getActivity(), mUserInfo.id, mGid, mClockList);
                        } else {
                            ClockRecordsDBManager.getInstance().updateCachedFavoriteClockRecords(getActivity(), mUserInfo.id, mClockList);
                        }
                    } else {
                        //下一页
                        if (mClockList.size() > 0 && mClockList.get(mClockList.size() - 1).id == lastId) {
                            // A next page is appended only while the list still ends with the
                            // record it was requested after; if a refresh replaced the list
                            // meanwhile, the page is dropped.
                            mClockList.addAll(clockModels);
                        }
                    }
                    mClockListAdapter.notifyDataSetChanged();
                    // A full page, e.g. 10 of 10, re-arms the footer with loadComplete; a short
                    // one, e.g. 3, ends paging with noMoreData.
                    if (clockModels.size() < MAX_SIZE) {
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
                // loadingFail resets the footer only for next-page requests, where last_id is
                // positive.
                if (lastId > 0) {
                    mListView.loadingFail();
                }
                if (getActivity() != null) {
                    ((BaseActivity) getActivity()).handleError(result.code);
                }
                ToastUtil.showToastShort(getActivity(), result.message);
            }
        } else if (requestCode == CLOCK_LIKE_REQUEST) {
            // The screen may have been left before the answer came.
            if (getActivity() != null) {
                ((BaseActivity) getActivity()).hideLoadingView();
            }
            if (result.code == Result.RESPONSE_CODE_SU) {
                ClockControlResponse response = result.getBean(ClockControlResponse.class);
                // A result of 0 means the server refused, so the optimistic flip is undone; any
                // other value is used as the message's like_id.
                if (response.result == 0) {
                    //失败，回退状态
                    ClockRecord clockRecord = bundle.getParcelable("clock_record");
                    refreshLikeState(clockRecord);
                } else {
                    DltCmdMsg likeMsg = (DltCmdMsg) bundle.getSerializable("DltCmdMsg");
                    String emChatId = bundle.getString("emChatId");
                    // A message is sent only when one was built (not one's own record) and the
                    // chat id is not empty.
                    if (likeMsg != null && !TextUtils.isEmpty(emChatId)) {
                        likeMsg.timestamp = response.action_time;
                        likeMsg.like_id = response.result;
                        DltCmdMsgManager.getInstance().sendDltMsg(emChatId, likeMsg);
                    }
                }
            } else {
                // The delete code means the record no longer exists on the server, so it is
                // removed from the list and the cache instead of being reverted.
                if (NetConstants.CLOCK_DELETE_CODE == result.code) {
                    ClockRecord clockRecord = bundle.getParcelable("clock_record");
                    deleteClock(clockRecord.id);
                    ToastUtil.showToastShort(getActivity(), R.string.clock_has_delete_msg);
                } else {
                    // Any other error undoes the optimistic like flip.
                    ClockRecord clockRecord = bundle.getParcelable("clock_record");
                    refreshLikeState(clockRecord);
                    ToastUtil.showToastShort(getActivity(), result.message);
                    if (getActivity() != null) {
                        ((BaseActivity) getActivity()).handleError(result.code);
                    }
                }
            }
        } else if (requestCode == CLOCK_VERIFY_REQUEST) {
            // The spinner is hidden on every outcome; on success the server's msg becomes the
            // button text whether or not clocking is allowed, and on failure the refresh button
            // appears.
            mPunchCardProgress.setVisibility(View.GONE);
            if (result.code == Result.RESPONSE_CODE_SU) {
                VerifyResponse response = result.getBean(VerifyResponse.class);
                if (response.verify == 0) {//不可打卡
                    mBtnPunchCard.setEnabled(false);
                    mBtnPunchCard.setText(response.msg);
                } else {//可以打卡
                    mBtnPunchCard.setEnabled(true);
                    mBtnPunchCard.setText(response.msg);
                }
                mRefreshView.setVisibility(View.GONE);
            } else {
                mRefreshView.setVisibility(View.VISIBLE);
                if (getActivity() != null) {
                    ToastUtil.showToastShort(getActivity(), result.message);
                    ((BaseActivity) getActivity()).handleError(result.code);
                }
            }
        } else if (FAVORITES_REQUEST == requestCode) {
            if (getActivity() != null) {
                ((BaseActivity) getActivity()).hideLoadingView();
            }
            // The data is parsed as an int and must be non-zero; since follow state is not changed
            // before the answer, a failure needs nothing undone.
            if (result.code == Result.RESPONSE_CODE_SU && Integer.parseInt(result.data.toString()) != 0) {
                mIsFavority = !mIsFavority;
                DltCmdMsg attentionMsg = (DltCmdMsg) bundle.getSerializable("DltCmdMsg");
                // The number returned by the server is stored as the message's comment_id before
                // it is sent.
                attentionMsg.comment_id = Integer.parseInt(result.data.toString());
                String emChatId = bundle.getString("emChatId");
                DltCmdMsgManager.getInstance().sendDltMsg(emChatId, attentionMsg);
                // Every record by the same user is updated, so each of their rows shows the new
                // follow state, and the cache is rewritten.
                mClockList.get(mCurrentAttentionPosition).setIs_favorite(mIsFavority);
                for (int i = 0; i < mClockList.size(); i++) {
                    if (mClockList.get(i).uid == mCurrentAttentionUid) {
                        mClockList.get(i).setIs_favorite(mIsFavority);
                    }
                }
                try {
                    if (mGid > 0) {
                        ClockRecordsDBManager.getInstance().updateCachedGroupClockRecords(getActivity(), mUserInfo.id, mGid, mClockList);
                    } else {
                        ClockRecordsDBManager.getInstance().updateCachedFavoriteClockRecords(getActivity(), mUserInfo.id, mClockList);
                    }
                    mClockListAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if(ADD_MOYU_REQUEST == requestCode) {
            if (getActivity() != null) {
                ((BaseActivity) getActivity()).hideLoadingView();
            }
            // On success the row is marked scored and score_num goes up by one, e.g. 4 to 5, then
            // the cache is rewritten; on failure only a toast appears.
            if (result.code == Result.RESPONSE_CODE_SU){
                ToastUtil.showToastShort(getActivity(),"摸鱼成功了!");
                mClockList.get(mCurrentMoyuPosition).setIs_score(true);
                mClockList.get(mCurrentMoyuPosition).setScore_num(mClockList.get(mCurrentMoyuPosition).getScore_num()+1);
                try {
                    if (mGid > 0) {
                        ClockRecordsDBManager.getInstance().updateCachedGroupClockRecords(getActivity(), mUserInfo.id, mGid, mClockList);
                    } else {
                        ClockRecordsDBManager.getInstance().updateCachedFavoriteClockRecords(getActivity(), mUserInfo.id, mClockList);
                    }
                    mClockListAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else{
                ToastUtil.showToastShort(getActivity(),result.message+"");
            }
        }
    }

    /**
     * Example: gid 5 and a last record id of 120 give the query size=10&last_id=120&gid=5;
     * followed mode uses the moments path and never sends gid.
     */
    private void loadData(ClockRecord lastModel) {
        String requestUrl = null;
        if (mGid > 0) {
            requestUrl = "https://api.clockgroup.example/v4/group/clocks?size=" + MAX_SIZE + (lastModel != null ? "&last_id=" + lastModel.id :  "")
                    + (mGid > 0 ? "&gid=" + mGid :  "");
        } else {
            requestUrl = "https://api.clockgroup.example/v4/group/moments?size=" + MAX_SIZE + (lastModel != null ? "&last_id=" + lastModel.id :  "");
        }
        Bundle bundle = new Bundle();
        // The callback reads last_id back to tell a next page from a first page.
        if (lastModel != null) {
            bundle.putInt("last_id", lastModel.id);
        }
        NetManager.getInstance().requestGetNetworkData(this, GET_CLOCK_LIST_REQUEST, bundle, requestUrl);
    }

    /**
     * Flips is_like and moves like_num with it, e.g. false/3 becomes true/4; calling it twice
     * restores the record, which is how failed likes are undone.
     */
    private void refreshLikeState(ClockRecord clockRecord) {
        //切换点赞状态
        clockRecord.is_like = !clockRecord.is_like;
        if(clockRecord.is_like ) {
            clockRecord.like_num++;
        } else {
            clockRecord.like_num--;
        }
        mClockListAdapter.notifyDataSetChanged();
        try {
            // Only this one record is rewritten in the cache.
            ClockRecordsDBManager.getInstance().updateClockRecord(getActivity(), mUserInfo.id, clockRecord);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        PalLog.d(TAG, "onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == INPUT_CLOCK_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            ClockRecord clockRecord = data.getParcelableExtra("clock_record");
            // The new record is put at the top so it shows at once; the refresh that follows loads
            // the first page and replaces the list.
            mClockList.add(0, clockRecord);
            mClockListAdapter.notifyDataSetChanged();
            mPtrFrame.autoRefresh();
        } else if (requestCode == CLOCK_DETAIL_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            //评论有更新，直接替换数据，不从数据库读取
            ClockRecord clockRecord = data.getParcelableExtra("clock_record");
            // Like and comment fields are copied onto the record with the same id, and the loop
            // stops at the first match; a log line is written for each non-matching record passed.
            for (ClockRecord clockModel : mClockList) {
                if (clockRecord.id == clockModel.id) {
                    clockModel.is_like = clockRecord.is_like;
                    clockModel.is_comment = clockRecord.is_comment;
                    clockModel.like_num = clockRecord.like_num;
                    clockModel.comments = clockRecord.comments;
                    PalLog.d(TAG, "new comments:" + clockModel.comments);
                    break;
                } else {
                    PalLog.d(TAG, "not found this record");
                }
            }
            mClockListAdapter.notifyDataSetChanged();
        } else if (requestCode == CLOCK_DETAIL_REQUEST_CODE && resultCode == ClockDetailActivity.RESULT_RECORD_DELETE) {
            // A clock_id of -1, when the extra is missing, removes nothing.
            int clockId = data.getIntExtra("clock_id", -1);
            if (clockId > 0) {
                deleteClock(clockId);
            }
        }
    }

    /**
     * Removes the first record with the given id from the list and the cache; the break right
     * after removal is needed, since continuing a for-each over a list changed inside the loop
     * throws ConcurrentModificationException.
     */
    private void deleteClock(int clockId) {
        for (ClockRecord clockRecord : mClockList) {
            if (clockId == clockRecord.id) {
                mClockList.remove(clockRecord);
                mClockListAdapter.notifyDataSetChanged();
                try {
                    ClockRecordsDBManager.getInstance().deleteClockRecord(getActivity(), mUserInfo.id, clockId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
        }
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view == mBtnPunchCard) {
                // The host activity must be a ClockChatActivity; with deposit 200 and fine 10 the
                // limit is 200 * 10 / 100 = 20, so a balance of 15 shows the dialog and no
                // punch-card screen.
                MyGroup myGroup = ((ClockChatActivity) getActivity()).getMyGroup();
                if (myGroup.balance < (myGroup.deposit * myGroup.fine / 100)) {
                    SystemAlertDialog mDialog = new SystemAlertDialog(getActivity(), getString(R.string.punch_card_balance_lack));
                    mDialog.show();
                    return;
                }
                group.name = myGroup.name;
                group.id = myGroup.id;
                PunchCardActivity.startPunchCardForResult(ClockListFragment.this, group, INPUT_CLOCK_REQUEST_CODE);
            }
        }
    };

    /**
     * Verify answer: verify 0 keeps the button disabled, any other value enables it, and msg is
     * shown on the button either way.
     */
    class VerifyResponse {
        public int verify;
        public String msg;
    }

    /**
     * Reads booleans given as true/false, as numbers (non-zero is true), as strings (through
     * Boolean.parseBoolean) or as null; any other token throws. Values are written back as JSON
     * booleans, not numbers.
     */
    private static final TypeAdapter<Boolean> booleanAsIntAdapter = new TypeAdapter<Boolean>() {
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
            JsonToken peek = in.peek();
            Boolean result;
            switch (peek) {
                case BOOLEAN:
                    result = in.nextBoolean();
                    break;
                case NULL:
                    in.nextNull();
                    result = null;
                    break;
                case NUMBER:
                    result = in.nextInt() != 0;
                    break;
                case STRING:
                    result = Boolean.parseBoolean(in.nextString());
                    break;
                default:
                    throw new IllegalStateException("Expected BOOLEAN or NUMBER but was " + peek);
            }
            return result;
        }
    };

}
