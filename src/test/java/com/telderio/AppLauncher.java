package com.telderio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.telderio.account.activity.LoginActivity;
import com.telderio.splash.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;

/**
 * The app's start, run by hand (README): opens SplashActivity as Android would, follows the screens it
 * opens, prints each activity with its texts and saves a PNG of the last one (-Dscreenshot, default
 * target/screen.png). -Dapi.host points the app at a running stand-in server. With -Dmobile it taps
 * through the guide and, on the sign-in screen, types the number and asks for a code, or with -Dcode
 * also types the code and signs in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        String mobile = System.getProperty("mobile");
        String code = System.getProperty("code");
        Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        for (int i = 0; i < 6; i++) {
            idle(activity, 20);
            print(activity);
            if (mobile != null && activity instanceof SplashActivity && !activity.isFinishing()) {
                ViewPager pager = (ViewPager) activity.findViewById(com.telderio.splash.R.id.splash_pager);
                ((View) pager.getAdapter().instantiateItem(pager, pager.getAdapter().getCount() - 1)).performClick();
            } else if (mobile != null && activity instanceof LoginActivity) {
                ((EditText) activity.findViewById(com.telderio.account.R.id.login_num)).setText(mobile);
                if (code == null) {
                    activity.findViewById(com.telderio.account.R.id.check_code_btn).performClick();
                } else {
                    ((EditText) activity.findViewById(com.telderio.account.R.id.login_password)).setText(code);
                    activity.findViewById(com.telderio.account.R.id.login_btn).performClick();
                }
                mobile = null;
                idle(activity, 200);
                System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
            }
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next == null) {
                break;
            }
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            activity = Robolectric.buildActivity(type, next).setup().get();
        }
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        String file = System.getProperty("screenshot", "target/screen.png");
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("screenshot: " + file);
    }

    /** Lets replies arrive: runs the main looper for a while, or until another screen is started. */
    private static void idle(Activity activity, int rounds) throws InterruptedException {
        for (int i = 0; i < rounds && shadowOf(activity).peekNextStartedActivity() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
    }

    private static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getName());
        printTexts(activity.getWindow().getDecorView());
    }

    private static void printTexts(View view) {
        if (view instanceof TextView && view.isShown()) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            if (text.length() > 0 || hint != null) {
                System.out.println("  " + text + (hint != null ? " [" + hint + "]" : ""));
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
