/*
 * Base screen that other activities extend for shared behavior. onCreate registers a receiver for
 * the "com.telderio.logout" broadcast, which opens the home screen and finishes the activity, and
 * it tints the system bars on Lollipop and later. onDestroy hides the loading dialog and
 * unregisters that receiver. Subclasses use the helpers for a lazily built loading dialog, update
 * and group-recharge prompts, and permission checks. They also use handleError, which for three
 * listed codes clears the session and routes to the account screen.
 */
package com.telderio.sdk.common.ui;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.telderio.baseui.GroupRechargeDialog;
import com.telderio.baseui.LoadingDialog;
import com.telderio.baseui.SystemUpdateDialog;
import com.telderio.sdk.common.BaseApplication;
import com.telderio.sdk.common.PalLog;
import com.telderio.sdk.common.R;
import com.telderio.sdk.common.SharedPrefManager;
import com.telderio.sdk.common.utils.SystemUtils;
import com.telderio.sdk.common.utils.ToastUtil;
import com.telderio.sdk.common.utils.UiUtils;
import com.telderio.sdk.db.model.MyGroup;
import com.telderio.sdk.db.model.UpdateInfo;

import java.util.ArrayList;
import java.util.List;

public class BaseActivity extends FragmentActivity {

    private static final String TAG = BaseActivity.class.getSimpleName();

    /**
     * Built on the first showLoadingView call and reused afterwards; null until then.
     */
    private Dialog mLoadingDialog;
    /**
     * Keeps the last update dialog so checkToShowUpdate does not open a second one while it is
     * showing.
     */
    private SystemUpdateDialog mSystemUpdateDialog;

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if("com.telderio.logout".equals(action)){
                // Starting the launcher home intent before finish leaves the user on the home
                // screen rather than on an earlier activity of this task.
                Intent inte = new Intent(Intent.ACTION_MAIN);
                inte.addCategory(Intent.CATEGORY_HOME);
                startActivity(inte);
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.telderio.logout");
        // Registered on every creation and paired with the unregister call in onDestroy.
        registerReceiver(mReceiver, intentFilter);

        initState();
    }

    private void initState(){

        // setStatusBarColor and setNavigationBarColor exist only from API 21, so older devices
        // keep their default bars.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // The window draws the colors set below only while this flag is on.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.translucence_deep4));
            window.setNavigationBarColor(ContextCompat.getColor(this, R.color.translucence_deep4));
        }


    }


    @Override
    protected void onDestroy() {
        // The dialog is dismissed before the activity is torn down so its window is not leaked by
        // a destroyed activity.
        hideLoadingView();
        super.onDestroy();

        // unregisterReceiver throws if the receiver is not registered; catching it lets teardown
        // finish.
        try {
            unregisterReceiver(mReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void showLoadingView() {
        // Passing null falls through to the default data_loading text.
        showLoadingView(null);
    }

    public void showLoadingView(int msgId) {
        showLoadingView(getString(msgId));
    }

    /**
     * Each call only replaces the text in tipTextView, so repeated calls update the visible dialog
     * instead of opening another; a null or empty msg shows data_loading.
     */
    public void showLoadingView(String msg) {
        if (mLoadingDialog == null) {
            mLoadingDialog = LoadingDialog.createLoadingDialog(this, null);
        }
        TextView tvMsg = (TextView) mLoadingDialog.findViewById(R.id.tipTextView);
        if (!TextUtils.isEmpty(msg)) {
            tvMsg.setText(msg);
        } else {
            tvMsg.setText(getString(R.string.data_loading));
        }

        // A dialog must not be shown on a finishing activity, and an already visible dialog needs
        // no second show.
        if (!mLoadingDialog.isShowing() && !isFinishing()) {
            mLoadingDialog.show();
        }
    }

    public void hideLoadingView() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    /**
     * Returns true only when the code is one of the three listed and reLogin ran, so the caller
     * knows the activity is finishing; any other code does nothing and returns false.
     */
    public boolean handleError(int errorCode) {
        PalLog.d(TAG, "handleError errorcode = " + errorCode);

        boolean result = false;
        switch (errorCode) {
            case 1012:
            case 2009:
            case 2002:
                reLogin();
                result = true;
                break;
            default:
                break;
        }
        return result;
    }

    public void checkToShowUpdate(){

        // Without stored update info nothing is shown.
        UpdateInfo updateInfo = SharedPrefManager.getInstance().getUpdateInfo();
        if(updateInfo != null){
            boolean isNeedUpdate = SystemUtils.isNeedUpdate(updateInfo);
            if(isNeedUpdate){
                // A new dialog is created only when there is none or the previous one is closed,
                // so repeated checks while the prompt is up do nothing.
                if(mSystemUpdateDialog == null || !mSystemUpdateDialog.isShowing()) {
                    mSystemUpdateDialog = new SystemUpdateDialog(BaseActivity.this, updateInfo);
                    mSystemUpdateDialog.setClicklistener(new SystemUpdateDialog.ClickListenerInterface() {

                        @Override
                        public void doConfirm(String url) {
                            mSystemUpdateDialog.dismiss();

                            // An empty url only closes the dialog. FLAG_ACTIVITY_NEW_TASK is
                            // needed because the view intent starts from the application context.
                            if(!TextUtils.isEmpty(url)) {
                                Intent i = new Intent(Intent.ACTION_VIEW);
                                i.setData(Uri.parse(url));
                                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                // startActivity throws when no app can handle the url; catching it
                                // makes the tap do nothing instead of crashing.
                                try {
                                    BaseActivity.this.getApplicationContext().startActivity(i);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                        }

                        @Override
                        public void doCancel() {
                            mSystemUpdateDialog.dismiss();
                        }
                    });

                    mSystemUpdateDialog.show();
                }
            }

        }

    }


    /**
     * Shows a recharge prompt for at most one group: the first in list order whose balance is
     * below its required amount. An empty list, or one with no short group, shows nothing.
     */
    public void checkToShowGroupRecharge(List<MyGroup> groups){

        MyGroup selGroup = null;
        List<MyGroup> balanceLackGroupList = new ArrayList<>();

        for(MyGroup group:groups){
            // Integer arithmetic, multiplying before dividing: deposit 500 and fine 30 give
            // 500*30/100 = 150, so a balance of 149 is short and 150 is not.
            int price = group.deposit * group.fine / (100);
            if(group.balance < price){
                balanceLackGroupList.add(group);
            }
        }

        if(balanceLackGroupList.size() > 0 ){
            selGroup = balanceLackGroupList.get(0);
        }

        if(selGroup != null) {
            final MyGroup group = selGroup;
            final GroupRechargeDialog dialog = new GroupRechargeDialog(this, selGroup);
            dialog.show();
            dialog.setClicklistener(new GroupRechargeDialog.ClickListenerInterface() {
                @Override
                public void doCancel() {
                    dialog.dismiss();
                }

                @Override
                public void doConfirm() {
                    dialog.dismiss();
                    // Confirm opens the detail screen for the group that was shown.
                    UiUtils.gotoGroupDetailActivity(BaseActivity.this, group.id);

                }
            });
        }

    }

    /**
     * Logs out of chat, opens the account screen and wipes stored preferences before finishing.
     */
    private void reLogin() {
        BaseApplication.getAppInstance().logoutEmChat(null);
        UiUtils.gotoAccountActivity(this);
        SharedPrefManager.getInstance().clean();
        finish();
    }

    /**
     * 判断是是否有所需的权限
     */
    public boolean hasPermission(String... permissions) {
        // Stops at the first permission not granted; with no arguments the loop never runs and the
        // result stays true.
        boolean result = true;
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                result = false;
                break;
            } else {
                result = true;
            }
        }
        return result;
    }

    /**
     * 请求申请所需的权限
     */
    protected void requestPermission(int code, String... permissions) {
        // The toast appears as soon as the request is made, not after the user answers; the answer
        // arrives in onRequestPermissionsResult with the same code.
        ActivityCompat.requestPermissions(this, permissions, code);
        ToastUtil.showToastShort(this, "如果拒绝授权,会导致应用无法正常使用");
    }

    /**
     * 接收权限结果
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only code 301 is handled, and only the first grant result is checked. An empty result
        // array, as for a cancelled request, counts as a refusal.
        switch (requestCode) {
            case 301://定位权限请求
                if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    ToastUtil.showToastShort(this, "您拒绝授权定位,会导致应用无法正常使用，可以在系统设置中重新开启权限");
                }
                break;

        }
    }
}
