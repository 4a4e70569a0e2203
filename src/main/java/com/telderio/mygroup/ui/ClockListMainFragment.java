/*
 * Shows a list of punch records, either for one group when a positive group id is passed in the
 * arguments, or for the user's personal feed otherwise. initData fills the shared mClockList from
 * the DB cache and wires the list, pull-to-refresh and load-more; both refresh paths call
 * loadData. Every network answer returns to networkCallBack, which tells the requests apart by
 * request code and reads back the Bundle it sent with the request. Likes are toggled on screen
 * before the server answers and toggled back if the server rejects them. The punch button is
 * checked again by a verify request on every resume, and results from the punch and detail screens
 * are merged in through onActivityResult.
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
import com.telderio.sdk.common.PalLog;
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

public class ClockListMainFragment extends Fragment implements OnNetCallBack {

    private static final String TAG = ClockListMainFragment.class.getSimpleName();
    /**
     * Page size sent as size=10, and also the end-of-list test: a page or a cached list with fewer
     * than 10 records switches the footer to no more data.
     */
    private static final int MAX_SIZE = 10;
    private static final int INPUT_CLOCK_REQUEST_CODE = 1001;
    private static final int CLOCK_DETAIL_REQUEST_CODE = 1002;
    /**
     * Argument key under which newInstance stores the group id and onCreate reads it back.
     */
    public static final String CLOCK_GID = "clock_group_id";
    public static final String CLOCK_UID = "clock_user_id";
    /**
     * Stays -1 without arguments; every branch tests mGid > 0, so 0 or any negative id selects the
     * personal feed mode.
     */
    private int mGid = -1;
    private View mRootView;
    private ClockListMainAdapter mClockListAdapter;
    private TextView mEmptyView;
    private Button mBtnPunchCard;
    private AutoRefreshListView mListView;
    private UserInfo mUserInfo;
    /**
     * Holder passed to the punch screen: max_img comes from each successful list response, and
     * name and id are copied from the activity's group just before launch.
     */
    private Group group = new Group();
    private PtrClassicFrameLayout mPtrFrame;
    /**
     * Backing list shared with the adapter; every change is followed by notifyDataSetChanged, and
     * a fresh first page is written to the DB cache.
     */
    private List<ClockRecord> mClockList = new ArrayList<>();
    private ProgressBar mPunchCardProgress;
    private ImageView mRefreshView;

    public static ClockListMainFragment mClockListFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_clock_list, null);
        // initViews must run before initData, which uses mEmptyView, mListView and mPtrFrame.
        initViews(mRootView);
        initData();

        return mRootView;
    }

    public static ClockListMainFragment newInstance(int gid) {
        Bundle args = new Bundle();

        args.putInt(ClockListMainFragment.CLOCK_GID, gid);
        // The static field is replaced on each call, so it refers to the most recently created
        // instance.
        mClockListFragment = new ClockListMainFragment();
        mClockListFragment.setArguments(args);

        return mClockListFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs before onCreateView, so mGid is already set when initData picks the mode.
        Bundle gArguments = getArguments();
        if(gArguments != null && !gArguments.isEmpty()) {
            mGid = gArguments.getInt(ClockListMainFragment.CLOCK_GID, -1);
        }
    }

    private void initViews(View view) {
        mPtrFrame = (PtrClassicFrameLayout) view.findViewById(R.id.rotate_header_list_view_frame);

        mListView = (AutoRefreshListView)view.findViewById(R.id.clock_list);
        mEmptyView = (TextView)view.findViewById(R.id.clock_empty_page);
        mListView.setEmptyView(mEmptyView);
        mBtnPunchCard = (Button)view.findViewById(R.id.btn_punch_card);
        mBtnPunchCard.setOnClickListener(mOnClickListener);
        mPunchCardProgress = (ProgressBar)view.findViewById(R.id.punch_card_progress);

        mListView.setFooterDividersEnabled(false);

        mRefreshView = (ImageView)view.findViewById(R.id.refresh_btn);
        // Hidden until a verify request fails; a tap then sends the verify request again.
        mRefreshView.setVisibility(View.GONE);
        mRefreshView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initPunchCardButtonState();
            }
        });
    }

    /**
     * Cached records for the current mode are shown before any network load. A recreated view
     * starts again from the cache instead of adding it to the records kept from before.
     */
    private void initData() {
        mUserInfo = SharedPrefManager.getInstance().getUserInfo();
        mClockList.clear();
        try {
            if(mGid > 0) {
                mEmptyView.setText(R.string.group_clock_no_data);
                mClockList.addAll(ClockRecordsDBManager.getInstance().getCachedGroupClockRecords(getActivity(), mUserInfo.id, mGid));
            } else {
                mEmptyView.setText(R.string.person_trends_no_data);
                mClockList.addAll(ClockRecordsDBManager.getInstance().getCachedFavoriteClockRecords(getActivity(), mUserInfo.id));
            }
        } catch(Exception e) {
                e.printStackTrace();
        }
        mClockListAdapter = new ClockListMainAdapter(getActivity(),mClockList);
        mClockListAdapter.setCurrentFragment(this);
        mListView.setAdapter(mClockListAdapter);

        mClockListAdapter.setOnLikeChangerListener(new ClockListMainAdapter.OnLikeChangeListener() {
            @Override
            public void onChange(ClockRecord clockRecord) {
                HashMap<String, String> params = new HashMap<>();
                params.put("clock_id", ""+clockRecord.id);
                // Computed before the toggle: a record not yet liked sends type 1 (like), an
                // already liked one sends type 0 (unlike).
                params.put("type", ""+(clockRecord.is_like? 0 : 1));
                Bundle bundle = new Bundle();
                bundle.putParcelable("clock_record", clockRecord);
                // A chat command is built only for someone else's record; liking your own record
                // sends the request with no message attached.
                if(mUserInfo.id != clockRecord.uid) {
                    DltCmdMsg dltCmdMsg;
                    if (!clockRecord.is_like) {
                        // The message carries the first 20 characters of the note, the first image
                        // or null when there is none, and the liker's id, name and avatar.
                        dltCmdMsg = DltCmdMsgManager.getInstance().constructLikeCmdMsg(-1, clockRecord.id
                                , StringUtils.getPreNumText(clockRecord.note, 20)
                                , (clockRecord.imgs == null || clockRecord.imgs.length == 0) ? null : clockRecord.imgs[0]
                                , mUserInfo.id, mUserInfo.nickname, mUserInfo.headimgurl
                                , DateUtil.getNow());
                    } else {
                        dltCmdMsg = DltCmdMsgManager.getInstance().constructUnLikeCmdMsg(-1, clockRecord.id
                                , StringUtils.getPreNumText(clockRecord.note, 20)
                                , (clockRecord.imgs == null || clockRecord.imgs.length == 0) ? null : clockRecord.imgs[0]
                                , mUserInfo.id, mUserInfo.nickname, mUserInfo.headimgurl
                                , DateUtil.getNow());
                    }
                    bundle.putSerializable("DltCmdMsg", dltCmdMsg);
                    bundle.putString("emChatId", clockRecord.easemob_uid);
                }

                // The bundle travels with the request and comes back in networkCallBack, where the
                // record and the prepared message are read out again.
                NetManager.getInstance().requestPostNetworkData(ClockListMainFragment.this, CLOCK_LIKE_REQUEST, bundle
                        , "https://api.punchgroup.example/v4/fans/likes", params, null);

                // Applied at once, before the server answers; networkCallBack calls
                // refreshLikeState again to undo it if the like fails.
                refreshLikeState(clockRecord);
            }
        });

        mPtrFrame.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                loadData(null);
            }
        });

        // An empty cache starts a pull-to-refresh, which reaches loadData(null) through
        // onRefreshBegin. A cache of 1 to 9 records turns off load-more, and 10 or more leaves it
        // on.
        if(mClockList.size() == 0) {
            mPtrFrame.autoRefresh();
        } else if(mClockList.size() < MAX_SIZE) {
            mListView.noMoreData();
        }


        mListView.setCallBack(new AutoRefreshListView.RefreshCallBack() {
            @Override
            public void onRefreshing() {
                if(mClockList.size() == 0) {
                    loadData(null);
                } else {
                    // The last shown record is the cursor; its id becomes last_id for the next
                    // page.
                    loadData(mClockList.get(mClockList.size()-1));
                }
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped position is used directly as the index into mClockList.
                ClockDetailActivity.startClockDetailForResult(ClockListMainFragment.this, mClockList.get(position).id, CLOCK_DETAIL_REQUEST_CODE);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so the button state is fresh after returning from the punch
        // screen.
        initPunchCardButtonState();
    }

    private void initPunchCardButtonState() {
        if(mGid > 0) {
            // Kept disabled until the verify answer arrives; in personal mode the button is hidden
            // and never enabled.
            mBtnPunchCard.setEnabled(false);
            mBtnPunchCard.setVisibility(View.VISIBLE);

            String url = "?gid=" + mGid;
            NetManager.getInstance().requestGetNetworkData(this
                    , CLOCK_VERIFY_REQUEST, null
                    , "https://api.punchgroup.example/v4/group/clock-verify" + url);
        } else {
            mBtnPunchCard.setEnabled(false);
            mBtnPunchCard.setVisibility(View.GONE);
        }
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v == mBtnPunchCard) {
                final MyGroup myGroup = ((ClockChatActivity)getActivity()).getMyGroup();
                // Punching needs at least deposit × fine / 100 in balance: deposit 200 with fine
                // 10 needs 20, so a balance of 15 shows the alert and the punch screen is not
                // opened.
                if(myGroup.balance < myGroup.deposit*myGroup.fine/100) {
                    SystemAlertDialog systemAlert = new SystemAlertDialog(getActivity(), getString(R.string.punch_card_balance_lack));
                    systemAlert.show();
                } else {
                    group.name = myGroup.name;
                    group.id = myGroup.id;
                    PunchCardActivity.startPunchCardForResult(ClockListMainFragment.this, group, INPUT_CLOCK_REQUEST_CODE);
                }
            }
        }
    };

    @Override
    public void onPreExecute(int request) {
        // The like request blocks the screen with the activity's loading view, while the verify
        // request only swaps the button text for a spinner.
        if(request == CLOCK_LIKE_REQUEST) {
            ((BaseActivity)getActivity()).showLoadingView();
        } else if(request == CLOCK_VERIFY_REQUEST) {
            mBtnPunchCard.setText("");
            mPunchCardProgress.setVisibility(View.VISIBLE);
            mRefreshView.setVisibility(View.GONE);
        }
    }

    @Override
    public void networkCallBack(int request, Bundle bundle, Result result) {
        // Called for every request code, so a like or verify answer also ends any running
        // pull-to-refresh animation.
        mPtrFrame.refreshComplete();

        if(request == GET_CLOCK_LIST_REQUEST) {
            // -1 marks a first-page load, because loadData puts last_id in the bundle only for a
            // next-page load.
            int lastId = -1;
            if(bundle != null) {
                lastId = bundle.getInt("last_id", -1);
            }

            if(result.code == Result.RESPONSE_CODE_SU) {
                try {
                    JSONObject jsonObject = new JSONObject(result.data.toString());
                    List<ClockRecord> clockList;
                    // Built for each response so that boolean fields of ClockRecord accept the
                    // numeric and string forms handled by booleanAsIntAdapter.
                    Gson gson = new GsonBuilder()
                            .registerTypeAdapter(Boolean.class, booleanAsIntAdapter)
                            .registerTypeAdapter(boolean.class, booleanAsIntAdapter)
                            .create();
                    clockList = gson.fromJson(jsonObject.optString("list"), new TypeToken<List<ClockRecord>>() {
                    }.getType());
                    // Throws if the key is missing; the catch below then leaves the list, cache
                    // and footer as they were.
                    group.max_img = jsonObject.getInt("max_img");
                    // A first page replaces the whole list and the cache, so records deleted on
                    // the server disappear after a refresh.
                    if(lastId < 0) {
                        mClockList.clear();
                        mClockList.addAll(clockList);
                        if(mGid > 0) {
                            ClockRecordsDBManager.getInstance().updateCachedGroupClockRecords(getActivity(), mUserInfo.id, mGid, mClockList);
                        } else {
                            ClockRecordsDBManager.getInstance().updateCachedFavoriteClockRecords(getActivity(), mUserInfo.id, mClockList);
                        }
                    } else {
                        // Guards against stale pages: if a load-more after id 57 is answered after
                        // a refresh has made 80 the last id, that page is dropped instead of being
                        // appended.
                        if(mClockList.size() > 0 && mClockList.get(mClockList.size() - 1).id == lastId) {
                            mClockList.addAll(clockList);
                        }
                    }
                    mClockListAdapter.notifyDataSetChanged();

                    // A short page, for example 4 of 10, ends paging; a full page lets the footer
                    // ask again.
                    if(clockList.size() < MAX_SIZE) {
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
                // Only a failed next-page load marks the footer as failed, because a first-page
                // failure leaves no load-more in progress.
                if(lastId > 0) {
                    mListView.loadingFail();
                }
                if(getActivity() != null) {
                    ((BaseActivity)getActivity()).handleError(result.code);
                }
                ToastUtil.showToastShort(getActivity(), result.message);
            }
        } else if(request == CLOCK_LIKE_REQUEST) {
            // The screen may have been left before the answer came.
            if(getActivity() != null) {
                ((BaseActivity)getActivity()).hideLoadingView();
            }
            if(result.code == Result.RESPONSE_CODE_SU) {
                ClockControlResponse clockControlResponse = result.getBean(ClockControlResponse.class);
                // A result of 0 means the server did not apply the change, so the optimistic
                // toggle is undone. Any other result is taken as the like id and stamped on the
                // chat message with the server time.
                if(clockControlResponse.result == 0) {
                    ClockRecord clockRecord = bundle.getParcelable("clock_record");
                    refreshLikeState(clockRecord);
                } else {
                    DltCmdMsg dltCmdMsg = (DltCmdMsg) bundle.getSerializable("DltCmdMsg");
                    String emChatId = bundle.getString("emChatId");
                    // The message and chat id are present only when the record belongs to someone
                    // else, as set up in onChange.
                    if(dltCmdMsg != null && !TextUtils.isEmpty(emChatId)) {
                        dltCmdMsg.timestamp = clockControlResponse.action_time;
                        dltCmdMsg.like_id = clockControlResponse.result;
                        DltCmdMsgManager.getInstance().sendDltMsg(emChatId, dltCmdMsg);
                    }
                }
            } else {
                // The server reports the record as deleted, so it is removed from the list and the
                // cache instead of being toggled back.
                if(NetConstants.CLOCK_DELETE_CODE == result.code) {
                    ClockRecord clockRecord = bundle.getParcelable("clock_record");
                    deleteClock(clockRecord.id);
                    ToastUtil.showToastShort(getActivity(), R.string.clock_has_delete_msg);
                } else {
                    // Any other failure undoes the optimistic toggle so the shown count matches
                    // the server again.
                    ClockRecord clockRecord = bundle.getParcelable("clock_record");
                    refreshLikeState(clockRecord);
                    ToastUtil.showToastShort(getActivity(), result.message);
                    if(getActivity() != null) {
                        ((BaseActivity) getActivity()).handleError(result.code);
                    }
                }
            }
        } else if(request == CLOCK_VERIFY_REQUEST) {
            mPunchCardProgress.setVisibility(View.GONE);
            if(result.code == Result.RESPONSE_CODE_SU) {
                final VerifyResponse verifyResponse = result.getBean(VerifyResponse.class);
                // verify 0 keeps the button disabled and any other value enables it; the server's
                // msg becomes the button label in both cases.
                if(verifyResponse.verify == 0) {
                    mBtnPunchCard.setEnabled(false);
                    mBtnPunchCard.setText(verifyResponse.msg);
                } else {
                    mBtnPunchCard.setEnabled(true);
                    mBtnPunchCard.setText(verifyResponse.msg);
                }
                mRefreshView.setVisibility(View.GONE);
            } else {
                // A failed check leaves the button disabled with empty text and shows the refresh
                // icon for a retry.
                mRefreshView.setVisibility(View.VISIBLE);
                if(getActivity() != null) {
                    ToastUtil.showToastShort(getActivity(), result.message);
                }
            }
        }
    }

    private void loadData(ClockRecord clockRecord) {
        String url;
        if(mGid > 0) {
            // Group mode asks the group endpoint with the gid; last_id is added only when a cursor
            // record is given.
            url = "https://api.punchgroup.example/v4/group/clocks" + "?size=" + MAX_SIZE
                    + (clockRecord != null ? "&last_id=" + clockRecord.id : "")
                    + (mGid > 0 ? "&gid=" + mGid : "");
        } else {
            // Personal mode uses the feed endpoint without a gid.
            url = "https://api.punchgroup.example/v4/group/moments" + "?size=" + MAX_SIZE
                    + (clockRecord != null ? "&last_id=" + clockRecord.id : "");
        }

        Bundle bundle = new Bundle();
        // Storing last_id here is what lets networkCallBack tell a first page (-1) from a next
        // page.
        if(clockRecord != null) {
            bundle.putInt("last_id", clockRecord.id);
        }
        NetManager.getInstance().requestGetNetworkData(this, GET_CLOCK_LIST_REQUEST, bundle, url);
    }

    /**
     * Flips is_like and moves like_num by one to match, so two calls restore the record. Example:
     * false with 4 likes becomes true with 5, and back to false with 4.
     */
    private void refreshLikeState(ClockRecord clockRecord) {
        clockRecord.is_like = !clockRecord.is_like;
        if(clockRecord.is_like) {
            clockRecord.like_num++;
        } else {
            clockRecord.like_num--;
        }
        mClockListAdapter.notifyDataSetChanged();

        try {
            // Writes the changed record to the DB cache so a later cached load shows the same
            // state.
            ClockRecordsDBManager.getInstance().updateClockRecord(getActivity(), mUserInfo.id, clockRecord);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    // Accepts booleans sent by the server as numbers or strings as well.
    private static final TypeAdapter<Boolean> booleanAsIntAdapter = new TypeAdapter<Boolean>() {
        // Writes real JSON booleans, so only reading accepts the other forms.
        @Override public void write(JsonWriter out, Boolean value) throws IOException {
            if (value == null) {
                out.nullValue();
            } else {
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
                    // Any non-zero number reads as true: 1 and 2 become true, and 0 becomes false.
                    return in.nextInt() != 0;
                case STRING:
                    // Boolean.parseBoolean returns true only for "true" in any letter case, so "1"
                    // or "yes" read as false.
                    return Boolean.parseBoolean(in.nextString());
                default:
                    // Arrays, objects and other tokens throw, which stops the list parse; the
                    // exception is caught in networkCallBack.
                    throw new IllegalStateException("Expected BOOLEAN or NUMBER but was " + peek);
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        PalLog.d(TAG, "onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);

        if(requestCode == INPUT_CLOCK_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // The new record is shown at the top at once, and autoRefresh then reloads the first
            // page, which replaces the list and the cache.
            ClockRecord clockRecord = data.getParcelableExtra("clock_record");
            mClockList.add(0, clockRecord);
            mClockListAdapter.notifyDataSetChanged();
            mPtrFrame.autoRefresh();
        } else if(requestCode == CLOCK_DETAIL_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            ClockRecord clockRecord = data.getParcelableExtra("clock_record");
            // Copies like and comment state from the detail screen into the record with the same
            // id; ids that do not match are skipped.
            for(ClockRecord clock : mClockList) {
                if(clockRecord.id != clock.id) {
                    PalLog.d(TAG,"not found this record");
                    continue;
                } else {
                    clock.is_like = clockRecord.is_like;
                    clock.is_comment = clockRecord.is_comment;
                    clock.like_num = clockRecord.like_num;
                    clock.comments = clockRecord.comments;
                    PalLog.d(TAG,"new comments:"+clock.comments);
                    break;
                }
            }
            mClockListAdapter.notifyDataSetChanged();
        } else if(requestCode == CLOCK_DETAIL_REQUEST_CODE && resultCode == ClockDetailActivity.RESULT_RECORD_DELETE) {
            int clockId = data.getIntExtra("clock_id", -1);
            if(clockId > 0) {
                deleteClock(clockId);
            }
        }
    }

    private void deleteClock(int clockId) {
        for(ClockRecord clockRecord : mClockList) {
            if(clockId != clockRecord.id) {
                continue;
            } else {
                // Removing inside the for-each is followed by break, so the loop never advances on
                // the changed list and throws no ConcurrentModificationException.
                mClockList.remove(clockRecord);
                mClockListAdapter.notifyDataSetChanged();

                try {
                    // Also drops the record from the DB cache, so a cached load does not bring it
                    // back.
                    ClockRecordsDBManager.getInstance().deleteClockRecord(getActivity(), mUserInfo.id, clockId);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            }
        }
    }

    /**
     * Body of the verify answer: verify decides whether punching is allowed, and msg is the label
     * shown on the button.
     */
    class VerifyResponse {
        public int verify;
        public String msg;
    }
}
