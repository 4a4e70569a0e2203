/*
 * Main screen after sign-in: three fragments sit in one container, and the tab views switch
 * between them through showTab. onCreate also sets a message receiver that posts the chat client's
 * unread count on EventBus, and sends two GET requests, one for update info and one for the user's
 * groups. Both replies return through networkCallBack by request id. The update info is saved and
 * checkToShowUpdate decides on a dialog, and the parsed group list goes to
 * checkToShowGroupRecharge.
 */
package com.telderio.baseui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.telderio.R;
import com.telderio.mygroup.net.NetConstants;
import com.telderio.mygroup.ui.MainClockFragment;
import com.telderio.mygroup.ui.MyGroupFragment;
import com.telderio.myprofile.ui.entry.ProfileEventBean;
import com.telderio.myprofile.ui.ui.MyProfileFragment;
import com.telderio.sdk.common.SharedPrefManager;
import com.telderio.sdk.common.manager.MessageManager;
import com.telderio.sdk.common.receiver.MessageReceiver;
import com.telderio.sdk.common.ui.BaseActivity;
import com.telderio.sdk.common.utils.VGson;
import com.telderio.sdk.db.model.MyGroup;
import com.telderio.sdk.db.model.UpdateInfo;
import com.telderio.sdk.network.NetManager;
import com.telderio.sdk.network.Result;
import com.telderio.sdk.network.listener.OnNetCallBack;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import java.util.List;

/**
 * The signed-in app's main screen: the group home, check-ins and me tabs. It listens for chat
 * messages and alerts, and offers the update and the group recharge once it has their data.
 */
public class MainPage extends BaseActivity implements OnNetCallBack {
    private Fragment[] mFragments;
    private TextView[] mTabs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The tabs are made anew below, so the system's copies of them are not restored over them.
        super.onCreate(null);
        setContentView(R.layout.activity_main_page);
        mFragments = new Fragment[]{MyGroupFragment.newInstance(), MainClockFragment.newInstance(),
                MyProfileFragment.newInstance()};
        mTabs = new TextView[]{(TextView) findViewById(R.id.tab_group),
                (TextView) findViewById(R.id.tab_clock), (TextView) findViewById(R.id.tab_me)};
        for (int i = 0; i < mTabs.length; i++) {
            // Each listener needs its own final copy of the loop index to know which tab it opens.
            final int index = i;
            mTabs[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTab(index);
                }
            });
        }
        // The first tab, the groups fragment, is shown at start.
        showTab(0);

        MessageManager.getInstance().setMessageReceiver(new MessageReceiver() {
            @Override
            public void onMessageReceive(List<EMMessage> message) {
                // Each batch of received messages posts the total unread count, not the batch
                // size, wrapped in a ProfileEventBean for EventBus subscribers.
                EventBus.getDefault().post(new ProfileEventBean(
                        EMClient.getInstance().chatManager().getUnreadMessageCount()));
            }
        });

        NetManager.getInstance().requestGetNetworkData(this, CHECK_UPDATE_REQUEST, null,
                NetConstants.APP_UPDATE_URL);
        // The uid comes from the saved UserInfo, so a user must be stored before this screen
        // opens.
        NetManager.getInstance().requestGetNetworkData(this, GET_MY_GROUP_REQUEST, null,
                NetConstants.GROUP_MINE_URL + "?uid="
                        + SharedPrefManager.getInstance().getUserInfo().id + "&type=0");
    }

    /**
     * Fragments are added on first show and only hidden afterwards, never removed, so each keeps
     * its views and state across tab switches; the tab at index is marked selected and all others
     * are not.
     */
    private void showTab(int index) {
        android.support.v4.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < mFragments.length; i++) {
            mTabs[i].setSelected(i == index);
            if (i == index) {
                if (!mFragments[i].isAdded()) {
                    transaction.add(R.id.main_content, mFragments[i]);
                }
                transaction.show(mFragments[i]);
            } else if (mFragments[i].isAdded()) {
                transaction.hide(mFragments[i]);
            }
        }
        // commitAllowingStateLoss lets the switch go through even after the activity's state has
        // been saved, where a plain commit would throw.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onPreExecute(int cmd) {
    }

    @Override
    public void networkCallBack(int cmd, Bundle bundle, Result result) {
        // Any failed reply, from either request, goes to handleError with its code, and nothing
        // else is done.
        if (result.code != Result.RESPONSE_CODE_SU) {
            handleError(result.code);
            return;
        }
        if (cmd == CHECK_UPDATE_REQUEST) {
            UpdateInfo updateInfo = result.getBean(UpdateInfo.class);
            if (updateInfo != null) {
                SharedPrefManager.getInstance().setUpdateInfo(updateInfo);
                checkToShowUpdate();
            }
        } else if (cmd == GET_MY_GROUP_REQUEST) {
            try {
                // The group list is the string in the reply's list field; if that field is
                // missing, optString gives an empty string and Gson returns null, which the check
                // below skips.
                List<MyGroup> groups = VGson.getGson().fromJson(
                        new JSONObject(result.data.toString()).optString("list"),
                        new TypeToken<List<MyGroup>>() {
                        }.getType());
                if (groups != null) {
                    checkToShowGroupRecharge(groups);
                }
            } catch (Exception e) {
                // Bad JSON only logs the trace; no recharge check runs.
                e.printStackTrace();
            }
        }
    }
}
