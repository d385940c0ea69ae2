/*
 * Screen that controls one drying rack: it reads the device from RacksApplication.mControlDevice,
 * sends commands to it and polls its status. onResume starts a timer that sends a status query
 * every 3000 ms through OldModuleNetUnit; each successful reply is parsed by BLDooyaPasers into a
 * RacksInfo whose mode bit mask, end flag and remaining times drive the progress rings and the
 * button states. setRacks stops polling, sends one command and restarts polling only if the send
 * succeeds. modeCurrent and mEndMode are written by poll replies and read by the click handlers.
 * Weather values stored by WeatherSettingUnit fill the header, and picking a city refreshes them.
 */
package com.norvidor.racks.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvidor.dooyapasers.BLDooyaPasers;
import com.norvidor.dooyapasers.data.RacksInfo;
import com.norvidor.racks.R;
import com.norvidor.racks.RacksApplication;
import com.norvidor.racks.common.CommonUnit;
import com.norvidor.racks.common.RacksStatusCode;
import com.norvidor.racks.data.AsyncTaskCallBack;
import com.norvidor.racks.db.data.CityInfo;
import com.norvidor.racks.db.data.ManageDevice;
import com.norvidor.racks.net.OldModuleNetUnit;
import com.norvidor.racks.net.data.ResultDataInfo;
import com.norvidor.racks.view.MyProgressDialog;
import com.norvidor.racks.view.progress.CircleProgressBar;
import com.norvidor.racks.weather.WeatherSettingUnit;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements View.OnClickListener so one onClick dispatches the direction, function-tab, duration
 * and auto-clean buttons wired in findView, while the three switch buttons and the temperature
 * text get their own listeners in setListener.
 */
public class RacksControlActivity extends TitleActivity implements View.OnClickListener {

    private BLDooyaPasers mBLDooyaPasers;
    /**
     * Carries both the command bytes from setRacks and the query bytes from queryData to the
     * device.
     */
    private OldModuleNetUnit mOldModuleAuthUnit;
    /**
     * Starts as the device's stored info and is replaced by every successful poll, which also
     * writes it back onto mControlDevice.
     */
    private RacksInfo mRacksInfo;
    /**
     * Must be set before this screen is created, because onCreate calls getRacksInfo on it without
     * a null check.
     */
    private ManageDevice mControlDevice;
    private Context mContext;
    private static final String TAG = "jsj";

    int allTime;

    private ImageButton upBtn, downBtn, shutBtn, lightBtn, cleanBtn, dryBtn;
    private Button cleanAuto;

    private LinearLayout autoCleanLayout, timeSelectLayout;

    /**
     * Six humidity level icons, filled from the first one by setImageVisiable.
     */
    private ImageView[] shiduImages;

    private ImageView[] pmImages;

    /**
     * Dialog of the latest setRacks command; closed on a failed send or by the next successful
     * poll on the UI thread.
     */
    private MyProgressDialog myProgressDialog;

    /**
     * Order up, down, shut must match modeArr in showBtnView and the indices 0, 1, 2 used in
     * onClick.
     */
    private ImageButton[] controlOneImgBtns;
    /**
     * Tab buttons light, clean, dry, indexed together with controLayouts by showFunctionstatue.
     */
    private ImageButton[] controlTwoImgBtn;
    private Button[] timeBtn;

    private RelativeLayout[] controLayouts;

    private RelativeLayout cleanLayout, dryLayout;

    private TextView shiduTv, pmTv, locationTv, tempTv;

    private CircleProgressBar cleanProgressBar, dryProgressBar;

    private Button dryingSwitch, cleanSwitch, lightSwitch;

    private int CleanProgress = 100;

    private List<RelativeLayout> reLayout = new ArrayList<RelativeLayout>();

    private int mDryingTime;
    private int mCleanTime;
    /**
     * Mode bit mask from the last poll; a test (modeCurrent | FLAG) == modeCurrent is true only
     * when every bit of FLAG is set.
     */
    private int modeCurrent;

    private WeatherSettingUnit mWeatherSettingUnit;

    /**
     * Minutes chosen with a time button; it stays 0 until one is tapped, and that value is what
     * the drying command sends.
     */
    private int dryTime;
    /**
     * End field of the last poll; the clean switch only sends its command when this is 1.
     */
    private int mEndMode;
    /**
     * Kept in step with the selected state of cleanAuto by setAutoClean.
     */
    private boolean mIsAutoCleanChecked = false;

    /**
     * Null whenever no polling runs, which is how startRefreshTimer knows it may create one.
     */
    private Timer mRefreshTimer;
    /**
     * True between onStop and onResume; while true startRefreshTimer creates no timer.
     */
    private boolean mStopped;

    // Drying durations in minutes, indexed like timeBtn
    int[] timeArr = { 30, 60, 90, 120 };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.racks_control_layout);

        setTitle(R.string.my_control);

        setReturnBtnVisiable();

        setLogoInVisiable();

        mBLDooyaPasers = BLDooyaPasers.getInstance();

        mOldModuleAuthUnit = OldModuleNetUnit.getInstance();

        mControlDevice = RacksApplication.mControlDevice;

        mContext = this;

        mWeatherSettingUnit = new WeatherSettingUnit(mContext);

        // The device must be read before findView and initView run, since initProgressBar below
        // draws the rings from this RacksInfo and needs the progress bars that findView looks up.
        mRacksInfo = mControlDevice.getRacksInfo();

        findView();

        initView();

        setListener();

        initProgressBar();

    }

    private void findView() {
        shiduTv = (TextView) findViewById(R.id.rc_shidu_tv);
        pmTv = (TextView) findViewById(R.id.rc_pm_tv);
        tempTv = (TextView) findViewById(R.id.temperature);
        locationTv = (TextView) findViewById(R.id.tep_location);

        ImageView shiduOne = (ImageView) findViewById(R.id.wendu_one);
        ImageView shiduTwo = (ImageView) findViewById(R.id.wendu_two);
        ImageView shiduThree = (ImageView) findViewById(R.id.wendu_three);
        ImageView shiduFour = (ImageView) findViewById(R.id.wendu_four);
        ImageView shiduFive = (ImageView) findViewById(R.id.wendu_five);
        ImageView shiduSix = (ImageView) findViewById(R.id.wendu_six);
        // Array order is the fill order for setImageVisiable: a level of 3 shows the first three
        // icons.
        shiduImages = new ImageView[] { shiduOne, shiduTwo, shiduThree, shiduFour, shiduFive,
                shiduSix };

        ImageView pmOne = (ImageView) findViewById(R.id.pm_one);
        ImageView pmTwo = (ImageView) findViewById(R.id.pm_two);
        ImageView pmThree = (ImageView) findViewById(R.id.pm_three);
        ImageView pmFour = (ImageView) findViewById(R.id.pm_four);
        ImageView pmFive = (ImageView) findViewById(R.id.pm_five);
        ImageView pmSix = (ImageView) findViewById(R.id.pm_six);
        pmImages = new ImageView[] { pmOne, pmTwo, pmThree, pmFour, pmFive, pmSix };

        upBtn = (ImageButton) findViewById(R.id.up);
        downBtn = (ImageButton) findViewById(R.id.dowm);
        shutBtn = (ImageButton) findViewById(R.id.shut);
        cleanBtn = (ImageButton) findViewById(R.id.clean);
        dryBtn = (ImageButton) findViewById(R.id.drying);
        lightBtn = (ImageButton) findViewById(R.id.light);

        upBtn.setOnClickListener(this);
        downBtn.setOnClickListener(this);
        shutBtn.setOnClickListener(this);
        lightBtn.setOnClickListener(this);
        cleanBtn.setOnClickListener(this);
        dryBtn.setOnClickListener(this);

        // Both arrays are indexed by the numbers onClick passes, so their order must match those
        // cases.
        controlOneImgBtns = new ImageButton[] { upBtn, downBtn, shutBtn };
        controlTwoImgBtn = new ImageButton[] { lightBtn, cleanBtn, dryBtn };

        RelativeLayout lightLayout = (RelativeLayout) findViewById(R.id.light_layout);
        dryLayout = (RelativeLayout) findViewById(R.id.drying_layout);
        cleanLayout = (RelativeLayout) findViewById(R.id.clean_layout);
        // Panels are paired by index with light, clean and dry in controlTwoImgBtn.
        controLayouts = new RelativeLayout[] { lightLayout, cleanLayout, dryLayout };

        cleanProgressBar = (CircleProgressBar) findViewById(R.id.clean_progress);
        dryProgressBar = (CircleProgressBar) findViewById(R.id.drying_progress);

        Button btnHalf = (Button) findViewById(R.id.half_hout_btn);
        Button btnOne = (Button) findViewById(R.id.one_hour);
        Button btnOneHalf = (Button) findViewById(R.id.one_half_hour);
        Button btnTwo = (Button) findViewById(R.id.two_hour);

        timeBtn = new Button[] { btnHalf, btnOne, btnOneHalf, btnTwo };
        btnHalf.setOnClickListener(this);
        btnOne.setOnClickListener(this);
        btnOneHalf.setOnClickListener(this);
        btnTwo.setOnClickListener(this);

        timeSelectLayout = (LinearLayout) findViewById(R.id.time_select_layout);

        cleanAuto = (Button) findViewById(R.id.clean_select);
        cleanAuto.setOnClickListener(this);

        autoCleanLayout = (LinearLayout) findViewById(R.id.auto_clean);

        lightSwitch = (Button) findViewById(R.id.light_switch);
        cleanSwitch = (Button) findViewById(R.id.clean_switch);
        dryingSwitch = (Button) findViewById(R.id.drying_switch);
    }

    /**
     * Draws the rings from the stored info before the first poll arrives; a remaining time of 0
     * leaves that ring untouched, and for example 10 of 20 clean minutes gives 50 percent.
     */
    private void initProgressBar() {
        setProgressColor();
        // 设置除菌进度条
        if (mRacksInfo.getCleanTime() != 0) {
            setMyProgress(RacksStatusCode.MODE_CLEAN, mRacksInfo.getCleanTime(),
                    mRacksInfo.getCleanAllTime());
        }
        // 设置烘干进度条
        if (mRacksInfo.getDryingTime() != 0) {
            setMyProgress(RacksStatusCode.MODE_DRYING, mRacksInfo.getDryingTime(),
                    mRacksInfo.getDryAllTime());
        }
    }

    private void setListener() {

        lightSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both branches send the same LIGHT command, which the device toggles; only the
                // label differs, and the next poll's initBtn rewrites it from the real mode.
                if ((modeCurrent | RacksStatusCode.LIGHT) == modeCurrent) {
                    setRacks(mControlDevice, RacksStatusCode.LIGHT, modeCurrent);
                    lightSwitch.setText(getResources().getString(R.string.open_light));
                } else {
                    setRacks(mControlDevice, RacksStatusCode.LIGHT, modeCurrent);
                    lightSwitch.setText(getResources().getString(R.string.close_light));
                }
            }
        });
        cleanSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The clean switch first refreshes the state: it shows a dialog, pauses polling,
                // sends one query and decides 2000 ms later.
                final MyProgressDialog myDialog = MyProgressDialog.createDialog(mContext);
                myDialog.setMessage(R.string.sending);
                myDialog.show();
                stopRefreshTimer();
                queryData();

                // The 2000 ms delay gives the queryData() reply time to arrive. If it is late, the
                // check reads the previous poll's mEndMode and modeCurrent. The one-shot timer
                // ends its thread when it fires.
                final Timer timer = new Timer();
                timer.schedule(new TimerTask() {

                    @Override
                    public void run() {
                        timer.cancel();
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                // Only an end flag of 1 lets the command through; any other value
                                // shows a hint toast and simply resumes polling.
                                if (mEndMode == 1) {
                                    if ((modeCurrent | RacksStatusCode.CLEAN) == modeCurrent) {
                                        setRacks(mControlDevice, RacksStatusCode.CLEAN,
                                                modeCurrent);
                                        setProgressColor();
                                        // Turning clean off resets the ring to 0 of 20 and hides
                                        // it; turning it on below sets 20 of 20, which is 100
                                        // percent.
                                        setMyProgress(RacksStatusCode.MODE_CLEAN, 0, 20);
                                        cleanProgressBar.setVisibility(View.GONE);
                                        cleanSwitch.setText(getResources().getString(
                                                R.string.open_clean));
                                    } else {
                                        setRacks(mControlDevice, RacksStatusCode.CLEAN,
                                                modeCurrent);
                                        setMyProgress(RacksStatusCode.MODE_CLEAN, 20, 20);
                                        cleanSwitch.setText(getResources().getString(
                                                R.string.close_clean));
                                    }
                                    myDialog.dismiss();
                                    // setRacks has already stopped the timer and restarts it on
                                    // success; the null check in startRefreshTimer keeps these two
                                    // restarts from creating two timers.
                                    startRefreshTimer();
                                } else {
                                    CommonUnit.showToast(mContext, R.string.clean_hint);
                                    startRefreshTimer();
                                    myDialog.dismiss();
                                }
                            }
                        });
                    }
                }, 2000);
            }
        });
        dryingSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Drying is on, so the DRYING command goes out with time 0 and the duration picker
                // and auto-clean row come back.
                if ((modeCurrent | RacksStatusCode.DRYING) == modeCurrent) {
                    setRacks(mControlDevice, RacksStatusCode.DRYING, modeCurrent);
                    dryProgressBar.setVisibility(View.GONE);
                    timeSelectLayout.setVisibility(View.VISIBLE);
                    autoCleanLayout.setVisibility(View.VISIBLE);
                    dryingSwitch.setText(getResources().getString(R.string.open_dry));
                } else {

                    // Drying is off, so the command carries dryTime and the ring shows dryTime of
                    // dryTime; with dryTime 0 setMyProgress takes its zero branch and shows 0
                    // instead of dividing.
                    setRacks(mControlDevice, RacksStatusCode.DRYING, modeCurrent, dryTime);
                    setProgressColor();
                    setMyProgress(RacksStatusCode.MODE_DRYING, dryTime, dryTime);
                    dryProgressBar.setVisibility(View.VISIBLE);
                    timeSelectLayout.setVisibility(View.GONE);
                    autoCleanLayout.setVisibility(View.GONE);
                    dryingSwitch.setText(getResources().getString(R.string.close_dry));
                }
            }
        });

        tempTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(mContext, SelectCity.class);
                // Request code 100 is the one onActivityResult matches.
                startActivityForResult(intent, 100);
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only result code 200 for request 100 is handled, and data must then be non-null because
        // it is read without a check.
        if (requestCode == 100 && resultCode == 200) {
            CityInfo cityInfo = (CityInfo) data.getSerializableExtra("CITY");
            if (cityInfo != null) {
                // The chosen city is stored before GetWeatherTask is started with its code.
                mWeatherSettingUnit.putCityCode(cityInfo.getCode());
                mWeatherSettingUnit.putCityName(cityInfo.getName());
                new GetWeatherTask().execute(cityInfo.getCode());
                // initView is rerun on the UI thread 1000 ms later so the stored weather values
                // are redrawn; the one-shot timer cancels itself when it fires.
                final Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        timer.cancel();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                initView();
                            }
                        });
                    }
                }, 1000);
            }
        }
    }

    private void setProgressColor() {
        // A PM value of 50 or less paints the clean ring pure red (255, 0, 0); anything higher
        // uses orange (240, 101, 45).
        if (CommonUnit.strToInt(mWeatherSettingUnit.getPoint()) <= 50) {
            cleanProgressBar.setNormalColor(Color.rgb(255, 0, 0));
        } else {
            cleanProgressBar.setNormalColor(Color.rgb(240, 101, 45));
        }
    }

    /**
     * Sets a ring to needTime/allTime as a whole percent, so 15 of 20 minutes gives 75. It is
     * called from the poll callback off the UI thread, which is why it uses
     * setProgressNotInUiThread, and from taps on the UI thread, which is why the percent is kept
     * in a local. The values time and temp are computed but not used afterwards.
     */
    private void setMyProgress(String mode, int needTime, int allTime) {
        int percent;

        long time = CommonUnit.minToMiles(allTime);
        long temp = time / 100;
        // Both modes compute the same way; the needTime 0 test returns 0 before dividing, so
        // allTime 0 is harmless there, while a non-zero needTime over allTime 0 gives float
        // infinity, which the int cast turns into Integer.MAX_VALUE.
        if (mode.equals(RacksStatusCode.MODE_CLEAN)) {
            if (needTime == 0) {
                percent = 0;
            } else {
                float progress = ((float) needTime) / allTime;
                // The cast truncates: 1 of 3 gives 0.33333334 times 100, about 33.33, stored as
                // 33.
                percent = (int) (progress * 100);
            }
        } else {
            if (needTime == 0) {
                percent = 0;
            } else {
                float progress = ((float) needTime) / allTime;
                percent = (int) (progress * 100);
            }
        }

        if (mode.equals(RacksStatusCode.MODE_CLEAN)) {
            cleanProgressBar.setProgressNotInUiThread(percent);
            if (percent > 0) {
                // percent is computed afresh on every call, so this decrement has no effect on
                // the next call.
                percent--;
            }
        } else {
            dryProgressBar.setProgressNotInUiThread(percent);
            if (percent > 0) {
                percent--;
            }
        }

    }

    private void initView() {
        locationTv.setText(mWeatherSettingUnit.getCityName());
        String pm25 = mWeatherSettingUnit.getPoint();
        String shidu = mWeatherSettingUnit.getHumidify();
        int pmLevel = CommonUnit.strToInt(pm25);
        int shiduLevel = CommonUnit.strToInt(shidu);
        tempTv.setText(mWeatherSettingUnit.getTemp());
        // A missing humidity string shows "00"; the icon level comes from strToInt separately.
        if (shidu == null) {
            shiduTv.setText("00");
        } else {
            shiduTv.setText(shidu);
        }
        // The first matching band wins and picks one to six icons, so 50 falls in the 48 to 63
        // band and shows four; a value outside every band leaves the icons as they were.
        if (shiduLevel >= 0 && shiduLevel < 16) {
            setImageVisiable(shiduImages, 1);
        } else if (shiduLevel >= 16 && shiduLevel < 32) {
            setImageVisiable(shiduImages, 2);
        } else if (shiduLevel >= 12 && shiduLevel < 48) {
            setImageVisiable(shiduImages, 3);
        } else if (shiduLevel >= 48 && shiduLevel < 64) {
            setImageVisiable(shiduImages, 4);
        } else if (shiduLevel >= 61 && shiduLevel < 80) {
            setImageVisiable(shiduImages, 5);
        } else if (shiduLevel >= 80 && shiduLevel <= 100) {
            setImageVisiable(shiduImages, 6);
        }

        // PM bands run 0–49, 50–99, 100–149, 150–199, 200–299 and 300 up, each giving an icon
        // count and a level label; 120 shows three icons, and a negative value changes nothing.
        if (pmLevel >= 0 && pmLevel < 50) {
            setImageVisiable(pmImages, 1);
            showPm(pm25, "优秀");
        } else if (pmLevel >= 50 && pmLevel < 100) {
            setImageVisiable(pmImages, 2);
            showPm(pm25, "良好");
        } else if (pmLevel >= 100 && pmLevel < 150) {
            setImageVisiable(pmImages, 3);
            showPm(pm25, "轻度");
        } else if (pmLevel >= 150 && pmLevel < 200) {
            setImageVisiable(pmImages, 4);
            showPm(pm25, "中度");
        } else if (pmLevel >= 200 && pmLevel < 300) {
            setImageVisiable(pmImages, 5);
            showPm(pm25, "重度");
        } else if (pmLevel >= 300) {
            setImageVisiable(pmImages, 6);
            showPm(pm25, "严重");
        }
    }

    private void showPm(String pm25, String level) {
        // A null PM string shows a fixed text instead of the level label.
        if (pm25 == null) {
            pmTv.setText("无");
        } else {
            pmTv.setText(level);
        }
    }

    private void setAutoClean() {
        if (mIsAutoCleanChecked) {
            cleanAuto.setSelected(false);
            mIsAutoCleanChecked = false;
        } else {
            cleanAuto.setSelected(true);
            mIsAutoCleanChecked = true;
        }
    }

    @SuppressLint("NewApi")
    private void initBtn() {
        // All three are cleared first so only directions whose flags are set in the polled mode
        // stay selected.
        for (ImageButton imgBtn : controlOneImgBtns) {
            imgBtn.setSelected(false);
        }
        if ((modeCurrent | RacksStatusCode.UP) == modeCurrent) {
            upBtn.setSelected(true);
        }
        if ((modeCurrent | RacksStatusCode.DOWN) == modeCurrent) {
            downBtn.setSelected(true);
        }
        if ((modeCurrent | RacksStatusCode.SHUT) == modeCurrent) {
            shutBtn.setSelected(true);
        }
        // Each label names the action that would reverse the current state, so a lit rack shows
        // close_light.
        if ((modeCurrent | RacksStatusCode.LIGHT) == modeCurrent) {
            setText(lightSwitch, R.string.close_light);
        }

        if ((RacksStatusCode.LIGHT & modeCurrent) == 0) {
            setText(lightSwitch, R.string.open_light);
        }

        // Drying on hides the picker and shows the ring; drying off changes only the label and
        // leaves panel visibility to the drying switch.
        if ((modeCurrent | RacksStatusCode.DRYING) == modeCurrent) {
            timeSelectLayout.setVisibility(View.GONE);
            autoCleanLayout.setVisibility(View.GONE);
            dryProgressBar.setVisibility(View.VISIBLE);
            setText(dryingSwitch, R.string.close_dry);
        }
        if ((modeCurrent & RacksStatusCode.DRYING) == 0) {
            setText(dryingSwitch, R.string.open_dry);
        }
        // Clean on shows its ring; clean off changes only the label, the ring being hidden by the
        // clean switch.
        if ((modeCurrent | RacksStatusCode.CLEAN) == modeCurrent) {
            cleanProgressBar.setVisibility(View.VISIBLE);
            setText(cleanSwitch, R.string.close_clean);
        }

        if ((modeCurrent & RacksStatusCode.CLEAN) == 0) {
            setText(cleanSwitch, R.string.open_clean);
        }

    }

    private void setText(TextView tv, int resourcesId) {
        tv.setText(getResources().getString(resourcesId));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared before starting, since startRefreshTimer refuses to run while this flag is true.
        mStopped = false;
        startRefreshTimer();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Set so that a command reply arriving after the screen stopped cannot restart polling.
        mStopped = true;
        stopRefreshTimer();
    }

    /**
     * Shows the first `number` icons and hides the rest. `number` must be 6 or less.
     */
    private void setImageVisiable(ImageView image[], int number) {
        for (int i = 0; i < image.length; i++) {
            // INVISIBLE keeps each hidden icon's space, so the row does not shift as the level
            // changes.
            image[i].setVisibility(i < number ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Time 0 is sent for light, clean and for switching drying off.
     */
    private void setRacks(ManageDevice manageDevice, int mode, int currentMode) {
        setRacks(manageDevice, mode, currentMode, 0);
    }

    private void setRacks(ManageDevice manageDevice, int mode, int currentMode, int time) {
        // Polling pauses while the command is in flight; after a failed send it stays paused until
        // onResume or the clean switch restarts it.
        stopRefreshTimer();
        // setRacksstatue builds the command bytes from the mode flag and the time; currentMode is
        // not part of them.
        byte[] data = mBLDooyaPasers.setRacksstatue(mode, time);
        Log.i(TAG, "send data ======  " + CommonUnit.parseData(data));
        mOldModuleAuthUnit.sendData(manageDevice, data, new AsyncTaskCallBack() {
            @Override
            public void onPreExecute() {
                // A dialog still open for an earlier command is closed before its field is reused.
                if (myProgressDialog != null) {
                    myProgressDialog.dismiss();
                }
                myProgressDialog = MyProgressDialog.createDialog(mContext);
                myProgressDialog.setMessage("发送中...");
                myProgressDialog.show();
            }

            @Override
            public void onPostExecute(ManageDevice manageDevice, ResultDataInfo result) {
                if (result != null && result.getCode() == 0) {

                    // On success the dialog stays open until the next successful poll closes it on
                    // the UI thread.
                    startRefreshTimer();
                } else {
                    // A poll answering an earlier command may already have closed the dialog.
                    if (myProgressDialog != null) {
                        myProgressDialog.dismiss();
                        myProgressDialog = null;
                    }
                    CommonUnit.showToast(mContext, R.string.err_network);
                }
            }
        });
    }

    /**
     * Only one timer runs at a time, and none while the screen is stopped, e.g. when a command's
     * reply comes after the user left. The first poll fires immediately, then one every 3000 ms.
     * The timer thread calls queryData() directly.
     */
    private void startRefreshTimer() {
        if (mRefreshTimer == null && !mStopped) {
            mRefreshTimer = new Timer();
            mRefreshTimer.schedule(new TimerTask() {

                @Override
                public void run() {
                    // Runs on the timer thread; the reply is handled in the query callback.
                    queryData();
                }
            }, 0, 3000);
        }
    }

    /**
     * Cancels and clears the field so a later startRefreshTimer may create a new timer.
     */
    private void stopRefreshTimer() {
        if (mRefreshTimer != null) {
            mRefreshTimer.cancel();
            mRefreshTimer = null;
        }
    }

    private void queryData() {
        byte[] data = mBLDooyaPasers.queryRacksDeviceStatue();
        Log.i(TAG, "check statue ======  " + CommonUnit.parseData(data));
        mOldModuleAuthUnit.sendData(mControlDevice, data, new AsyncTaskCallBack() {

            @Override
            public void onPreExecute() {

            }

            @Override
            public void onPostExecute(ManageDevice manageDevice, ResultDataInfo result) {
                // A null or failed reply is ignored, leaving the fields, rings and any open dialog
                // as they were.
                if (result != null && result.getCode() == 0) {
                    // Order matters: the parsed info is stored on the device, the fields read by
                    // the click handlers are copied, the rings are updated off the UI thread, and
                    // only then are the buttons redrawn on the UI thread.
                    mRacksInfo = mBLDooyaPasers.parseRacksInfo(result.getData());
                    mControlDevice.setRacksInfo(mRacksInfo);
                    mEndMode = mRacksInfo.getEnd();
                    modeCurrent = mRacksInfo.getMode();
                    mDryingTime = mRacksInfo.getDryingTime();
                    mCleanTime = mRacksInfo.getCleanTime();
                    setProgressColor();
                    Log.i(TAG, "====" + mRacksInfo.getCleanAllTime());
                    setMyProgress(RacksStatusCode.MODE_CLEAN, mCleanTime,
                            mRacksInfo.getCleanAllTime());
                    setMyProgress(RacksStatusCode.MODE_DRYING, mDryingTime,
                            mRacksInfo.getDryAllTime());
                    // mContext is set in onCreate, so this holds for any poll started after it.
                    if (mContext != null) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                initBtn();
                                // The first successful poll after a command closes that command's
                                // dialog.
                                if (myProgressDialog != null) {
                                    myProgressDialog.dismiss();
                                    myProgressDialog = null;
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Each id maps to an array index: up 0, dowm 1, shut 2; light 0, clean 1, drying 2;
        // durations 0 to 3.
        switch (v.getId()) {
            case R.id.up:
                showBtnView(0);
                break;
            case R.id.shut:
                showBtnView(2);
                break;
            case R.id.dowm:
                showBtnView(1);
                break;
            case R.id.light:
                showFunctionstatue(0);
                break;
            case R.id.clean:
                showFunctionstatue(1);
                break;
            case R.id.half_hout_btn:
                showTimeView(0);
                break;
            case R.id.one_hour:
                showTimeView(1);
                break;
            case R.id.one_half_hour:
                showTimeView(2);
                break;
            case R.id.two_hour:
                showTimeView(3);
                break;
            case R.id.drying:
                showFunctionstatue(2);
                break;
            case R.id.clean_select:
                setAutoClean();
                break;

            default:
                break;
        }
    }

    /**
     * Selects one duration and stores its minutes without sending anything, so index 2 sets
     * dryTime to 90.
     */
    private void showTimeView(int btnId) {
        for (Button btn : timeBtn) {
            btn.setSelected(false);
        }
        timeBtn[btnId].setSelected(true);
        dryTime = timeArr[btnId];

    }

    /**
     * Switches the visible function tab locally; no command is sent.
     */
    private void showFunctionstatue(int position) {
        for (ImageButton imageBtnTwo : controlTwoImgBtn) {
            imageBtnTwo.setSelected(false);
        }
        for (RelativeLayout layout : controLayouts) {
            layout.setVisibility(View.GONE);
        }
        controlTwoImgBtn[position].setSelected(true);
        controLayouts[position].setVisibility(View.VISIBLE);

    }

    /**
     * Both branches send the same direction command with time 120; the first only redraws the
     * selection beforehand, and the next poll's initBtn redraws it again from the device mode.
     */
    private void showBtnView(int imageBtnId) {
        int[] modeArr = { RacksStatusCode.UP, RacksStatusCode.DOWN, RacksStatusCode.SHUT };
        if (!controlOneImgBtns[imageBtnId].isSelected()) {
            for (ImageButton imgBtn : controlOneImgBtns) {
                imgBtn.setSelected(false);
            }
            controlOneImgBtns[imageBtnId].setSelected(true);
            setRacks(mControlDevice, modeArr[imageBtnId], modeCurrent, 120);
        } else {
            setRacks(mControlDevice, modeArr[imageBtnId], modeCurrent, 120);
        }
    }

}
