/*
 * Builds a list of threshold values for one sensor type received in the intent, then writes the
 * type, the chosen value and a trigger direction into the IftttData received with it and passes
 * that to AddIftttTask. onCreate reads both extras and binds the adapter to the empty
 * mSensorValueList, and initView then fills that list for the sensor type. The click listener
 * turns the tapped row back into a value. The first and last rows pick the trigger directly, and
 * middle rows ask for the direction in a dialog.
 */
package com.norvidor.racks.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.norvidor.racks.R;
import com.norvidor.racks.adapter.SensorValueAdapter;
import com.norvidor.racks.common.Constants;
import com.norvidor.racks.data.EairConstant.SensorType;
import com.norvidor.racks.data.IftttData;
import com.norvidor.racks.view.BLListAlert;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class A1SelectEnvirValueActivity extends TitleActivity{
	public static final int MAX_TEM = 50;
	public static final int MIN_TEM = -10;
	public static final int MAX_HUM = 100;
	public static final int MIN_HUM = 0;
	
	private TextView mSelectHintText;
	private ListView mValueListView;
	private SensorValueAdapter mSensorValueAdapter;
	private List<String> mSensorValueList = new ArrayList<String>();
	
    private int mSensorType;
	private IftttData mIfttt;
	public int mTriggerValue=0;
	/**
	 * Reused on every middle-row click; both entries are overwritten before the dialog is shown.
	 */
	public String[] mDialogMsg= new String[2];
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setReturnBtnVisiable();
		setContentView(R.layout.a1_select_envir_value_layout);
		mSensorType = getIntent().getIntExtra("INTENT_SENSOR_TYPE", 0);
		// The IftttData must be passed under Constants.INTENT_ACTION, because toActivity
		// dereferences mIfttt without a check.
		mIfttt = (IftttData) getIntent().getSerializableExtra(Constants.INTENT_ACTION);
		
		findView();
		setListener();
		mSensorValueAdapter = new SensorValueAdapter(this, 0, mSensorValueList);
		mValueListView.setAdapter(mSensorValueAdapter);
		initView();
	}
	
	private void findView() {
		mSelectHintText = (TextView) findViewById(R.id.select_hint);
		mValueListView  = (ListView) findViewById(R.id.environment_lsit);
	}
	
	private void setListener() {
		mValueListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Rows map back to values by offset: temperature rows start at MIN_TEM, so
				// position 0 gives -10 and position 60 gives 50; humidity starts at 0; for light,
				// air and voice the value is the index into the string array.
				if(SensorType.EAIR_TEMP==mSensorType){
					mTriggerValue = position + MIN_TEM;
				}else if(SensorType.EAIR_HUMIDITY==mSensorType){
					mTriggerValue = (position+MIN_HUM);
				}else {
					mTriggerValue = position;
				}
				
				// Only middle rows show the direction dialog; the first row always sends trigger 1
				// and the last row always sends trigger 0.
				if(0 == position){
					toActivity(mTriggerValue, 1);
				}else if(position == mSensorValueList.size()-1){
					
					toActivity(mTriggerValue, 0);
				}else{
					// Both dialog entries embed the tapped row's label, for example the label for
					// 18 degrees when position 28 is tapped in the temperature list.
					mDialogMsg[0]= getString(R.string.format_up, mSensorValueList.get(position)); 
					mDialogMsg[1]= getString(R.string.format_down, mSensorValueList.get(position)); 
					BLListAlert.showAlert(A1SelectEnvirValueActivity.this, getString(R.string.select_change_trend), mDialogMsg, "", new BLListAlert.OnAlertSelectId() {
						@Override
						public void onClick(int whichButton) {
							switch (whichButton) {
							
							case 0:
								// For EAIR_AIR the two choices map to the opposite triggers: choice
								// 0 gives trigger 1 here while every other type gets trigger 0.
								if(mSensorType==SensorType.EAIR_AIR){
									toActivity(mTriggerValue, 1);
								}else {
									toActivity(mTriggerValue, 0);
								}
								break;
							case 1:
								if(mSensorType==SensorType.EAIR_AIR){
									toActivity(mTriggerValue, 0);
								}else {
									toActivity(mTriggerValue, 1);
								}
								break;
							default:
								break;
							}
						}
					}, null);
				}
			}
		});
	}

	/**
	 * Overwrites type, trigger and value on the IftttData from the intent and starts AddIftttTask
	 * with it, then calls back().
	 */
	private void toActivity(int value, int trigger){
		mIfttt .setSensor_type(mSensorType);
		mIfttt.setSensor_trigger(trigger);
		mIfttt.setSensor_value(value);
		Intent intent = new Intent();
		intent.putExtra(Constants.INTENT_ACTION, mIfttt);
		intent.setClass(this, AddIftttTask.class);
		startActivity(intent);
		back();
	}
	
	private void initView() {
		// The sensor type is used as an index into eair_sensor_array, so type constants must be
		// valid indexes. A missing extra falls back to type 0.
		String[] airArray = getResources().getStringArray(R.array.eair_sensor_array);
		mSelectHintText.setText(getString(R.string.format_select_one_enviromental_param,airArray[mSensorType]));
		setTitle(getString(R.string.format_select_enviromental_param,airArray[mSensorType]));
		switch (mSensorType) {
		case SensorType.EAIR_LIGHT:
			mSensorValueList.addAll(Arrays.asList(getResources().getStringArray(R.array.light_array)));
			break;
		case SensorType.EAIR_AIR:
			mSensorValueList.addAll(Arrays.asList(getResources().getStringArray(R.array.air_array)));
			break;
		case SensorType.EAIR_VOICE:
			mSensorValueList.addAll(Arrays.asList(getResources().getStringArray(R.array.voice_array)));
			break;
		case SensorType.EAIR_TEMP:
			// The loop is inclusive at both ends, giving 61 rows for -10 to 50 degrees, or 101
			// rows for humidity 0 to 100.
			for (int i = MIN_TEM; i <= MAX_TEM; i++) {
				mSensorValueList.add(getString(R.string.format_tem_unit, i+""));
			}
			// Position 28 scrolls to the 18 degree row (28 + MIN_TEM).
			mValueListView.setSelection(28);
			break;
		case SensorType.EAIR_HUMIDITY:
			for (int i = MIN_HUM; i <= MAX_HUM; i++) {
				mSensorValueList.add(getString(R.string.format_tem_percent, i+""));
			}
			// Position 30 scrolls to the 30 percent row, since humidity starts at 0.
			mValueListView.setSelection(30);
			break;
		default:
			break;
		}
		// Needed because the adapter was created over the still-empty list in onCreate.
		mSensorValueAdapter.notifyDataSetChanged();
	}

}
