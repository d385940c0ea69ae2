/*
 * Robolectric tests for RacksControlActivity on the sample rack. Clicks go through RackScreens,
 * and results are checked both on screen and in the rack's status, which a fresh query frame
 * fetches on every status() call. The mode and end callables re-query the rack each time they are
 * polled, so waitFor waits on the rack itself. One test checks that polling picks up a status
 * frame sent from outside. It also checks that a reply arriving while the screen is stopped only
 * closes its dialog once the screen resumes.
 */
package com.norvidor.racks.activity;

import static com.norvidor.racks.activity.RackScreens.shows;
import static com.norvidor.racks.activity.RackScreens.toast;
import static com.norvidor.racks.activity.RackScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Canvas;
import android.view.View;

import com.norvidor.dooyapasers.BLDooyaPasers;
import com.norvidor.dooyapasers.data.RacksInfo;
import com.norvidor.racks.Lan;
import com.norvidor.racks.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

/** Job 5: the rack screen, judged by the simulated rack's status and what the screen shows. */
@RunWith(RobolectricTestRunner.class)
public class RackControlTest {

    /**
     * Mode bits in the rack status; each feature is checked by masking its own bit.
     */
    private static final int DOWN = 0x02, SHUT = 0x04, LIGHT = 0x08, CLEAN = 0x10, DRYING = 0x20;

    private RacksControlActivity mScreen;

    private ActivityController<RacksControlActivity> mController;

    @Before
    public void setUp() throws Exception {
        mController = RackScreens.open(RacksControlActivity.class, Lan.RACK);
        mScreen = mController.get();
    }

    @After
    public void tearDown() {
        RackScreens.close(mController);
    }

    @Test
    public void controlsTheRackAndShowsTheWeather() throws Exception {
        assertEquals("北京", text(R.id.tep_location));
        assertEquals("25", text(R.id.temperature));
        assertEquals("40%", text(R.id.rc_shidu_tv));
        assertEquals("轻度", text(R.id.rc_pm_tv));
        assertEquals(View.VISIBLE, view(R.id.wendu_three).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.wendu_four).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.pm_three).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.pm_four).getVisibility());

        // Down sets its bit and, once the rack is off the top, end 0. Shut sets its bit without
        // changing end, and up returns the rack to end 1.
        click(R.id.dowm);
        waitFor(mode(DOWN));
        waitFor(end(0));
        assertTrue(view(R.id.dowm).isSelected());
        click(R.id.shut);
        waitFor(mode(SHUT));
        assertTrue(view(R.id.shut).isSelected());
        assertEquals(0, status().getEnd());
        click(R.id.up);
        waitFor(end(1));

        click(R.id.light);
        click(R.id.light_switch);
        // Checked right after the idled click, without any waitFor.
        assertEquals(LIGHT, status().getMode() & LIGHT);
        assertEquals("关闭照明", text(R.id.light_switch));

        click(R.id.drying);
        int[] buttons = { R.id.half_hout_btn, R.id.one_hour, R.id.one_half_hour, R.id.two_hour };
        // Each time button adds 30 minutes, so buttons 0 to 3 give a total dry time of 30, 60, 90
        // and 120. The progress arc starts full at 360 degrees, and stopping brings the time
        // buttons back.
        for (int i = 0; i < buttons.length; i++) {
            click(buttons[i]);
            click(R.id.drying_switch);
            assertEquals(DRYING, status().getMode() & DRYING);
            assertEquals(30 * (i + 1), status().getDryAllTime());
            assertEquals("关闭烘干", text(R.id.drying_switch));
            assertEquals(View.VISIBLE, view(R.id.drying_progress).getVisibility());
            assertEquals(360f, sweep(R.id.drying_progress), 0.01f);
            click(R.id.drying_switch);
            assertEquals("开启烘干", text(R.id.drying_switch));
            assertEquals(0, status().getMode() & DRYING);
            assertEquals(View.VISIBLE, view(R.id.time_select_layout).getVisibility());
        }

        // Two commands at once: both sending dialogs close.
        view(R.id.light_switch).performClick();
        // The first click is not idled, so both commands are in flight before the looper runs; no
        // shown dialog may stay open.
        click(R.id.light_switch);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog.isShowing());
        }
    }

    @Test
    public void pollRedrawsWhatAnotherPhoneChanged() throws Exception {
        // Sent straight to the rack with light and drying set and 90 as the second value. The
        // screen must pick this up by polling and hide the time buttons.
        RackScreens.send(Lan.RACK, BLDooyaPasers.getInstance().setRacksstatue(LIGHT | DRYING, 90));
        waitFor(shows(mScreen, R.id.light_switch, "关闭照明"));
        waitFor(shows(mScreen, R.id.drying_switch, "关闭烘干"));
        assertEquals(View.GONE, view(R.id.time_select_layout).getVisibility());

        // A reply that comes after the user left starts no poll; coming back does.
        view(R.id.light_switch).performClick();
        // Stopped before the reply lands: after 1.5 s the sending dialog is still up, and resuming
        // lets it close.
        mController.pause().stop();
        RackScreens.pause(1500);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        mController.restart().resume();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void disinfectionOnlyAtTheUpperLimit() throws Exception {
        click(R.id.clean);
        // At the starting upper limit, disinfection turns on with a full arc and then off again.
        click(R.id.clean_switch);
        assertEquals(CLEAN, status().getMode() & CLEAN);
        assertEquals("关闭消毒", text(R.id.clean_switch));
        assertEquals(View.VISIBLE, view(R.id.clean_progress).getVisibility());
        assertEquals(360f, sweep(R.id.clean_progress), 0.01f);
        click(R.id.clean_switch);
        assertEquals("开启消毒", text(R.id.clean_switch));
        assertEquals(0, status().getMode() & CLEAN);

        // Off the limit and stopped, the switch is refused and the CLEAN bit stays clear.
        click(R.id.dowm);
        waitFor(end(0));
        click(R.id.shut);
        click(R.id.clean_switch);
        waitFor(toast("只有达到上限位才能开启消毒"));
        assertEquals(0, status().getMode() & CLEAN);
    }

    private static RacksInfo status() {
        BLDooyaPasers parser = BLDooyaPasers.getInstance();
        return parser.parseRacksInfo(RackScreens.send(Lan.RACK, parser.queryRacksDeviceStatue()));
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

    private float sweep(int id) {
        // Draws the view onto a Robolectric canvas and returns the sweep of its first drawn arc,
        // so the view must draw at least one arc.
        Canvas canvas = new Canvas();
        view(id).draw(canvas);
        return shadowOf(canvas).getDrawnArc(0).sweepAngle;
    }

    private static Callable<Boolean> mode(final int bit) {
        // Each poll sends a new status query, so the condition tracks the rack, not the screen.
        return new Callable<Boolean>() {
            public Boolean call() {
                return (status().getMode() & bit) != 0;
            }
        };
    }

    private static Callable<Boolean> end(final int end) {
        // Like mode, this re-queries the rack on every poll and compares its end value.
        return new Callable<Boolean>() {
            public Boolean call() {
                return status().getEnd() == end;
            }
        };
    }
}
