package com.telderio.mygroup.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.telderio.mygroup.R;
import com.telderio.mygroup.model.CommentBean;

/**
 * Popup offering copy and reply for one comment; both callbacks receive the comment last passed to
 * setData.
 */
public class CommentToolBar extends PopupWindow {
    private View mToolBar;

    private TextView mCopy, mReply;

    private Context mContext;

    /**
     * Stays null until setData is called, and the callbacks then receive null.
     */
    private CommentBean bean = null;

    public CommentToolBar(Context context) {
        super(context);

        mContext = context;
        mToolBar = LayoutInflater.from(context).inflate(R.layout.comment_toolbar, null);
        setContentView(mToolBar);
        initToolBar();
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(mContext.getResources().getDrawable(android.R.color.transparent));
        // Focusable so the popup takes key input and the back key dismisses it.
        setFocusable(true);
        // Must follow initToolBar, which finds the two views the listeners attach to.
        setListener();
    }

    private void initToolBar() {
        if (mToolBar != null) {
            mReply = (TextView) mToolBar.findViewById(R.id.comment_toolbar_reply);
            mCopy = (TextView) mToolBar.findViewById(R.id.comment_toolbar_copy);
        }
    }

    private void setListener(){
        mCopy.setOnClickListener(clickListener);
        mReply.setOnClickListener(clickListener);
    }
    private View.OnClickListener clickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Any click that is not on copy is treated as reply.
            if (v == mCopy) {
                onCopyClick(v);
            } else {
                onReplyClick(v);
            }
        }
    };
    /**
     * 复制
     */
    public void onCopyClick(View view) {
        // Without a registered listener the click is ignored.
        if (mOnShareClickListener != null) {
            mOnShareClickListener.onCopyClick(view, bean);
        }
    }

    /**
     * 回复
     */
    public void onReplyClick(View view) {
        if (mOnReplyClickListener != null) {
            mOnReplyClickListener.onReplyClick(view, bean);
        }
    }

    private OnShareClickListener mOnShareClickListener;

    private OnReplyClickListener mOnReplyClickListener;

    public void setOnShareClickListener(OnShareClickListener onShareClickListener) {
        mOnShareClickListener = onShareClickListener;
    }

    public void setOnReplyClickListener(OnReplyClickListener onReplyClickListener) {
        mOnReplyClickListener = onReplyClickListener;
    }

    /**
     * Interface definition for a callback to be invoked
     * when the copy item is clicked.
     *
     */
    public interface OnShareClickListener {
        /**
         * Called when the copy item has been clicked.
         *
         * @param view    The view that was clicked within the ToolBar
         */
        void onCopyClick(View view, CommentBean bean);
    }

    /**
     * Interface definition for a callback to be invoked
     * when a reply item is clicked.
     *
     */
    public interface OnReplyClickListener {
        /**
         * Called when a reply item has been clicked.
         *
         * @param view    The view that was clicked within the ToolBar
         */
        void onReplyClick(View view, CommentBean bean);
    }

    /**
     * Call before showing so the callbacks get the comment this popup is for.
     */
    public void setData(CommentBean bean) {
        this.bean = bean;
    }


}
