/*
 * Stand-in for the Easemob demo's screen that picks a group member to @-mention. The app has its
 * own (PickAtDltUserActivity) and uses this class only for its name, as a log tag.
 */
package com.hyphenate.chatuidemo.ui;

import android.app.Activity;

public class PickAtUserActivity extends Activity {
}
