/*
 * Lets the user edit their profile (nickname, birth year, signature, avatar) and saves it with a
 * PUT request. initData puts the stored UserInfo into field hints and sets up a year wheel, and
 * choosing a year writes it back into the birth hint. Picking a photo runs onActivityResult, then
 * uploadUserAvatar, then mOSSCallback, which stores the new avatar URL in mUserInfo. Saving runs
 * modifyInfo, which sends a filled-in UserInfo in a Bundle. On success, networkCallBack stores
 * that UserInfo, updates the chat profile on pool threads and finishes with RESULT_OK. mUserInfo
 * is the shared state: it supplies the hints and holds the avatar URL between upload and save.
 */
package com.telderio.myprofile.ui.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.telderio.baseui.wheel.OnWheelChangedListener;
import com.telderio.baseui.wheel.OnWheelClickedListener;
import com.telderio.baseui.wheel.WheelView;
import com.telderio.baseui.wheel.adapter.AbstractWheelTextAdapter;
import com.telderio.myprofile.R;
import com.telderio.myprofile.ui.task.UpdateEaseMobNickName;
import com.telderio.myprofile.ui.task.UploadEasemobAvatar;
import com.telderio.sdk.common.BaseApplication;
import com.telderio.sdk.common.PalLog;
import com.telderio.sdk.common.SharedPrefManager;
import com.telderio.sdk.common.bean.UserInfo;
import com.telderio.sdk.common.glide.GlideHelper;
import com.telderio.sdk.common.ui.BaseActivity;
import com.telderio.sdk.common.utils.DLThreadPoolManager;
import com.telderio.sdk.common.utils.DateUtil;
import com.telderio.sdk.common.utils.KeyBoardUtil;
import com.telderio.sdk.common.utils.ToastUtil;
import com.telderio.sdk.network.NetManager;
import com.telderio.sdk.network.Result;
import com.telderio.sdk.network.listener.OnNetCallBack;
import com.hyphenate.chatuidemo.DemoHelper;
import com.hyphenate.easeui.domain.EaseUser;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class InputProfileActivity extends BaseActivity implements View.OnClickListener, OnNetCallBack {
	private static final String TAG = InputProfileActivity.class.getSimpleName();

	/**
	 * Used only by mSignWatcher for the remaining-characters counter: 7 typed characters show 13.
	 */
	private static final int MAX_TEXT_LENGTH = 20;
	/**
	 * Year shown at wheel index 0. Index i displays year i + 1900, and a stored year maps back to
	 * index year - 1900.
	 */
	private static final int INIT_YEARS = 1900;

	/**
	 * Request code that onActivityResult checks so it only reacts to the image picker it started.
	 */
	private static final int IMAGE_PICKER = 1001;

	private TextView mSaveBtn;
	private TextView mCityTv;
	private EditText mNickNameEdit, mSignatureEdit;
	private EditText mBirthEdit;
	private TextView mLengthNumTv;
	private ImageView mHeadIconIv;
	private LinearLayout mModifyIconLayout;
	private UserInfo mUserInfo;
	private WheelView mBirthWheel;
	private AbstractWheelTextAdapter mWheelTextAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_input_profile);
		initActionbar();
		initViews();
		initData();
	}

	private void initActionbar() {
		TextView titleTv = (TextView) findViewById(R.id.toolbar_title);
		titleTv.setText(getTitle());
		ImageView leftBackIv = (ImageView) findViewById(R.id.left_back);
		leftBackIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mSaveBtn = (TextView) findViewById(R.id.save_profile);
		mSaveBtn.setOnClickListener(this);
	}

	/**
	 * 初始化View
	 */
	private void initViews() {
		mModifyIconLayout = (LinearLayout) findViewById(R.id.modify_user_icon_layout);
		mModifyIconLayout.setOnClickListener(this);
		mNickNameEdit = (EditText) findViewById(R.id.edit_nickname_edit);
		mBirthEdit = (EditText) findViewById(R.id.input_age_edit);
		// TYPE_NULL keeps the soft keyboard from opening for the birth field, because the year
		// comes from the wheel. The wheel writes only the hint, so this field's text stays empty
		// and modifyInfo reads the year from the hint.
		mBirthEdit.setInputType(InputType.TYPE_NULL);
		mBirthEdit.setOnClickListener(this);
		mSignatureEdit = (EditText) findViewById(R.id.user_signature_edit);
		// Updates the remaining-characters counter after every edit of the signature.
		mSignatureEdit.addTextChangedListener(mSignWatcher);
		mLengthNumTv = (TextView) findViewById(R.id.text_length_num_tv);
		mCityTv = (TextView) findViewById(R.id.city_tv);
		mHeadIconIv = (ImageView) findViewById(R.id.head_icon_iv);
		mBirthWheel = (WheelView) findViewById(R.id.city_wheel);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// ImagePicker is a shared singleton, so cropping is switched on again each time this
		// screen resumes, before the picker can be opened from here.
		ImagePicker.getInstance().setCrop(true);
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		mUserInfo = SharedPrefManager.getInstance().getUserInfo();
		// Loads the small version of the stored avatar and wraps the bitmap in a circular
		// RoundedBitmapDrawable. While loading, or if the load fails, the upload-camera icon is
		// shown instead.
		Glide.with(BaseApplication.getAppInstance()).load(GlideHelper.getSmallImgUrl(mUserInfo.headimgurl)).asBitmap().placeholder(R.drawable.icon_upload_camera).error(R.drawable.icon_upload_camera).centerCrop().into(new BitmapImageViewTarget(mHeadIconIv) {
			@Override
			protected void setResource(Bitmap resource) {
				RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(getResources(), resource);
				circularBitmapDrawable.setCircular(true);
				mHeadIconIv.setImageDrawable(circularBitmapDrawable);
			}
		});
		// Stored values go into hints, not text, so a field left empty means "unchanged";
		// modifyInfo then uses the hint.
		mNickNameEdit.setHint(mUserInfo.nickname);
		mBirthEdit.setHint(mUserInfo.birth);
		mSignatureEdit.setHint(mUserInfo.signature);
		mCityTv.setText(mUserInfo.city);

		mWheelTextAdapter = new AbstractWheelTextAdapter(this, R.layout.item_wheel_layout, R.id.wheel_text) {
			// Read once when the adapter is built; getItemsCount depends on it.
			int year = DateUtil.getToYear();

			@Override
			protected CharSequence getItemText(int index) {
				return String.valueOf(index + INIT_YEARS);
			}

			@Override
			public int getItemsCount() {
				// Covers every year from 1900 up to and including the current year. If getToYear
				// returns Y, there are Y - 1900 + 1 items.
				return year - INIT_YEARS + 1;
			}
		};
		mBirthWheel.setViewAdapter(mWheelTextAdapter);
		// Index 80 shows 1980 through getItemText. A stored birth year below replaces this
		// position.
		mBirthWheel.setCurrentItem(80);
		// Tapping any wheel item just closes the wheel; the selected year was already written to
		// the hint by the changing listener.
		mBirthWheel.addClickingListener(new OnWheelClickedListener() {
			@Override
			public void onItemClicked(WheelView wheel, int itemIndex) {
				mBirthWheel.setVisibility(View.GONE);
			}
		});
		mBirthWheel.setVisibleItems(5);

		// The wheel opens when the birth field gains focus and closes when it loses focus; the
		// keyboard is hidden for the two typed fields first.
		mBirthEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					KeyBoardUtil.hideKeyboard(InputProfileActivity.this, mNickNameEdit);
					KeyBoardUtil.hideKeyboard(InputProfileActivity.this, mSignatureEdit);
					mBirthWheel.setVisibility(View.VISIBLE);
				} else {
					mBirthWheel.setVisibility(View.GONE);
				}
			}
		});
		// birth is stored as a year string: "1995" gives index 95. A string that is not a number
		// makes parseInt throw here.
		if (!TextUtils.isEmpty(mUserInfo.birth))
			mBirthWheel.setCurrentItem(Integer.parseInt(mUserInfo.birth) - INIT_YEARS);
		// Registered after the initial setCurrentItem calls, so those do not change the hint.
		// Scrolling to index 92 sets the hint to "1992".
		mBirthWheel.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				mBirthEdit.setHint(newValue + INIT_YEARS + "");
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Views are compared by identity, because this one listener serves the save button, the
		// avatar row and the birth field.
		if (v == mSaveBtn) {
			modifyInfo();
		} else if (v == mModifyIconLayout) { // 修改头像
			Intent intent = new Intent(this, ImageGridActivity.class);
			startActivityForResult(intent, IMAGE_PICKER);
		} else if (v == mBirthEdit) {
			KeyBoardUtil.hideKeyboard(this, mNickNameEdit);
			KeyBoardUtil.hideKeyboard(this, mSignatureEdit);
			// The field may already have focus, in which case the focus listener does not fire
			// again; a tap reopens the wheel here as well.
			mBirthWheel.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 1004: result code of the image picker when items were chosen
		if (resultCode == ImagePicker.RESULT_CODE_ITEMS && data != null && requestCode == IMAGE_PICKER) {
			// Only the first picked image is uploaded.
			ArrayList<ImageItem> mPhotos = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
			uploadUserAvatar(mPhotos.get(0).path);
		}
	}

	/**
	 * 上传图片 请求OSS
	 */
	private void uploadUserAvatar(String updatePath) {
		showLoadingView();
		// The millisecond timestamp gives each upload its own object key under head_icon/, so a
		// new avatar never overwrites the object name of an earlier one.
		String ossFileName = "head_icon/" + System.currentTimeMillis() + ".jpg";
		PutObjectRequest put = new PutObjectRequest("demo-bucket", ossFileName, updatePath);
		// The upload runs asynchronously; mOSSCallback moves its UI work onto the main thread with
		// runOnUiThread.
		BaseApplication.getOSS().asyncPutObject(put, mOSSCallback);
	}

	/**
	 * Builds the update from each field's text, falling back to its hint (the stored value), and
	 * requires an avatar URL and a nickname before sending.
	 */
	private void modifyInfo() {
		String nickName = mNickNameEdit.getText().toString();
		if (TextUtils.isEmpty(nickName) && mNickNameEdit.getHint() != null)
			nickName = mNickNameEdit.getHint().toString();
		String signature = mSignatureEdit.getText().toString();
		// Signature falls back to the hint, and to "" when both are empty, so the request never
		// carries a null signature.
		String signatureHint = mSignatureEdit.getHint() == null ? "" : mSignatureEdit.getHint().toString();
		if (TextUtils.isEmpty(signature))
			signature = signatureHint;
		if (TextUtils.isEmpty(signature))
			signature = "";

		// Because the wheel only sets the hint, this text is normally empty and birth comes from
		// the hint: either the stored year or the last year scrolled to.
		String birth = mBirthEdit.getText().toString();
		if (TextUtils.isEmpty(birth) && mBirthEdit.getHint() != null)
			birth = mBirthEdit.getHint().toString();
		String city = mCityTv.getText().toString();
		if (TextUtils.isEmpty(city))
			city = mCityTv.getHint().toString();
		// Comes from the stored profile or from a finished upload in mOSSCallback. An avatar that
		// is still uploading is not included yet.
		String headIcon = mUserInfo.headimgurl;
		if (TextUtils.isEmpty(headIcon)) {
			ToastUtil.showToastShort(this, R.string.head_icon_null_message);
		} else if (TextUtils.isEmpty(nickName)) {
			ToastUtil.showToastShort(this, R.string.nickname_null_message);
		} else {
			HashMap<String, String> params = new HashMap<>();
			params.put("nickname", nickName);
			params.put("signature", signature);
			params.put("birth", birth);
			params.put("city", city);
			params.put("headimgurl", headIcon);

			Bundle bundle = new Bundle();
			// A new UserInfo combines the edited fields with the other stored fields. It travels
			// in the Bundle and is saved only when the server accepts the update.
			UserInfo userInfo = new UserInfo();
			userInfo.id = mUserInfo.id;
			userInfo.email = mUserInfo.email;
			userInfo.nickname = nickName;
			userInfo.signature = signature;
			userInfo.birth = birth;
			userInfo.sex = mUserInfo.sex;
			userInfo.city = city;
			userInfo.headimgurl = headIcon;
			userInfo.easemob_uid = mUserInfo.easemob_uid;
			userInfo.easemob_pwd = mUserInfo.easemob_pwd;
			userInfo.balance = mUserInfo.balance;
			userInfo.favorites = mUserInfo.favorites;
			userInfo.fans = mUserInfo.fans;
			userInfo.is_favorite = mUserInfo.is_favorite;
			bundle.putParcelable("userinfo", userInfo);
			// NetManager calls onPreExecute and networkCallBack on this activity and returns the
			// same Bundle with the result.
			NetManager.getInstance().requestPutNetworkData(this, UPDATE_USER_INFO_REQUEST, bundle, "https://api.demo-app.example/v4/users/update", params, null);
		}
	}

	OSSCompletedCallback<PutObjectRequest, PutObjectResult> mOSSCallback = new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {

		@Override
		public void onSuccess(final PutObjectRequest putObjectRequest, PutObjectResult putObjectResult) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Shows the local file that was just uploaded, not the remote copy, made
					// circular the same way as in initData.
					Glide.with(BaseApplication.getAppInstance()).load(Uri.fromFile(new File(putObjectRequest.getUploadFilePath()))).asBitmap().centerCrop().into(new BitmapImageViewTarget(mHeadIconIv) {
						@Override
						protected void setResource(Bitmap resource) {
							RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(getResources(), resource);
							circularBitmapDrawable.setCircular(true);
							mHeadIconIv.setImageDrawable(circularBitmapDrawable);
						}
					});
					// The remote URL is set only in memory; it is saved when modifyInfo later
					// succeeds, and leaving the screen without saving discards it.
					mUserInfo.headimgurl = "http://demo-bucket.oss.example/" + putObjectRequest.getObjectKey();
					hideLoadingView();
					ToastUtil.showToastShort(InputProfileActivity.this, R.string.upload_success);
				}
			});
		}

		@Override
		public void onFailure(PutObjectRequest putObjectRequest, ClientException clientExcepion,
				ServiceException serviceException) {
			// A client error and a service error are logged separately; both paths end by hiding
			// the loader and showing the failure toast on the main thread.
			if (clientExcepion != null) {
				clientExcepion.printStackTrace();
			}
			// 服务异常
			if (serviceException != null) {
				// 错误码
				PalLog.e("ErrorCode", serviceException.getErrorCode());
				// 请求ID
				PalLog.e("RequestId", serviceException.getRequestId());
				// HostID
				PalLog.e("HostId", serviceException.getHostId());
				// 原始消息
				PalLog.e("RawMessage", serviceException.getRawMessage());
			}
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					hideLoadingView();
					ToastUtil.showToastShort(InputProfileActivity.this, R.string.upload_failure);
				}
			});
		}
	};

	TextWatcher mSignWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Shows the characters left: a 25-character signature shows -5.
			mLengthNumTv.setText((MAX_TEXT_LENGTH - s.length()) + "");
		}
	};

	@Override
	public void onPreExecute(int requestCode) {
		// Shown for every request this activity starts and hidden again at the top of
		// networkCallBack.
		showLoadingView();
	}

	@Override
	public void networkCallBack(int requestCode, Bundle bundle, Result result) {
		hideLoadingView();
		if (requestCode == UPDATE_USER_INFO_REQUEST) {
			if (result.code == Result.RESPONSE_CODE_SU) {
				// The server's data field is read as an integer, and 0 counts as a failed update
				// even when the response code is success.
				if (Integer.parseInt(result.data.toString()) == 0) {
					ToastUtil.showToastShort(this, R.string.modify_failure);
				} else {
					UserInfo userInfo = (UserInfo) bundle.get("userinfo");
					// Saved before starting the pool tasks, because the runnable below reads the
					// profile back from SharedPrefManager.
					SharedPrefManager.getInstance().setUserInfo(userInfo);
					DLThreadPoolManager.getInstance().executeRunnable(new Runnable() {
						@Override
						public void run() {
							PalLog.d(TAG, "save updated user info to hx db");
							UserInfo userInfo = SharedPrefManager.getInstance().getUserInfo();
							EaseUser user = new EaseUser(userInfo.easemob_uid);
							user.setDltUid(userInfo.id);
							user.setAvatar(userInfo.headimgurl);
							user.setNickname(userInfo.nickname);
							DemoHelper.getInstance().saveEaseUser(user);
						}
					});
					// Nickname and avatar are sent to the chat service on separate pool tasks, so
					// this screen finishes without waiting for them.
					DLThreadPoolManager.getInstance().executeRunnable(new UpdateEaseMobNickName(userInfo.nickname));
					DLThreadPoolManager.getInstance().executeRunnable(new UploadEasemobAvatar(userInfo.headimgurl));
					setResult(RESULT_OK);
					finish();
				}
			} else {
				// On a response code other than success, the code goes to handleError and the
				// server message is shown as a toast.
				handleError(result.code);
				ToastUtil.showToastShort(this, result.message);
			}
		}
	}
}
