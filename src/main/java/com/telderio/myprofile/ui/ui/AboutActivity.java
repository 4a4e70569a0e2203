/*
 * Shows the about screen with a back button and fills the version line from the installed
 * package's versionName.
 */
package com.telderio.myprofile.ui.ui;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.telderio.myprofile.R;
import com.telderio.sdk.common.ui.BaseActivity;

/**
 * 关于我们: the app's name, version and what it is for.
 */
public class AboutActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        findViewById(R.id.left_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        try {
            // Flags 0 ask for no extra sections of the package info; only versionName is used.
            String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            ((TextView) findViewById(R.id.about_version)).setText(getString(R.string.profile_version, version));
        } catch (PackageManager.NameNotFoundException e) {
            // If the lookup fails, the stack trace is printed and the version line keeps whatever
            // the layout gave it.
            e.printStackTrace();
        }
    }
}
