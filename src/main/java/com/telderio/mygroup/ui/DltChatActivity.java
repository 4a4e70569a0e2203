/*
 * Checks the intent for a chat user id, sets the toolbar title and back button, and places a
 * ChatFragment for that id in the chat_page container.
 */
package com.telderio.mygroup.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.telderio.mygroup.R;
import com.telderio.sdk.common.ui.BaseActivity;

/**
 * One-to-one chat with the chat user of extra userId, titled with extra userName.
 */
public class DltChatActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String userId = getIntent().getStringExtra("userId");
        // Without a user id there is no one to chat with, so the activity closes before any layout
        // is set.
        if (TextUtils.isEmpty(userId)) {
            finish();
            return;
        }
        setContentView(R.layout.activity_dlt_chat);
        // When userName is missing or empty, the title falls back to the raw userId.
        String userName = getIntent().getStringExtra("userName");
        ((TextView) findViewById(R.id.toolbar_title)).setText(TextUtils.isEmpty(userName) ? userId : userName);
        findViewById(R.id.left_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // After recreation the fragment manager restores the ChatFragment itself, so adding it
        // only on a fresh start keeps one chat page rather than two.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.chat_page, ChatFragment.newInstance(userId, 0))
                    .commit();
        }
    }
}
