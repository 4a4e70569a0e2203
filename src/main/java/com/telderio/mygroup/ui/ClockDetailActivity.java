/*
 * Shows one check-in record, fetched by id, with its author, note, time, image grid, likers and
 * comments, and lets the user like, comment, reply, copy, and delete. Each like or comment change
 * is applied to the local ClockDetail and redrawn through refreshViews before the request is
 * posted. networkCallBack then dispatches on the request code, undoes those local changes on
 * failure, and forwards command messages to the chat ids packed into the request bundle. If the
 * server reports the check-in gone, the screen closes with RESULT_RECORD_DELETE; otherwise finish
 * stores the edited record locally and returns it.
 */
package com.telderio.mygroup.ui;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.telderio.baseui.ConfirmDialog;
import com.telderio.mygroup.R;
import com.telderio.mygroup.adapter.NineGridLayoutAdapter;
import com.telderio.mygroup.model.ClockControlResponse;
import com.telderio.mygroup.model.ClockDetail;
import com.telderio.mygroup.model.ClockMember;
import com.telderio.mygroup.model.CommentBean;
import com.telderio.mygroup.net.NetConstants;
import com.telderio.mygroup.view.CommentToolBar;
import com.telderio.sdk.common.BaseApplication;
import com.telderio.sdk.common.PalLog;
import com.telderio.sdk.common.SharedPrefManager;
import com.telderio.sdk.common.bean.DltCmdMsg;
import com.telderio.sdk.common.bean.UserInfo;
import com.telderio.sdk.common.glide.GlideHelper;
import com.telderio.sdk.common.glide.GlideRoundTransform;
import com.telderio.sdk.common.manager.DltCmdMsgManager;
import com.telderio.sdk.common.ui.BaseActivity;
import com.telderio.sdk.common.utils.DateUtil;
import com.telderio.sdk.common.utils.DeviceUtil;
import com.telderio.sdk.common.utils.StringUtils;
import com.telderio.sdk.common.utils.ToastUtil;
import com.telderio.sdk.common.utils.UiUtils;
import com.telderio.sdk.db.ClockRecordsDBManager;
import com.telderio.sdk.db.model.ClockRecord;
import com.telderio.sdk.network.NetManager;
import com.telderio.sdk.network.Result;
import com.telderio.sdk.network.listener.OnNetCallBack;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.w4lle.library.NineGridlayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as the network callback for all of its own requests and as the click and long-click handler
 * for its fixed views and the comment rows it inflates. mClockDetail holds the server copy that
 * local actions mutate, and mUserInfo holds the signed-in user compared against it.
 */
public class ClockDetailActivity extends BaseActivity implements OnNetCallBack, View.OnClickListener, View.OnLongClickListener {

	private static final String TAG = ClockDetailActivity.class.getSimpleName();

	/**
	 * Extra key for the record id; initData reads it and finishWithDeleteRecord writes it back
	 * into the result.
	 */
	private static final String CLOCK_ID = "clock_id";
	/**
	 * Extra key under which finish returns the updated ClockRecord to the caller.
	 */
	private static final String CLOCK_RECORD = "clock_record";
	/**
	 * Shared key for CommentFragment arguments and for carrying a comment through a request bundle
	 * back to networkCallBack.
	 */
	private static final String COMMENT_BEAN = "comment_bean";

	/**
	 * Fragment manager tag that lets initData and getCommentFragment find a comment dialog
	 * restored after recreation instead of adding a second one.
	 */
	private static final String COMMENT_FRAGMENT = "CommentFragment";

	private View mRootView;
	private ImageView mUserIconIv;
	private TextView mUserNameTv;
	private TextView mClockTimeTv;
	private TextView mClockNoteTv;
	private TextView mLikeNumTv;
	private TextView mLikeNumTv2;
	private TextView mCommentNumTv;
	private NineGridlayout mNineGridLayout;

	private GridLayout mLikePersonGrid;
	private LinearLayout mCommentLayout;
	private LinearLayout mCommentButton;
	private LinearLayout mLikeButton;
	private CheckBox mLikeIconCb2;
	private TextView mDeleteTv;

	private CommentFragment mCommentFragment;
	private UserInfo mUserInfo;
	/**
	 * Stays null until the detail request succeeds; finish and sendCommend both check for null
	 * before using it.
	 */
	private ClockDetail mClockDetail;

	private NineGridLayoutAdapter mNineAdapter;

	/**
	 * Holds -1 when the intent carries no id, which makes initData close the screen.
	 */
	private int mClockId;

	private CommentToolBar mCommentToolBar;

	/**
	 * One list reused by every image tap; the tap handler clears and refills it each time.
	 */
	private ArrayList<ImageItem> imageItems = new ArrayList<>();

	/**
	 * Result code for a check-in that no longer exists or was deleted here, kept apart from
	 * RESULT_OK so the caller can drop the record rather than update it.
	 */
	public static int RESULT_RECORD_DELETE = 1007;

	/**
	 * Passes only the record id, so the comment dialog is not opened automatically; the result
	 * arrives in the fragment's onActivityResult under requestCode.
	 */
	public static void startClockDetailForResult(Fragment fragment, int clockRecordId, int requestCode) {
		Intent openDetail = new Intent(fragment.getActivity(), ClockDetailActivity.class);
		openDetail.putExtra(CLOCK_ID, clockRecordId);
		fragment.startActivityForResult(openDetail, requestCode);
	}

	public static void startClockDetailForResult(Activity activity, int clockRecordId, int requestCode) {
		Intent openDetail = new Intent(activity, ClockDetailActivity.class);
		openDetail.putExtra(CLOCK_ID, clockRecordId);
		activity.startActivityForResult(openDetail, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_clock_detail);
		initActionbar();
		// Views are bound before initData so that responses and refreshViews have targets to write
		// into.
		initViews();
		initData();
		initCommentBar();
	}

	/**
	 * Builds the popup shown on a long press of the note or a comment: copy places the text on the
	 * clipboard, and reply opens the comment dialog.
	 */
	private void initCommentBar() {
		mCommentToolBar = new CommentToolBar(this);
		mCommentToolBar.setOnShareClickListener(new CommentToolBar.OnShareClickListener() {

			@Override
			public void onCopyClick(View v, CommentBean bean) {
				if (!TextUtils.isEmpty(bean.content)) {
					ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
					if (clipboard != null) {
						// Before Honeycomb the clipboard takes plain text; later versions take a
						// ClipData. The toast appears only when text was copied, but the popup is
						// dismissed in every case.
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
							clipboard.setText(bean.content);
						} else {
							ClipData clip = ClipData.newPlainText("label", bean.content);
							clipboard.setPrimaryClip(clip);
						}
						ToastUtil.showToastLong(ClockDetailActivity.this, R.string.comment_copy_success);
					}
				}
				mCommentToolBar.dismiss();
			}
		});
		mCommentToolBar.setOnReplyClickListener(new CommentToolBar.OnReplyClickListener() {

			@Override
			public void onReplyClick(View v, CommentBean bean) {
				mCommentToolBar.dismiss();
				// The note's bean (id 0) is answered by a plain comment.
				showCommentFrag(bean.id != 0 ? bean : null);
			}
		});
	}

	private void initViews() {
		mRootView = findViewById(R.id.clock_detail_view);
		mUserIconIv = (ImageView) findViewById(R.id.user_icon_iv);
		mUserNameTv = (TextView) findViewById(R.id.user_name_tv);
		mClockNoteTv = (TextView) findViewById(R.id.clock_note_tv);
		mClockTimeTv = (TextView) findViewById(R.id.clock_time_tv);
		mLikePersonGrid = (GridLayout) findViewById(R.id.like_person_grid);
		mLikeNumTv = (TextView) findViewById(R.id.like_num_tv);
		mLikeNumTv2 = (TextView) findViewById(R.id.like_num_tv2);
		mCommentNumTv = (TextView) findViewById(R.id.comment_num_tv);
		mLikeIconCb2 = (CheckBox) findViewById(R.id.like_cb2);
		mNineGridLayout = (NineGridlayout) findViewById(R.id.nineGridayout);
		mCommentLayout = (LinearLayout) findViewById(R.id.comment_layout);
		mCommentButton = (LinearLayout) findViewById(R.id.comment_button);
		mLikeButton = (LinearLayout) findViewById(R.id.like_button);
		mCommentButton.setOnClickListener(this);
		mLikeButton.setOnClickListener(this);
		mUserIconIv.setOnClickListener(this);
		mUserNameTv.setOnClickListener(this);
		mDeleteTv = (TextView) findViewById(R.id.delete_clock_tv);
		mDeleteTv.setOnClickListener(this);
	}

	private void initData() {
		// A missing or negative id closes the screen before any request is sent; mClockDetail
		// stays null, so finish sets no result.
		mClockId = getIntent().getIntExtra(CLOCK_ID, -1);
		if (mClockId < 0) {
			finish();
		} else {
			mUserInfo = SharedPrefManager.getInstance().getUserInfo();
			// The id goes in the query string of a GET request; the reply arrives in
			// networkCallBack under CLOCK_DETAIL_REQUEST.
			String body = "?clock_id=" + mClockId;
			NetManager.getInstance().requestGetNetworkData(this, CLOCK_DETAIL_REQUEST,
					null, "https://api.clockgroup.example/v4/group/clock" + body);
			// show_comment opens the comment dialog right away, before the detail request returns;
			// a recreated screen already has it back from its saved state.
			boolean isShowComment = getIntent().getBooleanExtra("show_comment", false);
			if (isShowComment && getSupportFragmentManager().findFragmentByTag(COMMENT_FRAGMENT) == null) {
				showCommentFrag(null);
			}
		}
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
	}

	@Override
	public void onPreExecute(int requestCode) {
		showLoadingView();
	}

	@Override
	public void networkCallBack(int requestCode, Bundle data, Result result) {
		// The loading view is hidden for every request code before the dispatch below.
		hideLoadingView();

		if (requestCode == CLOCK_DETAIL_REQUEST) {
			if (result.code == Result.RESPONSE_CODE_SU) {
				GsonBuilder builder = new GsonBuilder();
				// Registering booleanAsIntAdapter for both the boxed and primitive types lets
				// flags such as is_like parse whether the server sends true, 1 or "true".
				builder.registerTypeAdapter(Boolean.class, booleanAsIntAdapter);
				builder.registerTypeAdapter(boolean.class, booleanAsIntAdapter);
				Gson gson = builder.create();
				mClockDetail = gson.fromJson(result.data.toString(), ClockDetail.class);
				refreshViews();
			} else if (NetConstants.CLOCK_DELETE_CODE == result.code) {
				finishWithDeleteRecord();
				ToastUtil.showToastShort(this, R.string.clock_has_delete_msg);
			} else {
				// Any other failure leaves nothing to show, so the message is reported and the
				// screen closes.
				ToastUtil.showToastShort(this, result.message);
				finish();
			}
		} else if (requestCode == CLOCK_LIKE_REQUEST) {
			if (result.code == Result.RESPONSE_CODE_SU) {
				ClockControlResponse ccResponse = result.getBean(ClockControlResponse.class);
				// A non-zero result is the new like id. It and the action time go into the command
				// message, which exists only when clickLike built one because the liker is not the
				// owner. A zero result means the change was not applied, so the optimistic toggle
				// made in clickLike is flipped back.
				if (ccResponse.result != 0) {
					DltCmdMsg dltCmdMsg = (DltCmdMsg) data.getSerializable("DltCmdMsg");
					String emChatId = data.getString("emChatId");
					if (dltCmdMsg != null && !TextUtils.isEmpty(emChatId)) {
						dltCmdMsg.timestamp = ccResponse.action_time;
						dltCmdMsg.like_id = ccResponse.result;
						DltCmdMsgManager.getInstance().sendDltMsg(emChatId, dltCmdMsg);
					}
				} else {
					refreshLikeState();
				}
			} else if (NetConstants.CLOCK_DELETE_CODE == result.code) {
				finishWithDeleteRecord();
				ToastUtil.showToastShort(this, R.string.clock_has_delete_msg);
			} else {
				// On failure the optimistic toggle is undone before the error is shown.
				refreshLikeState();
				ToastUtil.showToastShort(this, result.message);
				handleError(result.code);
			}
		} else if (requestCode == SEND_COMMENT_REQUEST) {
			CommentBean commentBean = data.getParcelable(COMMENT_BEAN);
			if (result.code == Result.RESPONSE_CODE_SU) {
				ClockControlResponse ccResponse = result.getBean(ClockControlResponse.class);
				// A result of 1 is handled as a rejection and the optimistic comment is removed.
				// Any other value is stored as the comment's id, and a positive id later makes the
				// comment deletable through sendDeleteCommend.
				if (1 != ccResponse.result) {
					commentBean.id = ccResponse.result;
					DltCmdMsg dltCmdMsg = (DltCmdMsg) data.getSerializable("DltCmdMsg");
					dltCmdMsg.comment_id = commentBean.id;
					String[] emChatArray = data.getStringArray("emChatIdArray");
					// sendCommend adds no array when nobody needs notifying, for example when the
					// owner comments on their own check-in.
					if (emChatArray != null && emChatArray.length > 0) {
						dltCmdMsg.timestamp = ccResponse.action_time;
						// Two ids are present only when a non-owner replies to another non-owner.
						// With A replying to B on O's check-in, the array is {O, B}. Both
						// recipients get a reply message carrying the same comment id, check-in
						// data and timestamp: one is the original object, the other a freshly
						// built copy.
						if (emChatArray.length == 2) {
							if (TextUtils.equals(emChatArray[0], mClockDetail.easemob_uid)) {
								DltCmdMsgManager.getInstance().sendDltMsg(emChatArray[1], dltCmdMsg);
								DltCmdMsg replyDltCmdMsg = DltCmdMsgManager.getInstance().constructCommentReplyCmdMsg(
										dltCmdMsg.comment_id, dltCmdMsg.clock_id,
										dltCmdMsg.clock_title, dltCmdMsg.clock_image,
										dltCmdMsg.reply_from_id, dltCmdMsg.reply_from_name,
										dltCmdMsg.reply_from_icon, dltCmdMsg.reply_text, dltCmdMsg.timestamp);
								DltCmdMsgManager.getInstance().sendDltMsg(emChatArray[0], replyDltCmdMsg);
							} else {
								DltCmdMsgManager.getInstance().sendDltMsg(emChatArray[0], dltCmdMsg);
								DltCmdMsg replyDltCmdMsg = DltCmdMsgManager.getInstance().constructCommentReplyCmdMsg(
										dltCmdMsg.comment_id, dltCmdMsg.clock_id,
										dltCmdMsg.clock_title, dltCmdMsg.clock_image,
										dltCmdMsg.reply_from_id, dltCmdMsg.reply_from_name,
										dltCmdMsg.reply_from_icon, dltCmdMsg.reply_text, dltCmdMsg.timestamp);
								DltCmdMsgManager.getInstance().sendDltMsg(emChatArray[1], replyDltCmdMsg);
							}
						} else {
							DltCmdMsgManager.getInstance().sendDltMsg(emChatArray[0], dltCmdMsg);
						}
					}
				} else {
					deleteLocalCommend(commentBean);
				}
			} else if (NetConstants.CLOCK_DELETE_CODE == result.code) {
				finishWithDeleteRecord();
				ToastUtil.showToastShort(this, R.string.clock_has_delete_msg);
			} else {
				deleteLocalCommend(commentBean);
				ToastUtil.showToastShort(this, result.message);
				handleError(result.code);
			}
		} else if (requestCode == DELETE_COMMENT_REQUEST) {
			CommentBean commentBean = data.getParcelable(COMMENT_BEAN);
			if (result.code == Result.RESPONSE_CODE_SU) {
				// The data is a bare number; a non-zero value means the comment was removed and it
				// is dropped locally, while zero leaves the list unchanged.
				int deleteResult = Integer.parseInt(result.data.toString());
				if (0 != deleteResult) {
					deleteLocalCommend(commentBean);
				}
			} else if (NetConstants.CLOCK_DELETE_CODE == result.code) {
				finishWithDeleteRecord();
				ToastUtil.showToastShort(this, R.string.clock_has_delete_msg);
			} else {
				ToastUtil.showToastShort(this, result.message);
				handleError(result.code);
			}
		} else if (requestCode == DELETE_CLOCK_REQUEST) {
			if (result.code == Result.RESPONSE_CODE_SU) {
				finishWithDeleteRecord();
			} else {
				ToastUtil.showToastShort(this, result.message);
				handleError(result.code);
			}
		}
	}

	/**
	 * Rebuilds the whole screen from mClockDetail on every call. The like grid and comment list
	 * are cleared and re-inflated, so repeated calls after each local change never duplicate rows.
	 */
	private void refreshViews() {
		if (mClockDetail != null) {

			mLikeNumTv.setText(getString(R.string.like_num, mClockDetail.like_num));
			mLikeNumTv2.setText("" + mClockDetail.like_num);
			mCommentNumTv.setText("" + mClockDetail.comments);

			Glide.with(BaseApplication.getAppInstance())
					.load(GlideHelper.getSmallImgUrl(mClockDetail.headimgurl))
					.placeholder(R.drawable.ic_default_person_drawable_middle_corner)
					.error(R.drawable.ic_default_person_drawable_middle_corner)
					.transform(new GlideRoundTransform(this, 20))
					.into(mUserIconIv);
			mUserNameTv.setText(mClockDetail.nickname);
			// The server time format "yyyy-MM-dd HH:mm:ss" is reparsed and shown as month, day,
			// hour and minute.
			Date createTime = DateUtil.stringtoDate(mClockDetail.create_time, "yyyy-MM-dd HH:mm:ss");
			mClockTimeTv.setText(getString(R.string.clock_create_time,
					DateUtil.dateToString(createTime, "MM月dd日 HH:mm")));
			mClockNoteTv.setText(mClockDetail.note);
			// Tagging the note with a CommentBean lets onLongClick and the copy action treat the
			// note like a comment.
			mClockNoteTv.setTag(R.id.comment_tag_key, new CommentBean(mClockDetail.note));
			mClockNoteTv.setOnLongClickListener(this);
			mLikeIconCb2.setChecked(mClockDetail.is_like);

			// The delete button appears only when the signed-in user wrote this check-in.
			if (mClockDetail.uid == mUserInfo.id) {
				mDeleteTv.setVisibility(View.VISIBLE);
			} else {
				mDeleteTv.setVisibility(View.GONE);
			}

			if (mClockDetail.imgs.length > 0) {
				mNineGridLayout.setVisibility(View.VISIBLE);
				final List<String> imgsList = Arrays.asList(mClockDetail.imgs);
				disPlayImagesList(imgsList);
			} else {
				mNineGridLayout.setVisibility(View.GONE);
			}

			List<ClockMember> likeList = mClockDetail.likeList;
			mLikePersonGrid.removeAllViews();
			if (likeList != null && likeList.size() > 0) {
				for (ClockMember clockMember : likeList) {
					View view = getLayoutInflater().inflate(R.layout.item_like_person, null);
					ImageView likePersonIv = (ImageView) view.findViewById(R.id.like_person_iv);
					Glide.with(BaseApplication.getAppInstance())
							.load(GlideHelper.getSmallImgUrl(clockMember.headimgurl))
							.placeholder(R.drawable.ic_default_person_drawable_middle_corner)
							.error(R.drawable.ic_default_person_drawable_middle_corner)
							.transform(new GlideRoundTransform(this, 20))
							.into(likePersonIv);
					// Liker avatars are tagged under like_tag_key so mPersonTrendListener opens
					// that liker's trends page.
					likePersonIv.setTag(R.id.like_tag_key, clockMember);
					likePersonIv.setOnClickListener(mPersonTrendListener);
					mLikePersonGrid.addView(view);
				}
			}

			List<CommentBean> commentList = mClockDetail.commentList;
			mCommentLayout.removeAllViews();
			if (commentList != null && commentList.size() > 0) {
				for (CommentBean commentBean : commentList) {
					View view = getLayoutInflater().inflate(R.layout.item_comment_layout, null);
					ImageView commentUserIv = (ImageView) view.findViewById(R.id.user_icon_iv);
					Glide.with(BaseApplication.getAppInstance())
							.load(GlideHelper.getSmallImgUrl(commentBean.from_headimgurl))
							.placeholder(R.drawable.ic_default_person_drawable_middle_corner)
							.error(R.drawable.ic_default_person_drawable_middle_corner)
							.transform(new GlideRoundTransform(this, 20))
							.into(commentUserIv);
					// The avatar opens the commenter's trends page, while a tap on the rest of the
					// row goes to onClick.
					commentUserIv.setTag(R.id.comment_tag_key, commentBean);
					commentUserIv.setOnClickListener(mPersonTrendListener);
					TextView commentNameTv = (TextView) view.findViewById(R.id.user_name_tv);
					commentNameTv.setText(commentBean.from_nick);
					TextView commentTimeTv = (TextView) view.findViewById(R.id.comment_time_tv);
					long commentTime = DateUtil.stringToLong(commentBean.create_time,
							"yyyy-MM-dd HH:mm:ss");
					commentTimeTv.setText(DateUtil.getScreenTime(commentTime));
					TextView commentContentTv = (TextView) view.findViewById(R.id.comment_content_tv);
					// A to_uid of zero or less marks a plain comment; otherwise the reply format
					// is used with the replied-to name coloured.
					if (commentBean.to_uid <= 0) {
						commentContentTv.setText(commentBean.content);
					} else {
						SpannableString spannableString = new SpannableString(
								getString(R.string.comment_reply_content, commentBean.to_nick, commentBean.content));
						// The span colours to_nick.length() characters starting at offset 3; for
						// to_nick "Ann" that is characters 3 to 5. The comment_reply_content
						// format must therefore place the name at offset 3.
						spannableString.setSpan(
								new ForegroundColorSpan(getResources().getColor(R.color.comment_name_color)),
								3, 3 + commentBean.to_nick.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						commentContentTv.setText(spannableString);
					}
					// The row tag lets onClick choose between reply and delete and lets
					// onLongClick open the popup.
					view.setTag(R.id.comment_tag_key, commentBean);
					view.setOnClickListener(this);
					view.setOnLongClickListener(this);
					mCommentLayout.addView(view);
				}
			}
		} else {
			// A response that parsed to null closes the screen.
			finish();
		}
	}


	// 展示图片九宫格
	private void disPlayImagesList(final List<String> imgsList) {
		mNineAdapter = new NineGridLayoutAdapter(this, imgsList);
		mNineGridLayout.setAdapter(mNineAdapter);
		mNineGridLayout.setOnItemClickListerner(new NineGridlayout.OnItemClickListerner() {
			/**
			 * 展示图片
			 * @param view 当前点击的图片
			 * @param position 当前图片位置
			 */
			@Override
			public void onItemClick(View view, int position) {
				// Middle-size URLs for every image are built at tap time so the preview can page
				// through all of them, starting at the tapped position.
				imageItems.clear();
				for (int i = 0; i < imgsList.size(); i++) {
					ImageItem imageItem = new ImageItem();
					String source = imgsList.get(i);
					imageItem.path = GlideHelper.getMiddleImgUrl(source);
					imageItems.add(imageItem);
				}
				Intent intent = new Intent(ClockDetailActivity.this, ImagePreviewActivity.class);
				intent.putExtra(ImagePicker.EXTRA_SELECTED_IMAGE_POSITION, position);
				intent.putExtra(ImagePicker.EXTRA_IMAGE_ITEMS, imageItems);
				startActivity(intent);
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Fixed views are matched first; any other view that carries a CommentBean tag is a
		// comment row.
		if (v == mCommentButton) {
			showCommentFrag(null);
		} else if (v == mLikeButton) {
			clickLike();
		} else if (v == mUserIconIv || v == mUserNameTv) {
			UiUtils.gotoUserInfoActivity(ClockDetailActivity.this, mClockDetail.uid);
		} else if (v == mDeleteTv) {
			deleteClock();
		} else if (v.getTag(R.id.comment_tag_key) instanceof CommentBean) {
			CommentBean commentBean = (CommentBean) v.getTag(R.id.comment_tag_key);
			// Tapping your own comment asks to delete it; tapping anyone else's opens a reply to
			// that person.
			if (commentBean.from_uid != mUserInfo.id) {
				showCommentFrag(commentBean);
			} else {
				deleteCommend(commentBean);
			}
		}
	}

	@Override
	public boolean onLongClick(View v) {
		CommentBean commentBean = (CommentBean) v.getTag(R.id.comment_tag_key);
		// Comment rows (non-zero id) anchor the popup halfway across and raise it by the row's
		// height; the note is raised by a further 25dp.
		if (commentBean.id != 0) {
			mCommentToolBar.showAsDropDown(v, v.getWidth() / 2, -v.getHeight());
		} else {
			mCommentToolBar.showAsDropDown(v, 0, -v.getHeight() - DeviceUtil.dip2px(this, 25));
		}
		mCommentToolBar.setData(commentBean);
		// Returning true consumes the long press, so no click follows it.
		return true;
	}

	private void clickLike() {
		HashMap<String, String> params = new HashMap<>();
		params.put("clock_id", "" + mClockDetail.id);
		// The type is taken from the current state: 1 to like and 0 to unlike. A check-in not yet
		// liked sends type 1.
		int type = mClockDetail.is_like ? 0 : 1;
		params.put("type", "" + type);

		Bundle bundle = new Bundle();
		// The owner is notified only when someone else likes the check-in; the message carries the
		// note cut to 20 characters and the first image, or null if there is none.
		if (mUserInfo.id != mClockDetail.uid) {
			DltCmdMsg dltCmdMsg;
			if (!mClockDetail.is_like) {
				dltCmdMsg = DltCmdMsgManager.getInstance().constructLikeCmdMsg(-1,
						mClockDetail.id, StringUtils.getPreNumText(mClockDetail.note, 20),
						(mClockDetail.imgs == null || mClockDetail.imgs.length == 0) ? null : mClockDetail.imgs[0],
						mUserInfo.id, mUserInfo.nickname,
						mUserInfo.headimgurl, DateUtil.getNow());
			} else {
				dltCmdMsg = DltCmdMsgManager.getInstance().constructUnLikeCmdMsg(-1,
						mClockDetail.id, StringUtils.getPreNumText(mClockDetail.note, 20),
						(mClockDetail.imgs == null || mClockDetail.imgs.length == 0) ? null : mClockDetail.imgs[0],
						mUserInfo.id, mUserInfo.nickname,
						mUserInfo.headimgurl, DateUtil.getNow());
			}
			bundle.putSerializable("DltCmdMsg", dltCmdMsg);
			bundle.putString("emChatId", mClockDetail.easemob_uid);
		}
		NetManager.getInstance().requestPostNetworkData(ClockDetailActivity.this,
				CLOCK_LIKE_REQUEST, bundle,
				"https://api.clockgroup.example/v4/fans/likes",
				params, null);

		// The like is toggled locally before the response; networkCallBack toggles it again if the
		// server refuses.
		refreshLikeState();
	}

	/**
	 * Flips is_like and adjusts the count and likers list, then redraws. With like_num 5 and
	 * already liked, the count becomes 4 and the user's first entry by id is removed; a second
	 * call restores 5 and adds the user back.
	 */
	private void refreshLikeState() {
		mClockDetail.is_like = !mClockDetail.is_like;
		mLikeIconCb2.setChecked(mClockDetail.is_like);
		ClockMember clockMember = new ClockMember();

		if (!mClockDetail.is_like) {
			mClockDetail.like_num -= 1;
			List<ClockMember> likeList = mClockDetail.likeList;
			for (ClockMember member : likeList) {
				if (member.id == mUserInfo.id) {
					mClockDetail.likeList.remove(member);
					// Breaking right after remove ends the for-each loop before its iterator can
					// throw ConcurrentModificationException.
					break;
				}
			}
		} else {
			mClockDetail.like_num += 1;
			clockMember.id = mUserInfo.id;
			clockMember.nickname = mUserInfo.nickname;
			clockMember.headimgurl = mUserInfo.headimgurl;
			mClockDetail.likeList.add(clockMember);
		}
		refreshViews();
	}

	public void showCommentFrag(CommentBean commentBean) {
		getCommentFragment(commentBean).show(getSupportFragmentManager(), COMMENT_FRAGMENT);
	}

	/**
	 * Keeps a single dialog instance, taken from the field or found by tag, and replaces its
	 * arguments with the comment being answered, or null for a plain comment.
	 */
	private CommentFragment getCommentFragment(CommentBean commentBean) {
		if (mCommentFragment == null) {
			mCommentFragment = (CommentFragment) getSupportFragmentManager().findFragmentByTag(COMMENT_FRAGMENT);
			if (mCommentFragment == null) {
				mCommentFragment = new CommentFragment();
			}
		}
		Bundle bundle = new Bundle();
		bundle.putParcelable(COMMENT_BEAN, commentBean);
		mCommentFragment.setArguments(bundle);
		return mCommentFragment;
	}

	/**
	 * Adds the comment locally with the sender's details and the current time, redraws, and then
	 * posts it. networkCallBack later either stores the server id on it or removes it again.
	 */
	public void sendCommend(CommentBean replyCommend, String content) {
		// A comment sent before the detail request has returned has no check-in to go to.
		if (mClockDetail == null) {
			return;
		}
		CommentBean commentBean = new CommentBean();
		commentBean.content = content;
		commentBean.from_uid = mUserInfo.id;
		commentBean.from_nick = mUserInfo.nickname;
		commentBean.from_headimgurl = mUserInfo.headimgurl;

		if (replyCommend != null) {
			commentBean.to_uid = replyCommend.from_uid;
			commentBean.to_nick = replyCommend.from_nick;
			commentBean.to_headimgurl = replyCommend.from_headimgurl;
			commentBean.to_easemob_uid = replyCommend.from_easemob_uid;
		}

		commentBean.create_time = DateUtil.getNow();
		mClockDetail.commentList.add(commentBean);
		mClockDetail.comments += 1;
		mClockDetail.is_comment = true;
		refreshViews();

		Bundle bundle = new Bundle();
		bundle.putParcelable(COMMENT_BEAN, commentBean);
		//发送CMDMsg
		DltCmdMsg dltCmdMsg;
		HashMap<String, String> params = new HashMap<>();
		params.put("clock_id", "" + mClockDetail.id);
		params.put("content", content);
		params.put("from_uid", "" + mUserInfo.id);
		// to_uid is sent only for a reply, that is, when replyCommend was non-null.
		if (commentBean.to_uid > 0) {
			params.put("to_uid", "" + replyCommend.from_uid);
		}

		if (commentBean.to_uid <= 0) {
			dltCmdMsg = DltCmdMsgManager.getInstance().constructCommentCmdMsg(-1,
					mClockDetail.id, StringUtils.getPreNumText(mClockDetail.note, 20),
					(mClockDetail.imgs == null || mClockDetail.imgs.length == 0) ? null : mClockDetail.imgs[0],
					mUserInfo.id, mUserInfo.nickname, mUserInfo.headimgurl,
					content, DateUtil.getNow());
		} else {
			dltCmdMsg = DltCmdMsgManager.getInstance().constructCommentReplyCmdMsg(-1,
					mClockDetail.id, StringUtils.getPreNumText(mClockDetail.note, 20),
					(mClockDetail.imgs == null || mClockDetail.imgs.length == 0) ? null : mClockDetail.imgs[0],
					mUserInfo.id, mUserInfo.nickname, mUserInfo.headimgurl,
					content, DateUtil.getNow());
		}
		bundle.putSerializable("DltCmdMsg", dltCmdMsg);

		// Recipients are chosen as follows: a plain comment by a non-owner goes to the owner; the
		// owner replying to someone else goes to that person; a non-owner replying to the owner
		// goes to the owner; a non-owner replying to another non-owner goes to both. All other
		// cases notify nobody.
		if (commentBean.to_uid <= 0) {
			if (commentBean.from_uid != mClockDetail.uid) {
				bundle.putStringArray("emChatIdArray", new String[]{mClockDetail.easemob_uid});
			}
		} else if (commentBean.from_uid == mClockDetail.uid && commentBean.to_uid != mClockDetail.uid) {
			bundle.putStringArray("emChatIdArray", new String[]{commentBean.to_easemob_uid});
		} else if (commentBean.from_uid != mClockDetail.uid) {
			if (commentBean.to_uid == mClockDetail.uid) {
				bundle.putStringArray("emChatIdArray", new String[]{commentBean.to_easemob_uid});
			} else {
				bundle.putStringArray("emChatIdArray", new String[]{mClockDetail.easemob_uid, commentBean.to_easemob_uid});
			}
		}

		NetManager.getInstance().requestPostNetworkData(ClockDetailActivity.this,
				SEND_COMMENT_REQUEST, bundle,
				"https://api.clockgroup.example/v4/fans/comments", params, null);
	}

	private void deleteCommend(final CommentBean commentBean) {
		final ConfirmDialog confirmDialog = new ConfirmDialog(this,
				getString(R.string.app_name),
				getString(R.string.delete),
				getString(R.string.cancel),
				getString(R.string.delete_this_comment));
		confirmDialog.setClicklistener(new ConfirmDialog.ClickListenerInterface() {
			@Override
			public void doConfirm() {
				sendDeleteCommend(commentBean);
				confirmDialog.dismiss();
			}

			@Override
			public void doCancel() {
				confirmDialog.dismiss();
			}
		});
		confirmDialog.show();
	}

	private void deleteClock() {
		final ConfirmDialog confirmDialog = new ConfirmDialog(this,
				getString(R.string.app_name),
				getString(R.string.delete),
				getString(R.string.cancel),
				getString(R.string.delete_this_clock));
		confirmDialog.setClicklistener(new ConfirmDialog.ClickListenerInterface() {
			@Override
			public void doConfirm() {
				HashMap<String, String> params = new HashMap<>();
				// Uses the id from the intent, so this works independently of mClockDetail.
				params.put("clock_id", "" + mClockId);

				NetManager.getInstance().requestPostNetworkData(ClockDetailActivity.this,
						DELETE_CLOCK_REQUEST, null,
						"https://api.clockgroup.example/v4/group/clock-del", params, null);
				confirmDialog.dismiss();
			}

			@Override
			public void doCancel() {
				confirmDialog.dismiss();
			}
		});
		confirmDialog.show();
	}

	// 发送评论删除请求
	private void sendDeleteCommend(CommentBean commentBean) {
		// Only comments that already have a server id are sent, so a comment whose send response
		// has not arrived yet cannot be deleted.
		if (commentBean.id > 0) {
			HashMap<String, String> params = new HashMap<>();
			params.put("comment_id", String.valueOf(commentBean.id));
			Bundle bundle = new Bundle();
			bundle.putParcelable(COMMENT_BEAN, commentBean);
			NetManager.getInstance().requestPostNetworkData(ClockDetailActivity.this,
					DELETE_COMMENT_REQUEST, bundle,
					"https://api.clockgroup.example/v4/fans/comment-del",
					params, null);
		}
	}

	/**
	 * Removes the comment, decrements the count, and sets is_comment to true only if a remaining
	 * comment was written by the current user.
	 */
	private void deleteLocalCommend(CommentBean commentBean) {
		mClockDetail.commentList.remove(commentBean);
		mClockDetail.comments -= 1;
		mClockDetail.is_comment = false;
		for (CommentBean tempCommentBean : mClockDetail.commentList) {
			if (tempCommentBean.from_uid == mUserInfo.id) {
				mClockDetail.is_comment = true;
				break;
			}
			mClockDetail.is_comment = false;
		}
		refreshViews();
	}

	@Override
	public void finish() {
		// The DB write failing is logged and ignored so the screen still closes, and the record is
		// returned as RESULT_OK.
		if (mClockDetail != null) {
			ClockRecord clockRecord = ClockDetail.detailToRecord(mClockDetail);
			try {
				ClockRecordsDBManager.getInstance().updateClockRecord(this, mUserInfo.id, clockRecord);
			} catch (Exception e) {
				e.printStackTrace();
			}
			Intent data = getIntent();
			data.putExtra(CLOCK_RECORD, clockRecord);
			PalLog.d(TAG, "detail comments:" + clockRecord.comments);
			setResult(Activity.RESULT_OK, data);
		}
		super.finish();
	}

	public void finishWithDeleteRecord() {
		Intent data = getIntent();
		data.putExtra(CLOCK_ID, mClockId);
		setResult(RESULT_RECORD_DELETE, data);
		// Calls super.finish to bypass the override, so RESULT_RECORD_DELETE is not replaced by
		// RESULT_OK and the deleted record is not written to the database.
		super.finish();
	}

	/**
	 * Opens a personal trends page from a liker avatar (like_tag_key) or a comment avatar
	 * (comment_tag_key), using the member id or the commenter id.
	 */
	View.OnClickListener mPersonTrendListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getTag(R.id.like_tag_key) instanceof ClockMember) {
				ClockMember clockMember = (ClockMember) v.getTag(R.id.like_tag_key);
				PersonalTrendsActivity.startPersonalTrends(ClockDetailActivity.this, clockMember.id);
			} else if (v.getTag(R.id.comment_tag_key) instanceof CommentBean) {
				CommentBean commentBean = (CommentBean) v.getTag(R.id.comment_tag_key);
				PersonalTrendsActivity.startPersonalTrends(ClockDetailActivity.this, commentBean.from_uid);
			}
		}
	};

	// 获取布尔值返回方式
	private static final TypeAdapter<Boolean> booleanAsIntAdapter = new TypeAdapter<Boolean>() {
		// Writes JSON booleans, and writes null as JSON null.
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
			// Number tokens are true when non-zero, so 2 gives true and 0 gives false. Strings go
			// through Boolean.parseBoolean, so only "true" in any case gives true, and "1" gives
			// false. Null returns null, and any other token throws.
			JsonToken peek = in.peek();
			switch (peek) {
				case BOOLEAN:
					return in.nextBoolean();
				// booleans sent as numbers
				case NUMBER:
					return in.nextInt() != 0;
				// booleans sent as strings
				case STRING:
					return Boolean.parseBoolean(in.nextString());
				case NULL:
					in.nextNull();
					return null;
				default:
					throw new IllegalStateException("Expected BOOLEAN or NUMBER but was " + peek);
			}
		}
	};

}
