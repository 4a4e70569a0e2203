/*
 * Launch screen that either shows the guide pager or forwards straight on. When showGuidePages is
 * true it shows the drawables in GUIDE_PAGES, and the adapter's NextModule clears the first-use
 * flag, opens the login screen and finishes. Otherwise an empty stored app token leads to the
 * login screen and any other token to the main page, and the splash finishes at once.
 */
package com.telderio.splash.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;

import com.telderio.sdk.common.AppSettings;
import com.telderio.sdk.common.SharedPrefManager;
import com.telderio.splash.R;
import com.telderio.splash.adapter.GuideAdapter;

public class SplashActivity extends Activity{
    private ViewPager mSplashPager;
    private static int[] GUIDE_PAGES = {R.drawable.guide_0, R.drawable.guide_1, R.drawable.guide_2};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (showGuidePages()) {
            setContentView(R.layout.activity_splash);

            mSplashPager = (ViewPager) findViewById(R.id.splash_pager);
            // With a limit equal to the page count (3), every page stays attached, which
            // GuideAdapter needs because its destroyItem removes nothing.
            mSplashPager.setOffscreenPageLimit(GUIDE_PAGES.length);
            GuideAdapter adapter = new GuideAdapter(this, GUIDE_PAGES);
            adapter.setNextModule(new GuideAdapter.NextModule() {

                @Override
                public void onNext() {
                    AppSettings.setFirstTimeUse(SplashActivity.this, false);
                    Intent intent = new Intent();
            		// Targets are named by string, so a missing activity class fails only when
            		// startActivity runs.
            		intent.setClassName(SplashActivity.this, "com.telderio.account.activity.LoginActivity");
            		startActivity(intent);
            		SplashActivity.this.finish();
                }
            });
            mSplashPager.setAdapter(adapter);

        } else {
            if(TextUtils.isEmpty(SharedPrefManager.getInstance().getAppToken())){
            	Intent intent = new Intent();
        		intent.setClassName(this, "com.telderio.account.activity.LoginActivity");
        		startActivity(intent);
             }else{
            	Intent intent = new Intent();
      		    intent.setClassName(this, "com.telderio.baseui.MainPage");
      		    startActivity(intent);
             }
            // Finishing in both branches keeps the splash out of the back stack.
            finish();
        }
    }

    /**
     * Example: first use with 3 pages gives true; neither first use nor a new version gives false,
     * so routing happens without guides.
     */
    private boolean showGuidePages() {
        //is first time use or new version?
        return (AppSettings.isFirstTimeUse(this) && GUIDE_PAGES.length > 0) || AppSettings.isNewVersion(this);
    }
}
