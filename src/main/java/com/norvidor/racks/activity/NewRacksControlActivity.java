/*
 * Drives one rack device from a single screen. Buttons send movement, light, disinfection, anion,
 * heated-drying and wind-drying commands, and a polling loop reads the device status back into the
 * widgets. Each command is built by BLDooyaPasers.setNewRacksstatue and sent through NetUnit while
 * a progress dialog is shown; a zero result code is followed by a status query. queryData also
 * runs every three seconds from a timer that lives between onResume and onStop. It parses the
 * reply into mRacksInfo, stores it on the shared ManageDevice and rebuilds the widgets through
 * initBtn on the UI thread. Weather and date come separately from stored settings, and the city
 * can be changed through SelectCity.
 */
package com.norvidor.racks.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvidor.dooyapasers.BLDooyaPasers;
import com.norvidor.dooyapasers.data.NewRacksInfo;
import com.norvidor.racks.R;
import com.norvidor.racks.RacksApplication;
import com.norvidor.racks.common.CommonUnit;
import com.norvidor.racks.common.RacksStatusCode;
import com.norvidor.racks.data.AsyncTaskCallBack;
import com.norvidor.racks.db.data.CityInfo;
import com.norvidor.racks.db.data.ManageDevice;
import com.norvidor.racks.net.BLNetworkParser;
import com.norvidor.racks.net.ByteResult;
import com.norvidor.racks.net.OldModuleNetUnit;
import com.norvidor.racks.net.data.ResultDataInfo;
import com.norvidor.racks.view.MyProgressDialog;
import com.norvidor.racks.view.progress.NetUnit;
import com.norvidor.racks.weather.WeatherSettingUnit;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class NewRacksControlActivity extends TitleActivity implements OnClickListener {
	
	private static final String TAG = "jsj";
	
	private TextView			mAnionTimeText;
	
	private TextView			mDateDisplay;

	private OldModuleNetUnit	mOldModuleAuthUnit;

	private BLDooyaPasers		mBLDooyaPasers;

	private TextView			mCleanSwitchTimeText;

	private TextView			mHotDryRemainTime;

	private LinearLayout		mWindTimeSetLayout;

	private LinearLayout		mWindDryTimeLayout;

	private TextView			mWindDryRemainTime;

	private ImageView			mWindDryBg;

	private ImageView			mHotDryBg;

	private ImageView			mCleanBg;

	private ImageView			mLightBg;
	
	private ImageButton upBtn;
	
	private ImageButton downBtn;
	
	private ImageButton shutBtn;
	
	private ImageButton cleanBtn;
	
	private ImageButton dryBtn;
	
	private ImageButton lightBtn;
	
	private ImageButton hotDryBtn;
	
	private ImageButton anionBtn;
	
	private ImageButton[] controlTwoImgBtn;

	private RelativeLayout[] controLayouts;

	private Button lightSwitch;

	private Button cleanSwitch;

	private Button dryingSwitch;

	private Button anionSwitch;

	private Button windDryingSwitch;
	
	private RelativeLayout dryLayout;
	
	private RelativeLayout cleanLayout;
	
	private RelativeLayout anionLayout;
	
	private RelativeLayout hotDryLayout;
	
	private ProgressBar cleanProgressBar;
	
	/**
	 * Percentage written by setMyProgress: needTime as a share of allTime, times 100, then one
	 * less when above zero.
	 */
	private int CleanProgress = 100;
	
	private List<RelativeLayout> reLayout = new ArrayList<RelativeLayout>();

	int allTime;
	
	private ProgressBar anionProgressBar;
	
	private LinearLayout timeSelectLayout;
	
	private LinearLayout remainTimeLayout;
	
	private Button[] timeBtn;

	private Button[] windDryTimeBtn;

	private Context mContext;
	
	private ManageDevice mControlDevice;
	
	/**
	 * Bit set of active modes tested in initBtn; a mode counts as on only when every bit of its
	 * RacksStatusCode constant is present.
	 */
	private int modeCurrent;
	
	private TextView tempTv;
	
	private TextView shiduTv;
	
	private TextView pmTv;
	
	private TextView locationTv;
	
	private WeatherSettingUnit mWeatherSettingUnit;
	
	/**
	 * Index 1–4 of the selected heated-drying duration button, or 0 when none is chosen. The
	 * drying switch refuses to send while it is 0, and opening the heated-drying card resets it to
	 * 0.
	 */
	private int dryTime;
	
	/**
	 * Index 1–4 of the selected wind-drying duration button, or 0 when none is chosen. It follows
	 * the same rules as dryTime for the wind-drying switch and card.
	 */
	private int mWindTime;
	
	/**
	 * Holds 30, 60, 90 and 120 in the same order as the four duration buttons; the selection
	 * handlers store the button index rather than these values.
	 */
	int[] timeArr = {30,60,90,120};
	
	/**
	 * Latest device status. Switch handlers decide on or off from it, and each successful query
	 * replaces it and writes it back to mControlDevice.
	 */
	private NewRacksInfo												mRacksInfo;
	
	/**
	 * Shared by setRacks, setNewRacks and queryData. Whichever of the send reply or the following
	 * query finishes first dismisses it and sets it to null.
	 */
	private MyProgressDialog myProgressDialog;
	
	/**
	 * Null whenever polling is not running.
	 */
	private Timer			mRefreshTimer;
	
	/**
	 * Order matters here: mRacksInfo is read from the device before findView, and listeners are
	 * attached only after findView has bound every widget they use. The device comes from the
	 * application-wide RacksApplication.mControlDevice, so that must be set before this screen
	 * starts.
	 */
	@Override
    protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.new_racks_control_layout);
	    setTitle(R.string.my_control);
        setReturnBtnVisiable();
        
        setLogoInVisiable();
        mBLDooyaPasers = BLDooyaPasers.getInstance();
        mOldModuleAuthUnit = OldModuleNetUnit.getInstance();
        mControlDevice = RacksApplication.mControlDevice;
		mContext = this;
		mWeatherSettingUnit = new WeatherSettingUnit(mContext);
		mRacksInfo = mControlDevice.getNewRacksInfo();
		findView();
		initView();
        setListener();
        initProgressBar();
    }
	
	/**
	 * Binds the widgets and routes the arrow, function and duration image buttons to this
	 * activity's onClick; the five switch buttons get their own listeners in setListener. Ids
	 * prefixed hot_ belong to the wind-drying widgets, while time_select_layout and
	 * drying_progress belong to heated drying.
	 */
	private void findView() {
		shiduTv = (TextView) findViewById(R.id.rc_shidu_tv);
		pmTv = (TextView) findViewById(R.id.rc_pm_tv);
		tempTv = (TextView) findViewById(R.id.temperature);
		locationTv = (TextView) findViewById(R.id.tep_location);
		mDateDisplay = (TextView) findViewById(R.id.date);
		mCleanSwitchTimeText = (TextView) findViewById(R.id.clean_switch_time_text);
		mAnionTimeText = (TextView) findViewById(R.id.anion_switch_time_text);
		mHotDryRemainTime = (TextView) findViewById(R.id.hot_dry_remain_time);
		mWindDryRemainTime = (TextView) findViewById(R.id.wind_dry_remain_time);
		upBtn = (ImageButton) findViewById(R.id.up);
		downBtn = (ImageButton) findViewById(R.id.dowm);
		shutBtn = (ImageButton) findViewById(R.id.shut);
		cleanBtn = (ImageButton) findViewById(R.id.clean);
		dryBtn = (ImageButton) findViewById(R.id.wind_dry);
		lightBtn = (ImageButton) findViewById(R.id.light);
		hotDryBtn = (ImageButton) findViewById(R.id.hot_dry);
		anionBtn = (ImageButton) findViewById(R.id.anion);
		mLightBg = (ImageView) findViewById(R.id.light_bg_bg);
		mCleanBg = (ImageView) findViewById(R.id.clean_bg_bg);
		mHotDryBg = (ImageView) findViewById(R.id.hot_dry_bg);
		mWindDryBg = (ImageView) findViewById(R.id.wind_dry_bg);
		upBtn.setOnClickListener(this);
		downBtn.setOnClickListener(this);
		shutBtn.setOnClickListener(this);
		lightBtn.setOnClickListener(this);
		cleanBtn.setOnClickListener(this);
		dryBtn.setOnClickListener(this);
		hotDryBtn.setOnClickListener(this);
		anionBtn.setOnClickListener(this);
		
		// controlTwoImgBtn and controLayouts are paired by index in showFunctionstatue, so both
		// need the same length and order. Index 3 pairs the heated-drying button with
		// drying_layout, and index 4 pairs the wind-drying button with hot_drying_layout.
		controlTwoImgBtn = new ImageButton[] { lightBtn, cleanBtn, anionBtn, hotDryBtn, dryBtn };
		RelativeLayout lightLayout = (RelativeLayout) findViewById(R.id.light_layout);
		dryLayout = (RelativeLayout) findViewById(R.id.drying_layout);
		cleanLayout = (RelativeLayout) findViewById(R.id.clean_layout);
		anionLayout = (RelativeLayout) findViewById(R.id.anion_layout);
		hotDryLayout = (RelativeLayout) findViewById(R.id.hot_drying_layout);
		controLayouts = new RelativeLayout[] { lightLayout, cleanLayout, anionLayout, dryLayout ,hotDryLayout};
		cleanProgressBar = (ProgressBar) findViewById(R.id.clean_progress);
		anionProgressBar = (ProgressBar) findViewById(R.id.anion_progress);
		remainTimeLayout = (LinearLayout) findViewById(R.id.drying_progress);
		mWindDryTimeLayout = (LinearLayout)findViewById(R.id.hot_time_select_layout);
		mWindTimeSetLayout = (LinearLayout)findViewById(R.id.hot_drying_progress);
		Button halfHour = (Button) findViewById(R.id.half_hout_btn);
		Button oneHour = (Button) findViewById(R.id.one_hour);
		Button oneHalfHour = (Button) findViewById(R.id.one_half_hour);
		Button twoHour = (Button) findViewById(R.id.two_hour);
		// showTimeView and showWindDryTimeView index these arrays as position minus one, so index
		// 0 is the half-hour button.
		timeBtn = new Button[] { halfHour, oneHour, oneHalfHour, twoHour };
		
		Button windHalfHour = (Button) findViewById(R.id.hot_half_hout_btn);
		Button windOneHour = (Button) findViewById(R.id.hot_one_hour);
		Button windOneHalfHour = (Button) findViewById(R.id.hot_one_half_hour);
		Button windTwoHour = (Button) findViewById(R.id.hot_two_hour);
		windDryTimeBtn = new Button[] { windHalfHour, windOneHour, windOneHalfHour, windTwoHour };
		halfHour.setOnClickListener(this);
		oneHour.setOnClickListener(this);
		oneHalfHour.setOnClickListener(this);
		twoHour.setOnClickListener(this);
		
		windHalfHour.setOnClickListener(this);
		windOneHour.setOnClickListener(this);
		windOneHalfHour.setOnClickListener(this);
		windTwoHour.setOnClickListener(this);
		
		timeSelectLayout = (LinearLayout) findViewById(R.id.time_select_layout);
		lightSwitch = (Button) findViewById(R.id.light_switch);
		cleanSwitch = (Button) findViewById(R.id.clean_switch);
		dryingSwitch  = (Button) findViewById(R.id.drying_switch);
		anionSwitch = (Button) findViewById(R.id.anion_switch);
		windDryingSwitch = (Button) findViewById(R.id.hot_drying_switch);
	}

	private void initProgressBar() {
    }

	/**
	 * Each switch reads the cached mRacksInfo to choose on or off, then calls setNewRacks with a
	 * function flag plus one nonzero argument to turn on, or all zeros to turn off. The flags used
	 * are 1 for movement, 2 for wind drying, 4 for light, 8 for heated drying, 16 for disinfection
	 * and 32 for anion. Labels catch up when the next query rebuilds them through initBtn.
	 */
	private void setListener() {
		lightSwitch.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(mRacksInfo.getLight() == 0){
					setNewRacks(mControlDevice,4,0,0,1,0,0,0);
				}else{
					setNewRacks(mControlDevice,4,0,0,0,0,0,0);
				}
			}
		});
		
		cleanSwitch.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Disinfection turns on only when getEnd() reports 1, the value the up button
				// treats as the upper limit; otherwise a toast explains and nothing is sent.
				if(mRacksInfo.getDisinfection() == 0){
					if(mRacksInfo.getEnd() == 1){
						setNewRacks(mControlDevice,16,0,0,0,0,1,0);
						Log.e("gucdxj", "open xiaodu");
					}else{
						CommonUnit.showToast(mContext, "只有达到上限位才能开启消毒");
					}
					
				}else{
					setNewRacks(mControlDevice,16,0,0,0,0,0,0);
					Log.e("gucdxj", "close xiaodu");
					cleanSwitch.setText(getResources().getString(R.string.close_clean));
				}
			}
		});
		
		anionSwitch.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Unlike the other switches this tests for 1, so any anion value other than 1
				// sends an on command.
				if(mRacksInfo.getAnion() == 1){
					setNewRacks(mControlDevice,32,0,0,0,0,0,0);
				}else{
					setNewRacks(mControlDevice,32,0,0,0,0,0,1);
				}
			}
		});
		
		dryingSwitch.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mRacksInfo.getHotDry() == 0){
					// dryTime is the selected button index, so picking the one-hour button sends 2
					// in the hotDry slot, not 60.
					if(dryTime == 0){
						CommonUnit.showToast(mContext, "请选择烘干时间");
					}else{
						setNewRacks(mControlDevice,8,0,0,0,dryTime,0,0);
					}
					
				}else{
					setNewRacks(mControlDevice,8,0,0,0,0,0,0);
				}
			}
		});
		
		windDryingSwitch.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mRacksInfo.getWindDry() == 0){
					// The wind-drying duration goes in the third argument, the windDry slot, again
					// as a button index from 1 to 4.
					if(mWindTime == 0){
						CommonUnit.showToast(mContext, "请选择风干干时间");
					}else{
						setNewRacks(mControlDevice,2,0,mWindTime,0,0,0,0);
					}
					
				}else{
					setNewRacks(mControlDevice,2,0,0,0,0,0,0);
				}
			}
		});
		
		
		// Request code 100 is the one matched in onActivityResult.
		locationTv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(mContext, SelectCity.class);
				startActivityForResult(intent, 100);
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result 200 for request 100 is handled. The chosen CityInfo is stored as the weather
		// city, and a weather fetch starts for its code.
		if (requestCode == 100 && resultCode == 200) {
			CityInfo cityInfo = (CityInfo) data.getSerializableExtra("CITY");
			if (cityInfo != null) {
				mWeatherSettingUnit.putCityCode(cityInfo.getCode());
				mWeatherSettingUnit.putCityName(cityInfo.getName());
				new GetWeatherTask().execute(cityInfo.getCode());
				// initView reads the weather fields back from settings, so it is rerun one second
				// later on the UI thread; if the weather task has not stored new values by then,
				// the old ones stay on screen. The one-shot timer ends its thread when it fires.
				final Timer timer = new Timer();
				TimerTask task = new TimerTask() {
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
				};
				timer.schedule(task, 1000);
			}

		}
	}
	private void setProgressColor(){
		CommonUnit.strToInt(mWeatherSettingUnit.getPoint());
	}
	
	/**
	 * Computes CleanProgress as needTime's share of allTime in percent, then steps it down by one
	 * when above zero; both mode branches do the same. For example, needTime 10 and allTime 40
	 * give 0.25, then 25, then 24, while needTime 0 gives 0 with no decrement.
	 */
	private void setMyProgress(String mode ,int needTime ,int allTime){
		long minToMiles = CommonUnit.minToMiles(allTime);
		long sigle = minToMiles /100;
		if(mode.equals(RacksStatusCode.MODE_CLEAN)){
			if(needTime == 0){
				CleanProgress = 0;
			}else{
				float progress = (float)needTime/allTime;
				CleanProgress = (int)(progress *100);
			}
			
		}else{
			if(needTime == 0){
				CleanProgress = 0;
			}else{
				float progress = (float)needTime/allTime;
				CleanProgress = (int)(progress *100);
			}
		}
		
		if(mode.equals(RacksStatusCode.MODE_CLEAN)){
			if(CleanProgress > 0){
				CleanProgress--;
			}
		}else{
			if(CleanProgress > 0){
				CleanProgress--;
			}
		}
	}
	
	/**
	 * Refreshes only the weather area and the date from stored settings; the device widgets are
	 * handled by initBtn. A missing humidity shows as "00".
	 */
	private void initView(){
		locationTv.setText(mWeatherSettingUnit.getCityName());
		String pm25 = mWeatherSettingUnit.getPoint();
		String shidu = mWeatherSettingUnit.getHumidify();
		int pmLevel = CommonUnit.strToInt(pm25);
		CommonUnit.strToInt(shidu);
		tempTv.setText(mWeatherSettingUnit.getTemp());
		if(shidu == null){
			shiduTv.setText("00");
		}else{
			shiduTv.setText(shidu);
		}
		
		// PM bands are half-open: 0–49, 50–99, 100–149, 150–199, 200–299, and 300 and up each get
		// their own label, so a reading of 120 lands in the third. A negative parsed value matches
		// no band and leaves pmTv unchanged.
		if(pmLevel >= 0 && pmLevel < 50){
			showPm(pm25,"优秀");
		}else if(pmLevel >= 50 && pmLevel < 100){
			showPm(pm25,"良好");
		}else if(pmLevel >= 100 && pmLevel < 150){
			showPm(pm25,"轻度污染");
		}else if(pmLevel >= 150 && pmLevel < 200){
			showPm(pm25,"中度污染");
		}else if(pmLevel >= 200 && pmLevel < 300){
			showPm(pm25,"重度污染");
		}else if(pmLevel >= 300){
			showPm(pm25,"严重污染");
		}
		mDateDisplay.setText(getCurrentDateString());
	}
	
	/**
	 * A null reading shows the fixed no-data text instead of the band label chosen by the caller.
	 */
	private void showPm(String pm25,String level){
		if(pm25 == null){
			pmTv.setText("无");
		}else{
			pmTv.setText(level);
		}
	}
	
	/**
	 * Rebuilds the device widgets after each successful query. The first block reads modeCurrent
	 * bits, and the mRacksInfo block runs after it, so for light, disinfection and heated drying
	 * its text and visibility win whenever the two disagree. It ends by updating the highlight
	 * images.
	 */
	@SuppressLint("NewApi")
    private void initBtn(){
		// (modeCurrent | X) == modeCurrent holds exactly when every bit of X is already set in
		// modeCurrent.
		if((modeCurrent | RacksStatusCode.UP) == modeCurrent){
			upBtn.setSelected(true);
		}
		if((modeCurrent | RacksStatusCode.DOWN) == modeCurrent){
			downBtn.setSelected(true);
		}
		if((modeCurrent | RacksStatusCode.SHUT) == modeCurrent){
			shutBtn.setSelected(true);
		}
		if((modeCurrent | RacksStatusCode.LIGHT) == modeCurrent){
			setText(lightSwitch,R.string.close_light);
		}
		if((RacksStatusCode.LIGHT &modeCurrent)== 0){
			setText(lightSwitch, R.string.open_light);
		}
		if((modeCurrent| RacksStatusCode.DRYING) == modeCurrent){
			timeSelectLayout.setVisibility(View.GONE);
			remainTimeLayout.setVisibility(View.VISIBLE);
			setText(dryingSwitch,R.string.close_dry);
		}
		if((modeCurrent&RacksStatusCode.DRYING) == 0){
			setText(dryingSwitch,R.string.open_dry);
		}
		if((modeCurrent| RacksStatusCode.CLEAN) == modeCurrent){
			cleanProgressBar.setVisibility(View.VISIBLE);
			setText(cleanSwitch,R.string.close_clean);
		}
		if((modeCurrent&RacksStatusCode.CLEAN) == 0){
			setText(cleanSwitch,R.string.open_clean);
		}
		if(mRacksInfo.getLight() == 0){
			lightSwitch.setText(getResources().getString(R.string.open_light));
		}else{
			lightSwitch.setText(getResources().getString(R.string.close_light));
		}
		
		if(mRacksInfo.getDisinfection() == 1){
			int mRemainDisinfectionTime = mRacksInfo.getCleanTime();
			cleanProgressBar.setVisibility(View.VISIBLE);
			// Progress is the remaining time times 5, so 20 remaining (matching the 00:20:00
			// default text) gives 100, and 4 gives 20.
			cleanProgressBar.setProgress(mRemainDisinfectionTime*5);
			mCleanSwitchTimeText.setText("剩余时间 " + getTimeString(mRemainDisinfectionTime));
			cleanSwitch.setText(getResources().getString(R.string.close_clean));
		}else{
			mCleanSwitchTimeText.setText("定时 00:20:00");
			cleanProgressBar.setVisibility(View.GONE);
			cleanSwitch.setText(getResources().getString(R.string.open_clean));
		}
		if(mRacksInfo.getAnion() == 1){
			int mRemainAnionTime = mRacksInfo.getAnionTime();
			anionProgressBar.setVisibility(View.VISIBLE);
			anionProgressBar.setProgress(mRemainAnionTime*5);
			mAnionTimeText.setText("剩余时间"+getTimeString(mRemainAnionTime));
			anionSwitch.setText(getResources().getString(R.string.close_anion));
		}else{
			mAnionTimeText.setText("定时 00:20:00");
			anionProgressBar.setVisibility(View.GONE);
			anionSwitch.setText(getResources().getString(R.string.open_anion));
		}
		// With heated drying on, the duration buttons are hidden and the remaining time is shown;
		// with it off, the duration buttons come back.
		if(mRacksInfo.getHotDry() == 1){
			timeSelectLayout.setVisibility(View.GONE);
			remainTimeLayout.setVisibility(View.VISIBLE);
			mHotDryRemainTime.setText(getTimeString(mRacksInfo.getDryingTime()));
			dryingSwitch.setText(getResources().getString(R.string.close_dry));
		}else{
			timeSelectLayout.setVisibility(View.VISIBLE);
			remainTimeLayout.setVisibility(View.GONE);
			dryingSwitch.setText(getResources().getString(R.string.open_dry));
		}
		
		if(mRacksInfo.getWindDry() == 1){
			mWindDryTimeLayout.setVisibility(View.GONE);
			mWindTimeSetLayout.setVisibility(View.VISIBLE);
			mWindDryRemainTime.setText(""+getTimeString(mRacksInfo.getWindDryTime()));
			windDryingSwitch.setText(getResources().getString(R.string.close_wind_dry));
		}else{
			mWindDryTimeLayout.setVisibility(View.VISIBLE);
			mWindTimeSetLayout.setVisibility(View.GONE);
			windDryingSwitch.setText(getResources().getString(R.string.open_wind_dry));
		}
		
		Log.e("gucdxj", "status="+mRacksInfo.getLight()+mRacksInfo.getDisinfection()+mRacksInfo.getAnion()+mRacksInfo.getHotDry()+mRacksInfo.getWindDry());
		setDeviceStatusBackground(mRacksInfo);
	}
	
	private void setText(TextView tv ,int resourcesId){
		tv.setText(getResources().getString(resourcesId));
	}
	
	/**
	 * Starts polling, whose first query runs at once, and meanwhile paints the highlight images
	 * from the last cached status.
	 */
	@Override
    protected void onResume() {
	    super.onResume();
	    startRefreshTimer();
    	setDeviceStatusBackground(mRacksInfo);
	}
	
	/**
	 * Polling stops while the screen is not visible, and onResume starts a fresh timer.
	 */
	@Override
	protected void onStop(){
		super.onStop();
		stopRefreshTimer();
	}
	
	/**
	 * Makes the first number images visible; number must not exceed the array length, and images
	 * past it are left as they are.
	 */
	private void setImageVisiable(ImageView[] image ,int number){
		for(int i =0;i<number;i++){
			image[i].setVisibility(View.VISIBLE);
		}
	}
	
	private void setRacks(ManageDevice manageDevice,int mode,int currentMode){
		setRacks(manageDevice,mode,currentMode,0);
	}
	
	/**
	 * Sends a mode and time built by setRacksstatue through OldModuleNetUnit, showing a dialog
	 * before sending. It stops the refresh timer first and does not restart it, so polling stays
	 * off until the next onResume. A zero result code triggers queryData, which later dismisses
	 * the dialog; any other result dismisses it here and shows a network error.
	 */
	private void setRacks(ManageDevice manageDevice,int mode,int currentMode,int time){
		stopRefreshTimer();
		byte[] data = mBLDooyaPasers.setRacksstatue(mode, time);
		mOldModuleAuthUnit.sendData(manageDevice, BLNetworkParser.packageV2Data(data), new AsyncTaskCallBack(){
			@Override
            public void onPostExecute(ManageDevice manageDevice, ResultDataInfo resultData) {
				if(resultData != null && resultData.getCode() == 0){
					queryData();
				}else{
					myProgressDialog.dismiss();
					myProgressDialog = null;
					CommonUnit.showToast(mContext, R.string.err_network);
				}
            }

            @Override
            public void onPreExecute() {
            	myProgressDialog = MyProgressDialog.createDialog(mContext);
            	myProgressDialog.setMessage("发送中...");
            	myProgressDialog.show();
            }});	
	}
	
	/**
	 * Builds the command bytes, wraps them with packageV2Data, adds device addressing through
	 * BLNetworkParser.setData, and sends the string with a new NetUnit. The dialog closes when the
	 * reply arrives. Only a parsed result with code 0 triggers queryData; any other reply leaves
	 * the screen as it was until the next poll.
	 */
	private void setNewRacks(ManageDevice manageDevice,int flag ,int action ,int windDry,int light,int hotDry,int disinfection, int anion){
		byte[] data = mBLDooyaPasers.setNewRacksstatue(flag, action, windDry, light, hotDry, disinfection, anion);
		Log.e("gucdxj", "send data="+CommonUnit.parseData(data));
		String sendData = BLNetworkParser.setData(manageDevice, BLNetworkParser.packageV2Data(data));
		NetUnit mNetUnit = new NetUnit();
		mNetUnit.sendData(sendData, new com.norvidor.racks.view.progress.AsyncTaskCallBack() {
			MyProgressDialog mMyProgressDialog;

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
			public void onPostExecute(String returnMSG) {
				if (myProgressDialog != null) {
					myProgressDialog.dismiss();
					myProgressDialog = null;
				}
				ByteResult result = BLNetworkParser.getByteResult(returnMSG);
				Log.e("gucdxj", "result.getCode()="+(result != null ? String.valueOf(result.getCode()) : "null"));
				if (result != null && result.getCode() == 0) {
					queryData();
				}
			}

		});
	}
	
	/**
	 * The null check keeps repeated onResume calls from starting a second timer. The first query
	 * runs immediately and then every 3000 ms on the timer's own thread, which is why queryData
	 * hands widget work to the UI thread.
	 */
	private void startRefreshTimer() {
		if (mRefreshTimer == null) {
			mRefreshTimer = new Timer();
			mRefreshTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					queryData();
				}
			}, 0, 3 * 1000);
		}
	}

	/**
	 * A cancelled Timer cannot take new tasks, so the field is cleared to let startRefreshTimer
	 * create a new one.
	 */
	private void stopRefreshTimer() {
		if (mRefreshTimer != null) {
			mRefreshTimer.cancel();
			mRefreshTimer = null;
		}
	}
	
	/**
	 * Passes the query bytes as built, without packageV2Data. On a zero code it replaces
	 * mRacksInfo with the parsed reply and writes that back to the shared device. Widget updates
	 * and dialog dismissal go through runOnUiThread because this runs from the timer thread as
	 * well as from send callbacks. A failed query changes nothing, so an open dialog stays until a
	 * later success.
	 */
	private void queryData(){
		byte[] data = mBLDooyaPasers.queryNewRacksDeviceStatue();
		mOldModuleAuthUnit.sendData(mControlDevice, data, new AsyncTaskCallBack(){

			@Override
            public void onPreExecute() {
            }

			@Override
            public void onPostExecute(ManageDevice manageDevice, ResultDataInfo resultData) {
				if(resultData != null && resultData.getCode() == 0){
					mRacksInfo = mBLDooyaPasers.parseNewRacksInfo(resultData.getData());
					Log.e("gucdxj", "check statue ======  " +CommonUnit.parseData(resultData.getData()));
					mControlDevice.setNewRacksInfo(mRacksInfo);
					if(mContext != null){
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								initBtn();
								if (myProgressDialog != null) {
									myProgressDialog.dismiss();
									myProgressDialog = null;
								}
							}
						});
					}
				}
            }});		
	}
	
	/**
	 * The arrow buttons send flag 1 with action 1 for up, 2 for down and 0 for stop; up and down
	 * are refused with a toast when getEnd() already reports 1 or 2. The function buttons only
	 * switch the visible card and fill it from the cached status, without sending anything. The
	 * duration buttons only record a choice.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.up:
			showBtnView(0);
			if(mRacksInfo.getEnd() == 1){
				CommonUnit.showToast(NewRacksControlActivity.this, "已达到上限位");
			}else{
				setNewRacks(mControlDevice,1,1,0,0,0,0,0);
			}
			break;
		// Stop is sent without any limit check.
		case R.id.shut:
			showBtnView(2);
			setNewRacks(mControlDevice,1,0,0,0,0,0,0);
			break;
		case R.id.dowm:
			showBtnView(1);
			if(mRacksInfo.getEnd() == 2){
				CommonUnit.showToast(NewRacksControlActivity.this, "已达到下限位");
			}else{
				setNewRacks(mControlDevice,1,2,0,0,0,0,0);
			}
			break;
		case R.id.light:
			showFunctionstatue(0);
			if(mRacksInfo.getLight() == 0){
				lightSwitch.setText(getResources().getString(R.string.open_light));
			}else{
				// With the light on, this branch also fills the disinfection card's progress and
				// text from getCleanTime.
				int mRemainDisinfectionTime = mRacksInfo.getCleanTime();
				cleanProgressBar.setProgress(mRemainDisinfectionTime*5);
				mCleanSwitchTimeText.setText("剩余时间"+"00:"+mRemainDisinfectionTime);
				cleanSwitch.setText(getResources().getString(R.string.close_clean));
				lightSwitch.setText(getResources().getString(R.string.close_light));
			}
			
			break;
		case R.id.clean:
			showFunctionstatue(1);
			if(mRacksInfo.getDisinfection() == 1){
				int mRemainDisinfectionTime = mRacksInfo.getCleanTime();
				cleanProgressBar.setVisibility(View.VISIBLE);
				cleanProgressBar.setProgress(mRemainDisinfectionTime*5);
				mCleanSwitchTimeText.setText("剩余时间 " + getTimeString(mRemainDisinfectionTime));
				cleanSwitch.setText(getResources().getString(R.string.close_clean));
			}else{
				mCleanSwitchTimeText.setText("定时 00:20:00");
				cleanProgressBar.setVisibility(View.GONE);
				cleanSwitch.setText(getResources().getString(R.string.open_clean));
			}
			break;
		case R.id.anion:
			showFunctionstatue(2);
			if(mRacksInfo.getAnion() == 1){
				int mRemainAnionTime = mRacksInfo.getAnionTime();
				anionProgressBar.setVisibility(View.VISIBLE);
				anionProgressBar.setProgress(mRemainAnionTime*5);
				mAnionTimeText.setText("剩余时间 "+getTimeString(mRemainAnionTime));
				anionSwitch.setText(getResources().getString(R.string.close_anion));
			}else{
				mAnionTimeText.setText("定时 00:20:00");
				anionProgressBar.setVisibility(View.GONE);
				anionSwitch.setText(getResources().getString(R.string.open_anion));
			}
			break;
		case R.id.hot_dry:
			
			// Heated drying and wind drying exclude each other: this card opens only while wind
			// drying is off. dryTime is cleared, so a fresh duration must be picked before the
			// switch sends.
			if(mRacksInfo.getWindDry() == 1){
				CommonUnit.showToast(mContext, "请先关闭风干");
			}else{
				showFunctionstatue(3);
				dryTime = 0;
				if(mRacksInfo.getHotDry() == 1){
					timeSelectLayout.setVisibility(View.GONE);
					remainTimeLayout.setVisibility(View.VISIBLE);
					mHotDryRemainTime.setText(getTimeString(mRacksInfo.getDryingTime()));
					dryingSwitch.setText(getResources().getString(R.string.close_dry));
				}else{
					timeSelectLayout.setVisibility(View.VISIBLE);
					remainTimeLayout.setVisibility(View.GONE);
					dryingSwitch.setText(getResources().getString(R.string.open_dry));
				}
			}
			
			break;
		case R.id.wind_dry:
			// The mirror of the heated-drying case: the card opens only while heated drying is
			// off, and mWindTime is cleared.
			if(mRacksInfo.getHotDry() == 1){
				CommonUnit.showToast(mContext, "请先关闭烘干");
			}else{
				showFunctionstatue(4);
				mWindTime = 0;
				if(mRacksInfo.getWindDry() == 1){
					mWindDryTimeLayout.setVisibility(View.GONE);
					mWindTimeSetLayout.setVisibility(View.VISIBLE);
					mWindDryRemainTime.setText(""+getTimeString(mRacksInfo.getWindDryTime()));
					windDryingSwitch.setText(getResources().getString(R.string.close_wind_dry));
				}else{
					mWindDryTimeLayout.setVisibility(View.VISIBLE);
					mWindTimeSetLayout.setVisibility(View.GONE);
					windDryingSwitch.setText(getResources().getString(R.string.open_wind_dry));
				}
			}
			break;
	    // Each duration button stores its position from 1 to 4, not minutes.
	    case R.id.half_hout_btn:
			showTimeView(1);
			break;
	    case R.id.one_hour:
			showTimeView(2);
			break;
	    case R.id.one_half_hour:
			showTimeView(3);
			break;
	    case R.id.two_hour:
			showTimeView(4);
			break;
	    
	    case R.id.hot_half_hout_btn:
			showWindDryTimeView(1);
			break;
	    case R.id.hot_one_hour:
			showWindDryTimeView(2);
			break;
	    case R.id.hot_one_half_hour:
			showWindDryTimeView(3);
			break;
	    case R.id.hot_two_hour:
			showWindDryTimeView(4);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Clears every selection, then selects button btnId - 1 when btnId is at least 1; btnId 0 only
	 * clears. For example, 3 selects one_half_hour and sets dryTime to 3. Values above 4 would
	 * index past the array.
	 */
	private void showTimeView(int btnId){
		for(Button btn:timeBtn){
			btn.setSelected(false);
		}
		if (btnId >= 1) {
			timeBtn[btnId - 1].setSelected(true);
		}
		dryTime = btnId;
	}
	
	/**
	 * Works the same as showTimeView, but for the wind-drying buttons and mWindTime.
	 */
	private void showWindDryTimeView(int btnId){
		for(Button btn:windDryTimeBtn){
			btn.setSelected(false);
		}
		if (btnId >= 1) {
			windDryTimeBtn[btnId - 1].setSelected(true);
		}
		mWindTime = btnId;
	}
	
	/**
	 * Hides every function card and deselects every function button, then shows and selects the
	 * pair at position, so exactly one card is visible afterwards.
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

	private void showBtnView(int imageBtnId) {
		int[] statusCodes = new int[] { RacksStatusCode.UP, RacksStatusCode.DOWN, RacksStatusCode.SHUT };
	}
	
	/**
	 * Calendar.MONTH counts from 0, hence the +1. Parts are not zero-padded, so the month and day
	 * may be one digit.
	 */
	private String getCurrentDateString(){
		Calendar c=Calendar.getInstance();
	    int nYear = c.get(Calendar.YEAR);
	    int nMonth = c.get(Calendar.MONTH) + 1;
	    int nDay = c.get(Calendar.DATE);
	    return nYear+"/"+nMonth+"/"+nDay;
	    
	}
	
	/**
	 * Resets each of the eight image buttons to its default drawable.
	 */
	private void removeSelectBg(){
		upBtn.setBackgroundResource(R.drawable.new_up);
		downBtn.setBackgroundResource(R.drawable.new_down);
		shutBtn.setBackgroundResource(R.drawable.new_pause);
		cleanBtn.setBackgroundResource(R.drawable.new_disinfection_select);
		dryBtn.setBackgroundResource(R.drawable.new_wind_dry_select);
		lightBtn.setBackgroundResource(R.drawable.new_light_select);
		hotDryBtn.setBackgroundResource(R.drawable.new_hot_dry_select);
		anionBtn.setBackgroundResource(R.drawable.new_anion_select);
	}
	
	/**
	 * Splits the value by 60 into the parts before and after the colon and pads single digits with
	 * 0: 5 gives 00:05, 45 gives 00:45, 65 gives 01:05 and 130 gives 02:10. The leading part
	 * always gets one 0 prepended, so 600 gives 010:00.
	 */
	private String getTimeString(int time){
		String s;
		if (time < 10) {
			s = "00:0"+time;
		} else if (time >= 60) {
			int hour = time / 60;
			int min = time % 60;
			if (min<10) {
				s = "0"+hour + ":0"+min;
			} else {

				s = "0"+hour + ":" + min;
			}
		} else {
			s = "00:" + time;
		}
		return s;
	}
	
	/**
	 * Shows the highlight image for light, disinfection, heated drying and wind drying when each
	 * flag is 1, and hides it otherwise; anion has no image. A null status leaves all four
	 * untouched, which covers onResume before any status exists.
	 */
	private void setDeviceStatusBackground(NewRacksInfo mRacksInfo) {
		if (mRacksInfo != null) {
			if (mRacksInfo.getLight() == 1) {
				mLightBg.setVisibility(View.VISIBLE);
			} else {
				mLightBg.setVisibility(View.GONE);
			}
			if (mRacksInfo.getDisinfection() == 1) {
				mCleanBg.setVisibility(View.VISIBLE);
			} else {
				mCleanBg.setVisibility(View.GONE);
			}
			if (mRacksInfo.getHotDry() == 1) {
				mHotDryBg.setVisibility(View.VISIBLE);
			} else {
				mHotDryBg.setVisibility(View.GONE);
			}
			if (mRacksInfo.getWindDry() == 1) {
				mWindDryBg.setVisibility(View.VISIBLE);
			} else {
				mWindDryBg.setVisibility(View.GONE);
			}
		}
	}
}
