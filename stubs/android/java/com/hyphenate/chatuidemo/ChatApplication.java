/*
 * Stand-in for the Easemob demo's application class: holds the current user's nick (never null)
 * and starts the chat client with the application context.
 */
package com.hyphenate.chatuidemo;

import android.app.Application;

public class ChatApplication extends Application {

    public static String currentUserNick = "";

    @Override
    public void onCreate() {
        super.onCreate();
        DemoHelper.getInstance().init(this);
    }
}
