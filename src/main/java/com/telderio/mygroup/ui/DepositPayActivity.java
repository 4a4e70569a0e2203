/*
 * Runs the screen where a user pays a group's deposit, either to join the group (pay type 1) or to
 * top up its balance (pay type 2), from a vault balance or through WeChat. onCreate reads the
 * group and pay type from the intent, works out the amount, then asks the server for the vault
 * balance and the usable coupons. The pay button sends a join or recharge request. A vault payment
 * finishes from that reply, while a WeChat payment returns a PaymentOrder that is handed to WeChat
 * and checked later by status polls. All server replies arrive in one callback, routed by request
 * tag, and mOrder marks a pending WeChat order.
 */
package com.telderio.mygroup.ui;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.telderio.mygroup.R;
import com.telderio.sdk.common.PalLog;
import com.telderio.sdk.common.bean.CashCouponBean;
import com.telderio.sdk.common.bean.PaymentOrder;
import com.telderio.sdk.common.bean.ThirdPartyBean;
import com.telderio.sdk.common.glide.GlideHelper;
import com.telderio.sdk.common.glide.GlideRoundTransform;
import com.telderio.sdk.common.ui.BaseActivity;
import com.telderio.sdk.common.utils.ToastUtil;
import com.telderio.sdk.common.utils.VGson;
import com.telderio.sdk.common.wxapi.WeChatHelper;
import com.telderio.sdk.db.model.MyGroup;
import com.telderio.sdk.network.NetManager;
import com.telderio.sdk.network.Result;
import com.telderio.sdk.network.listener.OnNetCallBack;
import com.google.gson.reflect.TypeToken;
import com.tencent.mm.opensdk.modelpay.PayReq;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * pay deposit activity
 */
public class DepositPayActivity extends BaseActivity {

	private final static String TAG = DepositPayActivity.class.getSimpleName();

	private ImageView mBtnBack;
	private ImageView mImgIcon;
	private ImageView mNext;
	private TextView mGroupName;
	private TextView mGroupDeposit;
	private TextView mBtnPayAmount;
	private TextView mTextViewPrompt;
	private RelativeLayout mBtnPay;
	private View mBtnPayVault;
	private View mBtnPayWeixin;
	private ImageView mPayVaultChecked;
	private ImageView mPayWeixinChecked;
	private TextView mTextVaultEmpty;
	private TextView tv_ishavecoupon;

	/**
	 * Values of the pay_type extra. Only PAY_TYPE_ENTER_GROUP joins; every other value goes
	 * through the recharge path when the pay button is tapped.
	 */
	public static final int PAY_TYPE_ENTER_GROUP = 1;
	public static final int PAY_TYPE_RECHARGE_GROUP = 2;

	/**
	 * Local channel choice. joinGroup and recharge send it to the server as pay_type "3" for the
	 * vault and "1" for WeChat.
	 */
	private final static int PAY_CHANNEL_VAULT = 1;
	private final static int PAY_CHANNEL_WEIXIN = 2;

	private MyGroup mGroup;
	/**
	 * WeChat order from the last join or recharge reply. While it is non-null, the pay button,
	 * onResume and back press use it to check status instead of placing a new order.
	 */
	private PaymentOrder mOrder;

	private int mPaymentChannel;
	/**
	 * Amount in hundredths: the full deposit when joining, or deposit minus balance when
	 * recharging. A chosen coupon never changes it.
	 */
	private int mPayMoney;
	private int mPaymentType;
	/**
	 * Once true, refreshPayChannel forces the WeChat mark and vault clicks are ignored. Only a
	 * balance reply that covers mPayMoney sets it back to false.
	 */
	private boolean isBalanceEmpty;

	/**
	 * Coupon id sent with a join request; null means no coupon.
	 */
	private String coupon_id;
	private CashCouponBean mCurrentCoupon;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_pay_deposit);
		initData();
		// initData has closed the screen when the group or the pay type is missing.
		if (isFinishing())
			return;
		initViews();
		// Both requests run through mOnNetCallBack, which touches the views, so initViews must run
		// first.
		queryVaultBalance();
		queryCouponList();
	}

	@Override
	public void onBackPressed() {
		// A pending WeChat order is handed back as order_sn with result code 201. Without an order
		// the screen closes with no result set.
		if (mOrder != null) {
			Intent intent = new Intent();
			intent.putExtra("order_sn", mOrder.order_sn);
			setResult(201, intent);
		}
		finish();
	}

	private void initData() {
		// Vault is the default until the balance reply (tag 122) confirms or overrides it.
		mPaymentChannel = PAY_CHANNEL_VAULT;
		mGroup = (MyGroup) getIntent().getSerializableExtra("my_group");
		if (mGroup == null) {
			ToastUtil.showToastShort(getBaseContext(), getString(R.string.group_not_exist));
			finish();
		} else {
			// -1 marks a missing extra. Any non-negative value is accepted.
			mPaymentType = getIntent().getIntExtra("pay_type", -1);
			if (mPaymentType < 0) {
				ToastUtil.showToastShort(getBaseContext(), getString(R.string.desposi_recharge_type_error));
				finish();
			} else {
				mPayMoney = mGroup.deposit;
				if (mPaymentType == PAY_TYPE_RECHARGE_GROUP) {
					// Example: deposit 5000 and balance 1200 give 3800 to recharge.
					mPayMoney = mGroup.deposit - mGroup.balance;
				}
			}
		}
	}

	private void initViews() {
		mBtnBack = (ImageView) findViewById(R.id.left_back);
		mBtnPayAmount = (TextView) findViewById(R.id.btn_pay_amount);
		mBtnBack.setOnClickListener(mOnClickListener);
		mImgIcon = (ImageView) findViewById(R.id.group_icon);
		// Without a logo the image keeps its layout default.
		if (!TextUtils.isEmpty(mGroup.logo)) {
			Glide.with(DepositPayActivity.this).load(GlideHelper.getSmallImgUrl(mGroup.logo))
					.placeholder(R.drawable.ic_default_person_drawable_middle_corner)
					.transform(new GlideRoundTransform( getBaseContext())).into(mImgIcon);
		}
		mGroupName = (TextView) findViewById(R.id.group_name);
		mGroupName.setText(mGroup.name);
		mGroupDeposit = (TextView) findViewById(R.id.txt_deposit);
		mTextViewPrompt = (TextView) findViewById(R.id.txt_promp);
		if (mPaymentType == PAY_TYPE_ENTER_GROUP)
			mTextViewPrompt.setText(R.string.group_deposit_pay);
		else
			mTextViewPrompt.setText(R.string.deposit_recharge);
		// Repeats initData's amount for display. For example, 3800 becomes 38.0f and then "38.00".
		int money = mGroup.deposit;
		if (mPaymentType == PAY_TYPE_RECHARGE_GROUP)
			money = mGroup.deposit - mGroup.balance;
		float money_yuan = (float)(money*1.0/100);
		DecimalFormat df = new DecimalFormat("0.00");
		mGroupDeposit.setText(df.format(money_yuan));
		if (mPaymentType != PAY_TYPE_ENTER_GROUP) {
			ToastUtil.showToastShort(this ,"小金库余额不足");
		}

		mBtnPay = (RelativeLayout) findViewById(R.id.btn_pay);
		mBtnPay.setOnClickListener(mOnClickListener);

		mBtnPayVault = findViewById(R.id.btn_pay_vault);
		mBtnPayVault.setOnClickListener(mOnClickListener);

		mBtnPayWeixin = findViewById(R.id.btn_pay_weixin);
		mBtnPayWeixin.setOnClickListener(mOnClickListener);

		mTextVaultEmpty = (TextView) findViewById(R.id.txt_vault_empty);
		mPayVaultChecked = (ImageView) findViewById(R.id.img_checked_vault);
		mPayWeixinChecked = (ImageView) findViewById(R.id.img_checked_weixin);
		mNext = (ImageView) findViewById(R.id.next);
		mNext.setOnClickListener(mOnClickListener);
		tv_ishavecoupon = (TextView) findViewById(R.id.tv_ishavecoupon);
		tv_ishavecoupon.setOnClickListener(mOnClickListener);
		// isBalanceEmpty is still false here, so the vault mark is shown until the balance reply
		// arrives.
		refreshPayChannel();
	}
	/**
	 * Request code for the coupon picker. Its result is used only when the picker returns code
	 * 110.
	 */
	private final int CURRENT_ID = 10086;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == CURRENT_ID && resultCode == 110) {
			// The picker returns 0 for no coupon. Any other id is matched against the loaded list;
			// if nothing matches, the earlier coupon, coupon_id and labels stay as they were.
			mCurrentCouponId = data.getIntExtra("currendid", 0);
			if (mCurrentCouponId == 0) {
				coupon_id = null;
				// Integer division drops the remainder. For example, 3850 is shown as "(¥38)".
				mBtnPayAmount.setText("(¥" + (mPayMoney / 100) + ")");
				tv_ishavecoupon.setText("可用代金券 " + mCashCouponBeanList.size() );
				tv_ishavecoupon.setTextColor(ContextCompat.getColor(this,R.color.text_color_gray));
			} else {
				for (CashCouponBean b:mCashCouponBeanList) {
					if (b.getId() == mCurrentCouponId) {
						mCurrentCoupon = b;
						tv_ishavecoupon.setText("减 ¥ "+mCurrentCoupon.getMoney() / 100);
						tv_ishavecoupon.setTextColor(ContextCompat.getColor(this,R.color.text_color));
						// Only the shown price subtracts the coupon; the server learns of the
						// discount through coupon_id alone. For example, 5000 with a 1000 coupon
						// shows "(¥40)".
						mBtnPayAmount.setText("(¥" + ((mPayMoney - mCurrentCoupon.getMoney()) / 100) + ")");
						coupon_id = mCurrentCoupon.getId() + "";
					}

				}
			}
		}
	}

	/**
	 * One listener serves every clickable view and dispatches by comparing the clicked view's
	 * identity.
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v == mBtnBack) {
				onBackPressed();
			} else if (v == mBtnPay) {
				// With an order already created, a second tap checks its status instead of
				// ordering again.
				if (mOrder != null) {
					getJoinOrOrderStatus();
				} else {
					if (mPaymentType == PAY_TYPE_ENTER_GROUP)
						joinGroup();
					else
						recharge();
				}
			} else if (v == mBtnPayVault) {
				// While the vault is short, the click does nothing, so the vault can't be
				// selected.
				if (!isBalanceEmpty) {
					mPaymentChannel = PAY_CHANNEL_VAULT;
					refreshPayChannel();
				}
			} else if (v == mBtnPayWeixin) {
				mPaymentChannel = PAY_CHANNEL_WEIXIN;
				refreshPayChannel();
			} else if ((v == mNext||v==tv_ishavecoupon) && mPaymentType == PAY_TYPE_ENTER_GROUP){
				// Passes the current list and selection so the picker can mark the chosen coupon.
				// A recharge sends no coupon, so the picker opens only when joining.
				startActivityForResult(new Intent(DepositPayActivity.this,CashCouponGroupActivity.class).putParcelableArrayListExtra("list", mCashCouponBeanList).putExtra("choose_coupon_id",mCurrentCouponId),CURRENT_ID);
			}
		}

	};

	/**
	 * Shows one check mark according to mPaymentChannel, then, if the vault is short, overrides it
	 * to WeChat and reveals the empty-vault note. Nothing in this class hides that note again.
	 */
	private void refreshPayChannel() {
		if (mPaymentChannel == PAY_CHANNEL_WEIXIN) {
			mPayVaultChecked.setVisibility(View.GONE);
			mPayWeixinChecked.setVisibility(View.VISIBLE);
		} else {
			mPayVaultChecked.setVisibility(View.VISIBLE);
			mPayWeixinChecked.setVisibility(View.GONE);
		}
		if (isBalanceEmpty) {
			mTextVaultEmpty.setVisibility(View.VISIBLE);
			mPayVaultChecked.setVisibility(View.GONE);
			mPayWeixinChecked.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Registration spans onStart to onStop, so ThirdPartyBean events reach onMessageEvent only
		// while the screen is started.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Coming back to the screen with a pending WeChat order schedules one status query a
		// second later on the main thread.
		if (mPaymentChannel == PAY_CHANNEL_WEIXIN && mOrder != null) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					getJoinOrOrderStatus();
				}
			}, 1000);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		EventBus.getDefault().unregister(this);
	}

	private void queryVaultBalance() {
		// GET with no parameters; its reply is routed by tag 122.
		String url = "https://api.grouppay.example/v4/users/vault";
		PalLog.d(TAG, "loadData url = " + url);
		Bundle bundle = new Bundle();
		NetManager.getInstance().requestGetNetworkData(mOnNetCallBack, 122, bundle, url);
	}
	private ArrayList<CashCouponBean> mCashCouponBeanList = new ArrayList<>();// 代金券集合
	/**
	 * Coupons are asked for against the full deposit, even when recharging; the reply is routed by
	 * tag 152.
	 */
	private void queryCouponList(){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("paymoney",""+mGroup.deposit);
		NetManager.getInstance().requestPostNetworkData(mOnNetCallBack, 152, null, "https://api.grouppay.example/v4/users/fitticket", params, null);
	}

	private void joinGroup() {
		HashMap<String, String> params = new HashMap<String, String>();
		if (mPaymentChannel == PAY_CHANNEL_VAULT) {
			params.put("pay_type", "3");
		} else if (mPaymentChannel == PAY_CHANNEL_WEIXIN) {
			params.put("pay_type", "1");
		}
		params.put("gid", String.valueOf(mGroup.id));
		// Sends mPayMoney without the coupon subtracted; the discount travels only as coupon_id.
		params.put("deposit", String.valueOf(mPayMoney));
		params.put("device_info", getString(R.string.device_info, Build.DEVICE));
		if (!TextUtils.isEmpty(coupon_id))
			params.put("coupon_id", coupon_id);
		// Reply routed by tag 116: finished at once for the vault, or a PaymentOrder for WeChat.
		NetManager.getInstance().requestPostNetworkData(mOnNetCallBack, 116, null, "https://api.grouppay.example/v4/group/join", params, null);
	}

	/**
	 * Status of a recharge order, tag 117. mOrder must be non-null.
	 */
	private void getOrdertatus() {
		StringBuilder url = new StringBuilder("https://api.grouppay.example/v4/order/status");
		url.append("?order_sn=").append(mOrder.order_sn);
		NetManager.getInstance().requestGetNetworkData(mOnNetCallBack, 117, null, url.toString());
	}

	/**
	 * Status of a join order, tag 133. mOrder must be non-null.
	 */
	private void getJoinStatus() {
		StringBuilder url = new StringBuilder("https://api.grouppay.example/v4/group/join-status");
		url.append("?order_sn=").append(mOrder.order_sn);
		NetManager.getInstance().requestGetNetworkData(mOnNetCallBack, 133, null, url.toString());
	}

	/**
	 * Recharge carries no coupon. The type field repeats mPaymentType.
	 */
	private void recharge() {
		HashMap<String, String> params = new HashMap<String, String>();
		if (mPaymentChannel == PAY_CHANNEL_VAULT) {
			params.put("pay_type", "3");
		} else if (mPaymentChannel == PAY_CHANNEL_WEIXIN) {
			params.put("pay_type", "1");
		}
		params.put("gid", String.valueOf(mGroup.id));
		params.put("amount", String.valueOf(mPayMoney));
		params.put("type", String.valueOf(mPaymentType));
		params.put("device_info", getString(R.string.device_info, Build.DEVICE));
		NetManager.getInstance().requestPostNetworkData(mOnNetCallBack, 115, null, "https://api.grouppay.example/v4/users/recharge", params, null);
	}

	//订单
	private void getJoinOrOrderStatus() {
		if (mPaymentType == PAY_TYPE_ENTER_GROUP)
			getJoinStatus();
		else
			getOrdertatus();
	}
	//微信 order订单的信息
	private void doWeixinPay(PaymentOrder order) {
		// Stops with a toast if WeChat isn't registered, and stops silently if no API object
		// exists. Otherwise it builds a PayReq from the server-signed order fields, with the fixed
		// "Sign=WXPay" package value that WeChat app pay uses.
		if (order != null) {
			WeChatHelper.getInstance().registerWeixin(this);
			if(!WeChatHelper.getInstance().isRegWeixin()){
				ToastUtil.showToastShort(this, R.string.wechat_no_install);
				return;
			}
			if (null == WeChatHelper.getInstance().getWXApi())
				return;
			PayReq req = new PayReq();
			req.appId = order.appid;
			req.partnerId = order.partnerid;
			req.prepayId = order.prepayid;
			req.nonceStr = order.noncestr;
			req.timeStamp = order.timestamp;
			req.packageValue = "Sign=WXPay";
			req.sign = order.sign;
			req.extData = "";
			WeChatHelper.getInstance().getWXApi().sendReq(req);
		}
	}

	/**
	 * Copies join_time and easemob_groupid into mGroup, then reads today and next_day. getInt and
	 * getString throw if either is missing, and the catch then leaves the user on this screen with
	 * no message.
	 */
	private void handleEnterGroupSuccess(String resultSrting) {
		try {
			JSONObject object = new JSONObject(resultSrting);
			mGroup.join_time = object.optString("join_time");
			mGroup.easemob_groupid = object.optString("easemob_groupid");
			Intent intent = new Intent();
			int today = object.getInt("today");
			String next_day = object.getString("next_day");
			intent.putExtra("today",today);
			intent.putExtra("next_day",next_day);
			intent.setClass(getBaseContext(), InputClockInfoActivity.class);
			intent.putExtra("my_group", mGroup);
			startActivity(intent);
			finish();
			ToastUtil.showToastShort(getBaseContext(), getString(R.string.group_enter_success));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void handleGroupRechargeSuccess() {
		ToastUtil.showToastShort(getBaseContext(), getString(R.string.group_recharge_success));
		// Uses the same result code 201 as onBackPressed, here without an order_sn.
		setResult(201);
		finish();
	}



	/**
	 * onPreExecute shows the loader for every request, and each tag branch below hides it.
	 */
	private OnNetCallBack mOnNetCallBack = new OnNetCallBack() {
		@Override
		public void onPreExecute(int requestTag) {
			showLoadingView();
		}
		@Override
		public void networkCallBack(int requestCode, Bundle b, Result result) {
			// Tag 115: recharge reply.
			if (requestCode == 115) {
				hideLoadingView();
				if (result.code == 0) {
					if (mPaymentChannel == PAY_CHANNEL_VAULT) {
						try {
							JSONObject jObject = new JSONObject(result.data.toString());
							int status = jObject.optInt("order_status");
							// A vault recharge counts as done only when order_status is 1;
							// anything else shows the server's message.
							if (1 == status) {
								handleGroupRechargeSuccess();
							} else {
								ToastUtil.showToastShort(DepositPayActivity.this, result.message);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						// With WeChat, the reply is the order to pay. Keeping it lets later taps,
						// onResume and back press refer to it.
						mOrder = result.getBean(PaymentOrder.class);
						PalLog.d(TAG, mOrder.toString());
						doWeixinPay(mOrder);
					}
				} else if (result.code == 3016) {
					try {
						JSONObject jObject = new JSONObject(result.data.toString());
						int payMoney = jObject.getInt("pay_money");
						isBalanceEmpty = true;
						mPaymentChannel = PAY_CHANNEL_WEIXIN;
						refreshPayChannel();
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					PalLog.d(TAG, "result.code=" + result.code + "result.msg=" + result.message);
					ToastUtil.showToastShort(DepositPayActivity.this, result.message);
					handleError(result.code);
				}
			}
			// Tag 122: balance reply. A balance equal to mPayMoney counts as enough. For example,
			// balance 3000 against 3800 marks the vault empty and selects WeChat.
			if (requestCode == 122) {
				hideLoadingView();
				if (result.code == 0) {
					try {
						JSONObject jObject = new JSONObject(result.data.toString());
						int balance = jObject.getInt("balance");
						if (balance < mPayMoney) {
							isBalanceEmpty = true;
							mPaymentChannel = PAY_CHANNEL_WEIXIN;
							refreshPayChannel();
						} else {
							isBalanceEmpty = false;
							mPaymentChannel = PAY_CHANNEL_VAULT;
							refreshPayChannel();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					PalLog.d(TAG, "result.code=" + result.code + "result.msg=" + result.message);
					ToastUtil.showToastShort(DepositPayActivity.this, result.message);
					handleError(result.code);
					// On failure WeChat is selected, but isBalanceEmpty stays unchanged, so after
					// an earlier failure the vault can still be reselected.
					mPaymentChannel = PAY_CHANNEL_WEIXIN;
					refreshPayChannel();
				}
			}
			// Tag 116: join reply, handled like tag 115 except that vault success moves on to the
			// next screen.
			if (requestCode == 116) {
				hideLoadingView();
				if (result.code == 0) {
					// A vault join returns the join details directly, so no order is kept.
					if (mPaymentChannel == PAY_CHANNEL_VAULT)
						handleEnterGroupSuccess(result.data.toString());
					else {
						mOrder = result.getBean(PaymentOrder.class);
						PalLog.d(TAG, mOrder.toString());
						doWeixinPay(mOrder);
					}
				} else if (result.code == 3016) {
					try {
						JSONObject jsonObj = new JSONObject(result.data.toString());
						int payMoney = jsonObj.getInt("pay_money");
						isBalanceEmpty = true;
						mPaymentChannel = PAY_CHANNEL_WEIXIN;
						refreshPayChannel();
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					PalLog.d(TAG, "result.code=" + result.code + "result.msg=" + result.message);
					ToastUtil.showToastShort(DepositPayActivity.this, result.message);
					handleError(result.code);
				}
			}
			// Tag 117: recharge status. Statuses 1 and 2 finish the screen; 0 keeps mOrder so a
			// later tap checks again; 3 and 4 clear it so the next tap places a new recharge. Any
			// other status changes nothing.
			if (requestCode == 117) {
				hideLoadingView();
				if (result.code == 0) {
					try {
						JSONObject jObject = new JSONObject(result.data.toString());
						int status = jObject.getInt("order_status");
						if (1 == status || 2 == status) {
							handleGroupRechargeSuccess();
						} else if (0 == status) {
							ToastUtil.showToastShort(getBaseContext(), getString(R.string.to_pay));
						} else if (3 == status) {
							mOrder = null;
							ToastUtil.showToastShort(getBaseContext(), getString(R.string.trade_close));
						} else if (4 == status) {
							mOrder = null;
							ToastUtil.showToastShort(getBaseContext(), getString(R.string.pay_returned));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					PalLog.d(TAG, "result.code=" + result.code + "result.msg=" + result.message);
					handleError(result.code);
					ToastUtil.showToastShort(DepositPayActivity.this , result.message);
				}

			}
			// Tag 133: join status, handled like tag 117 except that status 0 also clears mOrder,
			// so the next tap places a new join order.
			if (requestCode == 133) {
				hideLoadingView();
				if (result.code == 0) {
					try {
						JSONObject jObject = new JSONObject(result.data.toString());
						int status = jObject.getInt("order_status");
						if (1 == status || 2 == status) {
							// The status reply itself must carry today and next_day for the next
							// screen.
							handleEnterGroupSuccess(result.data.toString());
						} else if (0 == status) {
							ToastUtil.showToastShort(getBaseContext(), getString(R.string.to_pay));
							mOrder = null;
						} else if (3 == status) {
							mOrder = null;
							ToastUtil.showToastShort(getBaseContext(), getString(R.string.trade_close));
						} else if (4 == status) {
							mOrder = null;
							ToastUtil.showToastShort(getBaseContext(), getString(R.string.pay_returned));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					PalLog.d(TAG, "result.code=" + result.code + "result.msg=" + result.message);
					handleError(result.code);
					ToastUtil.showToastShort(DepositPayActivity.this, result.message);
				}
			}
			// Tag 152: coupon list. A non-empty list replaces the field, relying on Gson building
			// an ArrayList for a List type. An empty list keeps the old field but hides the arrow.
			if (requestCode == 152) {
				hideLoadingView();
				PalLog.i("<<<", result.toString());
				if (result.code == 0) {// 代金券的信息
					try {
						JSONArray json = new JSONArray(result.data.toString());
						Type listType = new TypeToken<List<CashCouponBean>>() {}.getType();
						List<CashCouponBean> list = VGson.getGson().fromJson(json.toString(), listType);
						if (list.size() != 0) {
							mCashCouponBeanList.clear();
							mCashCouponBeanList = (ArrayList<CashCouponBean>)list;
							mNext.setVisibility(View.VISIBLE);
							tv_ishavecoupon.setText("可用代金券 " + list.size());
						} else {
							mNext.setVisibility(View.GONE);
							tv_ishavecoupon.setText("无可用代金券");
						}
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
				} else {
					ToastUtil.showToastShort(DepositPayActivity.this, result.message);
				}
			}
		}
	};
	/**
	 * Id of the chosen coupon; 0 means none. It is sent to the picker so the choice is shown
	 * there.
	 */
	private int mCurrentCouponId;

	/**
	 * Runs on the main thread. A failed payment shows its message and drops the order, so the next
	 * tap starts a new one. A success changes nothing here; completion comes from the status poll
	 * in onResume.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(ThirdPartyBean bean) {
		PalLog.d(TAG, "onMessageEvent bean=" + bean.isSuccess);
		Intent intent = new Intent();
		intent.putExtra("order_sn",  mOrder == null ? null :  mOrder.order_sn);
		if (!bean.isSuccess) {
			ToastUtil.showToastShort(this, bean.message);
			mOrder = null;
		}
	}
}
