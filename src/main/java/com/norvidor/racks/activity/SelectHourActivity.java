/*
 * Edits a start and an end time of day with two cyclic wheels, hours 0–23 and minutes 0–59.
 * Tapping the start or end row highlights it, sets mInSelectOnTime and moves the wheels to that
 * row's "HH:mm" text. After that, any wheel change rewrites the selected row from both wheels.
 * Times arrive and leave as the INTENT_START_TIME and INTENT_END_TIME extras. Save returns them
 * with RESULT_OK only when checkTimer passes, and checkTimer requires start before end only when
 * the caller passed CHECK_TIME as the INTENT_ACTION extra.
 */
package com.norvidor.racks.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvidor.racks.R;
import com.norvidor.racks.common.CommonUnit;
import com.norvidor.racks.common.Constants;
import com.norvidor.racks.view.NumericWheelAdapter;
import com.norvidor.racks.view.OnSingleClickListener;
import com.norvidor.racks.view.OnWheelChangedListener;
import com.norvidor.racks.view.WheelView;

public class SelectHourActivity extends TitleActivity {

	/**
	 * Value of the Constants.INTENT_ACTION extra that turns on the start-before-end check in
	 * checkTimer.
	 */
	public static final int CHECK_TIME = 2;
	
	private WheelView mHourView; 
	private WheelView mMinView;
	private LinearLayout mStartTimeLayout;
	private LinearLayout mEndTimeLayout;
	private TextView mStartTimeView;
	private TextView mEndTimeView;
	/**
	 * Tells the wheel listeners which text view to write: true for start, false for end. It starts
	 * true, so the wheels first edit the start time.
	 */
	private boolean mInSelectOnTime = true;
	private String mStartTime;
	private String mEndTime;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a1_select_time_layout);
		setReturnBtnVisiable();
		
		setTitle("设置时间");
		mStartTime = getIntent().getStringExtra("INTENT_START_TIME");
		mEndTime = getIntent().getStringExtra("INTENT_END_TIME");
		findView();
		setListener();
		// Both ranges start at 0, so a wheel's item index equals the number it shows. For example,
		// "07:30" selects hour item 7 and minute item 30.
		mHourView.setAdapter(new NumericWheelAdapter(0, 23, "%02d"));
		mMinView.setAdapter(new NumericWheelAdapter(0, 59, "%02d"));
		
		mHourView.setCyclic(true);
		mMinView.setCyclic(true);
		mHourView.setLabel(getString(R.string.alert_hour));
		mMinView.setLabel(getString(R.string.alert_min));
		mHourView.setVisibleItems(5);// 设置显示行数
		mMinView.setVisibleItems(5);
		initView();
	}
	
	private void findView() {
		mStartTimeLayout = (LinearLayout) findViewById(R.id.set_start_time_layout);
		mEndTimeLayout = (LinearLayout) findViewById(R.id.set_end_time_layout);
		mStartTimeView = (TextView) findViewById(R.id.start_time);
		mEndTimeView = (TextView) findViewById(R.id.end_time);
		mHourView = (WheelView) findViewById(R.id.wheel_hour);
		mMinView = (WheelView) findViewById(R.id.wheel_min);
	}
	
	private void setListener() {
		mStartTimeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The flag is set before the wheels move, so any change callback those moves cause
				// writes into this row and not the other one.
				mInSelectOnTime = true;
				mStartTimeLayout.setBackgroundColor(getResources().getColor(R.color.eair_item_press));
				mEndTimeLayout.setBackgroundDrawable(null);
				try {
					// Text with no ":" or with non-digits throws, and the catch puts both wheels
					// at item 0 instead.
					String[] time = mStartTimeView.getText().toString().split(":");
					mHourView.setCurrentItem(Integer.parseInt(time[0]));
					mMinView.setCurrentItem(Integer.parseInt(time[1]));
				} catch (Exception e) {
					mHourView.setCurrentItem(0);
					mMinView.setCurrentItem(0);
				}
			}
		});
		
		mEndTimeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mInSelectOnTime = false;
				mStartTimeLayout.setBackgroundDrawable(null);
				mEndTimeLayout.setBackgroundColor(getResources().getColor(R.color.eair_item_press));
				try {
					String[] time = mEndTimeView.getText().toString().split(":");
					mHourView.setCurrentItem(Integer.parseInt(time[0]));
					mMinView.setCurrentItem(Integer.parseInt(time[1]));
				} catch (Exception e) {
					mHourView.setCurrentItem(0);
					mMinView.setCurrentItem(0);
				} 
			}
		});

		mHourView.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Both listeners build the text from both wheels' current items rather than from
				// newValue, so the row matches the two wheels whichever one moved.
				if (mInSelectOnTime) {
					mStartTimeView.setText(
							formatTime(mHourView.getCurrentItem(), 
							mMinView.getCurrentItem()));
				} else {
					mEndTimeView.setText(
							formatTime(mHourView.getCurrentItem(), 
							mMinView.getCurrentItem()));
				}
			}
		});
		mMinView.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				if (mInSelectOnTime) {
					mStartTimeView.setText(
							formatTime(mHourView.getCurrentItem(), 
							mMinView.getCurrentItem()));
				} else {
					mEndTimeView.setText(
							formatTime(mHourView.getCurrentItem(), 
							mMinView.getCurrentItem()));
				}
			}
		});
		
		setRightBtn(getResources().getString(R.string.save), new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				String startTime = mStartTimeView.getText().toString();
				String endTime = mEndTimeView.getText().toString(); 
				// When the check fails, checkTimer shows a toast and the screen stays open with
				// the user's edits.
				if (checkTimer(startTime, endTime)) {
					Intent intent = new Intent();
					intent.putExtra("INTENT_START_TIME", startTime);
					intent.putExtra("INTENT_END_TIME", endTime);
					setResult(RESULT_OK, intent);
					back();
				}
			}
		});
	}
	
	private void initView() {
		mStartTimeView.setText(mStartTime);
		mEndTimeView.setText(mEndTime);
		// If the start extra is null or malformed, the exception is only printed, and the wheels
		// are not moved by this method.
		try {
			String[] startTimes = mStartTime.split(":");
			mHourView.setCurrentItem(Integer.parseInt(startTimes[0]));
			mMinView.setCurrentItem(Integer.parseInt(startTimes[1]));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private boolean checkTimer(String startTime, String endTime) {
		boolean result = false;
		// Without the CHECK_TIME action, any pair is accepted, including empty texts.
		if (getIntent().getIntExtra(Constants.INTENT_ACTION, 0) == CHECK_TIME) {
			String[] startTimes = startTime.split(":");
			String[] endTimes = endTime.split(":");
			
			int startTimeMin;
			int endTimeMin;
			try {
				// Converts to minutes since midnight. For example, "08:30" gives 8*60+30 = 510 and
				// "17:00" gives 1020, so 510 < 1020 passes. Equal times fail because the
				// comparison is strict.
				startTimeMin = Integer.parseInt(startTimes[0]) * 60 + Integer.parseInt(startTimes[1]);
				endTimeMin = Integer.parseInt(endTimes[0]) * 60 + Integer.parseInt(endTimes[1]);
			} catch (Exception e) {
				// A blank time, e.g. with no start or end extra, fails the check like a wrong one.
				startTimeMin = endTimeMin = 0;
			}
			
			if (startTimeMin < endTimeMin) {
				return true;
			} else {
				result = false;
				CommonUnit.showToast(this, "设置的时间有误");
			}
		} else {
			return true;
		}
		
		return result;
	}
	
	private String formatTime(int hour, int min) {
		// Zero-pads to the same "HH:mm" shape that the split(":") parsing reads back. For example,
		// hour 7 and minute 5 give "07:05".
		return String.format("%02d:%02d", hour, min);
	}
}
