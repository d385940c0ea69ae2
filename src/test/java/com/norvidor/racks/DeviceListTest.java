/*
 * Drives HomeControlMenuActivity, starting from the splash, against the network library and the
 * ORMLite database. The tests check row names, status icons, deletion, opening a device and the
 * error-code messages. home() gets the list's intent from AppStartTest.splash, and waitFor polls
 * the adapter count, then measures and lays out the window at 480x800 so getChildAt returns row
 * views. Tests change the LAN by sending raw api_id requests through dispatch or by editing the
 * library's mLan map, then call pull. row maps a mac to an adapter position, and name and status
 * read that laid-out child.
 */
package com.norvidor.racks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.broadlink.blnetwork.BLNetwork;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.norvidor.racks.activity.A1Activity;
import com.norvidor.racks.activity.HomeControlMenuActivity;
import com.norvidor.racks.activity.LoadingActivity;
import com.norvidor.racks.activity.NewRacksControlActivity;
import com.norvidor.racks.activity.RacksControlActivity;
import com.norvidor.racks.activity.WifiConfigDeviceActivity;
import com.norvidor.racks.adapter.DeviceAdapter;
import com.norvidor.racks.common.Settings;
import com.norvidor.racks.db.data.DatabaseHelper;
import com.norvidor.racks.db.data.ManageDevice;
import com.norvidor.racks.db.data.dao.ManageDeviceDao;
import com.norvidor.racks.net.ErrCodeParseUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

/** Jobs 2, 3 and 4: the device list, deleting a device and opening one; the error-code messages. */
@RunWith(RobolectricTestRunner.class)
public class DeviceListTest {

    /**
     * Each list test saves GONE to the database; the library answers -101 for it, so it shows off
     * line and cannot be opened.
     */
    private static final String GONE = "b4:43:0d:10:00:09";

    private RacksApplication mApp;
    private ActivityController<HomeControlMenuActivity> mHomeScreen;
    private HomeControlMenuActivity mHome;
    private ListView mList;

    @Before
    public void setUp() throws Exception {
        Lan.sample();
        LocalWeb.start();
        mApp = (RacksApplication) RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // The null check is there because libraryCallsOfTheList never opens the list.
        if (mHomeScreen != null) {
            mHomeScreen.pause();
        }
        mApp.finish();
        LocalWeb.stop();
    }

    /** From the launcher to the device list, laid out on a screen. */
    private void home() throws Exception {
        Intent next = AppStartTest.splash(Robolectric.buildActivity(LoadingActivity.class).setup().get());
        mHomeScreen = Robolectric.buildActivity(HomeControlMenuActivity.class, next).setup();
        mHome = mHomeScreen.get();
        mList = (ListView) mHome.findViewById(R.id.bm_device_list);
        // The expected row count is the size of allDeviceList at the moment the list opens.
        waitFor(RacksApplication.allDeviceList.size());
    }

    /** Idles the screen until the list shows the given number of rows (at most 8 s), and lays it out. */
    private void waitFor(int rows) throws InterruptedException {
        waitFor(rows, 80);
    }

    private void waitFor(int rows, int tenths) throws InterruptedException {
        // This waits at most tenths rounds of 100 ms. Layout runs even after a timeout, and then
        // the count assertion fails.
        for (int i = 0; i < tenths && mList.getAdapter().getCount() != rows; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Without this measure and layout, the list has no child views and getChildAt returns null
        // for name and status.
        View root = mHome.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        assertEquals(rows, mList.getAdapter().getCount());
    }

    private void idle(int tenths) throws InterruptedException {
        for (int i = 0; i < tenths; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private int row(String mac) {
        for (int i = 0; i < mList.getAdapter().getCount(); i++) {
            if (((ManageDevice) mList.getAdapter().getItem(i)).getDeviceMac().equals(mac)) {
                return i;
            }
        }
        // -1 means no row holds the mac, which the delete test relies on after removing GONE.
        return -1;
    }

    private String name(int row) {
        return ((TextView) mList.getChildAt(row).findViewById(R.id.device_name)).getText().toString();
    }

    private int status(int row) {
        ImageView status = (ImageView) mList.getChildAt(row).findViewById(R.id.status);
        // The icon is identified by the resource id it was created from, for comparison with
        // R.drawable.s_local or s_off_line.
        return shadowOf(status.getDrawable()).getCreatedFromResId();
    }

    private void pull() {
        // The touch goes down at y 10, moves to 400 and then 700, and lifts at 700 within 300 ms:
        // one long downward drag from the top of the list.
        long t = SystemClock.uptimeMillis();
        mList.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        mList.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 400, 0));
        mList.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_MOVE, 100, 700, 0));
        mList.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 100, 700, 0));
    }

    private ManageDeviceDao dao() throws Exception {
        return new ManageDeviceDao(OpenHelperManager.getHelper(mApp, DatabaseHelper.class));
    }

    private void longPressAndConfirm(String mac) {
        int row = row(mac);
        // The long-click listener is called directly with both position and id set to the row
        // index. The dialog it opens must ask make_sure_delete_device before the positive button
        // is clicked.
        mList.getOnItemLongClickListener().onItemLongClick(mList, mList.getChildAt(row), row, row);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(mApp.getString(R.string.make_sure_delete_device), shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    private String dispatch(String json) {
        return BLNetwork.getInstanceBLNetwork(mApp).requestDispatch(json);
    }

    @Test
    public void listShowsDevicesAndFollowsTheLan() throws Exception {
        AppStartTest.save(mApp, GONE, "旧晾衣架", "20098", 1, "00", 9);
        home();
        int rack = row(Lan.RACK);
        assertEquals("阳台晾衣架", name(rack));
        assertEquals(R.drawable.s_local, status(rack));
        assertEquals("旧晾衣架", name(row(GONE)));
        assertEquals(R.drawable.s_off_line, status(row(GONE)));
        assertTrue(new File(Settings.DEVICE_ICON_PATH, Lan.RACK + ".png").isFile());

        // The waiting device gets onto the Wi-Fi: the probe adds it, a pull shows it at once.
        dispatch("{\"api_id\":10000,\"ssid\":\"home\"}");
        // This waits up to 5 s for the application's list to reach five devices before pulling.
        for (int i = 0; i < 50 && RacksApplication.allDeviceList.size() < 5; i++) {
            Thread.sleep(100);
        }
        pull();
        waitFor(5, 20);
        assertEquals("书房晾衣架", name(row(Lan.PAIRING)));
        assertEquals(R.drawable.s_local, status(row(Lan.PAIRING)));
        // It leaves the LAN again: the next pull shows it off line.
        ((Map<?, ?>) ReflectionHelpers.getField(BLNetwork.getInstanceBLNetwork(mApp), "mLan")).remove(Lan.PAIRING);
        pull();
        idle(10);
        waitFor(5);
        assertEquals(R.drawable.s_off_line, status(row(Lan.PAIRING)));

        // Renamed on the LAN to the product's own name: saved and shown under its localized name,
        // and then left alone by the refresh (the library is not asked to delete and add it again).
        dispatch("{\"api_id\":13,\"mac\":\"" + Lan.RACK + "\",\"name\":\"好易点晾衣架\"}");
        // This waits for the database to hold the localized name 智能晾衣架 rather than the name that
        // was sent.
        for (int i = 0; i < 50 && !"智能晾衣架".equals(dao().queryForId(Lan.RACK).getDeviceName()); i++) {
            Thread.sleep(100);
        }
        pull();
        waitFor(5);
        assertEquals("智能晾衣架", name(row(Lan.RACK)));
        dispatch("{\"api_id\":14,\"mac\":\"" + Lan.RACK + "\"}");
        // After api_id 14 and 3.5 s, the library must report the rack OFFLINE; api_id 12 is then
        // sent and the screen idled for about 1 s.
        Thread.sleep(3500);
        assertEquals("OFFLINE", AppStartTest.state(mApp, Lan.RACK));
        dispatch("{\"api_id\":12,\"mac\":\"" + Lan.RACK + "\"}");
        idle(10);

        ConnectivityManager cm = (ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the next pull shows the rack off line even though it is still on
        // the LAN. rack is the row index taken at the start of the test.
        shadowOf(cm).setActiveNetworkInfo(null);
        pull();
        waitFor(5);
        assertEquals(R.drawable.s_off_line, status(rack));

        mHome.findViewById(R.id.to).performClick();
        assertEquals(WifiConfigDeviceActivity.class.getName(),
                shadowOf(mHome).getNextStartedActivity().getComponent().getClassName());
        View add = mHome.findViewById(R.id.btn_add_device);
        // The add button stays hidden until the menu button is clicked; both it and the "to" view
        // open WifiConfigDeviceActivity.
        assertFalse(add.isShown());
        mHome.findViewById(R.id.btn_menu).performClick();
        assertTrue(add.isShown());
        add.performClick();
        assertEquals(WifiConfigDeviceActivity.class.getName(),
                shadowOf(mHome).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void deleteRemovesTheDeviceAndKeepsTheOthers() throws Exception {
        AppStartTest.save(mApp, GONE, "旧晾衣架", "20098", 1, "00", 9);
        home();
        // Four rows are shown: the three LAN devices and GONE.
        assertEquals(4, mList.getAdapter().getCount());

        longPressAndConfirm(GONE);
        waitFor(3);
        // After the delete, the library answers -101 to a second delete of GONE, the database row
        // is gone, and the list has no row for it.
        assertEquals(-101, new com.google.gson.JsonParser().parse(dispatch("{\"api_id\":14,\"mac\":\""
                + GONE + "\"}")).getAsJsonObject().get("code").getAsInt());
        assertNull(dao().queryForId(GONE));
        assertEquals(-1, row(GONE));
        // The 5 s refresh redraws the list from the application's list: the others stay.
        idle(60);
        assertEquals(3, mList.getAdapter().getCount());
        assertEquals(3, RacksApplication.allDeviceList.size());

        // A device the library no longer knows: its error message, and it stays.
        dispatch("{\"api_id\":14,\"mac\":\"" + Lan.A1 + "\"}");
        longPressAndConfirm(Lan.A1);
        idle(10);
        // The failed delete shows err_not_exist, the message mapped from -101, while A1 stays in
        // both the database and the list.
        assertEquals(mApp.getString(R.string.err_not_exist), ShadowToast.getTextOfLatestToast());
        assertTrue(dao().idExists(Lan.A1));
        assertEquals(3, mList.getAdapter().getCount());
    }

    @Test
    public void openingADeviceOpensItsScreen() throws Exception {
        AppStartTest.save(mApp, GONE, "旧晾衣架", "20098", 1, "00", 9);
        home();
        String[][] cases = { { Lan.RACK, RacksControlActivity.class.getName() },
                { Lan.NEW_RACK, NewRacksControlActivity.class.getName() }, { Lan.A1, A1Activity.class.getName() } };
        for (String[] c : cases) {
            // Position and id are both the row index. Each case polls up to 50 single idles for
            // the started activity and checks that mControlDevice was set to that device.
            mList.performItemClick(mList.getChildAt(row(c[0])), row(c[0]), row(c[0]));
            Intent next = null;
            for (int i = 0; i < 50 && next == null; i++) {
                idle(1);
                next = shadowOf(mHome).getNextStartedActivity();
            }
            assertEquals(c[1], next.getComponent().getClassName());
            assertEquals(c[0], RacksApplication.mControlDevice.getDeviceMac());
        }
        // The last device opened is A1, and its data as read from the library must give
        // temperature 24.5.
        assertEquals(24.5f, RacksApplication.mControlDevice.getA1DataInfo().temperature, 0.01f);

        // Saved but not on the LAN: the library's code is shown.
        mList.performItemClick(mList.getChildAt(row(GONE)), row(GONE), row(GONE));
        idle(10);
        // For this failure the toast shows the raw code, not a mapped message, and no screen
        // opens.
        assertEquals("错误码：-101", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(mHome).getNextStartedActivity());
    }

    @Test
    public void libraryCallsOfTheList() throws Exception {
        DeviceAdapter adapter = new DeviceAdapter(mApp, new ArrayList<ManageDevice>());
        // toMacFormat puts a colon between each pair of characters and drops a trailing odd one:
        // "b443a" gives "b4:43", and "" gives "".
        assertEquals("b4:43:0d:10:00:01", adapter.toMacFormat("b4430d100001"));
        assertEquals("b4:43", adapter.toMacFormat("b443a"));
        assertEquals("", adapter.toMacFormat(""));

        ConnectivityManager cm = (ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // A type is returned only for a connected network; a disconnected network, null network
        // info or a null context all give -1.
        assertEquals(ConnectivityManager.TYPE_WIFI, DeviceAdapter.getConnectedType(mApp));
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, false, NetworkInfo.State.DISCONNECTED));
        assertEquals(-1, DeviceAdapter.getConnectedType(mApp));
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(-1, DeviceAdapter.getConnectedType(mApp));
        assertEquals(-1, DeviceAdapter.getConnectedType(null));

        // Error codes of the library (net) and of the device protocol (udp) to their messages.
        int[] codes = { -1, -2, -3, -4, -5, -7, -100, -101, -102, -103, -104, -106, 0, -6 };
        int[] net = { R.string.err_auth_fail, R.string.err_not_auth, R.string.err_not_access,
                R.string.err_not_support, R.string.err_default, R.string.device_reset, R.string.err_on_network,
                R.string.err_not_exist, R.string.err_no_memory, R.string.err_not_init,
                R.string.err_not_network_pause, R.string.err_default, R.string.err_default, R.string.err_default };
        int[] udp = net.clone();
        udp[4] = R.string.device_full;
        udp[11] = R.string.device_frequent;
        for (int i = 0; i < codes.length; i++) {
            assertEquals(mApp.getString(net[i]), ErrCodeParseUnit.parser(mApp, codes[i]));
            assertEquals(mApp.getString(udp[i]), com.norvidor.racks.udp.ErrCodeParseUnit.parser(mApp, codes[i]));
        }
    }
}
