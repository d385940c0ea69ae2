/*
 * Robolectric tests for NewRacksControlActivity opened on the sample new rack. Each test clicks
 * controls, waits for the screen's labels or toasts, and checks the rack's own state by sending a
 * status query frame through RackScreens.send and parsing the reply with BLDooyaPasers. The screen
 * and the test talk to the same simulated rack. This lets a test push a status frame directly, as
 * if the change came from elsewhere, and watch the screen catch up by polling. setUp opens a fresh
 * screen for each test, and tearDown hands its controller to RackScreens.close.
 */
package com.norvidor.racks.activity;

import static com.norvidor.racks.activity.RackScreens.shows;
import static com.norvidor.racks.activity.RackScreens.toast;
import static com.norvidor.racks.activity.RackScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.norvidor.dooyapasers.BLDooyaPasers;
import com.norvidor.dooyapasers.data.NewRacksInfo;
import com.norvidor.racks.Lan;
import com.norvidor.racks.R;
import com.norvidor.racks.RacksApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Calendar;
import java.util.concurrent.Callable;

/** Job 6: the new rack screen, judged by the simulated rack's status and what the screen shows. */
@RunWith(RobolectricTestRunner.class)
public class NewRackControlTest {

    private NewRacksControlActivity mScreen;

    /**
     * Kept alongside the screen so tearDown can close it.
     */
    private ActivityController<NewRacksControlActivity> mController;

    @Before
    public void setUp() throws Exception {
        mController = RackScreens.open(NewRacksControlActivity.class, Lan.NEW_RACK);
        mScreen = mController.get();
    }

    @After
    public void tearDown() {
        RackScreens.close(mController);
    }

    @Test
    public void controlsTheNewRackAndShowsTheWeather() throws Exception {
        Calendar today = Calendar.getInstance();
        // Calendar.MONTH is zero based, hence the +1; the date is shown without zero padding.
        assertEquals(today.get(Calendar.YEAR) + "/" + (today.get(Calendar.MONTH) + 1) + "/"
                + today.get(Calendar.DATE), text(R.id.date));
        assertEquals("北京", text(R.id.tep_location));
        assertEquals("25", text(R.id.temperature));
        assertEquals("40%", text(R.id.rc_shidu_tv));
        assertEquals("轻度污染", text(R.id.rc_pm_tv));

        // Down shows at once as action 2 in the rack status, and end 0 is seen once the screen has
        // polled the rack off its limit. Shut sets the action back to 0, and up leads to end 1.
        click(R.id.dowm);
        assertEquals(2, status().getAction());
        waitFor(seen(0));
        click(R.id.shut);
        assertEquals(0, status().getAction());
        click(R.id.up);
        waitFor(seen(1));

        // Each feature tab is opened before its switch is pressed, and the switch label flips to
        // its off text once the rack has answered.
        click(R.id.light);
        click(R.id.light_switch);
        waitFor(shows(mScreen, R.id.light_switch, "关闭照明"));
        assertEquals(1, status().getLight());
        assertEquals(View.VISIBLE, view(R.id.light_bg_bg).getVisibility());

        click(R.id.clean);
        click(R.id.clean_switch);
        // Disinfection and anion both show 20 minutes left, though their labels are spaced
        // differently.
        waitFor(shows(mScreen, R.id.clean_switch_time_text, "剩余时间 00:20"));
        assertEquals(1, status().getDisinfection());
        assertEquals("关闭消毒", text(R.id.clean_switch));

        click(R.id.anion);
        click(R.id.anion_switch);
        waitFor(shows(mScreen, R.id.anion_switch, "关闭负离子"));
        assertEquals(1, status().getAnion());
        assertEquals("剩余时间00:20", text(R.id.anion_switch_time_text));

        click(R.id.hot_dry);
        // The one-hour button sets a drying time of 60, shown as 01:00. Pressing the switch again
        // turns hot drying off.
        click(R.id.one_hour);
        click(R.id.drying_switch);
        waitFor(shows(mScreen, R.id.drying_switch, "关闭烘干"));
        assertEquals(60, status().getDryingTime());
        assertEquals(View.VISIBLE, view(R.id.drying_progress).getVisibility());
        assertEquals("01:00", text(R.id.hot_dry_remain_time));
        click(R.id.drying_switch);
        waitFor(shows(mScreen, R.id.drying_switch, "开启烘干"));
        assertEquals(0, status().getHotDry());

        click(R.id.wind_dry);
        // The half-hour button sets a wind drying time of 30, shown as 00:30.
        click(R.id.hot_half_hout_btn);
        click(R.id.hot_drying_switch);
        waitFor(shows(mScreen, R.id.hot_drying_switch, "关闭风干"));
        assertEquals(30, status().getWindDryTime());
        assertEquals(View.VISIBLE, view(R.id.hot_drying_progress).getVisibility());
        assertEquals("00:30", text(R.id.wind_dry_remain_time));

        // A status frame is sent straight to the rack. The screen learns of it only through its
        // poll, and afterwards shows both wind drying and light as off.
        send(BLDooyaPasers.getInstance().setNewRacksstatue(0x06, 0, 0, 0, 0, 0, 0));
        waitFor(shows(mScreen, R.id.hot_drying_switch, "开启风干"));
        assertEquals("开启照明", text(R.id.light_switch));
    }

    @Test
    public void limitToastsAndDisinfectionOnlyAtTheUpperLimit() throws Exception {
        // The rack starts at its upper limit, so up is refused with the upper-limit toast and no
        // action is set.
        click(R.id.up);
        waitFor(toast("已达到上限位"));
        assertEquals(0, status().getAction());

        // Moving down takes the rack off the limit (end 0), where disinfection is refused. The
        // test then waits for end 2, after which down gives the lower-limit toast.
        click(R.id.dowm);
        waitFor(seen(0));
        click(R.id.clean);
        click(R.id.clean_switch);
        waitFor(toast("只有达到上限位才能开启消毒"));
        assertEquals(0, status().getDisinfection());

        waitFor(seen(2));
        click(R.id.dowm);
        waitFor(toast("已达到下限位"));
        assertEquals(0, status().getAction());
    }

    @Test
    public void hotAndWindDryingNeedATimeAndExcludeEachOther() throws Exception {
        // With no time chosen, both drying switches are refused and neither drying flag is set.
        click(R.id.hot_dry);
        click(R.id.drying_switch);
        waitFor(toast("请选择烘干时间"));
        click(R.id.wind_dry);
        click(R.id.hot_drying_switch);
        waitFor(toast("请选择风干干时间"));
        assertEquals(0, status().getHotDry() + status().getWindDry());

        // While hot drying runs, the wind tab is refused and its layout stays hidden. After hot
        // drying is turned off, the reverse holds with wind drying on.
        click(R.id.hot_dry);
        click(R.id.two_hour);
        click(R.id.drying_switch);
        waitFor(shows(mScreen, R.id.drying_switch, "关闭烘干"));
        click(R.id.wind_dry);
        waitFor(toast("请先关闭烘干"));
        assertEquals(View.GONE, view(R.id.hot_drying_layout).getVisibility());

        click(R.id.drying_switch);
        waitFor(shows(mScreen, R.id.drying_switch, "开启烘干"));
        click(R.id.wind_dry);
        click(R.id.hot_one_hour);
        click(R.id.hot_drying_switch);
        waitFor(shows(mScreen, R.id.hot_drying_switch, "关闭风干"));
        click(R.id.hot_dry);
        waitFor(toast("请先关闭风干"));
        assertEquals(View.GONE, view(R.id.drying_layout).getVisibility());
        assertEquals(0, status().getHotDry());
        assertEquals(1, status().getWindDry());
    }

    private static NewRacksInfo status() {
        // Queries the rack itself, not the screen, by sending a fresh status query frame.
        return BLDooyaPasers.getInstance().parseNewRacksInfo(send(BLDooyaPasers.getInstance()
                .queryNewRacksDeviceStatue()));
    }

    private static byte[] send(byte[] frame) {
        return RackScreens.send(Lan.NEW_RACK, frame);
    }

    private View view(int id) {
        return mScreen.findViewById(id);
    }

    private String text(int id) {
        return RackScreens.text(mScreen, id);
    }

    private void click(int id) throws Exception {
        RackScreens.click(mScreen, id);
    }

    /** The limit state the screen last polled (it keeps it on the shared device). */
    private static Callable<Boolean> seen(final int end) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return RacksApplication.mControlDevice.getNewRacksInfo().getEnd() == end;
            }
        };
    }
}
