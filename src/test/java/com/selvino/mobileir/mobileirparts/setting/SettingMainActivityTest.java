/*
 * Exercises SettingMainActivity through Robolectric: switches that persist across a restart, the
 * temperature-unit and language dialogs, factory reset, and the account and logout rows that
 * depend on login. The test registers itself on RxBus to record language-change posts, so tests
 * can check how many were sent and with what value. Settings are read back through
 * AppSettingsManager and SharePreferenceUtil, not only through the screen.
 */
package com.selvino.mobileir.mobileirparts.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.Switch;
import android.widget.TextView;

import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.selvino.mobileir.mobileirparts.R;
import com.selvino.mobileir.mobileirparts.login.activitys.LoginActivity;
import com.selvino.mobileir.mobileirparts.login.utils.SharePreferenceUtil;
import com.selvino.mobileir.mobileirparts.manager.AppSettingsManager;
import com.selvino.mobileir.mobileirparts.utils.RxBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingMainActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Values posted on the RXBUS_CHANGE_LAUNAGE tag, in the order they arrive.
     */
    private final List<Integer> languagePosts = new ArrayList<>();

    @Subscribe(tags = {@Tag("RXBUS_CHANGE_LAUNAGE")})
    public void onLanguageChanged(Integer value) {
        languagePosts.add(value);
    }

    @Before
    public void listen() {
        // Registered before each test and unregistered after it, so each test's list sees only its
        // own posts.
        RxBus.get().register(this);
    }

    @After
    public void stopListening() {
        RxBus.get().unregister(this);
    }

    private static void idle() {
        // Runs the tasks queued on the main looper, such as work posted by clicks and dialogs.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the dialog behind a settings row and picks one of its items. */
    private static void choose(SettingMainActivity screen, int row, int item) {
        screen.findViewById(row).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Clicks the item with both position and id set to item; the idle after it runs what the
        // choice posts.
        dialog.getListView().performItemClick(null, item, item);
        idle();
    }

    @Test
    public void switchesKeepTheirStateAcrossARestart() {
        ActivityController<SettingMainActivity> first = Robolectric.buildActivity(SettingMainActivity.class).setup();
        Switch watermark = first.get().findViewById(R.id.watermark_swicth);
        // Watermark starts on. One click turns it off, and the first activity is fully torn down
        // before a new one reads the stored value.
        assertTrue(watermark.isChecked());
        watermark.performClick();
        first.pause().stop().destroy();
        SettingMainActivity again = Robolectric.setupActivity(SettingMainActivity.class);
        assertFalse(((Switch) again.findViewById(R.id.watermark_swicth)).isChecked());
        ((Switch) again.findViewById(R.id.album_resync)).performClick();
        // One click on album_resync, read back in yet another new activity, leaves it off.
        assertFalse(((Switch) Robolectric.setupActivity(SettingMainActivity.class).findViewById(R.id.album_resync)).isChecked());
    }

    @Test
    public void fahrenheitIsKeptAndReadBack() {
        SettingMainActivity screen = Robolectric.setupActivity(SettingMainActivity.class);
        // Item 2 is stored as temperature-unit index 2, and reopening the dialog must show that
        // same item checked.
        choose(screen, R.id.setting_temp_unit_layout, 2);
        assertEquals(2, AppSettingsManager.Companion.getTempUnitIndex(app));
        screen.findViewById(R.id.setting_temp_unit_layout).performClick();
        assertEquals(2, ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getCheckedItemPosition());
    }

    @Test
    public void englishSwitchesTheLanguage() {
        ActivityController<SettingMainActivity> controller = Robolectric.buildActivity(SettingMainActivity.class).setup();
        // The logged-out label in the default language, before English is chosen.
        assertEquals("登录", ((TextView) controller.get().findViewById(R.id.exit_loging01)).getText().toString());
        choose(controller.get(), R.id.setting_language_layout, 1);
        assertEquals(1, AppSettingsManager.Companion.getLanguageIndex(app));
        // Choosing item 1 stores index 1 and posts 1 exactly once; the label on the same
        // controller's activity then reads Log in.
        assertEquals("[1]", languagePosts.toString());
        assertEquals("Log in", ((TextView) controller.get().findViewById(R.id.exit_loging01)).getText().toString());
    }

    @Test
    public void factoryResetClearsSettingsAndLogin() {
        // Non-default settings and a logged-in state are stored before the screen opens, so the
        // reset has something to clear.
        AppSettingsManager.Companion.putTempUnitIndex(app, 2);
        AppSettingsManager.Companion.putWatermarkSwitch(app, false);
        SharePreferenceUtil.setRegisterState(app, true);
        SharePreferenceUtil.setLoginPhonePassword(app, "secret");
        SettingMainActivity screen = Robolectric.setupActivity(SettingMainActivity.class);
        screen.findViewById(R.id.setting_reset_factory_layout).performClick();
        idle();
        // The confirm dialog is shown as a fragment, and its OK button is found in the first
        // fragment's view.
        screen.getSupportFragmentManager().getFragments().get(0).getView()
                .findViewById(R.id.dialog_ok_button).performClick();
        idle();
        assertEquals(0, AppSettingsManager.Companion.getTempUnitIndex(app));
        assertTrue(AppSettingsManager.Companion.getWatermarkSwitch(app));
        assertFalse(SharePreferenceUtil.getRegisterState(app));
        assertEquals("", SharePreferenceUtil.getLoginPhonePassword(app));
        // After the reset the language index reads 1, and a single post of 1 is seen on the bus.
        assertEquals(1, AppSettingsManager.Companion.getLanguageIndex(app));
        assertEquals("[1]", languagePosts.toString());
        assertTrue(screen.isFinishing());
        // Two activities are started, in order: the app's launcher activity, then
        // SettingMainActivity itself.
        Intent launcher = shadowOf(screen).getNextStartedActivity();
        assertEquals(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).getComponent(), launcher.getComponent());
        assertEquals(SettingMainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void accountRowAndLogoutFollowTheLoginState() {
        SettingMainActivity loggedOut = Robolectric.setupActivity(SettingMainActivity.class);
        loggedOut.findViewById(R.id.setting_account_safe).performClick();
        // Logged out, the account row starts nothing and only shows a toast, while the logout row
        // opens LoginActivity.
        assertNull(shadowOf(loggedOut).getNextStartedActivity());
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        loggedOut.findViewById(R.id.exit_loging).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(loggedOut).getNextStartedActivity().getComponent().getClassName());

        // A register state of true with an email password makes the screen show the logged-in
        // label and open the account screen.
        SharePreferenceUtil.setRegisterState(app, true);
        SharePreferenceUtil.setLoginEmailPassword(app, "secret");
        SettingMainActivity loggedIn = Robolectric.setupActivity(SettingMainActivity.class);
        assertEquals("退出登录", ((TextView) loggedIn.findViewById(R.id.exit_loging01)).getText().toString());
        loggedIn.findViewById(R.id.setting_account_safe).performClick();
        assertEquals(SettingAccountActivity.class.getName(), shadowOf(loggedIn).getNextStartedActivity().getComponent().getClassName());
        loggedIn.findViewById(R.id.exit_loging).performClick();
        // Logging out clears the register state and the email password, starts no activity and
        // finishes the screen.
        assertFalse(SharePreferenceUtil.getRegisterState(app));
        assertEquals("", SharePreferenceUtil.getLoginEmailPassword(app));
        assertNull(shadowOf(loggedIn).getNextStartedActivity());
        assertTrue(loggedIn.isFinishing());
    }
}
