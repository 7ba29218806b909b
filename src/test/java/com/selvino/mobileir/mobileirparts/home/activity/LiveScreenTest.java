/*
 * Drives the whole app under Robolectric. Each test plugs in a UsbThermalCamera, launches through
 * Host and advances the app in Host.run steps until the live screen shows frames. It then clicks
 * views or calls handlers directly, and checks what the IR surface last drew, view texts and
 * visibilities, stored files, or private fields read by reflection. The helpers form one path:
 * start grants permissions and plugs in, until polls a condition, and frame and pixel read the
 * HostSurfaceView shadow's last frame at sensor positions. The class fixes a 360 by 720 dp screen,
 * and end resets Host and static app state so that each test starts afresh.
 */
package com.selvino.mobileir.mobileirparts.home.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.content.pm.ActivityInfo;
import android.view.MotionEvent;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.support.design.widget.NavigationView;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvino.mobileir.host.Host;
import com.selvino.mobileir.host.HostSurfaceView;
import com.selvino.mobileir.mobileirparts.Constants;
import com.selvino.mobileir.mobileirparts.LogoActivity;
import com.selvino.mobileir.mobileirparts.MainApp;
import com.selvino.mobileir.mobileirparts.R;
import com.selvino.mobileir.mobileirparts.album.activity.AlbumActivity;
import com.selvino.mobileir.mobileirparts.login.utils.SharePreferenceUtil;
import com.selvino.mobileir.mobileirparts.setting.HelpInfoActivity01;
import com.selvino.mobileir.mobileirparts.setting.SettingAboutActivity;
import com.selvino.mobileir.mobileirparts.setting.SettingMainActivity;
import com.selvino.mobileir.mobileirparts.utils.DataUtils;
import com.selvino.mobileir.mobileirparts.view.RealTimeVideoFragment;
import com.selvino.mobileir.mobileirparts.view.popup.RealTimeVideoPalettePopup;
import com.selvino.mobileir.mobileirparts.view.popup.RealTimeVideoCustomPalettePopupWindow;
import com.selvino.mobileir.mobileirparts.view.HighLowCursorMarkShow;
import com.selvino.mobileir.mobileirparts.camera.VisCameraSurfaceView;
import com.selvino.mobileir.mobileirparts.manager.AppSettingsManager;
import com.selvino.mobileir.mobileirparts.utils.OtherUtils;
import com.selvino.mobileir.mobileirparts.view.widget.IrSurfaceView;
import com.selvino.mobileir.mobileirparts.yun.OSSService;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.function.BooleanSupplier;

import host.AccountServer;
import host.UsbThermalCamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The live screen from the splash on, with the camera stand-in plugged in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HostSurfaceView.class, UsbThermalCamera.ShadowCameraConnection.class}, qualifiers = "w360dp-h720dp")
public class LiveScreenTest {
    // JUnit makes a new instance for every test, so each test plugs in its own camera.
    private final UsbThermalCamera camera = new UsbThermalCamera();

    @After
    public void end() {
        Host.reset();
        // the app keeps its database session for the process; the next test opens its own
        ReflectionHelpers.setStaticField(MainApp.class, "mDaoSession", null);
        // The scene type and photo/video mode are static, so the night search and recording tests
        // would otherwise hand their choices on to the next test.
        MainApp.Companion.setSenceType(0);
        RealTimeVideoFragment.Companion.setMPhotoVideoType(RealTimeVideoFragment.TYPE_PHOTO);
    }

    /** Lets the app run until the condition holds (generous, for a loaded machine). */
    private static void until(BooleanSupplier done) {
        // Each pass checks first and then runs the app for 200 ms, so a condition that already
        // holds costs nothing; the assert stops after 300 passes, which is 60000 ms of app time.
        for (long t = 0; !done.getAsBoolean(); t += 200) {
            assertTrue("timed out", t < 60000);
            Host.run(200);
        }
    }

    private RealTimeVideoFragment fragment(RealTimeVideoActivity a) {
        // Returns null when no fragment was attached, as after refused permissions.
        return (RealTimeVideoFragment) a.getSupportFragmentManager().findFragmentById(R.id.realtime_frameLayout);
    }

    /** Splash, then the live screen with its first frames. */
    private RealTimeVideoActivity start(boolean grant) {
        // Permissions are granted and the camera plugged in before launch, so the app finds both
        // as it starts.
        if (grant) Host.grantPermissions();
        camera.plugIn(Host.app());
        Host.launch();
        // 2100 ms passes the splash handoff, which the splash test places between 1800 and 2200
        // ms.
        Host.run(2100);
        return (RealTimeVideoActivity) Host.top();
    }

    private View view(Activity a, int id) {
        return a.findViewById(id);
    }

    private HostSurfaceView.Frame frame(Activity a) {
        View v = a.findViewById(R.id.ifr_vis_framelayout);
        // The IR surface is the first child only until the small picture is swapped, after which
        // it is child 1.
        IrSurfaceView ir = (IrSurfaceView) ((android.view.ViewGroup) v).getChildAt(0);
        // lastFrame stays null until the surface has drawn once, and several tests wait on that.
        return ((HostSurfaceView) Shadow.extract(ir)).lastFrame;
    }

    /** The IR image's colour at a sensor pixel (row r below the reference rows, column c). */
    private int pixel(Activity a, int r, int c) {
        Bitmap b = frame(a).bitmap;
        // the image is the sensor turned upright: its rows run from the right, its columns down
        return b.getPixel(b.getWidth() - 1 - b.getWidth() * r / 90, b.getHeight() * c / 120);
    }

    @Test
    public void splashOpensTheLiveScreenAfterTwoSeconds() {
        Host.grantPermissions();
        camera.plugIn(Host.app());
        Activity splash = Host.launch();
        Host.run(1800);
        assertTrue(Host.top() instanceof LogoActivity);
        // At 1800 ms the splash still shows; 400 ms later it is finishing and the live screen is
        // on top.
        Host.run(400);
        assertTrue(splash.isFinishing());
        assertTrue(Host.top() instanceof RealTimeVideoActivity);
    }

    @Test
    public void deniedPermissionsKeepTheLiveScreenEmptyAndSayWhy() {
        RealTimeVideoActivity live = start(false);
        // Nothing was granted, and the result is delivered by hand as if the user had refused both
        // permissions.
        live.onRequestPermissionsResult(0, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA},
                new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        Host.run(100);
        assertNull(live.getSupportFragmentManager().findFragmentById(R.id.realtime_frameLayout));
        assertEquals(live.getString(R.string.permission_write_sd_neverask), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void liveImageShowsTheSceneAndTheCentreTemperature() {
        RealTimeVideoActivity live = start(true);
        untilFramesAndCentreTemperatureComeBack(live);
        // the warm figure and the background differ, the hot spot differs from both
        assertTrue(pixel(live, 20, 45) != pixel(live, 80, 10));
        String centre = ((TextView) view(live, R.id.about_temp)).getText().toString();
        // Keeping only digits, dot and minus strips the unit so the reading can be parsed.
        float t = Float.parseFloat(centre.replaceAll("[^0-9.\\-]", ""));
        assertEquals(UsbThermalCamera.CENTRE_TEMP, t, 2.0);
        // The app's stored centre temperature must be the same text prefixed with ≈.
        assertEquals("≈" + centre, MainApp.Companion.getCenterTemperature());
    }

    @Test
    public void tapeShowsTheScenesRangeAndLockedKeepsIt() {
        RealTimeVideoActivity live = start(true);
        View tape = view(live, R.id.colored_tape_view);
        // The tape's private high and low must follow the scene, each within 2 degrees of the hot
        // spot and the background.
        until(() -> Math.abs((float) ReflectionHelpers.getField(tape, "high") - UsbThermalCamera.HOT_SPOT_TEMP) < 2);
        assertEquals(UsbThermalCamera.BACKGROUND_TEMP, (float) ReflectionHelpers.getField(tape, "low"), 2.0);
        view(live, R.id.manual_dimming).performClick();
        // Locks the range first, then heats the hot spot to 60.
        camera.setHotSpotTemp(60.0);
        RealTimeVideoFragment f = fragment(live);
        // Waiting until maxTemp reaches 60 shows frames of the new scene are arriving before the
        // tape is checked, and the tape's high must still be the old hot spot.
        until(() -> Math.abs((float) ReflectionHelpers.getField(f, "maxTemp") - 60) < 2);
        assertEquals(UsbThermalCamera.HOT_SPOT_TEMP, (float) ReflectionHelpers.getField(tape, "high"), 2.0);
    }

    @Test
    public void nightSearchShowsARectangleOnTheWarmFigure() {
        RealTimeVideoActivity live = start(true);
        until(() -> frame(live) != null);
        // Opens the scene chooser, which comes up as its own screen on top.
        view(live, R.id.sence).performClick();
        Host.run(200);
        view(Host.top(), R.id.night).performClick();
        Host.run(200);
        // Choosing night must return to the same live screen instance.
        assertTrue(Host.top() == live);
        until(() -> frame(live) != null && !frame(live).rects.isEmpty());
        assertEquals(View.VISIBLE, view(live, R.id.searchIN).getVisibility());
        RectF r = frame(live).rects.get(0);
        // The rectangle's centre is mapped back with mZoomOutWidth on both axes: with 360, a
        // centre at (280, 180) gives row 90 − 70 = 20 and column 45.
        int zoom = ReflectionHelpers.getField(fragment(live), "mZoomOutWidth");
        // back to the sensor: the image's columns are its rows counted from the right, its rows its columns
        float row = 90 - r.centerX() * 90 / zoom, col = r.centerY() * 90 / zoom;
        assertTrue(row + "," + col, row >= 10 && row <= 30 && col >= 15 && col <= 75);
    }

    /** Opens a screen from the drawer. */
    private static Activity fromDrawer(RealTimeVideoActivity live, int item) {
        RealTimeVideoFragment f = (RealTimeVideoFragment) live.getSupportFragmentManager().findFragmentById(R.id.realtime_frameLayout);
        // Calls the fragment's item handler directly instead of sliding the drawer open, then lets
        // the new screen come up.
        f.onNavigationItemSelected(((NavigationView) live.findViewById(R.id.nav_view)).getMenu().findItem(item));
        Host.run(200);
        return Host.top();
    }

    /** The attach prompt on the live screen and the album's title, as they show now. */
    private String liveAndAlbumTexts() {
        RealTimeVideoActivity live = (RealTimeVideoActivity) Host.top();
        // The prompt's text sits in the first child of its layout and is read whether or not it
        // shows.
        String prompt = ((TextView) ((ViewGroup) view(live, R.id.attch_usb_text)).getChildAt(0)).getText().toString();
        Activity album = fromDrawer(live, R.id.mine_album);
        String title = ((TextView) view(album, R.id.album_title)).getText().toString();
        // Going back leaves the live screen on top for the next call.
        view(album, R.id.album_back).performClick();
        Host.run(200);
        return prompt + " / " + title;
    }

    /** Settings, from the drawer: picks a language, then goes back to the live screen. */
    private void chooseLanguage(int index) {
        Activity settings = fromDrawer((RealTimeVideoActivity) Host.top(), R.id.mine_set);
        // The row opens an AlertDialog listing languages; per the test below, index 0 gives
        // Chinese and 1 English.
        view(settings, R.id.setting_language_layout).performClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, index, index);
        Host.run(200);
        // the settings screen has recreated itself in the new language
        view(Host.top(), R.id.setting_back).performClick();
        // 500 ms lets the live screen, which stayed underneath, come back and show its texts
        // again.
        Host.run(500);
    }

    @Test
    public void theLanguageChosenInSettingsReachesTheLiveScreenAndTheAlbum() {
        RealTimeVideoActivity live = start(true);
        until(() -> frame(live) != null);
        assertEquals("请连接热像仪 / 本地相册", liveAndAlbumTexts());
        // Switching to English and then back shows that the choice works both ways and reaches
        // screens that were already open.
        chooseLanguage(1);
        assertEquals("Attach the thermal camera / Local album", liveAndAlbumTexts());
        chooseLanguage(0);
        assertEquals("请连接热像仪 / 本地相册", liveAndAlbumTexts());
    }

    @Test
    public void aRecreatedLiveScreenDropsTheOldScreensPendingUpdates() {
        RealTimeVideoActivity live = start(true);
        until(() -> frame(live) != null);
        // The old fragment is kept so its handling can be dismissed after recreate has replaced
        // it.
        RealTimeVideoFragment old = fragment(live);
        live.recreate();
        // Dismissed late, while its updates may still be queued; the test passes only if the new
        // top screen still draws within the wait and nothing throws.
        old.dismissHandling();
        Host.run(200);
        until(() -> frame(Host.top()) != null);
    }

    @Test
    public void drawerOpensAlbumHelpAboutAndSettings() {
        RealTimeVideoActivity live = start(true);
        RealTimeVideoFragment f = (RealTimeVideoFragment) live.getSupportFragmentManager().findFragmentById(R.id.realtime_frameLayout);
        Menu menu = ((NavigationView) view(live, R.id.nav_view)).getMenu();
        int[] items = {R.id.mine_album, R.id.mine_help, R.id.mine_about, R.id.mine_set};
        Class<?>[] screens = {AlbumActivity.class, HelpInfoActivity01.class, SettingAboutActivity.class, SettingMainActivity.class};
        for (int i = 0; i < items.length; i++) {
            f.onNavigationItemSelected(menu.findItem(items[i]));
            // getNextStartedActivity returns started intents one at a time in order, so each pass
            // sees the intent of its own item.
            Intent opened = shadowOf(Host.app()).getNextStartedActivity();
            assertEquals(screens[i].getName(), opened.getComponent().getClassName());
        }
    }

    /**
     * Forgets the last frame and the centre temperature, then waits until the stream shows frames
     * and the centre spot's temperature again (a (re)start reads its first one off the closed shutter).
     */
    private void untilFramesAndCentreTemperatureComeBack(RealTimeVideoActivity live) {
        // The last frame and the text are cleared first so that only fresh output can end the
        // wait.
        View v = live.findViewById(R.id.ifr_vis_framelayout);
        ((HostSurfaceView) Shadow.extract(((ViewGroup) v).getChildAt(0))).lastFrame = null;
        ((TextView) view(live, R.id.about_temp)).setText("");
        until(() -> {
            String centre = ((TextView) view(live, R.id.about_temp)).getText().toString();
            // The empty check comes first because parseFloat throws on an empty string; the
            // 2-degree window then passes over a first reading far from the centre temperature.
            return frame(live) != null && !centre.isEmpty()
                    && Math.abs(Float.parseFloat(centre.replaceAll("[^0-9.\\-]", "")) - UsbThermalCamera.CENTRE_TEMP) <= 2.0;
        });
        assertEquals(View.INVISIBLE, view(live, R.id.attch_usb_text).getVisibility());
    }

    @Test
    public void unpluggingShowsTheAttachCameraStateAndPluggingBackBringsTheImageBack() {
        RealTimeVideoActivity live = start(true);
        // A second of streaming runs before the unplug.
        Host.run(1000);
        camera.unplug(Host.app());
        Host.run(500);
        assertEquals(View.VISIBLE, view(live, R.id.attch_usb_text).getVisibility());
        assertEquals(View.INVISIBLE, view(live, R.id.ifr_vis_framelayout).getVisibility());
        camera.plugIn(Host.app());
        Host.run(200);
        // Plugging back in keeps the same live screen instead of starting a new one.
        assertTrue(Host.top() == live);
        untilFramesAndCentreTemperatureComeBack(live);
    }

    @Test
    public void backFromTheAlbumWithTheSyncServiceStartedShowsFramesAgain() throws IOException {
        AccountServer server = new AccountServer();
        try {
            // The app is pointed at a local AccountServer, and the server knows the token set
            // below, so the app counts as registered and signed in.
            Constants.SERVER_URL = server.url();
            server.tokens.put("t1", "13800000001");
            SharePreferenceUtil.setToken(Host.app(), "t1");
            SharePreferenceUtil.setRegisterState(Host.app(), true);
            // A connected Wi-Fi network is reported so the app's network check sees a connection.
            shadowOf(Host.app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
            RealTimeVideoActivity live = start(true);
            until(() -> frame(live) != null);
            fragment(live).onNavigationItemSelected(((NavigationView) view(live, R.id.nav_view)).getMenu().findItem(R.id.mine_album));
            // The wait ends once the album is on top and OSSService holds an instance.
            until(() -> Host.top() instanceof AlbumActivity && OSSService.inst != null);
            view(Host.top(), R.id.album_back).performClick();
            Host.run(200);
            assertTrue(Host.top() == live);
            untilFramesAndCentreTemperatureComeBack(live);
        } finally {
            // The server is stopped even when an assertion fails.
            server.stop();
        }
    }

    @Test
    public void photoWritesTheJpegItsRowAndItsThumbnail() throws IOException {
        RealTimeVideoActivity live = start(true);
        // 3000 ms lets frames flow before the shutter is pressed; end() has put the mode back to
        // photo.
        Host.run(3000);
        view(live, R.id.guide_photo_video).performClick();
        Host.run(1500);
        // The newest stored row's path names the file just written.
        String path = DataUtils.getDataBaseLastFilePath(live);
        assertTrue(path.endsWith("jpg"));
        byte[] head = new byte[2];
        try (FileInputStream in = new FileInputStream(new File(path))) {
            assertEquals(2, in.read(head));
        }
        // FF D8 is the JPEG start-of-image marker.
        assertEquals((byte) 0xFF, head[0]);
        assertEquals((byte) 0xD8, head[1]);
        // The album button must now hold a thumbnail bitmap.
        assertTrue(((ImageView) view(live, R.id.guide_album)).getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void paletteBrightnessAndContrastChangeTheImage() {
        RealTimeVideoActivity live = start(true);
        until(() -> frame(live) != null && frame(live).bitmap != null);
        RealTimeVideoFragment f = fragment(live);
        // A one-element array lets the lambdas below read a value the code changes later.
        int[] seen = {pixel(live, 20, 45)};
        // the strip: white hot makes the warm figure grey
        view(live, R.id.btn_palette).performClick();
        // The popup and its listener are private, so they are fetched by reflection and item 0 is
        // picked directly.
        RealTimeVideoPalettePopup strip = ReflectionHelpers.getField(f.getPresenter(), "mPalettePopup");
        RealTimeVideoPalettePopup.ItemClickListener pick = ReflectionHelpers.getField(strip, "mItemClickListener");
        pick.onItemClick(strip.getContentView(), 0);
        until(() -> {
            int c = pixel(live, 20, 45);
            // The wait ends when the pixel has changed and its red, green and blue bytes are
            // equal.
            return c != seen[0] && (c & 0xFF) == ((c >> 8) & 0xFF) && (c & 0xFF) == ((c >> 16) & 0xFF);
        });
        // brightness, then contrast, from the adjust popup's bars
        view(live, R.id.btn_adjust).performClick();
        View bars = ((android.widget.PopupWindow) ReflectionHelpers.getField(f, "adjustPrecentPopup")).getContentView();
        for (int id : new int[] {R.id.brightness_precent_seekbar, R.id.contrast_precent_seekbar}) {
            // The background pixel is recorded again before each bar moves, so each bar's effect
            // is measured on its own.
            seen[0] = pixel(live, 80, 10);
            SeekBar bar = bars.findViewById(id);
            // Calls the bar's listener with progress 95 and fromUser true, as a drag would.
            shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 95, true);
            until(() -> pixel(live, 80, 10) != seen[0]);
        }
    }

    @Test
    public void recordingAndStoppingWritesAPlayableMp4AndItsRow() throws IOException {
        RealTimeVideoActivity live = start(true);
        until(() -> frame(live) != null);
        ((ViewGroup) view(live, R.id.picture_video_swicth)).getChildAt(1).performClick();
        // The second child of the switch selects video, so the shutter now starts and stops a
        // recording.
        View shutter = view(live, R.id.guide_photo_video);
        shutter.performClick();
        Host.run(3000);
        // The stop press waits until the shutter accepts clicks again.
        until(shutter::isClickable);
        shutter.performClick();
        // Writing the file can finish some time after the stop, so the wait polls the newest row
        // until it is an mp4.
        until(() -> {
            String p = DataUtils.getDataBaseLastFilePath(live);
            return p != null && p.endsWith("mp4");
        });
        // MovieCreator must parse the file as MP4, and a first track with more than 10 samples
        // shows frames were written.
        Movie movie = MovieCreator.build(DataUtils.getDataBaseLastFilePath(live));
        assertTrue(movie.getTracks().get(0).getSamples().size() > 10);
    }

    @Test
    public void customPaletteEditorKeepsAFullHistoryAndSavesWhileTheStripRefreshes() {
        RealTimeVideoActivity live = start(true);
        until(() -> frame(live) != null);
        List<Throwable> died = new ArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // An exception on another thread does not fail the test by itself, so a default handler
        // collects it, and finally puts the old handler back.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> died.add(e));
        try {
            view(live, R.id.btn_palette).performClick();
            RealTimeVideoCustomPalettePopupWindow editor = ReflectionHelpers.getField(fragment(live).getPresenter(), "mRealTimeVideoCustomPalettePopupWindow");
            View content = editor.getContentView();
            SeekBar hue = content.findViewById(R.id.seekbarH);
            // Each start, change and stop triple is one whole drag, 100 in all, at hues 50 to 149.
            for (int i = 0; i < 100; i++) {
                editor.onStartTrackingTouch(hue);
                editor.onProgressChanged(hue, 50 + i, true);
                editor.onStopTrackingTouch(hue);
            }
            content.findViewById(R.id.palette_backl).performClick();
            content.findViewById(R.id.palette_backr).performClick();
            // each save rebuilds the strip while its refresh loop runs
            for (int i = 0; i < 50; i++) content.findViewById(R.id.custom_done).performClick();
            // On failure, the message lists every collected throwable.
            Host.run(200);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        assertTrue(died.toString(), died.isEmpty());
    }

    @Test
    public void theStripTurnsTheScreenOnlyWhileItShows() {
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // The accelerometer is added before the live screen starts, so the app can find it.
        shadowOf(Host.app().getSystemService(SensorManager.class)).addSensor(accelerometer);
        RealTimeVideoActivity live = start(true);
        View palette = view(live, R.id.btn_palette);
        palette.performClick();
        // With the strip showing, turning the device upside down must turn the screen.
        turn(accelerometer, -9.8f);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT, live.getRequestedOrientation());
        turn(accelerometer, 9.8f);
        // The strip is closed again, so turning upside down must now leave the screen portrait.
        palette.performClick();
        turn(accelerometer, -9.8f);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, live.getRequestedOrientation());
        turn(accelerometer, 9.8f);
    }

    /** The device held upright (gravity along +y) or upside down (-y). */
    private static void turn(Sensor accelerometer, float y) {
        // Gravity lies along y only.
        shadowOf(Host.app().getSystemService(SensorManager.class)).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(accelerometer, new float[] {0, y, 0}).build());
    }

    @Test
    public void tappingTheSmallPictureSwapsThemWithoutFreezingTheScreen() {
        RealTimeVideoActivity live = start(true);
        until(() -> frame(live) != null);
        // Shows the small picture, which holds the visible-camera view as the container's second
        // child.
        view(live, R.id.home_pip).performClick();
        Host.run(200);
        ViewGroup surfaces = (ViewGroup) view(live, R.id.ifr_vis_framelayout);
        View small = surfaces.getChildAt(1);
        assertTrue(small instanceof VisCameraSurfaceView);
        // Touch handling is timed on the wall clock: down and up must return within 500 ms.
        long t0 = System.currentTimeMillis();
        small.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        small.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        assertTrue(System.currentTimeMillis() - t0 < 500);
        // After 1200 ms the swap is done and the IR surface is the small one.
        Host.run(1200);
        assertTrue(surfaces.getChildAt(1) instanceof IrSurfaceView);
    }

    /** A camera that takes a while to open, as a real one does. */
    @Implements(Camera.class)
    public static class SlowCamera extends ShadowCamera {
        /**
         * Holds the camera opened last, so the test can check its shadow afterwards.
         */
        static Camera last;

        @Implementation
        protected static Camera open(int id) {
            android.os.SystemClock.sleep(300);
            return last = ShadowCamera.open(id);
        }
    }

    @Test
    @Config(shadows = SlowCamera.class)
    public void aPreviewGoneBeforeItsCameraOpensStillReleasesTheCamera() throws InterruptedException {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        VisCameraSurfaceView preview = new VisCameraSurfaceView(a);
        ViewGroup content = a.findViewById(android.R.id.content);
        // Added and removed at once, so the view is gone before its camera has finished opening.
        content.addView(preview);
        content.removeView(preview);
        // A real sleep gives the opening thread time to finish.
        Thread.sleep(1000);
        assertTrue(((ShadowCamera) Shadow.extract(SlowCamera.last)).isReleased());
    }

    @Test
    public void alarmMarksFollowANewScale() {
        HighLowCursorMarkShow marks = new HighLowCursorMarkShow(Host.app(), 0, 90, 120, 360, 480);
        marks.setMarkInfo(new PointF(0, 0), new PointF(0, 0), "50", "0", true, false);
        marks.setScale(2f);
        List<Rect> drawn = new ArrayList<>();
        // The canvas records the destination rectangle of each bitmap instead of drawing it.
        marks.draw(new Canvas(Bitmap.createBitmap(360, 480, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawBitmap(Bitmap bitmap, Rect src, Rect dst, Paint paint) {
                drawn.add(new Rect(dst));
            }
        });
        // the image's corner at scale 4, doubled about the screen's middle (180, 240)
        assertEquals(new Rect(-210, -270, -150, -210), drawn.get(0));
    }

    @Test
    public void theFrameTimerEndsWithTheScreen() {
        // The stored frame-time setting is switched on so the fragment creates its timer, and
        // finally switches it off again.
        AppSettingsManager.Companion.putDisplayFrameTimeSwitch(Host.app(), true);
        try {
            Timer timer = ReflectionHelpers.getField(fragment(start(true)), "mTimer");
            // Ending the screen must cancel the timer.
            Host.reset();
            // A cancelled java.util.Timer throws IllegalStateException on schedule, so reaching
            // fail means the timer was not cancelled.
            timer.schedule(new TimerTask() {
                @Override
                public void run() { }
            }, 0);
            fail("the frame timer still runs");
        } catch (IllegalStateException cancelled) {
            // a cancelled timer takes no task
        } finally {
            AppSettingsManager.Companion.putDisplayFrameTimeSwitch(Host.app(), false);
        }
    }

    @Test
    public void doubleTapGuardTakesAViewWithAGeneratedId() {
        View v = new View(Host.app());
        v.setId(View.generateViewId());
        // The first call passes, and an immediate second call on the same view is refused as a
        // double click.
        assertTrue(OtherUtils.Companion.isNotFastDoubleClick(v));
        assertTrue(!OtherUtils.Companion.isNotFastDoubleClick(v));
    }
}
