/*
 * Screen where the user types a coupon code and redeems it. A text watcher greys the confirm
 * button while the trimmed input is empty. A click with a code hides the keyboard, shows a loading
 * view and POSTs the code. A successful reply is parsed into a CashCouponBean and handed to
 * CashCouponUtils along with the clicked button. If that helper reports the coupon as used, the
 * screen opens another module's activity by class name and closes. While the helper exists, the
 * back key first asks it to dismiss.
 */
package com.telderio.myprofile.ui.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.telderio.myprofile.R;
import com.telderio.myprofile.ui.net.NetConstants;
import com.telderio.sdk.common.bean.CashCouponBean;
import com.telderio.sdk.common.interfacePack.CashCouponInterface;
import com.telderio.sdk.common.ui.BaseActivity;
import com.telderio.sdk.common.uploadimage.CashCouponUtils;
import com.telderio.sdk.common.utils.ToastUtil;
import com.telderio.sdk.network.NetManager;
import com.telderio.sdk.network.Result;
import com.telderio.sdk.network.listener.OnNetCallBack;
import com.google.gson.Gson;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ExchangeCashCouponActivity extends BaseActivity implements OnNetCallBack {
    private ImageView mBack;
    private EditText mEditCode;
    private Button mButtonOk;
    /**
     * Trimmed code read when the button is clicked, then sent as the code parameter.
     */
    private String mCode;
    /**
     * Created only after a successful redemption and null until then; onKeyDown checks for that
     * null.
     */
    private CashCouponUtils mCashCouponUtils;
    /**
     * The clicked button, stored by getCoupon so that networkCallBack can pass it to
     * CashCouponUtils once the response arrives.
     */
    private View v;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exchange_cash_coupon);
        initViews();
    }

    private void initViews() {
        mBack = (ImageView) findViewById(R.id.left_back);
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mEditCode = (EditText) findViewById(R.id.exchange_code);
        mButtonOk = (Button) findViewById(R.id.exchange_button);
        //兑换码监听
        mEditCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only the background changes; the button stays clickable, and the click handler
                // does its own empty check. For example, input of three spaces trims to length 0
                // and shows the grey shape.
                if(s.toString().trim().length()==0){
                    mButtonOk.setBackgroundResource(R.drawable.shape_gray_deep);
                }else{
                    mButtonOk.setBackgroundResource(R.drawable.shape_2);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        //兑换点击监听
        mButtonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed, so a code made only of spaces counts as empty and only triggers the
                // prompt toast.
                mCode = mEditCode.getText().toString().trim();
                if (TextUtils.isEmpty(mCode)) {
                    ToastUtil.showToastShort(ExchangeCashCouponActivity.this, "请输入兑换码");
                } else {
                    InputMethodManager imm = ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE));
                    // The loading view and the request both sit inside this branch, so without an
                    // input method service the click goes no further.
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(mEditCode.getWindowToken(), 0);
                        showLoadingView();
                        // v here is the listener's parameter, the clicked button, not the activity
                        // field with the same name.
                        getCoupon(v);
                    }
                }
            }
        });
    }

    private void getCoupon(View v) {
        this.v = v;
        HashMap<String, String> params = new HashMap<>();
        params.put("code", mCode);
        // ADD_COUPON is the request code that comes back to networkCallBack to identify this
        // reply.
        NetManager.getInstance().requestPostNetworkData(this, ADD_COUPON, null, NetConstants.USER_ADD_COUPON, params, null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mCashCouponUtils != null) {
                // When the helper reports a dismissal, the method returns false without calling
                // super. That skips the default back handling, so the activity stays open; in
                // every other case the back key behaves normally.
                if (mCashCouponUtils.disMiss()) {
                    return false;
                } else {
                    return super.onKeyDown(keyCode, event);
                }
            } else {
                return super.onKeyDown(keyCode, event);
            }
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onPreExecute(int requestCode) {

    }

    @Override
    public void networkCallBack(int requestCode, Bundle params, Result result) {
        // Both the request code and the success code must match; anything else shows the server
        // message as a toast.
        if (requestCode == ADD_COUPON && result.code == Result.RESPONSE_CODE_SU) {
            JSONObject data = null;
            try {
                // The data is parsed as a JSONObject first, so a non-object body throws
                // JSONException, which is printed, and no helper is created.
                data = new JSONObject(result.data.toString());
                Gson gson=new Gson();
                CashCouponBean bean=gson.fromJson(data.toString(), CashCouponBean.class);
                // Each successful redemption builds a new helper, which replaces any earlier one
                // that onKeyDown would consult.
                mCashCouponUtils = new CashCouponUtils(v, this, bean, new CashCouponInterface() {
                    @Override
                    public void isUse(boolean isUse) {
                        // Only a true result navigates away; false leaves the user on this screen.
                        if(isUse){
                            Intent intent=new Intent();
                            intent.setClassName(ExchangeCashCouponActivity.this, "com.telderio.mygroup.ui.MyGroupTuijianActivity");
                            startActivity(intent);
                            finish();
                        }
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            ToastUtil.showToastShort(this, result.message);
        }
        // Runs after the success and failure branches and after a caught JSONException, ending the
        // loading view started in the click handler.
        hideLoadingView();
    }
}
