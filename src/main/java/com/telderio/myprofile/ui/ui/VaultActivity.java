/*
 * Shows the wallet screen. One GET of the vault endpoint returns the withdrawable balance and a
 * list of per-group deposits; the list is stored in VaultInfoManager and summed, and both amounts
 * are shown in yuan. mBalance decides whether the cash button opens CashDialog, and a successful
 * withdrawal reloads the same data. The other buttons open the group-deposit and trade-detail
 * screens.
 */
package com.telderio.myprofile.ui.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telderio.baseui.SystemAlertDialog;
import com.telderio.myprofile.R;
import com.telderio.myprofile.ui.manager.VaultInfoManager;
import com.telderio.myprofile.ui.model.GroupDepositInfo;
import com.telderio.myprofile.ui.view.CashDialog;
import com.telderio.sdk.common.PalLog;
import com.telderio.sdk.common.ui.BaseActivity;
import com.telderio.sdk.common.utils.ToastUtil;
import com.telderio.sdk.common.utils.VGson;
import com.telderio.sdk.network.NetManager;
import com.telderio.sdk.network.RequestIdManager;
import com.telderio.sdk.network.Result;
import com.telderio.sdk.network.listener.OnNetCallBack;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class VaultActivity extends BaseActivity {
    private static final String TAG = VaultActivity.class.getSimpleName();

    /**
     * Withdrawable amount in fen from the last successful load; it is 0 until then, so the cash
     * button only shows a toast.
     */
    private int mBalance; //可提现余额
    private View mBtnDetal;//交易记录
    private TextView mTextCash;//提现

    private View mBtnGroupDeposit;//俱乐部保证金
    private TextView mTextBalance;//账户余额
    private TextView mTextGroupDeposit;//保证金金额
    private ImageView mBtnBack;  //返回键


    /**
     * Passed to NetManager in place of the activity. Only VAULT_REQUEST replies are handled, and
     * the loading view is hidden only in that branch.
     */
    private OnNetCallBack mOnNetCallback = new OnNetCallBack() {
        @Override
        public void onPreExecute(int what) {
            showLoadingView();
        }

        @Override
        public void networkCallBack(int requestCode, Bundle bundle, Result result) {
            if(requestCode == VAULT_REQUEST){
                hideLoadingView();
                if (result.code == Result.RESPONSE_CODE_SU) {
                    try {
                        JSONObject json = new JSONObject(result.data.toString());

                        // json.getString throws JSONException if "list" is missing; the catch
                        // below then leaves the displayed amounts as they were.
                        Type jsonType = new TypeToken<List<GroupDepositInfo>>() {}.getType();
                        List<GroupDepositInfo> vaultList = VGson.getGson().fromJson(json.getString("list"), jsonType);
                        // The parsed list is stored in VaultInfoManager before the totals are
                        // worked out.
                        VaultInfoManager.getInstance().setVaultInfoList(vaultList);

                        // Total deposit in fen across all groups, added up in a long.
                        long sum = 0;
                        for(GroupDepositInfo groupDepositInfo : vaultList){
                            sum += groupDepositInfo.balance;
                        }

                        mBalance  = json.getInt("balance");

                        // 金额以分为单位，显示为元
                        float money_yuan = (float)(mBalance*1.0/100);
                        // The "0.00" pattern always prints two decimals: a balance of 12345 fen
                        // shows "123.45" and 5 fen shows "0.05".
                        DecimalFormat df = new DecimalFormat("0.00");
                        mTextBalance.setText(getString(R.string.trade_detail_no_yuan, df.format(money_yuan)));

                        // The same conversion is applied to the deposit total, e.g. a sum of
                        // 200000 shows "2000.00".
                        money_yuan = (float)(sum*1.0/100);
                        mTextGroupDeposit.setText(getString(R.string.trade_detail_no_yuan, df.format(money_yuan)));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    PalLog.d(TAG, "result.code=" + result.code + "result.msg=" + result.message);
                    ToastUtil.showToastShort(VaultActivity.this, result.message);
                    handleError(result.code);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_vault);
        initViews();
        loadData();
    }

    private void initViews() {
        mBtnBack = (ImageView) findViewById(R.id.left_back);
        mBtnBack.setOnClickListener(mOnClickListener);

        mTextBalance = (TextView) findViewById(R.id.title_money);
        mTextGroupDeposit = (TextView) findViewById(R.id.group_money);

        mTextCash = (TextView) findViewById(R.id.txt_cash);
        mTextCash.setOnClickListener(mOnClickListener);

        mBtnGroupDeposit = findViewById(R.id.btn_group_deposit);
        mBtnGroupDeposit.setOnClickListener(mOnClickListener);

        mBtnDetal = findViewById(R.id.img_detal);
        mBtnDetal.setOnClickListener(mOnClickListener);
    }

    private void loadData() {
        String url = "https://api.app.example/v4/users/vault";
        PalLog.d(TAG, "loadData url = " + url);
        Bundle bundle = new Bundle();
        // The empty bundle is sent as the request's extra; the callback does not read it.
        NetManager.getInstance().requestGetNetworkData(mOnNetCallback, RequestIdManager.VAULT_REQUEST, bundle, url);
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == mBtnBack) {
                finish();
            }else if (v == mTextCash) {
                // A zero balance, including before the first successful load, shows only a toast
                // and opens no dialog.
                if(mBalance == 0){
                    ToastUtil.showToastShort(getBaseContext(),getString(R.string.balance_empty));
                }else{
                    // The dialog receives the balance in fen and reports its steps through the
                    // listener below.
                    final CashDialog cashDialog = new CashDialog(VaultActivity.this, mBalance);
                    cashDialog.setClicklistener(new CashDialog.ClickListenerInterface() {
                        @Override
                        public void onPreCash(){
                            showLoadingView();
                        }
                        @Override
                        public void onPostCash(){
                            hideLoadingView();
                        }
                        @Override
                        public void onCashSuccess() {
                            // The dialog is closed and loadData runs again, so the balance and
                            // deposits are refreshed after the withdrawal.
                            cashDialog.dismiss();
                            loadData();

                            SystemAlertDialog dialog = new SystemAlertDialog(VaultActivity.this,getString(R.string.cash_suc_alert));
                            dialog.show();
                        }
                        @Override
                        public void onCashFailure(int errorCode) {
                            // Errors are passed to the activity's shared handleError with the code
                            // given by the dialog.
                            cashDialog.dismiss();
                            handleError(errorCode);
                        }
                    });
                    cashDialog.show();
                }
            } else if(v == mBtnGroupDeposit) {
                Intent intent = new Intent();
                intent.setClass(getBaseContext(), GroupDepositActivity.class);
                startActivity(intent);
            } else if(v == mBtnDetal) {
                Intent intent = new Intent();
                intent.setClass(getBaseContext(), TradeDetailActivity.class);
                startActivity(intent);
            }
        }
    };
}
