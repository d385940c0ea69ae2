/*
 * Robolectric tests of the launcher: each starts LocalWeb over a prepared Lan sample, saves or
 * sets what the case needs, builds LoadingActivity and checks the devices, weather requests and
 * location listeners it leaves behind and the screen it opens. The helpers query device state
 * through BLNetwork, store devices through the app's DAO and poll for the next started activity.
 */
package com.norvidor.racks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;

import cn.com.broadlink.blnetwork.BLNetwork;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.norvidor.racks.activity.HomeControlMenuActivity;
import com.norvidor.racks.activity.LoadingActivity;
import com.norvidor.racks.common.Settings;
import com.norvidor.racks.db.data.DatabaseHelper;
import com.norvidor.racks.db.data.ManageDevice;
import com.norvidor.racks.db.data.dao.ManageDeviceDao;
import com.norvidor.racks.weather.WeatherSettingUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** Job 1: the app starts from its launcher. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Before
    public void setUp() throws Exception {
        Lan.sample();
        LocalWeb.start();
    }

    @After
    public void tearDown() {
        ((RacksApplication) RuntimeEnvironment.getApplication()).finish();
        LocalWeb.stop();
    }

    /** The device state the network stand-in gives for a MAC. */
    static String state(Context context, String mac) {
        // The regex keeps only the status value; an answer without one comes back whole, since
        // replaceAll leaves an unmatched string unchanged.
        return BLNetwork.getInstanceBLNetwork(context)
                .requestDispatch("{\"api_id\":16,\"mac\":\"" + mac + "\"}").replaceAll(".*\"status\":\"(\\w+)\".*", "$1");
    }

    /** Saves a device as the app does; the rack of the sample LAN is saved with its LAN values. */
    static void save(Context context, String mac, String name, String type, long password, String key, int id)
            throws Exception {
        ManageDevice device = new ManageDevice();
        device.setDeviceMac(mac);
        device.setDeviceName(name);
        device.setDeviceType(type);
        device.setDevicePassword(password);
        device.setPublicKey(key);
        device.setTerminalId(id);
        // Each call adds one row; nothing here looks for an existing MAC.
        new ManageDeviceDao(OpenHelperManager.getHelper(context, DatabaseHelper.class)).create(device);
    }

    /** Starts the launcher and waits for the screen it opens after its 2.5 s. */
    static Intent splash(LoadingActivity splash) throws InterruptedException {
        Intent next = null;
        // Up to 100 tries 100 ms apart, about 10 s in all; each idles the main looper so posted
        // work runs, and null means nothing was started.
        for (int i = 0; i < 100 && next == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(splash).getNextStartedActivity();
        }
        return next;
    }

    @Test
    public void splashLoadsTheSavedDevicesAndOpensTheDeviceList() throws Exception {
        RacksApplication app = (RacksApplication) RuntimeEnvironment.getApplication();
        // The application has already created these directories and filled cityStr with 38 entries
        // before any activity starts.
        assertTrue(new File(Settings.DEVICE_ICON_PATH).isDirectory());
        assertTrue(new File(Settings.TEMP_PATH).isDirectory());
        assertEquals(38, app.cityStr.length);
        save(app, Lan.RACK, "阳台晾衣架", "20098", 13579, "3f1a5c7e9b2d4f6081a3c5e7092b4d6f", 1);

        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();

        // The probe skips a device saved with its LAN values: the splash itself registers it.
        assertEquals("LOCAL", state(app, Lan.RACK));
        assertEquals(3, RacksApplication.allDeviceList.size());
        assertEquals(Lan.RACK, RacksApplication.allDeviceList.get(0).getDeviceMac());
        assertNotNull(app.mDeviceRefreshThread);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // With no saved city the splash asks for location updates, and the weather request then
        // carries null as the city code.
        assertFalse(shadowOf(locations).getLocationUpdateListeners().isEmpty());

        Intent next = splash(loading);
        assertEquals(HomeControlMenuActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(LocalWeb.ASKED.toString(), LocalWeb.ASKED.contains("/app/meizu/city/null"));
        // The splash closes itself after opening the device list.
        assertTrue(loading.isFinishing());
    }

    @Test
    public void aSavedCityIsNotLocatedAgain() throws Exception {
        RacksApplication app = (RacksApplication) RuntimeEnvironment.getApplication();
        new WeatherSettingUnit(app).putCityCode("101010100");
        // A non-null result only shows that the splash opened some screen.
        assertNotNull(splash(Robolectric.buildActivity(LoadingActivity.class).setup().get()));
        // The saved code goes into the weather request in place of null.
        assertTrue(LocalWeb.ASKED.contains("/app/meizu/city/101010100"));
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        assertTrue(shadowOf(locations).getLocationUpdateListeners().isEmpty());

        // Left with back before its 2.5 s, the splash opens nothing.
        ActivityController<LoadingActivity> left = Robolectric.buildActivity(LoadingActivity.class).setup();
        left.get().onBackPressed();
        left.pause().stop().destroy();
        // 3 s is past the 2.5 s delay, so a pending start would have run by the idle below.
        Thread.sleep(3000);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(left.get()).getNextStartedActivity());
    }
}
