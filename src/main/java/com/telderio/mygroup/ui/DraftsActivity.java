/*
 * Fetches the user's groups from the my-group endpoint and shows them in a list. Tapping a row
 * opens the member list or the deposit payment screen, depending on that row's status. onCreate
 * wires the views and then calls initData, which sends a GET request with this activity as the
 * callback. networkCallBack cuts the JSON array out of the reply, turns it into MyGroupBean
 * objects and builds a new DraftAdapter. The loading view is shown when the request is sent and
 * hidden in every callback, whatever its request code.
 */
package com.telderio.mygroup.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.telderio.mygroup.Bean.MyGroupBean;
import com.telderio.mygroup.R;
import com.telderio.mygroup.adapter.DraftAdapter;
import com.telderio.sdk.common.ui.BaseActivity;
import com.telderio.sdk.common.utils.ToastUtil;
import com.telderio.sdk.common.utils.VGson;
import com.telderio.sdk.db.model.MyGroup;
import com.telderio.sdk.network.NetManager;
import com.telderio.sdk.network.Result;
import com.telderio.sdk.network.listener.OnNetCallBack;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class DraftsActivity extends BaseActivity implements OnNetCallBack{
    private ListView mLv;
    /**
     * Rows are looked up here by click position, so this must be the same list object the current
     * adapter shows.
     */
    private ArrayList<MyGroupBean> list = new ArrayList<>();
    private DraftAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drafts);

        mLv = (ListView) findViewById(R.id.lv);
        findViewById(R.id.left_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The two status checks are separate ifs; a row whose status is neither 1 nor 3
                // does nothing when tapped.
                if(list.get(position).getStatus() == 1){
                    Intent intent = new Intent();
                    intent.setClass(DraftsActivity.this, GroupMembersActivity.class);
                    intent.putExtra("gid",list.get(position).getId());
                    intent.putExtra("gname",list.get(position).getName());
                    startActivity(intent);
                }
                //交足保证金
                if(list.get(position).getStatus() == 3){
                    MyGroup group = new MyGroup();
                    group.id = list.get(position).getId();
                    group.name = list.get(position).getName();
                    group.logo = list.get(position).getLogo();
                    group.deposit = list.get(position).getDeposit();
                    Intent intent = new Intent();
                    intent.setClass(DraftsActivity.this, DepositPayActivity.class);
                    intent.putExtra("my_group", group);
                    // pay_type 1 here; the group detail screen's recharge button sends 2 to the
                    // same payment screen.
                    intent.putExtra("pay_type", 1);
                    startActivity(intent);
                }
            }
        });

        initData();
    }

    private void initData() {
        NetManager.getInstance().requestGetNetworkData(this, MY_PRIVATE_GROUP, null, "https://api.grouptrack.example/v4/group/my-group");
        showLoadingView();
    }

    @Override
    public void onPreExecute(int requestCode) {

    }

    @Override
    public void networkCallBack(int requestCode, Bundle requestArgs, Result result) {
        if (requestCode == MY_PRIVATE_GROUP) {
            if (result.code == Result.RESPONSE_CODE_SU) {
                try {
                    // Keeps the text from the first '[' to the last ']' inclusive. For example, a
                    // reply text of {"data":[{..},{..}]} yields [{..},{..}]. If there is no '[',
                    // indexOf returns -1 and substring throws a StringIndexOutOfBoundsException,
                    // which is caught below, so the list stays as it was.
                    String jsonStr = result.toString().substring(result.toString().indexOf("["),result.toString().lastIndexOf("]")+1);
                    // Parsing into a JSONArray and then reserialising it makes sure Gson gets a
                    // well-formed array; malformed text throws JSONException here, before the list
                    // is touched.
                    JSONArray ja = new JSONArray(jsonStr);

                    Type listTypeUser = new TypeToken<List<MyGroupBean>>() {
                    }.getType();
                    list.clear();
                    list = (ArrayList<MyGroupBean>) VGson.getGson().fromJson(ja.toString(), listTypeUser);
                    // A new adapter is needed because the field now points to a new list object,
                    // not the one the old adapter held.
                    mAdapter = new DraftAdapter(this,list);
                    mLv.setAdapter(mAdapter);
                } catch (JSONException | IndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
            } else {
                ToastUtil.showToastShort(this, result.message);
            }
        }
        hideLoadingView();
    }
}
