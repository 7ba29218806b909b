/*
 * Runs the app's account screens under Robolectric against an AccountServer created for each test,
 * whose maps of issued codes, accounts, tokens and pushed messages the assertions read directly.
 * Each test types into fields and clicks buttons on activities it builds, and settle() waits until
 * every OkHttp call and its main-looper callback is done before toasts, saved preferences and
 * server state are checked. The conflict test instead runs the whole app through Host, so tearDown
 * resets Host as well as stopping the server.
 */
package com.selvino.mobileir.mobileirparts.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.app.AlertDialog;
import android.widget.TextView;

import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.selvino.mobileir.host.Host;
import com.selvino.mobileir.host.HostSurfaceView;
import com.selvino.mobileir.mobileirparts.Constants;
import com.selvino.mobileir.mobileirparts.R;
import com.selvino.mobileir.mobileirparts.home.activity.RealTimeVideoActivity;
import com.selvino.mobileir.mobileirparts.login.activitys.EmailRegistrationActivity;
import com.selvino.mobileir.mobileirparts.login.activitys.LoginActivity;
import com.selvino.mobileir.mobileirparts.login.activitys.MobileRegistrationActivity;
import com.selvino.mobileir.mobileirparts.login.activitys.ResetPasswordActivity;
import com.selvino.mobileir.mobileirparts.login.utils.AliyunEMAS;
import com.selvino.mobileir.mobileirparts.login.utils.MD5Utils;
import com.selvino.mobileir.mobileirparts.login.utils.SharePreferenceUtil;
import com.selvino.mobileir.mobileirparts.setting.PersonalInfoActivity;
import com.selvino.mobileir.mobileirparts.setting.SettingAccountActivity;
import com.zhy.http.okhttp.OkHttpUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

import host.AccountServer;
import okhttp3.Request;
import okhttp3.Response;

/** Account jobs through the app's own screens against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    private static final String PHONE = "13800000001";
    private AccountServer server;
    private Context ctx;

    @Before
    public void setUp() throws Exception {
        // SERVER_URL is a shared static, so it is pointed at this test's own server before any
        // activity is built.
        server = new AccountServer();
        Constants.SERVER_URL = server.url();
        ctx = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // Host keeps app-wide state between tests unless it is reset here.
        Host.reset();
        server.stop();
    }

    /** Runs the main looper until no HTTP call is running and every callback has run. */
    private static void settle() throws InterruptedException {
        // Up to 1000 rounds with a 10 ms sleep allow about ten seconds before the test fails.
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (OkHttpUtils.getOkHttpClient().dispatcher().runningCallsCount() == 0) {
                // A callback run by the first idle may start another call, so the looper is idled
                // again and the count rechecked before returning.
                shadowOf(Looper.getMainLooper()).idle();
                if (OkHttpUtils.getOkHttpClient().dispatcher().runningCallsCount() == 0) return;
            }
            Thread.sleep(10);
        }
        fail("the server calls did not finish");
    }

    /**
     * Sets the text directly, so text-change listeners still fire but no key, focus or editor
     * action event is sent.
     */
    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    private static void click(Activity a, int id) throws InterruptedException {
        // Settling after every click lets the next assertion see the server's reply and any toast
        // it caused.
        a.findViewById(id).performClick();
        settle();
    }

    private void assertToast(int id) {
        // Only the latest toast is read, so each check must come right after its click.
        assertEquals(ctx.getString(id), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void registerPhoneThenLogIn() throws Exception {
        // server.pushed keeps one array per message, with the target device as its first entry,
        // which the push assertions read.
        server.bindDevice(PHONE, "other-device");
        Activity reg = Robolectric.buildActivity(MobileRegistrationActivity.class).setup().get();
        type(reg, R.id.mobile_number, PHONE);
        click(reg, R.id.mobile_get_code);
        // The code is the one the server recorded for this number.
        type(reg, R.id.mobile_coding, server.codes.get(PHONE));
        type(reg, R.id.mobile_code, "secret1");
        type(reg, R.id.mobile_repaass_code, "secret1");
        click(reg, R.id.mobile_logining);

        // The server stores the MD5 of the typed password, not the text.
        assertEquals(MD5Utils.md5("secret1"), server.accounts.get(PHONE).password);
        assertToast(R.string.login_success);
        assertTrue(reg.isFinishing());
        assertTrue(SharePreferenceUtil.getRegisterState(ctx));
        assertEquals(PHONE, server.tokens.get(SharePreferenceUtil.getToken(ctx)));
        // the account's other device is told of this login, this one is not
        assertEquals(1, server.pushed.size());
        assertEquals("other-device", server.pushed.get(0)[0]);

        // a second registration of the number is refused
        Activity again = Robolectric.buildActivity(MobileRegistrationActivity.class).setup().get();
        type(again, R.id.mobile_number, PHONE);
        // Only the number is filled in, and that alone is enough to get the refusal.
        click(again, R.id.mobile_logining);
        assertToast(R.string.is_registration);

        // the login screen is filled with the saved account and logs in with it
        SharePreferenceUtil.setToken(ctx, "");
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(PHONE, ((TextView) login.findViewById(R.id.mobile_number)).getText().toString());
        click(login, R.id.mobile_logining01);
        assertToast(R.string.login_success);
        assertTrue(login.isFinishing());
        assertEquals(PHONE, server.tokens.get(SharePreferenceUtil.getToken(ctx)));
    }

    @Test
    @Config(shadows = HostSurfaceView.class)
    public void aLoginOnAnotherDeviceLogsThisOneOut() throws Exception {
        server.addAccount(PHONE, MD5Utils.md5("secret1"));
        Host.grantPermissions();
        Host.launch();
        // The login below is opened over this live screen, and the test later expects the same
        // instance back on top.
        Host.run(2100);
        Activity live = Host.top();
        assertTrue(live instanceof RealTimeVideoActivity);
        Activity login = Host.open(new Intent(ctx, LoginActivity.class));
        type(login, R.id.mobile_number, PHONE);
        type(login, R.id.mobile_code, "secret1");
        click(login, R.id.mobile_logining01);
        Host.run(200);
        assertTrue(Host.top() == live);
        // A successful login binds the push service to the phone number.
        assertEquals(PHONE, PushServiceFactory.getBoundAccount());
        // a plain start of the live screen (a notification tap) is no conflict
        Host.open(new Intent(ctx, RealTimeVideoActivity.class));
        Host.run(200);
        assertEquals(PHONE, PushServiceFactory.getBoundAccount());
        assertTrue(SharePreferenceUtil.getToken(ctx).length() > 0);

        // the other device's login tells the account's devices, this one among them
        JSONArray ids = new JSONObject(get(AliyunEMAS.QueryDevicesByAccount(PHONE))).getJSONObject("DeviceIds").getJSONArray("DeviceId");
        for (int i = 0; i < ids.length(); i++) get(AliyunEMAS.PushMessageToAndroid(ids.getString(i)));
        Host.run(500);
        assertEquals("", SharePreferenceUtil.getToken(ctx));
        // Concatenating both saved passwords checks in one assertion that neither is left.
        assertEquals("", SharePreferenceUtil.getLoginPhonePassword(ctx) + SharePreferenceUtil.getLoginEmailPassword(ctx));
        assertEquals(null, PushServiceFactory.getBoundAccount());
        AlertDialog conflict = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(conflict.isShowing());
        assertEquals(ctx.getString(R.string.login_conflict), shadowOf(conflict).getMessage().toString());
        // Confirming the conflict dialog is what brings up LoginActivity.
        conflict.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.run(200);
        assertTrue(Host.top() instanceof LoginActivity);
    }

    @Test
    public void switchingTabsAfterShorteningASavedNumberOrAddressKeepsTheCursorInTheText() throws Exception {
        SharePreferenceUtil.setLoginPhone(ctx, PHONE);
        SharePreferenceUtil.setLoginEmail(ctx, "ann@example.com");
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The saved number has 11 digits and the saved address 15 characters; shortening them to
        // 138 and ann means a cursor kept at a saved length would fall past the end of the text.
        type(login, R.id.mobile_number, "138");
        click(login, R.id.mail_login);
        type(login, R.id.mail_number, "ann");
        click(login, R.id.mobile_login);
        click(login, R.id.mail_login);
        // 3 is the end of ann after switching away and back.
        assertEquals(3, ((TextView) login.findViewById(R.id.mail_number)).getSelectionStart());
    }

    private static String get(String url) throws IOException {
        // Blocking call on the app's shared client; try-with-resources closes the response once
        // its body has been read.
        try (Response r = OkHttpUtils.getOkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            return r.body().string();
        }
    }

    @Test
    public void phoneLoginErrors() throws Exception {
        server.addAccount(PHONE, MD5Utils.md5("secret1"));
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The errors are checked in order: empty number, malformed number, unknown number, wrong
        // password, each input fixing the previous fault so the next message shows.
        click(login, R.id.mobile_logining01);
        assertToast(R.string.mobile_notnull);

        type(login, R.id.mobile_number, "12345");
        click(login, R.id.mobile_logining01);
        assertToast(R.string.input_right_mobile);

        type(login, R.id.mobile_number, "13800000002");
        type(login, R.id.mobile_code, "secret1");
        click(login, R.id.mobile_logining01);
        assertToast(R.string.phone_no_register);

        type(login, R.id.mobile_number, PHONE);
        type(login, R.id.mobile_code, "wrong1");
        click(login, R.id.mobile_logining01);
        assertToast(R.string.mobileormail_error);
        assertFalse(login.isFinishing());
        assertFalse(SharePreferenceUtil.getRegisterState(ctx));
    }

    @Test
    public void registerEmailThenLogIn() throws Exception {
        Activity reg = Robolectric.buildActivity(EmailRegistrationActivity.class).setup().get();
        type(reg, R.id.mobile_number, "ann@example.com");
        click(reg, R.id.mobile_get_code);
        // A wrong code is refused first, and the same screen then accepts the real one.
        type(reg, R.id.mobile_coding, "bad");
        click(reg, R.id.mobile_logining);
        assertToast(R.string.passcode_error);

        type(reg, R.id.mobile_coding, server.codes.get("ann@example.com"));
        type(reg, R.id.mobile_code, "secret2");
        type(reg, R.id.mobile_repaass_code, "secret2");
        click(reg, R.id.mobile_logining);
        assertToast(R.string.login_success);
        assertTrue(reg.isFinishing());

        SharePreferenceUtil.setToken(ctx, "");
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The mail tab must be chosen before its fields are filled and its button clicked.
        click(login, R.id.mail_login);
        type(login, R.id.mail_number, "ann@example.com");
        type(login, R.id.mail_code, "secret2");
        click(login, R.id.mail_logining01);
        assertToast(R.string.login_success);
        assertEquals("email", SharePreferenceUtil.getLoginType(ctx));
        assertEquals("ann@example.com", server.tokens.get(SharePreferenceUtil.getToken(ctx)));
    }

    @Test
    public void resetPassword() throws Exception {
        server.addAccount(PHONE, MD5Utils.md5("secret1"));
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // No settle here: the click only starts ResetPasswordActivity, and building it from that
        // intent gives it whatever extras the login screen passed.
        login.findViewById(R.id.mobile_miss_code).performClick();
        Intent next = shadowOf(login).getNextStartedActivity();
        Activity reset = Robolectric.buildActivity(ResetPasswordActivity.class, next).setup().get();
        type(reset, R.id.reset_account, PHONE);
        click(reset, R.id.reset_get_code);
        type(reset, R.id.reset_coding, server.codes.get(PHONE));
        type(reset, R.id.reset_password, "newpass1");
        type(reset, R.id.reset_repassword, "newpass1");
        click(reset, R.id.reset_submit);

        assertToast(R.string.reset_password_success);
        assertEquals(MD5Utils.md5("newpass1"), server.accounts.get(PHONE).password);
        assertEquals(LoginActivity.class.getName(),
                shadowOf(reset).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void personalInfoShowsNickname() throws Exception {
        // addAccount returns the stored account, so the nickname is set on the server's own
        // record; t1 is mapped on both sides as a logged-in session.
        server.addAccount(PHONE, MD5Utils.md5("secret1")).nickname = "Ann";
        server.tokens.put("t1", PHONE);
        SharePreferenceUtil.setToken(ctx, "t1");
        Activity info = Robolectric.buildActivity(PersonalInfoActivity.class).setup().get();
        // The profile arrives by a server call started during setup, so settling is needed before
        // the fields are read.
        settle();
        assertEquals("Ann", ((TextView) info.findViewById(R.id.personal_nickname)).getText().toString());
        assertEquals(PHONE, ((TextView) info.findViewById(R.id.personal_username)).getText().toString());
        assertEquals("Ann", PersonalInfoActivity.mNickname);
    }

    @Test
    public void networkChangeRelogsInAndLossClearsToken() throws Exception {
        server.addAccount(PHONE, MD5Utils.md5("secret1"));
        SharePreferenceUtil.setLoginPhone(ctx, PHONE);
        // The saved number and password are what the screen uses to log in again when the network
        // returns.
        SharePreferenceUtil.setLoginPhonePassword(ctx, "secret1");
        SharePreferenceUtil.setCurrentUserName(ctx, PHONE);
        Activity screen = Robolectric.buildActivity(SettingAccountActivity.class).setup().get();
        assertEquals(PHONE, ((TextView) screen.findViewById(R.id.account_username)).getText().toString());

        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // A connected Wi-Fi network plus this broadcast makes the screen log in again.
        ctx.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        settle();
        assertTrue(SharePreferenceUtil.getRegisterState(ctx));
        assertEquals(PHONE, server.tokens.get(SharePreferenceUtil.getToken(ctx)));

        shadowOf(cm).setActiveNetworkInfo(null);
        // With no active network the same broadcast logs out locally, emptying the token.
        ctx.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        settle();
        assertFalse(SharePreferenceUtil.getRegisterState(ctx));
        assertEquals("", SharePreferenceUtil.getToken(ctx));
    }
}
