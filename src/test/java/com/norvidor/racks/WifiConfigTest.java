/*
 * Drives the Wi-Fi config screen under Robolectric with a faked Wi-Fi connection. setUp stores a
 * saved password for the network Home, makes the Wi-Fi manager report the SSID Home with empty
 * DHCP data, and marks Wi-Fi as connected. Each test then chooses its LAN, either the sample or an
 * empty one, before it opens the screen. The helpers idle the looper for a second before clicking
 * start and poll the main looper until a condition holds, so results posted after a click are
 * seen. One test pairs a device, and the other walks through no Wi-Fi, a failed pairing and the
 * back button.
 */
package com.norvidor.racks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import com.norvidor.racks.activity.HomeControlMenuActivity;
import com.norvidor.racks.activity.WifiConfigDeviceActivity;

import cn.com.broadlink.blnetwork.BLNetwork;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Job 10: Wi-Fi config of a device waiting in pairing mode. */
@RunWith(RobolectricTestRunner.class)
public class WifiConfigTest {

    private RacksApplication mApp;

    @Before
    public void setUp() throws Exception {
        mApp = (RacksApplication) RuntimeEnvironment.getApplication();
        // Saved passwords live in racks_wifi keyed by SSID, and the first test expects secret in
        // the password field for Home; commit writes the value before the screen opens.
        mApp.getSharedPreferences("racks_wifi", Context.MODE_PRIVATE).edit().putString("Home", "secret").commit();
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("Home");
        WifiManager wifiManager = (WifiManager) mApp.getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifiManager).setConnectionInfo(info);
        // An empty DhcpInfo gives the screen DHCP data with every field zero.
        shadowOf(wifiManager).setDhcpInfo(new DhcpInfo());
        wifi(true);
    }

    @After
    public void tearDown() {
        mApp.finish();
    }

    private void wifi(boolean connected) {
        // Replaces the Wi-Fi network info with one in the CONNECTED or DISCONNECTED state; the
        // other arguments give a null detailed state, subtype 0 and isAvailable true.
        shadowOf((ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(
                ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0,
                        true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
    }

    private static WifiConfigDeviceActivity open() {
        return Robolectric.buildActivity(WifiConfigDeviceActivity.class).setup().get();
    }

    private static boolean shown(WifiConfigDeviceActivity screen, int id) {
        return screen.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static void start(WifiConfigDeviceActivity screen) throws InterruptedException {
        // Lets a second of posted main-looper work run before the click, so delayed work the
        // screen has scheduled is done first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        screen.findViewById(R.id.btn_start).performClick();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Polls every 50 ms for up to 100 rounds, about 5 seconds, idling the main looper each
        // time; the final assert fails the test if the condition never became true.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void pairingJoinsTheWaitingDeviceAndOpensTheDeviceList() throws Exception {
        Lan.sample();
        WifiConfigDeviceActivity screen = open();
        EditText password = (EditText) screen.findViewById(R.id.password);
        assertEquals("Home", ((EditText) screen.findViewById(R.id.ssid)).getText().toString());
        assertEquals("secret", password.getText().toString());
        // With no first_open flag stored, the hint shows on opening, and one click dismisses it.
        assertTrue(shown(screen, R.id.hint_layout));
        screen.findViewById(R.id.hint_layout).performClick();
        assertFalse(shown(screen, R.id.hint_layout));
        // Each click on pass_show switches the field between the visible and the hidden password
        // input types.
        screen.findViewById(R.id.pass_show).performClick();
        assertEquals(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT, password.getInputType());
        screen.findViewById(R.id.pass_show).performClick();
        assertEquals(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT, password.getInputType());

        // A new password is typed before start, so the test can check that the one actually used
        // replaces secret in the preferences.
        password.setText("newpass");
        start(screen);
        // Right after start the progress layout shows; on success the screen finishes and starts
        // the device list.
        assertTrue(shown(screen, R.id.config_layout));
        await(screen::isFinishing);
        assertEquals(HomeControlMenuActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertEquals("newpass", mApp.getSharedPreferences("racks_wifi", Context.MODE_PRIVATE).getString("Home", null));
        // The pairing device must now appear in the library's reply to api_id 11.
        assertTrue(BLNetwork.getInstanceBLNetwork(mApp).requestDispatch("{\"api_id\":11}").contains(Lan.PAIRING));
    }

    @Test
    public void noWifiFailureAndBackDuringPairing() throws Exception {
        // With an empty LAN, pairing is expected to fail.
        Lan.of("[]");
        // Storing first_open as false keeps the hint hidden on opening.
        mApp.getSharedPreferences("racks_wifi", Context.MODE_PRIVATE).edit().putBoolean("first_open", false).commit();
        WifiConfigDeviceActivity screen = open();
        assertFalse(shown(screen, R.id.hint_layout));

        // With Wi-Fi disconnected, start is refused with a toast and the start layout stays on
        // screen.
        wifi(false);
        start(screen);
        assertEquals("请先连接Wi-Fi网络", ShadowToast.getTextOfLatestToast());
        assertTrue(shown(screen, R.id.config_start_layout));

        wifi(true);
        start(screen);
        // On the empty LAN the attempt ends with a failure toast, after which the start controls
        // come back and the progress layout is hidden.
        await(() -> "配置失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(shown(screen, R.id.config_start_layout) && shown(screen, R.id.btn_start) && shown(screen, R.id.pass_show));
        assertFalse(shown(screen, R.id.config_layout));

        start(screen);
        assertTrue(shown(screen, R.id.config_layout));
        // During pairing the first back press only returns to the start layout, and the screen
        // stays open; the second press leaves the screen.
        screen.findViewById(R.id.btn_return).performClick();
        assertFalse(screen.isFinishing());
        assertTrue(shown(screen, R.id.config_start_layout) && shown(screen, R.id.btn_start));
        assertFalse(shown(screen, R.id.config_layout));
        screen.findViewById(R.id.btn_return).performClick();
        assertTrue(screen.isFinishing());
    }
}
