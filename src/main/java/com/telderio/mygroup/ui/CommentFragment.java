/*
 * Dialog with one text box and a send button: it reads the optional comment being answered from
 * its arguments and shows it in the hint, and on send it passes the trimmed text to the hosting
 * ClockDetailActivity, then closes.
 */
package com.telderio.mygroup.ui;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.telderio.mygroup.R;
import com.telderio.mygroup.model.CommentBean;
import com.telderio.sdk.common.utils.ToastUtil;

/**
 * Comment box of a check-in's page: a reply when argument comment_bean holds the comment
 * answered, a new comment when it is null. Sends through ClockDetailActivity.sendCommend.
 */
public class CommentFragment extends DialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_comment, container, false);
        // With no arguments, or no comment_bean in them, replyComment stays null and the text is
        // sent as a new comment.
        final CommentBean replyComment = getArguments() == null ? null
                : (CommentBean) getArguments().getParcelable("comment_bean");
        final EditText input = (EditText) view.findViewById(R.id.comment_input);
        if (replyComment != null) {
            input.setHint(getString(R.string.comment_reply_hint, replyComment.from_nick));
        }
        view.findViewById(R.id.comment_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = input.getText().toString().trim();
                // trim() makes input of only spaces count as empty, so a toast appears and the
                // dialog stays open for the text to be corrected.
                if (TextUtils.isEmpty(content)) {
                    ToastUtil.showToastShort(getActivity(), R.string.comment_can_not_null);
                    return;
                }
                ((ClockDetailActivity) getActivity()).sendCommend(replyComment, content);
                // The host activity must be a ClockDetailActivity, since the line above casts to
                // it. replyComment, which is null for a new comment, goes with the text, and the
                // dialog closes only after the hand-off.
                dismiss();
            }
        });
        return view;
    }
}
