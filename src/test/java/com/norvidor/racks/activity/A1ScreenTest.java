/*
 * Tests the A1 sensor screen and its settings screen. setUp takes the application returned by
 * A1TaskTest.openA1 and keeps the device that call leaves in RacksApplication.mControlDevice. The
 * first test seeds readings and a task, starts the screen and waits for LAN values to replace the
 * seeded ones. It then edits the LAN record by reflection and watches the screen follow. The
 * weather test serves a reverse-geocode page and two weather pages through LocalWeb, feeds a
 * location fix and checks the strip and the saved city code. The settings test toggles the lock,
 * makes the next change fail and opens the firmware and edit screens.
 */
package com.norvidor.racks.activity;

import static com.norvidor.racks.activity.A1TaskTest.addTask;
import static com.norvidor.racks.activity.A1TaskTest.click;
import static com.norvidor.racks.activity.A1TaskTest.next;
import static com.norvidor.racks.activity.A1TaskTest.request;
import static com.norvidor.racks.activity.A1TaskTest.text;
import static com.norvidor.racks.activity.A1TaskTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.norvidor.racks.Lan;
import com.norvidor.racks.LocalWeb;
import com.norvidor.racks.R;
import com.norvidor.racks.RacksApplication;
import com.norvidor.racks.data.A1DataInfo;
import com.norvidor.racks.db.data.DatabaseHelper;
import com.norvidor.racks.db.data.ManageDevice;
import com.norvidor.racks.db.data.dao.DeviceRelateDao;
import com.norvidor.racks.db.data.dao.ManageDeviceDao;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Map;

/** Jobs 11 (A1 screen, its weather strip served on loopback) and 14 (A1 settings). */
@RunWith(RobolectricTestRunner.class)
public class A1ScreenTest {

    private RacksApplication mApp;
    private ManageDevice mA1;
    /**
     * Set only by the test that drives the lifecycle step by step, so tearDown can pause that
     * screen; in the other tests it stays null.
     */
    private ActivityController<A1Activity> mScreen;

    @Before
    public void setUp() throws Exception {
        mApp = A1TaskTest.openA1();
        mA1 = RacksApplication.mControlDevice;
    }

    @After
    public void tearDown() {
        if (mScreen != null) {
            mScreen.pause();
        }
        mApp.finish();
    }

    @Test
    public void readingsRedrawnByPollTasksFetchedMoreMenuOpens() throws Exception {
        // Adds one task, which the screen is expected to fetch into the device's task list.
        addTask("阳台晾衣架上升", 3, 0, 2, 0, 0, 1);
        // Readings set on the device before create are shown first: 10.0, and the air text for
        // level 3.
        A1DataInfo opened = new A1DataInfo();
        opened.temperature = 10f;
        opened.air = 3;
        mA1.setA1DataInfo(opened);
        mScreen = Robolectric.buildActivity(A1Activity.class).create();
        final A1Activity a1 = mScreen.get();
        assertEquals("10.0", text(a1, R.id.tem_text));
        assertEquals("差", text(a1, R.id.air_text));
        // The seeded values were checked before start and resume; only after these do the LAN
        // readings replace them.
        mScreen.start().resume().visible();
        waitFor(() -> "24.5".equals(text(a1, R.id.tem_text)));
        assertEquals("58.0%", text(a1, R.id.hum_text));
        assertEquals("良", text(a1, R.id.air_text));
        assertEquals("正常", text(a1, R.id.light_text));
        assertEquals("安静", text(a1, R.id.voice_text));
        // Pairs of dial id and expected progress: the 24.5 reading sits at 24, humidity at 58,
        // light at 2, noise at 0 and air at 4.
        int[] dials = { R.id.tem_progress, 24, R.id.hum_progress, 58, R.id.light_progress, 2, R.id.voice_progress, 0,
                R.id.eair_progress, 4 };
        for (int i = 0; i < dials.length; i += 2) {
            assertEquals(dials[i + 1], dial(a1, dials[i]));
        }
        // Tasks arrive separately from the readings, so they are awaited on their own.
        waitFor(() -> mA1.getIftttList().size() == 1);
        assertEquals("阳台晾衣架上升", mA1.getIftttList().get(0).getTask_name());

        // Editing the LAN record directly makes later reads report -3.5 degrees and noise level 2.
        lanInfo(Lan.A1).put("temperature", -3.5).put("noisy", 2);
        waitFor(() -> "-3.5".equals(text(a1, R.id.tem_text)));
        assertEquals("嘈杂", text(a1, R.id.voice_text));
        // A temperature below zero leaves the temperature dial at 0.
        assertEquals(0, dial(a1, R.id.tem_progress));

        // The first popup is dismissed to check that the button opens the menu again.
        click(a1, R.id.btn_add);
        shadowOf(mApp).getLatestPopupWindow().dismiss();
        click(a1, R.id.btn_add);
        PopupWindow menu = shadowOf(mApp).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        // Choosing an entry closes the popup and starts the task list screen.
        menu.getContentView().findViewById(R.id.pl_liandong).performClick();
        assertFalse(menu.isShowing());
        assertEquals(A1TaskListActy.class.getName(), next(a1).getComponent().getClassName());
        click(a1, R.id.btn_add);
        shadowOf(mApp).getLatestPopupWindow().getContentView().findViewById(R.id.pl_setting).performClick();
        assertEquals(A1SetActivity.class.getName(), next(a1).getComponent().getClassName());
    }

    @Test
    public void weatherStripShowsTheWeatherOfTheFixCity() throws Exception {
        // LocalWeb answers the weather and geocode requests with the pages put below, and the
        // finally block restores the proxy settings even if a check fails.
        LocalWeb.start();
        try {
            shadowOf(mApp).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION);
            // Both weather pages are keyed by city code 101230201, the code the test later expects
            // to be stored for the device.
            LocalWeb.PAGES.put("/data/sk/101230201.html",
                    "{\"weatherinfo\":{\"temp\":\"26\",\"WD\":\"东南风\",\"WS\":\"3级\",\"SD\":\"70%\"}}".getBytes("UTF-8"));
            LocalWeb.PAGES.put("/data/cityinfo/101230201.html",
                    "{\"weatherinfo\":{\"city\":\"厦门\",\"weather\":\"多云\"}}".getBytes("UTF-8"));
            // openAt also serves the geocode page with this city name.
            final A1Activity a1 = openAt(24.48, "厦门市");
            waitFor(() -> "26℃".equals(text(a1, R.id.current_temp)));
            assertEquals(Arrays.asList("厦门", "湿度：70%", "多云", "东南风3级"), Arrays.asList(text(a1, R.id.current_city),
                    text(a1, R.id.current_hum), text(a1, R.id.current_weather), text(a1, R.id.current_wind)));
            // Once the weather shows, the get_weather view is hidden.
            assertEquals(View.GONE, a1.findViewById(R.id.get_weather).getVisibility());
            DeviceRelateDao relations = new DeviceRelateDao(OpenHelperManager.getHelper(mApp, DatabaseHelper.class));
            // The city code the screen used is stored in data1 of the device's relation row.
            assertEquals("101230201", relations.queryRaw("select data1 from deviceRelateData where deviceId = ?",
                    String.valueOf(mA1.getId())).getFirstResult()[0]);

            // A second fix in another city gets no weather pages, so any weather page it asks for
            // answers 404; the screen still hides get_weather and leaves the temperature and the
            // city empty.
            final A1Activity away = openAt(18.25, "三亚市");
            waitFor(() -> away.findViewById(R.id.get_weather).getVisibility() == View.GONE);
            assertEquals("", text(away, R.id.current_temp) + text(away, R.id.current_city));
        } finally {
            LocalWeb.stop();
        }
    }

    /** Opens the A1 screen and hands it a fix at the given latitude, which the geocoder page places in the city. */
    private A1Activity openAt(double latitude, String city) throws Exception {
        // Only the city changes between calls; the rest of the geocode reply is the same each
        // time.
        LocalWeb.PAGES.put("/v3/geocode/regeo", ("{\"status\":\"1\",\"info\":\"OK\",\"infocode\":\"10000\","
                + "\"regeocode\":{\"addressComponent\":{\"city\":\"" + city + "\"}}}").getBytes("UTF-8"));
        // The screen is only created, not resumed, before the fix is simulated.
        A1Activity a1 = Robolectric.buildActivity(A1Activity.class).create().get();
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(latitude);
        // The longitude is fixed, so the city comes from the geocode page and not from the
        // coordinates.
        fix.setLongitude(118.09);
        shadowOf((LocationManager) mApp.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        return a1;
    }

    @Test
    public void settingsLockSavedOnSuccessToastOnFailureScreensOpen() throws Exception {
        final A1SetActivity set = Robolectric.buildActivity(A1SetActivity.class).setup().get();
        final ImageView lock = (ImageView) set.findViewById(R.id.btn_device_lock_enable);
        // The lock starts off, judged by the drawable resource it was created from.
        assertEquals(R.drawable.switch_off, shadowOf(lock.getDrawable()).getCreatedFromResId());
        final ManageDeviceDao dao = new ManageDeviceDao(OpenHelperManager.getHelper(mApp, DatabaseHelper.class));
        // A successful toggle sets the lock to 1 in the drawable, the database row and the LAN
        // record.
        lock.performClick();
        waitFor(() -> shadowOf(lock.getDrawable()).getCreatedFromResId() == R.drawable.switch_on);
        assertEquals(1, dao.queryForId(Lan.A1).getDeviceLock());
        assertEquals(1, lanInfo(Lan.A1).getInt("lock"));

        // Sends api_id 14 with A1's MAC to the library, after which the next lock change fails.
        request("{\"api_id\":14,\"mac\":\"" + Lan.A1 + "\"}");
        lock.performClick();
        waitFor(() -> "修改失败".equals(ShadowToast.getTextOfLatestToast()));
        // After the failure, the lock stays 1 in the database, on the device object and in the LAN
        // record.
        assertEquals(1, dao.queryForId(Lan.A1).getDeviceLock());
        assertEquals(1, mA1.getDeviceLock());
        assertEquals(1, lanInfo(Lan.A1).getInt("lock"));

        click(set, R.id.set_firmware_update_layout);
        Intent firmware = next(set);
        assertEquals(FirmwareUpdateActivity.class.getName(), firmware.getComponent().getClassName());
        // The firmware screen must open without finishing at once.
        assertFalse(Robolectric.buildActivity(FirmwareUpdateActivity.class, firmware).setup().get().isFinishing());
        click(set, R.id.device_info_layout);
        Intent edit = next(set);
        assertEquals(EditDeviceActivity.class.getName(), edit.getComponent().getClassName());
        // Building the editor from the settings intent shows that it opens with its edit title.
        Activity editor = Robolectric.buildActivity(EditDeviceActivity.class, edit).setup().get();
        assertEquals("编辑设备", text(editor, R.id.title));
    }

    private static int dial(Activity activity, int id) throws Exception {
        // Reads CircleProgressBar's private mProgress field by reflection, because the test needs
        // the stored value rather than what is drawn.
        Field progress = com.norvidor.racks.view.progress.CircleProgressBar.class.getDeclaredField("mProgress");
        progress.setAccessible(true);
        return progress.getInt(activity.findViewById(id));
    }

    /** The stand-in's record of a LAN device, to change what it reports. */
    private static JSONObject lanInfo(String mac) throws Exception {
        // Goes through the private mLan map of the active BLNetwork object to the device's mInfo
        // JSON. The returned object is that same instance, so put calls on it change what later
        // reads report.
        Field lan = RacksApplication.mBlNetwork.getClass().getDeclaredField("mLan");
        lan.setAccessible(true);
        Object device = ((Map<?, ?>) lan.get(RacksApplication.mBlNetwork)).get(mac);
        Field info = device.getClass().getDeclaredField("mInfo");
        info.setAccessible(true);
        return (JSONObject) info.get(device);
    }
}
