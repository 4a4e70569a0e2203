/*
 * Shows the signed-in user's groups of one type in a list fetched from the group/me endpoint, and
 * opens ClockChatActivity for a tapped group. newInstance stores the type in the arguments and
 * onCreate reads it back. onCreateView then builds the list and adapter, and initData loads the
 * user and sends the first request. Each onResume sends the same request again. On success
 * networkCallBack replaces myGroups and the adapter's list together, so item clicks index into the
 * latest response. On failure the host activity, cast to BaseActivity, handles the code and a
 * toast shows the message.
 */
package com.telderio.mygroup.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.telderio.mygroup.R;
import com.telderio.mygroup.adapter.MyGroupCursorAdapter;
import com.telderio.mygroup.adapter.MyTuanAdapter;
import com.telderio.sdk.common.SharedPrefManager;
import com.telderio.sdk.common.bean.UserInfo;
import com.telderio.sdk.common.ui.BaseActivity;
import com.telderio.sdk.common.utils.ToastUtil;
import com.telderio.sdk.common.utils.VGson;
import com.telderio.sdk.db.model.MyGroup;
import com.telderio.sdk.network.NetManager;
import com.telderio.sdk.network.RequestIdManager;
import com.telderio.sdk.network.Result;
import com.telderio.sdk.network.listener.OnNetCallBack;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.json.JSONObject;

public class MyGroupDaKaFragemnt extends Fragment implements OnNetCallBack {
    /**
     * Bundle key under which newInstance stores the type and onCreate reads it.
     */
    public static String ARGS_PAGE = "MyGroupDaKaFragemnt";
    /**
     * Set in onCreate, which runs before onCreateView, so the adapter and the request URL both see
     * the passed type.
     */
    private int type;
    private ListView mGroupListView;
    private RelativeLayout mEmptyView;
    private MyTuanAdapter mAdapter;
    /**
     * Null until the first successful response; item clicks read it by position, so it must stay
     * in step with the adapter's list.
     */
    private List<MyGroup> myGroups;
    private UserInfo mUserInfo;
    private MyGroupCursorAdapter mCursorAdapter;

    /**
     * Holds the instance most recently made by newInstance; each call overwrites it.
     */
    public static MyGroupDaKaFragemnt fragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_group_da_ka_fragemnt, container, false);
        initViews(view);
        initData();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // mUserInfo is already set here because onCreateView runs initData before the fragment
        // reaches onResume.
        NetManager.getInstance().requestGetNetworkData(this, RequestIdManager.GROUP_ME_REQUEST, null, "https://api.mygroup.example/v4/group/me?uid=" + mUserInfo.id + "&type=" + type);
    }

    private void initData() {
        mUserInfo = SharedPrefManager.getInstance().getUserInfo();
        NetManager.getInstance().requestGetNetworkData(this, RequestIdManager.GROUP_ME_REQUEST, null, "https://api.mygroup.example/v4/group/me?uid=" + mUserInfo.id + "&type=" + type);

    }


    private void initViews(View view) {
        mGroupListView = (ListView) view.findViewById(R.id.my_group_list);
        mEmptyView = (RelativeLayout) view.findViewById(R.id.group_empty_page);
        //跳转到推荐团队
        mEmptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), MyGroupTuijianActivity.class));
                // The host activity is finished after opening the recommended list, so Back from
                // that screen does not return here.
                getActivity().finish();
            }
        });
        // The list shows mEmptyView instead of rows whenever the adapter reports no items.
        mGroupListView.setEmptyView(mEmptyView);
        mAdapter = new MyTuanAdapter(getActivity(), type);
        mGroupListView.setAdapter(mAdapter);
        mGroupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list has no header views, so the position maps straight onto myGroups.
                MyGroup myGroup = myGroups.get(position);
                Intent intent = new Intent();
                intent.setClass(getActivity(), ClockChatActivity.class);
                intent.putExtra("my_group", myGroup);
                MyGroupDaKaFragemnt.this.startActivity(intent);
            }
        });
    }

    public static MyGroupDaKaFragemnt newInstance(int type) {
        Bundle args = new Bundle();
        args.putInt(MyGroupDaKaFragemnt.ARGS_PAGE, type);
        fragment = new MyGroupDaKaFragemnt();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        type = getArguments().getInt(ARGS_PAGE);
    }

    @Override
    public void onPreExecute(int requestCode) {

    }

    @Override
    public void networkCallBack(int requestCode, Bundle extData, Result result) {
        if (requestCode == RequestIdManager.GROUP_ME_REQUEST) {

            //失败
            if (result.code != Result.RESPONSE_CODE_SU) {
                // getActivity is null once the fragment is detached, so a late response skips all
                // UI work.
                if (getActivity() != null) {
                    ((BaseActivity) getActivity()).handleError(result.code);
                    ToastUtil.showToastShort(getContext(), result.message);
                }
                return;
            }
            //成功
            try {
                // The data is read as a JSON object whose "list" field holds the groups; optString
                // gives an empty string when the field is absent.
                JSONObject jsonData = new JSONObject(result.data.toString());
                myGroups = VGson.getGson().fromJson(jsonData.optString("list"), new TypeToken<List<MyGroup>>() {
                }.getType());

                mAdapter.setList(myGroups);
            } catch (Exception e) {
                // Parse errors are only logged, and the adapter keeps its previous list.
                e.printStackTrace();
            }
        }
    }
}
