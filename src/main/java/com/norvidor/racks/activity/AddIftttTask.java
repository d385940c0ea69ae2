/*
 * Screen that builds one sensor-triggered task and sends it as a single JSON request. The task has
 * an environment condition, an optional time window with weekdays, and a device command, all held
 * in mIfttt. Each row passes mIfttt to a picker screen. The time picker answers through
 * onActivityResult, while device and command choices are read by getIntentData from an intent that
 * arrives through onNewIntent. initView redraws the rows from mIfttt and onResume recolours the
 * save button. saveIfttt checks the fields, serializes them through setData and opens the task
 * list on a code 0 reply.
 */
package com.norvidor.racks.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.broadlink.blnetwork.BLNetwork;
import cn.com.broadlink.blnetworkdataparse.BLNetworkDataParse;

import com.norvidor.dooyapasers.BLDooyaPasers;
import com.norvidor.racks.R;
import com.norvidor.racks.RacksApplication;
import com.norvidor.racks.common.CommonUnit;
import com.norvidor.racks.common.Constants;
import com.norvidor.racks.data.A1DataInfo;
import com.norvidor.racks.data.A1TaskRepeatUtil;
import com.norvidor.racks.data.EairConstant.SensorType;
import com.norvidor.racks.data.IftttData;
import com.norvidor.racks.db.data.ManageDevice;
import com.norvidor.racks.net.AsyCallBack;
import com.norvidor.racks.net.ErrCodeParseUnit;
import com.norvidor.racks.net.NetUnit;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;

public class AddIftttTask extends TitleActivity {

    private LinearLayout mSetEnviromentLayout;
    private LinearLayout mSetTimerLayout;
    private LinearLayout mSetOrderLayout;

    private TextView     mEnviromentText;
    private TextView     mExectueTimeText;
    private TextView     mExectueWeekText;
    private TextView     mOrderText;

    private TextView     mArrowEnviromentText;
    private TextView     mArrowTimeText;
    private TextView     mArrowOrderText;

    /**
     * Display names indexed by sensor type; initView indexes this array directly with
     * getSensor_type(), so a type value must lie within its bounds.
     */
    private String[]     mEairSensorNamList;
    /**
     * Weekday labels in the same order as the repeat flags; getweeks pairs flag i with label i.
     */
    private String[]     mWeeksDay;
    /**
     * The task being edited. Pickers that return a new instance replace it entirely, which is why
     * the click handlers read the field at click time.
     */
    private IftttData    mIfttt;
    private NetUnit      mNetUnit;
    private ArrayList<IftttData> mIftttList;

    private BLNetworkDataParse mBlNetworkDataParse;
    private BLDooyaPasers      mBLDooyaPasers;
    private BLNetwork          mBLNetwork;
    private ManageDevice       mControlDevice;
    private static final int SEND_OK       = 1;
    private static final int SEND_FAIL     = 2;
    private A1DataInfo        mA1DataInfo = new A1DataInfo();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a1_add_ifttt_layout);
        setTitle("IFTTT");
        setReturnBtnVisiable();

        // A new task is created before any view is drawn; initSaveButton and saveIfttt treat a
        // sensor type of -1 as no condition chosen.
        mIfttt = new IftttData();
        mEairSensorNamList = getResources().getStringArray(R.array.eair_sensor_array);
        mWeeksDay = getResources().getStringArray(R.array.week_array);
        mBlNetworkDataParse = BLNetworkDataParse.getInstance();
        mBLDooyaPasers = BLDooyaPasers.getInstance();
        mBLNetwork = BLNetwork.getInstanceBLNetwork(this);
        mNetUnit = new NetUnit();
        mControlDevice = RacksApplication.mControlDevice;

        // The save button can still be tapped while greyed out; saveIfttt repeats the checks and
        // names the first missing part in a toast.
        setRightBtn("保存", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveIfttt();
            }
        });
        // findView must run before setListener, which attaches handlers to the layouts it looks
        // up.
        findView();
        setListener();
    }

    private void findView() {
        mSetEnviromentLayout = (LinearLayout) findViewById(R.id.set_environment_layout);
        mSetTimerLayout = (LinearLayout) findViewById(R.id.set_time_layout);
        mSetOrderLayout = (LinearLayout) findViewById(R.id.set_command_layout);

        mEnviromentText = (TextView) findViewById(R.id.environment_value);
        mExectueTimeText = (TextView) findViewById(R.id.exectue_time);
        mExectueWeekText = (TextView) findViewById(R.id.exectue_week);
        mOrderText = (TextView) findViewById(R.id.command);

        mArrowEnviromentText = (TextView) findViewById(R.id.arrow_environment);
        mArrowTimeText = (TextView) findViewById(R.id.arrow_time);
        mArrowOrderText = (TextView) findViewById(R.id.arrow_order);
    }

    private void setListener() {
        mSetEnviromentLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // The current task goes into the intent so the picker opens with the settings
                // chosen so far.
                intent.putExtra(Constants.INTENT_ACTION, mIfttt);
                intent.setClass(AddIftttTask.this, A1SetEnvironmentActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.roll_up, R.anim.roll);
            }
        });

        mSetTimerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra(Constants.INTENT_ACTION, mIfttt);
                intent.setClass(AddIftttTask.this, A1SetTimeActivity.class);
                // Request code 2 is not checked in onActivityResult, which takes any RESULT_OK
                // reply as the new mIfttt.
                startActivityForResult(intent, 2);
                overridePendingTransition(R.anim.roll_up, R.anim.roll);
            }
        });

        mSetOrderLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra(Constants.INTENT_ACTION, mIfttt);
                intent.setClass(AddIftttTask.this, A1SelectDeviceAvtivity.class);
                // No result is read here; the chosen device, behaviour code and command bytes are
                // read by getIntentData when an intent reaches onNewIntent.
                startActivity(intent);
                overridePendingTransition(R.anim.roll_up, R.anim.roll);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker leaves mIfttt and the views as they were.
        if (resultCode == RESULT_OK) {
            mIfttt = (IftttData) data.getSerializableExtra(Constants.INTENT_ACTION);
            initView();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        getIntentData(intent);
    }

    /**
     * Applies a device choice to mIfttt first. A complete IftttData in the same intent then
     * replaces mIfttt, so it takes precedence over those device fields. Views are redrawn in every
     * case.
     */
    private void getIntentData(Intent intent) {

        ManageDevice mSelectDevice = (ManageDevice) intent
                .getSerializableExtra("INTENT_DEVICE");
        // An absent behaviour code reads as 0, the first control label; only -1 skips the label
        // text and the task name.
        int behavior = intent.getIntExtra("INTENT_BEHAVIOR_CODE", 0);
        byte[] data = intent.getByteArrayExtra("INTENT_CODE_DATA");
        if (mSelectDevice != null) {
            // The behaviour code indexes this label array directly, e.g. code 1 appends the second
            // label to the device name.
            String[] mDialogMsg = getResources().getStringArray(R.array.hooeasy_control);
            mArrowOrderText.setText(mSelectDevice.getDeviceName());
            if (behavior != -1) {
                mOrderText.setText(mSelectDevice.getDeviceName() + mDialogMsg[behavior]);
            }

            mIfttt.setDoDeviceId(mSelectDevice.getTerminalId());
            mIfttt.setDoDeviceKey(mSelectDevice.getPublicKey());
            mIfttt.setDoDeviceType(mSelectDevice.getDeviceType());
            mIfttt.setDoMac(mSelectDevice.getDeviceMac());
            // data stays null when the extra is absent, and saveIfttt then refuses to send.
            mIfttt.setData(data);
            if (behavior != -1) {
                mIfttt.setTask_name(mSelectDevice.getDeviceName() + mDialogMsg[behavior]);
            }
        }
        IftttData intentIfttt = (IftttData) intent.getSerializableExtra(Constants.INTENT_ACTION);
        if (intentIfttt != null) {
            mIfttt = intentIfttt;
        }
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onNewIntent and onActivityResult run before onResume, so the colour reflects the latest
        // picker result.
        initSaveButton();
    }

    private void initSaveButton() {
        // The enabled colour needs a condition and a target MAC; unlike saveIfttt, the command
        // bytes are not checked here.
        if (mIfttt.getSensor_type() != -1 && !TextUtils.isEmpty(mIfttt.getDoMac())) {
            setRightButtonTextColor(getResources().getColor(R.color.title_btn_text_selector));
        } else {
            setRightButtonTextColor(getResources().getColor(R.color.eair_text_gray));
        }
    }

    /**
     * Checks the condition, then the device, then the command bytes, and shows a toast for the
     * first one missing; only when all three are set is a request sent.
     */
    private void saveIfttt() {
        if (mIfttt.getSensor_type() == -1) {
            CommonUnit.showToast(AddIftttTask.this, R.string.err_select_enviromental_param);
        } else if (TextUtils.isEmpty(mIfttt.getDoMac())) {
            CommonUnit.showToast(AddIftttTask.this, R.string.please_contorl_device);
        }else if(mIfttt.getData() == null || mIfttt.getData().length == 0) {
        	CommonUnit.showToast(AddIftttTask.this, R.string.hint_select_order);
        } else {
            // The task name is taken from the displayed command text, which overrides any name set
            // in getIntentData.
            mIfttt.setTask_name(mOrderText.getText().toString());
            // The date from formatTime() is prepended to the times for the request only, so a
            // further save attempt sends them with one prefix again.
            String startTime = mIfttt.getStart_time();
            String endTime = mIfttt.getEnd_time();
            mIfttt.setStart_time(CommonUnit.formatTime() + " " + startTime);
            mIfttt.setEnd_time(CommonUnit.formatTime() + " " + endTime);
            String data = setData();
            mIfttt.setStart_time(startTime);
            mIfttt.setEnd_time(endTime);
            // sendData replies asynchronously; onPostExecute gets the raw reply text, and a null
            // reply is shown as a network error.
            mNetUnit.sendData(data,  new AsyCallBack() {                
                @Override
                public void onPreExecute() {
                }
                
                @Override
                public void onPostExecute(String returnMSG) {
                    // Only a code 0 reply opens the task list; otherwise the screen stays.
                    if (returnMSG == null) {
                        CommonUnit.showToast(AddIftttTask.this, R.string.err_network);
                        return;
                    }
                    // The reply is read as a JSON object with an integer code; any nonzero code
                    // becomes a message through ErrCodeParseUnit.
                    int code = new JsonParser().parse(returnMSG).getAsJsonObject().get("code").getAsInt();
                    if (code != 0) {
                        CommonUnit.showToast(AddIftttTask.this, ErrCodeParseUnit.parser(AddIftttTask.this, code));
                        return;
                    }
                    Intent intent = new Intent();
                    intent.setClass(AddIftttTask.this, A1TaskListActy.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.roll_up, R.anim.roll);
                    // Finishing removes the filled form, so going back from the task list does not
                    // return to it.
                    finish();
                }
            });
        
        }
    }

    /**
     * Builds the request body for API id 163 from mIfttt. The times are written as they stand in
     * mIfttt, which is why saveIfttt prefixes them before calling.
     */
    public String setData() {

        JsonObject in = new JsonObject();
        in.addProperty(Constants.KEY_API_ID, 163);
        // MAC of the device that stores the task, separate from device_mac, the device the command
        // is sent to.
        in.addProperty(Constants.KEY_MAC, RacksApplication.mControlDevice.getDeviceMac());
        in.addProperty("task_name", mIfttt.getTask_name());
        in.addProperty("time_enable", mIfttt.getTime_enable());
        in.addProperty("task_enable", mIfttt.getTask_enable());
        in.addProperty("start_time", mIfttt.getStart_time());
        in.addProperty("end_time", mIfttt.getEnd_time());
        in.addProperty("repeat", mIfttt.getRepeat());
        in.addProperty("sensor_type", mIfttt.getSensor_type());
        in.addProperty("sensor_trigger", mIfttt.getSensor_trigger());
        in.addProperty("sensor_value", mIfttt.getSensor_value());
        in.addProperty("device_mac", mIfttt.getDoMac());
        in.addProperty("device_id", mIfttt.getDoDeviceId());
        in.addProperty("device_key", mIfttt.getDoDeviceKey());
        in.addProperty("device_type", mIfttt.getDoDeviceType());

        // task data: fixed "1200" prefix followed by the command bytes as hex
        StringBuffer sb = new StringBuffer("1200");
        // Each byte becomes two lowercase hex digits, with negative bytes formatted unsigned. For
        // example, bytes 0x0A and 0xFF give 12000aff. getData must be non-null here, and saveIfttt
        // checks that before calling.
        for (byte value : mIfttt.getData()) {
            String str = String.format("%02x", value);
            sb.append(str);
        }
        
        in.addProperty("task_data", sb.toString());
        in.addProperty("status", 0);

        return in.toString();
    }

    /**
     * Redraws all three rows from mIfttt. The condition text is built as sensor name, then trigger
     * direction, then value with its unit or level label.
     */
    private void initView() {
        if (mIfttt.getSensor_type() != -1) {
            mArrowEnviromentText.setText(mEairSensorNamList[mIfttt.getSensor_type()]);

            StringBuffer triggerValue = new StringBuffer();
            triggerValue.append(mEairSensorNamList[mIfttt.getSensor_type()]);
            // Trigger values 0 and 1 choose the direction label; any other value adds no
            // direction.
            switch (mIfttt.getSensor_trigger()) {
                case 0:
                    // For EAIR_AIR the up and down labels are swapped compared with every
                    // other sensor type.
                    if (mIfttt.getSensor_type() == SensorType.EAIR_AIR) {
                        triggerValue.append(getString(R.string.down));
                    } else {
                        triggerValue.append(getString(R.string.up));                        
                    }
                    break;
                case 1:
                    if (mIfttt.getSensor_type() == SensorType.EAIR_AIR) {
                        triggerValue.append(getString(R.string.up));
                    } else {
                        triggerValue.append(getString(R.string.down));                        
                    }
                    break;
                default:
                    break;
            }

            switch (mIfttt.getSensor_type()) {
                case SensorType.EAIR_TEMP:
                    // Each sensor type sets its own left icon on the condition text; a type
                    // outside these cases gets no icon and no value text.
                    mEnviromentText.setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.temperature_2, 0, 0, 0);
                    // format_tem_unit takes sensor_value as its format argument, and
                    // format_tem_percent below does the same for humidity.
                    triggerValue.append(getResources().getString(R.string.format_tem_unit,
                            mIfttt.getSensor_value()));
                    break;
                case SensorType.EAIR_HUMIDITY:
                    mEnviromentText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.water_2, 0,
                            0, 0);

                    triggerValue.append(getResources().getString(R.string.format_tem_percent,
                            mIfttt.getSensor_value()));
                    break;
                case SensorType.EAIR_LIGHT:
                    mEnviromentText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.sun2, 0, 0,
                            0);
                    String[] ligts = getResources().getStringArray(R.array.light_array);
                    
                    // For light, air and voice, the value is cut to an int and used as an index
                    // into a level label array, e.g. 2.0 picks the third label.
                    triggerValue.append(ligts[(int) mIfttt.getSensor_value()]);
                    break;
                case SensorType.EAIR_AIR:
                    mEnviromentText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.air_2, 0, 0,
                            0);
                    String[] airs = getResources().getStringArray(R.array.air_array);  
                    triggerValue.append(airs[(int) mIfttt.getSensor_value()]);
                    break;
                case SensorType.EAIR_VOICE:
                    mEnviromentText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.sound_2, 0,
                            0, 0);
                    String[] voices = getResources().getStringArray(R.array.voice_array);       
                    triggerValue.append(voices[(int) mIfttt.getSensor_value()]);
                    break;
                default:
                    break;
            }

            mEnviromentText.setText(triggerValue);
        }

        // The time window is shown only when time_enable is 1; any other value hides the time and
        // week lines and marks the row closed.
        if (mIfttt.getTime_enable() == 1) {
            mExectueTimeText.setVisibility(View.VISIBLE);
            mExectueWeekText.setVisibility(View.VISIBLE);
            mExectueTimeText.setText(mIfttt.getStart_time() + " - "
                    + mIfttt.getEnd_time());
            // A1TaskRepeatUtil.getRepeqt expands the repeat value into per-day flags that getweeks
            // turns into text.
            mExectueWeekText.setText(getweeks(A1TaskRepeatUtil.getRepeqt(mIfttt.getRepeat())));
            mArrowTimeText.setText(R.string.open);
        } else {
            mExectueTimeText.setVisibility(View.GONE);
            mExectueWeekText.setVisibility(View.GONE);
            mArrowTimeText.setText(R.string.close);
        }

    }

    /**
     * Returns the run-once text when no flag is 1 and the every-day text when all flags are 1.
     * Otherwise it returns the chosen labels, each followed by a comma; flags 1,0,1,0,0,0,0 give
     * the first and third labels with a trailing comma.
     */
    private String getweeks(int[] weeks) {
        StringBuffer weekDay = new StringBuffer();
        boolean all = true;

        for (int i = 0; i < weeks.length; i++) {
            if (weeks[i] == 1) {
                weekDay.append(mWeeksDay[i]).append(",");
            } else {
                all = false;
            }
        }
        if (TextUtils.isEmpty(weekDay)) {
            return getString(R.string.run_one_time);
        } else if (all) {
            return getString(R.string.every_day);
        } else {
            return weekDay.toString();
        }
    }

    /**
     * Pads each part to two digits, e.g. 8, 5, 18, 30 gives 08:05 - 18:30.
     */
    private String formatTime(int startHour, int startMin, int endHour, int endMin) {
        return String.format("%02d:%02d - %02d:%02d", startHour, startMin, endHour, endMin);
    }
}
