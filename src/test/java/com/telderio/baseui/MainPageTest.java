package com.telderio.baseui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telderio.Backend;
import com.telderio.R;
import com.telderio.sdk.common.bean.UserInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainPageTest {
    private UserInfo me;

    @Before
    public void setUp() throws Exception {
        me = Backend.signIn(Backend.newUser("13900000" + (int) (Math.random() * 900 + 100), "Me"));
    }

    static void dump(View v, String indent) {
        String extra = v instanceof TextView ? " '" + ((TextView) v).getText() + "'" : "";
        String id = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "";
        if (v.isShown()) System.out.println(indent + v.getClass().getSimpleName() + " " + id + extra);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), indent + " ");
    }

    @Test
    public void explore() throws Exception {
        MainPage page = Robolectric.buildActivity(MainPage.class).setup().get();
        for (int i = 0; i < 40; i++) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(50); }
        dump(page.getWindow().getDecorView(), "");
        page.findViewById(R.id.tab_clock).performClick();
        for (int i = 0; i < 40; i++) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(50); }
        dump(page.getWindow().getDecorView(), "");
        page.findViewById(R.id.tab_me).performClick();
        for (int i = 0; i < 40; i++) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(50); }
        dump(page.getWindow().getDecorView(), "");
    }
}
