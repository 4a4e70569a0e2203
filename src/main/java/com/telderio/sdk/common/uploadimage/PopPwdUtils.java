/*
 * Centered full-screen popup that asks for a six-character password and reports the outcome
 * through PopPwdInterface.getYesOrNo. A text watcher keeps pwd equal to the input while it is
 * exactly six characters long, and empty otherwise. OK with an empty pwd shows a toast and leaves
 * the popup open; otherwise it closes the popup and reports pwd with 0. Cancel closes it and
 * reports the current pwd with -1. showSoftKeyboard is a separate static helper that raises the
 * keyboard for an edit text.
 */
package com.telderio.sdk.common.uploadimage;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.telderio.sdk.common.R;
import com.telderio.sdk.common.interfacePack.PopPwdInterface;
import com.telderio.sdk.common.utils.ToastUtil;

public class PopPwdUtils implements View.OnClickListener {


    private PopupWindow ulPhotoPw;
    private PopPwdInterface mInterface;
    /**
     * Starts empty, so OK pressed before any typing is refused.
     */
    private String pwd = "";
    private Context mContext;

    public PopPwdUtils() {}

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.btn_ok) {
            if (TextUtils.isEmpty(pwd)) {
                ToastUtil.showToastShort(mContext, "密码为空或位数不正确");
            } else {
                ulPhotoPw.dismiss();
                mInterface.getYesOrNo(pwd, 0);
            }
        } else if (i == R.id.cancle) {
            ulPhotoPw.dismiss();
            // Cancel passes whatever pwd holds: a six-character value if one was entered,
            // otherwise empty. The 0 and -1 codes tell confirm and cancel apart.
            mInterface.getYesOrNo(pwd, -1);
        }
    }

    public PopPwdUtils(View view, Context context, PopPwdInterface allBack) {
        this.mContext = context;
        this.mInterface = allBack;
        View uploadphotoView = LayoutInflater.from(context).inflate(R.layout.pop_pwd_layout, null);
        ulPhotoPw = new PopupWindow(uploadphotoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        ulPhotoPw.setBackgroundDrawable(ContextCompat.getDrawable(context, android.R.color.transparent));
        // Unlike the other popups in this package, this one stays focusable, which the EditText
        // needs to receive key input.
        ulPhotoPw.setFocusable(true);
        ulPhotoPw.setAnimationStyle(R.style.upload_photos_popwin_anim_style);
        EditText mPwd = (EditText) uploadphotoView.findViewById(R.id.input_pwd);
        mPwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // only a complete 6-digit input counts as a password
                if (s.toString().length() == 6) {
                    pwd = s.toString();
                } else {
                    // Any other length, for example five characters or a seventh one added, clears
                    // pwd, so OK is refused until exactly six are present.
                    pwd = "";
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        TextView ok = (TextView) uploadphotoView.findViewById(R.id.btn_ok);
        TextView cancle = (TextView) uploadphotoView.findViewById(R.id.cancle);
        ok.setOnClickListener(this);
        cancle.setOnClickListener(this);
        ulPhotoPw.showAtLocation(view, Gravity.CENTER, 0, 0);
    }

    public static void showSoftKeyboard(final EditText editText, final Context context) {
        // Does nothing if either argument is null; otherwise it asks the input method to show the
        // keyboard for editText with flags 0.
        if (editText != null && context != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(editText, 0);
        }
    }
}
