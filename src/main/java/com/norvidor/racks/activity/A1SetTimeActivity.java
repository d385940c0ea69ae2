/*
 * Edits the time settings of one IftttData task received in the launching intent under
 * INTENT_ACTION. The time row opens SelectHourActivity as request 1, and the weekday row opens
 * A1SelectWeeksActivity as request 2. onActivityResult writes their answers into the two time
 * labels or into repeat. Nothing reaches mIfttt until the save button copies the checkbox, both
 * labels and repeat into it, returns it as the RESULT_OK extra under INTENT_ACTION and closes the
 * screen.
 */
package com.norvidor.racks.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvidor.racks.R;
import com.norvidor.racks.common.Constants;
import com.norvidor.racks.data.A1TaskRepeatUtil;
import com.norvidor.racks.data.IftttData;

public class A1SetTimeActivity extends TitleActivity {
	
	private IftttData mIfttt;
	
	private CheckBox mTimeEnableBox;
	private LinearLayout mTimeLayout , mSetWeekLayout;
	private TextView mWeekTime ,mStartTime,mEndTime;
	private String mWeeksDay[];
	
	/**
	 * Starts from the task's stored repeat; -1 means no weekday choice has been made yet.
	 */
	private int repeat = -1;
	private int[] mWeeks = new int[7];
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a1_set_time_layout);
		setReturnBtnVisiable();
		setTitle("设置时间");
		// mIfttt and repeat are read before findView, setListener and initView because initView
		// and the listeners use them; the extra must be present, or getRepeat fails on null.
		mIfttt = (IftttData)getIntent().getSerializableExtra(Constants.INTENT_ACTION);
		repeat = mIfttt.getRepeat();
		mWeeksDay = getResources().getStringArray(R.array.week_array);
		findView();
		setListener();
		initView();
	}

	private void findView(){
		mSetWeekLayout = (LinearLayout)findViewById(R.id.set_weeks_layout);
		mTimeLayout = (LinearLayout)findViewById(R.id.time_layout);
		mStartTime = (TextView)findViewById(R.id.start_time);
		mEndTime = (TextView)findViewById(R.id.end_time);
		mWeekTime = (TextView)findViewById(R.id.weeks);
		mTimeEnableBox = (CheckBox)findViewById(R.id.btn_time_enable);
	}

	private void setListener(){
		
		mTimeEnableBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Only shows or hides the time row; the checkbox state itself is read again when
				// saving.
				if(isChecked){
					
					mTimeLayout.setVisibility(View.VISIBLE);
				}else{
					mTimeLayout.setVisibility(View.GONE);
				}
			}
		});
		
		mTimeLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra(Constants.INTENT_ACTION, mIfttt);
				intent.setClass(A1SetTimeActivity.this, SelectHourActivity.class);
				// This put reuses the INTENT_ACTION key, so CHECK_TIME replaces the IftttData put
				// two lines above; SelectHourActivity receives only CHECK_TIME.
				intent.putExtra(Constants.INTENT_ACTION, SelectHourActivity.CHECK_TIME);
				intent.putExtra("INTENT_START_TIME", mStartTime.getText().toString());
				intent.putExtra("INTENT_END_TIME", mEndTime.getText().toString());
				startActivityForResult(intent, 1);
				overridePendingTransition(R.anim.roll_up, R.anim.roll);
			}
		});

		
		mSetWeekLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// While time is disabled a tap here does nothing; otherwise the current repeat is
				// passed to the picker under INTENT_ADD_TIMER.
				if(mTimeEnableBox.isChecked()){
					Intent intent = new Intent();
					intent.putExtra("INTENT_ADD_TIMER", repeat);
					intent.setClass(A1SetTimeActivity.this, A1SelectWeeksActivity.class);
					startActivityForResult(intent,2);
					overridePendingTransition(R.anim.roll_up, R.anim.roll);
				}
			}
		});
		
		setRightBtn(getResources().getString(R.string.save), new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if(mTimeEnableBox.isChecked()){
					// time_enable is stored as 1 when checked and 0 otherwise. Any exception from
					// the two time setters below is caught and ignored, and the save continues.
					mIfttt.setTime_enable(1);
				}else{
					mIfttt.setTime_enable(0);
				}
				try{
					mIfttt.setStart_time(mStartTime.getText().toString());
					mIfttt.setEnd_time(mEndTime.getText().toString());
					
				}catch (Exception e) {}
				
				// repeat is stored as is: the task's own value unless a weekday result arrived in
				// this visit.
				mIfttt.setRepeat(repeat);
				
				Intent intent = new Intent();
				intent.putExtra(Constants.INTENT_ACTION, mIfttt);
				setResult(RESULT_OK, intent);
				A1SetTimeActivity.this.back();
			}
		});
	}
	
	private void initView(){
		
		if(mIfttt.getTime_enable() == 1){
			mTimeLayout.setVisibility(View.VISIBLE);
			mTimeEnableBox.setChecked(true);
		}else{
			mTimeLayout.setVisibility(View.GONE);
			mTimeEnableBox.setChecked(false);
		}
		
		// A null start or end time is shown as 00:00, and save writes the label text back, so a
		// null time becomes "00:00" once saved.
		if(mIfttt.getStart_time() == null){
			mStartTime.setText("00:00");
		}else{
			mStartTime.setText(mIfttt.getStart_time());
		}
		
		if(mIfttt.getEnd_time() == null){
			mEndTime.setText("00:00");
		}else{
			mEndTime.setText(mIfttt.getEnd_time());
		}
		
		// A repeat of -1 is displayed as if it were 0x7F, but the field itself stays -1 until
		// request 2 returns a value.
		mWeekTime.setText(getweeks(A1TaskRepeatUtil.getRepeqt(repeat == -1 ? 0x7F: repeat)));
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// A picker that ends without RESULT_OK changes nothing; for request 2 a missing extra
		// gives repeat 0.
		if(resultCode == RESULT_OK ){
			if(requestCode == 1){
				String startTime = data.getStringExtra("INTENT_START_TIME");
				String endTime = data.getStringExtra("INTENT_END_TIME");
				mStartTime.setText(startTime);
				mEndTime.setText(endTime);
			}else if(requestCode == 2){
				repeat = data.getIntExtra("INTENT_ADD_TIMER", 0);
				mWeekTime.setText(getweeks(A1TaskRepeatUtil.getRepeqt(repeat)));
			}
		}
		
	}
	
	/**
	 * Builds the weekday label from a flag array indexed like week_array. With no 1 entries it
	 * returns run_one_time, with every entry 1 it returns every_day, and otherwise it returns the
	 * chosen names joined by commas with the trailing comma cut off. For flags [1,0,1,0,0,0,0] the
	 * result is week_array[0] + "," + week_array[2]. The parameter hides the mWeeks field.
	 */
	private String getweeks(int[] mWeeks) {
		
		boolean flag = true;
		StringBuffer weekDay = new StringBuffer();
		for (int i = 0; i < mWeeks.length; i++) {
			if (mWeeks[i] == 1) {
				weekDay.append(mWeeksDay[i]).append(",");
			} else {
				flag = false;
			}
		}
		return TextUtils.isEmpty(weekDay) ? A1SetTimeActivity.this
				.getString(R.string.run_one_time) : (flag ? A1SetTimeActivity.this
				.getString(R.string.every_day) : weekDay.toString().substring(
				0, weekDay.toString().lastIndexOf(",")));
	}

}
