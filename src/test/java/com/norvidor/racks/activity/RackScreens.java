package com.norvidor.racks.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import com.norvidor.dooyapasers.BLDooyaPasers;
import com.norvidor.racks.Lan;
import com.norvidor.racks.RacksApplication;
import com.norvidor.racks.common.SDKDataPassthroughUnit;
import com.norvidor.racks.db.data.ManageDevice;
import com.norvidor.racks.weather.WeatherSettingUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** Test helper for the rack screens: opens one as the device list does, clicks, waits, sends frames. */
final class RackScreens {

    private RackScreens() {
    }

    /**
     * Saves a weather panel, lets the app register the sample LAN, queries the device's status as
     * the device list does and opens the screen for it.
     */
    static <T extends Activity> ActivityController<T> open(Class<T> screen, String mac) throws Exception {
        // Goes first: the network stub reads its blnetwork.lan file only when its single instance
        // is first made.
        Lan.sample();
        RacksApplication app = (RacksApplication) RuntimeEnvironment.getApplication();
        WeatherSettingUnit weather = new WeatherSettingUnit(app);
        weather.putCityName("北京");
        weather.putTemp("25");
        weather.putHumidify("40%");
        weather.putPoint("120");
        app.initBLNetWork();
        BLDooyaPasers parser = BLDooyaPasers.getInstance();
        // With no device of this MAC, nothing is queried and mControlDevice keeps its earlier
        // value.
        for (ManageDevice device : RacksApplication.allDeviceList) {
            if (device.getDeviceMac().equals(mac)) {
                // Only Lan.RACK takes the old status frame; every other MAC gets the new-rack
                // query.
                if (mac.equals(Lan.RACK)) {
                    device.setRacksInfo(parser.parseRacksInfo(send(mac, parser.queryRacksDeviceStatue())));
                } else {
                    device.setNewRacksInfo(parser.parseNewRacksInfo(send(mac, parser.queryNewRacksDeviceStatue())));
                }
                RacksApplication.mControlDevice = device;
            }
        }
        // setup() runs create, start and resume, so the screen already finds mControlDevice set.
        return Robolectric.buildActivity(screen).setup();
    }

    /** Closes the screen as the user leaves it (which stops its poll) and the app's refresh. */
    static void close(ActivityController<?> screen) {
        screen.pause().stop().destroy();
        // Runs what the teardown posted to the main looper before the app is finished.
        shadowOf(Looper.getMainLooper()).idle();
        ((RacksApplication) RuntimeEnvironment.getApplication()).finish();
    }

    /** Sends a frame to the simulated device as another phone would; returns its answer. */
    static byte[] send(String mac, byte[] frame) {
        return new SDKDataPassthroughUnit(RacksApplication.mBlNetwork).sendByteData(mac, "", frame).getData();
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Clicks and waits until the sending dialog, if any, has closed. */
    static void click(Activity screen, int id) throws Exception {
        screen.findViewById(id).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Also true when no dialog was ever shown, so a click without one returns after a
                // single idle.
                return ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing();
            }
        });
    }

    static Callable<Boolean> shows(final Activity screen, final int id, final String text) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(text(screen, id));
            }
        };
    }

    static Callable<Boolean> toast(final String text) {
        return new Callable<Boolean>() {
            public Boolean call() {
                // Only the latest toast counts; a match followed by another toast no longer
                // passes.
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        };
    }

    /** Runs the main looper for the given time, e.g. until the next poll has answered. */
    static void pause(long millis) throws Exception {
        // Wall-clock time; waitFor gives up near 12 s, so longer pauses end in a timeout.
        final long until = System.currentTimeMillis() + millis;
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return System.currentTimeMillis() >= until;
            }
        });
    }

    /** Runs the main looper while background tasks, timers and the 3 s poll work, up to 12 s. */
    static void waitFor(Callable<Boolean> done) throws Exception {
        // 240 rounds with 50 ms sleeps make the 12 s; time spent idling comes on top.
        for (int i = 0; i < 240; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) {
                return;
            }
            // A real sleep lets background threads and wall-clock deadlines move on between idles.
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }
}
