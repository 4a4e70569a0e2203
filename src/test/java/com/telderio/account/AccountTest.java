package com.telderio.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.telderio.Backend;
import com.telderio.account.activity.AccountActivity;
import com.telderio.account.activity.InputUserInfoActivity;
import com.telderio.account.activity.LoginActivity;
import com.telderio.account.activity.WebActivity;
import com.telderio.account.activity.WechatWithPhoneActivity;
import com.telderio.sdk.common.SharedPrefManager;
import com.telderio.sdk.common.bean.UserInfo;
import com.telderio.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The account screens' jobs against the stand-in server: get a code, sign in by code, the first
 * profile, WeChat's return path and phone binding, the agreement page, the account page.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    private final List<ActivityController<?>> controllers = new ArrayList<ActivityController<?>>();

    @BeforeClass
    public static void startServer() throws Exception {
        Backend.start();
    }

    @After
    public void destroyScreens() {
        for (ActivityController<?> c : controllers) {
            c.pause().stop().destroy();
        }
    }

    private <T extends Activity> T launch(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        controllers.add(c);
        return c.get();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** A number the server knows only by its code: the 2010 reply's user id. */
    private static int newNumber(String mobile) throws Exception {
        Backend.api(null, "sso/sendcode", "mobile", mobile);
        return Backend.api(null, "sso/loginbycode", "mobile", mobile, "code", Backend.server.lastCode(mobile))
                .getJSONObject("data").getInt("id");
    }

    private LoginActivity signIn(String mobile, boolean getCode) throws Exception {
        LoginActivity login = launch(LoginActivity.class, null);
        type(login, R.id.login_num, mobile);
        if (getCode) {
            login.findViewById(R.id.check_code_btn).performClick();
            Backend.awaitToast("验证码发送成功");
        }
        type(login, R.id.login_password, getCode ? Backend.server.lastCode(mobile) : "000000");
        login.findViewById(R.id.login_btn).performClick();
        return login;
    }

    @Test
    public void getCodeNeedsANumberThenSendsAndCountsDown() throws Exception {
        LoginActivity login = launch(LoginActivity.class, null);
        TextView check = (TextView) login.findViewById(R.id.check_code_btn);
        check.performClick();
        assertEquals(login.getString(R.string.account_mobile_num_null_message), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        type(login, R.id.login_num, "13712340001");
        check.performClick();
        Backend.awaitToast("验证码发送成功");
        assertNotNull(Backend.server.lastCode("13712340001"));
        assertFalse(check.isEnabled());
        assertTrue(check.getText().toString().matches(login.getString(R.string.account_check_time_worker, "(60|59)")));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(check.isEnabled());
        assertEquals(login.getString(R.string.account_get_check_code), check.getText().toString());
    }

    @Test
    public void knownNumberSignsInAndOpensMainPage() throws Exception {
        int uid = Backend.newUser("13712340002", "Ann").id;

        LoginActivity login = signIn("13712340002", true);
        assertEquals("com.telderio.baseui.MainPage", Backend.awaitStarted(login).getComponent().getClassName());
        assertTrue(login.isFinishing());
        assertEquals(uid, SharedPrefManager.getInstance().getUserInfo().id);
        assertFalse(SharedPrefManager.getInstance().getAppToken().isEmpty());
    }

    @Test
    public void newNumberOpensTheFirstProfileWithUserAndCode() throws Exception {
        LoginActivity login = signIn("13712340003", true);
        Intent next = Backend.awaitStarted(login);
        assertEquals(InputUserInfoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Backend.server.lastCode("13712340003"), next.getStringExtra("code"));
        assertTrue(((UserInfo) next.getParcelableExtra("user_info")).id > 0);
    }

    @Test
    public void wrongCodeShowsTheServersMessage() throws Exception {
        signIn("13712340004", false);
        Backend.awaitToast("验证码错误");
    }

    @Test
    public void unreachableServerShowsNetError() throws Exception {
        System.setProperty("api.host", "http://127.0.0.1:1");
        try {
            LoginActivity login = signIn("13712340005", false);
            Backend.awaitToast(login.getString(com.telderio.sdk.network.R.string.net_request_error));
        } finally {
            System.setProperty("api.host", Backend.host);
        }
    }

    @Test
    public void firstProfileSubmitCompletesTheAccount() throws Exception {
        UserInfo user = new UserInfo();
        user.id = newNumber("13712340006");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InputUserInfoActivity.class);
        intent.putExtra("user_info", user).putExtra("code", Backend.server.lastCode("13712340006"));
        InputUserInfoActivity screen = launch(InputUserInfoActivity.class, intent);
        type(screen, R.id.input_nickname, "Bob");
        screen.findViewById(R.id.btn_ok).performClick();
        assertEquals("请上传头像", ShadowToast.getTextOfLatestToast());

        screen.findViewById(R.id.sex_next).performClick();
        popup().getContentView().findViewById(R.id.upload_man).performClick();
        screen.findViewById(R.id.position_next).performClick();
        View areas = popup().getContentView();
        ListView provinces = (ListView) areas.findViewById(R.id.province_list);
        provinces.performItemClick(null, 0, 0);
        ((ListView) areas.findViewById(R.id.city_list)).performItemClick(null, 0, 0);
        screen.findViewById(R.id.btn_ok).performClick();
        assertEquals("com.telderio.baseui.MainPage", Backend.awaitStarted(screen).getComponent().getClassName());
        UserInfo stored = SharedPrefManager.getInstance().getUserInfo();
        assertEquals("Bob", stored.nickname);
        assertEquals(user.id, stored.id);
    }

    @Test
    public void avatarFromTheCameraIsUploadedAndShown() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InputUserInfoActivity.class);
        InputUserInfoActivity screen = launch(InputUserInfoActivity.class, intent.putExtra("user_info", new UserInfo()));
        screen.findViewById(R.id.user_head_icon).performClick();
        popup().getContentView().findViewById(R.id.upload_photograph).performClick();
        Intent camera = shadowOf(screen).getNextStartedActivityForResult().intent;
        File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        FileOutputStream out = new FileOutputStream(photo);
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);

        Backend.awaitToast(screen.getString(R.string.upload_success));
        HttpURLConnection stored = (HttpURLConnection) new URL(Backend.host + "/sample-bucket/head_icon/" + photo.getName()).openConnection();
        assertEquals(photo.length(), stored.getContentLength());
        ImageView head = (ImageView) screen.findViewById(R.id.user_head_icon);
        for (int i = 0; i < 200 && head.getDrawable() == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(head.getDrawable());
    }

    private static PopupWindow popup() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void weChatReturnSignsInThenBindsAPhone() throws Exception {
        LoginActivity login = launch(LoginActivity.class, null);
        login.findViewById(R.id.wechat).performClick();
        assertEquals(login.getString(R.string.wechat_no_install), ShadowToast.getTextOfLatestToast());

        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "wx-auth-1";
        resp.state = "telderio";
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = "com.telderio";
        args.targetClassName = WXEntryActivity.class.getName();
        args.content = "weixin://sendresp";
        args.bundle = new Bundle();
        args.bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        resp.toBundle(args.bundle);
        MMessageActV2.send(RuntimeEnvironment.getApplication(), args);
        WXEntryActivity entry = launch(WXEntryActivity.class, Backend.awaitStarted(login));
        assertTrue(entry.isFinishing());

        Intent next = Backend.awaitStarted(login);
        assertEquals(WechatWithPhoneActivity.class.getName(), next.getComponent().getClassName());
        assertNull(shadowOf(login).getNextStartedActivity());
        WechatWithPhoneActivity bind = launch(WechatWithPhoneActivity.class, next);
        type(bind, R.id.login_num, "13712340007");
        bind.findViewById(R.id.check_code_btn).performClick();
        Backend.awaitToast("验证码发送成功");
        type(bind, R.id.login_password, Backend.server.lastCode("13712340007"));
        bind.findViewById(R.id.btn_ok).performClick();
        assertEquals("com.telderio.baseui.MainPage", Backend.awaitStarted(bind).getComponent().getClassName());
        assertEquals("13712340007", SharedPrefManager.getInstance().getUserInfo().mobile);
    }

    @Test
    public void agreementLinkOpensTheAgreementPage() throws Exception {
        LoginActivity login = launch(LoginActivity.class, null);
        login.findViewById(R.id.xieyi).performClick();
        WebActivity web = launch(WebActivity.class, Backend.awaitStarted(login));
        assertEquals(Backend.host + "/agreement.html", shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    @Test
    public void accountPageOpensLoginOrTriesWeChat() throws Exception {
        AccountActivity account = launch(AccountActivity.class, null);
        account.findViewById(R.id.login_btn).performClick();
        assertEquals(LoginActivity.class.getName(), Backend.awaitStarted(account).getComponent().getClassName());
        account.findViewById(R.id.wechat_btn).performClick();
        assertEquals(account.getString(R.string.wechat_no_install), ShadowToast.getTextOfLatestToast());
    }
}
