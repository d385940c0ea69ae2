/*
 * Robolectric tests for the A1 task screens. Each test builds the sample LAN, makes the A1 the
 * controlled device, then drives AddIftttTask and the pickers it starts, A1TaskListActy,
 * A1TaskRepeatUtil and DataSendUtils. When a screen starts another, the test reads the next
 * started intent and builds the target activity from it. Results go back either by handing the
 * child's result intent to receiveResult on the parent, or through newIntent when the parent is
 * brought back. Saved tasks are checked twice: on screen, and through raw JSON requests sent
 * straight to the shared mBlNetwork.
 */
package com.norvidor.racks.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.norvidor.racks.Lan;
import com.norvidor.racks.R;
import com.norvidor.racks.RacksApplication;
import com.norvidor.racks.common.CommonUnit;
import com.norvidor.racks.common.Constants;
import com.norvidor.racks.data.A1TaskRepeatUtil;
import com.norvidor.racks.data.IftttData;
import com.norvidor.racks.db.data.ManageDevice;
import com.norvidor.racks.view.WheelView;
import com.norvidor.racks.entity.send.AsyncTaskSdkCallBack;
import com.norvidor.racks.entity.send.DataSendUtils;

import org.json.JSONArray;
import org.json.JSONObject;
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

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Jobs 12 (A1 task list) and 13 (add an IFTTT task), with the weekday labels and DataSendUtils. */
@RunWith(RobolectricTestRunner.class)
public class A1TaskTest {

    /**
     * Application returned by openA1, kept so tearDown can finish it after each test.
     */
    private RacksApplication mApp;

    /** The LAN of stubs/lan.json, its devices saved and registered as the splash does; the A1 controlled. */
    static RacksApplication openA1() throws Exception {
        // The sample LAN is set up first, and initBLNetWork then runs against it.
        Lan.sample();
        RacksApplication app = (RacksApplication) RuntimeEnvironment.getApplication();
        app.initBLNetWork();
        // Scans the shared device list for the A1's MAC. If several devices match, the last one
        // wins. If none matches, mControlDevice keeps whatever it held before.
        for (ManageDevice device : RacksApplication.allDeviceList) {
            if (device.getDeviceMac().equals(Lan.A1)) {
                RacksApplication.mControlDevice = device;
            }
        }
        return app;
    }

    /**
     * Checks the condition up to 200 times, sleeping 50 ms and draining the main looper between
     * tries, so replies posted to the main thread get delivered. That is roughly ten seconds
     * before the final assert fails. A condition that is already true returns at once, without
     * sleeping.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Idles the main looper after the click, so posted work such as started activities and toasts
     * is done before the test looks.
     */
    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void clickItem(ListView list, int position) {
        // A fresh row view is built from the adapter to stand as the clicked view, and the
        // position doubles as the item id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static ListView dialogList() {
        // Reads the list from whichever dialog was shown last, so it must follow right after the
        // click that opens the dialog.
        return (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.content_list);
    }

    static String request(String json) {
        // Sends a raw JSON request to the shared network object and returns its reply string
        // directly.
        return RacksApplication.mBlNetwork.requestDispatch(json);
    }

    static JSONArray tasks() throws Exception {
        // Returns the list array from the api_id 162 reply for the A1; the tests count this array
        // as the A1's stored tasks.
        return new JSONObject(request("{\"api_id\":162,\"mac\":\"" + Lan.A1 + "\"}")).getJSONArray("list");
    }

    static void addTask(String name, int type, int trigger, int value, int timeEnable, int repeat, int enable) {
        // Sends one api_id 163 request with fixed times, 08:00 to 18:00 on a fixed day, and the
        // rack as target device, so list tests can seed tasks without the screens. The name is
        // pasted into the JSON as is, so it must hold no quote characters.
        request("{\"api_id\":163,\"mac\":\"" + Lan.A1 + "\",\"task_name\":\"" + name + "\",\"task_enable\":" + enable
                + ",\"time_enable\":" + timeEnable + ",\"start_time\":\"2015-07-03 08:00\",\"end_time\":"
                + "\"2015-07-03 18:00\",\"repeat\":" + repeat + ",\"sensor_type\":" + type + ",\"sensor_trigger\":"
                + trigger + ",\"sensor_value\":" + value + ",\"device_mac\":\"" + Lan.RACK + "\"}");
    }

    static Intent next(Activity activity) {
        // Pops the next started intent, so each call consumes one. It returns null when nothing
        // was started, which the save test relies on.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Before
    public void setUp() throws Exception {
        mApp = openA1();
    }

    @After
    public void tearDown() {
        // Finishes the application after each test; the static device list and mControlDevice set
        // by openA1 live on static fields.
        mApp.finish();
    }

    @Test
    public void addTaskFromPicksToTaskList() throws Exception {
        // Full flow: pick a condition, a time and weekdays, then a command; save, and check both
        // the stored task and its list row.
        ActivityController<AddIftttTask> controller = Robolectric.buildActivity(AddIftttTask.class).setup();
        AddIftttTask add = controller.get();

        click(add, R.id.set_environment_layout);
        Activity env = Robolectric.buildActivity(A1SetEnvironmentActivity.class, next(add)).setup().get();
        ListView sensors = (ListView) env.findViewById(R.id.environment_lsit);
        int[] icons = { R.drawable.temperature, R.drawable.water, R.drawable.sun, R.drawable.air, R.drawable.sound };
        // Each sensor row's left compound drawable must match the five icons in order; row 0, the
        // temperature row, is the one picked next.
        for (int i = 0; i < icons.length; i++) {
            TextView row = (TextView) sensors.getAdapter().getView(i, null, sensors).findViewById(R.id.environment);
            assertEquals(icons[i], shadowOf(row.getCompoundDrawables()[0]).getCreatedFromResId());
        }
        clickItem(sensors, 0);
        Activity value = Robolectric.buildActivity(A1SelectEnvirValueActivity.class, next(env)).setup().get();
        // Value row 38 opens a dialog whose entry 1 is the below-28 choice. The pick returns to
        // the running add screen through newIntent, which shows the value with one decimal.
        clickItem((ListView) value.findViewById(R.id.environment_lsit), 38);
        assertEquals("低于28℃", dialogList().getAdapter().getItem(1));
        clickItem(dialogList(), 1);
        controller.newIntent(next(value));
        assertEquals("温度低于28.0℃", text(add, R.id.environment_value));

        click(add, R.id.set_time_layout);
        Intent timeRequest = next(add);
        Activity time = Robolectric.buildActivity(A1SetTimeActivity.class, timeRequest).setup().get();
        assertEquals("每天", text(time, R.id.weeks));
        // Time is switched on and the hour picker opened. With only the start hour set, confirm is
        // refused with a toast and the picker stays open.
        click(time, R.id.btn_time_enable);
        click(time, R.id.time_layout);
        Intent hourRequest = next(time);
        SelectHourActivity hour = Robolectric.buildActivity(SelectHourActivity.class, hourRequest).setup().get();
        turnHour(hour, R.id.set_start_time_layout, 8);
        click(hour, R.id.btn_right);
        assertEquals("设置的时间有误", ShadowToast.getTextOfLatestToast());
        assertFalse(hour.isFinishing());
        turnHour(hour, R.id.set_end_time_layout, 18);
        // Runs the main-looper work due within the next two seconds before confirming again, this
        // time with both hours set.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        click(hour, R.id.btn_right);
        assertTrue(hour.isFinishing());
        // A picker started with CHECK_TIME and no hours chosen refuses its confirm the same way.
        SelectHourActivity blank = Robolectric.buildActivity(SelectHourActivity.class,
                new Intent().putExtra(Constants.INTENT_ACTION, SelectHourActivity.CHECK_TIME)).setup().get();
        click(blank, R.id.btn_right);
        assertEquals("设置的时间有误", ShadowToast.getTextOfLatestToast());
        assertFalse(blank.isFinishing());
        // The picker's result is handed back to the time screen by hand, since each activity here
        // is built on its own.
        shadowOf(time).receiveResult(hourRequest, Activity.RESULT_OK, shadowOf(hour).getResultIntent());
        assertEquals("08:00", text(time, R.id.start_time));
        assertEquals("18:00", text(time, R.id.end_time));

        click(time, R.id.set_weeks_layout);
        Intent weeksRequest = next(time);
        Activity weeks = Robolectric.buildActivity(A1SelectWeeksActivity.class, weeksRequest).setup().get();
        // Clicking every-day unselects it (its tick hides), then rows 1 and 3 are picked. Together
        // they become repeat 10, binary 1010 with bits 1 and 3 set, shown as Monday and Wednesday.
        click(weeks, R.id.every_day_layout);
        assertEquals(View.GONE, weeks.findViewById(R.id.every_day_select).getVisibility());
        clickItem((ListView) weeks.findViewById(R.id.week_lsit), 1);
        clickItem((ListView) weeks.findViewById(R.id.week_lsit), 3);
        click(weeks, R.id.btn_return);
        shadowOf(time).receiveResult(weeksRequest, Activity.RESULT_OK, shadowOf(weeks).getResultIntent());
        assertEquals("周一,周三", text(time, R.id.weeks));
        click(time, R.id.btn_right);
        shadowOf(add).receiveResult(timeRequest, Activity.RESULT_OK, shadowOf(time).getResultIntent());
        assertEquals("08:00 - 18:00", text(add, R.id.exectue_time));
        // The add screen shows the hour range and a week text that begins with the chosen days.
        assertTrue(text(add, R.id.exectue_week).startsWith("周一,周三"));
        // Opened again and saved, the time screen keeps the chosen weekdays.
        click(add, R.id.set_time_layout);
        Intent again = next(add);
        Activity retime = Robolectric.buildActivity(A1SetTimeActivity.class, again).setup().get();
        assertEquals("周一,周三", text(retime, R.id.weeks));
        click(retime, R.id.btn_right);
        shadowOf(add).receiveResult(again, Activity.RESULT_OK, shadowOf(retime).getResultIntent());

        click(add, R.id.btn_right);
        // Saving before any device is chosen is refused with the pick-a-device toast.
        assertEquals("请选择要控制的设备", ShadowToast.getTextOfLatestToast());
        click(add, R.id.set_command_layout);
        final Activity select = Robolectric.buildActivity(A1SelectDeviceAvtivity.class, next(add)).setup().get();
        // The device list adapter is set asynchronously, so the test waits for it. Dialog entry 4
        // is the drying command, which carries mode 0x20 in commandListSendsItsRackCommand.
        waitFor(() -> ((ListView) select.findViewById(R.id.sp_lsit)).getAdapter() != null);
        clickItem((ListView) select.findViewById(R.id.sp_lsit), 0);
        clickItem(dialogList(), 4);
        controller.newIntent(next(select));
        assertEquals("阳台晾衣架烘干", text(add, R.id.command));

        click(add, R.id.btn_right);
        // A successful save finishes the add screen and starts the task list.
        waitFor(() -> add.isFinishing());
        Intent list = next(add);
        assertEquals(A1TaskListActy.class.getName(), list.getComponent().getClassName());
        JSONObject sent = tasks().getJSONObject(0);
        assertEquals(1, tasks().length());
        // The task is also read back from the A1 itself. It expects repeat 10 and today's date
        // from CommonUnit.formatTime in front of the chosen hour; tasks sent by addTask keep their
        // fixed day instead.
        assertEquals("1200112000", sent.getString("task_data"));
        assertEquals(Lan.RACK, sent.getString("device_mac"));
        assertEquals(10, sent.getInt("repeat"));
        String day = CommonUnit.formatTime();
        assertEquals(day + " 08:00", sent.getString("start_time"));

        // The list screen is built from the intent the save started, and its rows fill
        // asynchronously.
        final A1TaskListActy tasks = Robolectric.buildActivity(A1TaskListActy.class, list).setup().get();
        final ListView rows = (ListView) tasks.findViewById(R.id.ifttt_list);
        waitFor(() -> rows.getAdapter().getCount() == 1);
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals("当温度低于28.0℃时，阳台晾衣架烘干", text(row, R.id.iftt_all));
        assertEquals(day + " 08:00 - " + day + " 18:00", text(row, R.id.exectue_time));
        assertEquals("周一,周三", text(row, R.id.exectue_week));
    }

    @Test
    public void saveChecksConditionThenDeviceThenCommand() throws Exception {
        ActivityController<AddIftttTask> controller = Robolectric.buildActivity(AddIftttTask.class).setup();
        // Save checks run in a fixed order: condition, then device, then command. Each missing
        // piece gets its own toast and the screen stays open.
        click(controller.get(), R.id.btn_right);
        assertEquals("请选择环境条件", ShadowToast.getTextOfLatestToast());
        IftttData condition = new IftttData();
        // Sensor type 3 with value 2 shows the air-quality-below-average text.
        condition.setSensor_type(3);
        condition.setSensor_value(2);
        controller.newIntent(new Intent().putExtra(Constants.INTENT_ACTION, condition));
        assertEquals("空气质量低于一般", text(controller.get(), R.id.environment_value));
        click(controller.get(), R.id.btn_right);
        assertEquals("请选择要控制的设备", ShadowToast.getTextOfLatestToast());
        // A behavior code of -1 counts as no command picked.
        controller.newIntent(new Intent().putExtra("INTENT_DEVICE", RacksApplication.allDeviceList.get(0))
                .putExtra("INTENT_BEHAVIOR_CODE", -1));
        click(controller.get(), R.id.btn_right);
        assertEquals("请选择执行命令", ShadowToast.getTextOfLatestToast());
        assertFalse(controller.get().isFinishing());

        // Refused by the library (the A1 has left it): its message shows and the screen stays.
        controller.newIntent(new Intent().putExtra("INTENT_DEVICE", RacksApplication.allDeviceList.get(0))
                .putExtra("INTENT_CODE_DATA", new byte[] { 0x11, 0x01, 0 }));
        // The error text is read from resources, so the wait does not hang on its wording. A null
        // next intent shows that the list screen was not started.
        request("{\"api_id\":14,\"mac\":\"" + Lan.A1 + "\"}");
        click(controller.get(), R.id.btn_right);
        waitFor(() -> mApp.getString(R.string.err_not_exist).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(controller.get().isFinishing());
        assertEquals(null, next(controller.get()));
    }

    @Test
    public void commandListSendsItsRackCommand() throws Exception {
        // Started with an empty IftttData. The sample LAN yields exactly one controllable row.
        final Activity select = Robolectric.buildActivity(A1SelectDeviceAvtivity.class,
                new Intent().putExtra(Constants.INTENT_ACTION, new IftttData())).setup().get();
        final ListView list = (ListView) select.findViewById(R.id.sp_lsit);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(1, list.getAdapter().getCount());
        // Mode bytes in dialog order. Drying and disinfect, entries 4 and 5, carry 0x20 and 0x10,
        // the reverse of their bit order.
        int[] modes = { 0x01, 0x02, 0x04, 0x08, 0x20, 0x10 };
        for (int i = 0; i < modes.length; i++) {
            // Each round opens the dialog afresh and checks the entry label, then the code bytes
            // and the rack device in the intent that the pick started.
            clickItem(list, 0);
            assertEquals(new String[] { "上", "下", "停", "照明", "烘干", "消毒" }[i], dialogList().getAdapter().getItem(i));
            clickItem(dialogList(), i);
            Intent pick = next(select);
            assertArrayEquals(new byte[] { 0x11, (byte) modes[i], 0 }, pick.getByteArrayExtra("INTENT_CODE_DATA"));
            assertEquals(Lan.RACK, ((ManageDevice) pick.getSerializableExtra("INTENT_DEVICE")).getDeviceMac());
        }
    }

    @Test
    public void taskListShowsSentencesRefreshesAndDeletes() throws Exception {
        // Seeds four tasks: air quality with repeat 0x7f; humidity with time and task both off;
        // light with 0x41, bits 0 and 6; and noise with time on but repeat 0.
        addTask("阳台晾衣架上升", 3, 0, 2, 1, 0x7f, 1);
        addTask("阳台晾衣架下降", 1, 1, 40, 0, 0, 0);
        addTask("阳台晾衣架照明", 2, 0, 3, 1, 0x41, 1);
        addTask("阳台晾衣架停止", 4, 1, 1, 1, 0, 1);
        final A1TaskListActy tasks = Robolectric.buildActivity(A1TaskListActy.class).setup().get();
        final ListView rows = (ListView) tasks.findViewById(R.id.ifttt_list);
        waitFor(() -> rows.getAdapter().getCount() == 4);
        // Null marks a hidden view. A task with time off hides both its time and its week, and a
        // timed task with repeat 0 hides its week here, whereas AddIftttTask shows the run-once
        // text for it.
        String[][] shown = {
                { "当空气质量低于一般时，阳台晾衣架上升", "2015-07-03 08:00 - 2015-07-03 18:00", "每天", "开启" },
                { "当湿度低于40.0%时，阳台晾衣架下降", null, null, "关闭" },
                { "当光照高于明亮时，阳台晾衣架照明", "2015-07-03 08:00 - 2015-07-03 18:00", "周日,周六", "开启" },
                { "当噪音低于正常时，阳台晾衣架停止", "2015-07-03 08:00 - 2015-07-03 18:00", null, "开启" } };
        for (int i = 0; i < shown.length; i++) {
            View row = rows.getAdapter().getView(i, null, rows);
            assertEquals(shown[i][0], text(row, R.id.iftt_all));
            assertEquals(shown[i][1], shownText(row, R.id.exectue_time));
            assertEquals(shown[i][2], shownText(row, R.id.exectue_week));
            assertEquals(shown[i][3], text(row, R.id.btn_enable));
        }

        // A fifth task is added behind the screen's back, and only the pull-to-refresh gesture
        // below makes it appear.
        addTask("阳台晾衣架烘干", 0, 0, 30, 0, 0, 1);
        View pull = tasks.findViewById(R.id.pull_refresh_scrollview);
        // Four synthetic touch events drag down from y 10 to 600 at x 50, which triggers the
        // refresh.
        for (int[] step : new int[][] { { MotionEvent.ACTION_DOWN, 10 }, { MotionEvent.ACTION_MOVE, 200 },
                { MotionEvent.ACTION_MOVE, 600 }, { MotionEvent.ACTION_UP, 600 } }) {
            pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, step[0], 50, step[1], 0));
        }
        waitFor(() -> rows.getAdapter().getCount() == 5);

        // A long press on row 0 opens the confirm dialog, and no leaves the list as it is. A
        // second long press answered with yes deletes the air-quality task, so the humidity task
        // moves to row 0 and the A1 holds four tasks.
        rows.getOnItemLongClickListener().onItemLongClick(rows, null, 0, 0);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("确定删除这组任务吗", ((TextView) confirm.findViewById(R.id.dialog_msg)).getText().toString());
        confirm.findViewById(R.id.dialog_no).performClick();
        rows.getOnItemLongClickListener().onItemLongClick(rows, null, 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_yes).performClick();
        waitFor(() -> rows.getAdapter().getCount() == 4);
        assertEquals(4, tasks().length());
        assertEquals("当湿度低于40.0%时，阳台晾衣架下降", text(rows.getAdapter().getView(0, null, rows), R.id.iftt_all));
        click(tasks, R.id.btn_add);
        assertEquals(AddIftttTask.class.getName(), next(tasks).getComponent().getClassName());
    }

    @Test
    public void repeatBitsAreWeekdaysFromSunday() {
        // Bit 0 is Sunday and bit 6 is Saturday. 0x41 sets indexes 0 and 6, 0x0A (binary 1010)
        // sets 1 and 3, and 0 gives seven zeros.
        assertArrayEquals(new int[] { 1, 0, 0, 0, 0, 0, 1 }, A1TaskRepeatUtil.getRepeqt(0x41));
        assertArrayEquals(new int[] { 0, 1, 0, 1, 0, 0, 0 }, A1TaskRepeatUtil.getRepeqt(0x0A));
        assertArrayEquals(new int[7], A1TaskRepeatUtil.getRepeqt(0));
        // With time on, repeat 0 shows the run-once text, and 0x7f, all seven bits set, shows
        // every day.
        IftttData once = new IftttData();
        once.setTime_enable(1);
        once.setRepeat(0);
        ActivityController<AddIftttTask> controller = Robolectric.buildActivity(AddIftttTask.class).setup();
        controller.newIntent(new Intent().putExtra(Constants.INTENT_ACTION, once));
        assertEquals("执行一次", text(controller.get(), R.id.exectue_week));
        once.setRepeat(0x7f);
        controller.newIntent(new Intent().putExtra(Constants.INTENT_ACTION, once));
        assertEquals("每天", text(controller.get(), R.id.exectue_week));
    }

    @Test
    public void dataSendUtilsAnswersThroughItsCallback() throws Exception {
        // Slot 0 records onPreExecute; slots 1 and 2 take the first and second results in arrival
        // order.
        final String[] got = new String[3];
        AsyncTaskSdkCallBack callBack = new AsyncTaskSdkCallBack() {
            @Override
            public void onPreExecute() {
                got[0] = "pre";
            }

            @Override
            public void onPostExecute(String result) {
                got[got[1] == null ? 1 : 2] = result;
            }
        };
        // The A1 request must answer with status LOCAL, and the lock request to the pairing device
        // with code -101. Each waitFor drains the main looper so the callback can run.
        new DataSendUtils().sendData("{\"api_id\":16,\"mac\":\"" + Lan.A1 + "\"}", callBack);
        waitFor(() -> got[1] != null);
        new DataSendUtils().sendData("{\"api_id\":13,\"mac\":\"" + Lan.PAIRING + "\",\"lock\":1}", callBack);
        waitFor(() -> got[2] != null);
        assertEquals("pre", got[0]);
        assertEquals("LOCAL", new JSONObject(got[1]).getString("status"));
        assertEquals(-101, new JSONObject(got[2]).getInt("code"));
    }

    private static String text(View row, int id) {
        // Same as the activity helper, but for an inflated list row.
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void turnHour(Activity hour, int layout, int value) {
        // Clicks the start or end layout first, then sets the shared hour wheel to the hour.
        click(hour, layout);
        ((WheelView) hour.findViewById(R.id.wheel_hour)).setCurrentItem(value);
    }

    private static String shownText(View row, int id) {
        // Returns null for a view that is GONE or INVISIBLE, so the expected-row table can mark
        // hidden fields.
        return row.findViewById(id).getVisibility() == View.VISIBLE ? text(row, id) : null;
    }
}
