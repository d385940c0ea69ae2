/*
 * Edits a weekly repeat schedule held as a 7-bit mask in repeat, where list row i controls bit 1
 * << i. The starting mask comes from the INTENT_ADD_TIMER extra; a missing extra or -1 means all
 * days (0x7f). Tapping a day row or the every-day row changes the mask, the adapter redraws the
 * checkmarks, and initView recomputes isEveryDay. back() returns the final mask as the result.
 */
package com.norvidor.racks.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvidor.racks.R;
import com.norvidor.racks.data.IftttData;

public class A1SelectWeeksActivity extends TitleActivity{
	 private RelativeLayout  mEveryDayLayout;
	 private ListView mWeekListView;
	 private ImageView mEveryDaySelect;
	 private WeekAdapter  mWeekAdapter;
	 
	 private int[] mWeeks;
	 private String[] mWeeksName;

	 // Bitmask of selected weekdays, one bit per day; 0x7f means every day
	 private int repeat;
	 private boolean isEveryDay = false;
	 private IftttData  mIfttt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a1_select_weeks_layout);
		repeat = getIntent().getIntExtra("INTENT_ADD_TIMER", 0x7f);
		if (repeat==-1) {
			repeat=0x7f;
		}
		if (mWeeks==null) {
			mWeeks = new int[7];
		}
		mWeeksName = getResources().getStringArray(R.array.week_array);
		findView();
		setListener();
		initView();
		mWeekAdapter = new WeekAdapter();
		mWeekListView.setAdapter(mWeekAdapter);
	}
	
	private void findView(){
		mEveryDayLayout = (RelativeLayout) findViewById(R.id.every_day_layout);
		mEveryDaySelect = (ImageView) findViewById(R.id.every_day_select);
		mWeekListView = (ListView) findViewById(R.id.week_lsit);
	}
	private void setListener(){
		mEveryDayLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The every-day row toggles based on the state from the last initView: a full mask
				// is cleared to 0x00, and any other mask becomes 0x7f.
				if (isEveryDay) {
					repeat=0x00;
				}else {
					repeat=0x7f;
				}
				mWeekAdapter.notifyDataSetChanged();
				initView();
			}
		});
		mWeekListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				 // XOR flips only the tapped day. For example, 0x7f ^ (1 << 2) = 0x7b, which no
				 // longer passes checkAllSelect, so the every-day mark is hidden.
				 repeat=repeat^(1 << position);
				 mWeekAdapter.notifyDataSetChanged();
				 initView();
			}
		});
	}
	private void initView(){
		setTitle(R.string.repeat);
		setReturnBtnVisiable();
		// Only an exact 0x7f counts as every day.
		if (checkAllSelect(repeat)) {
			isEveryDay = true;
			mEveryDaySelect.setVisibility(View.VISIBLE);
		}else {
			isEveryDay = false;
			mEveryDaySelect.setVisibility(View.GONE);
		}
	}
	
	private boolean checkAllSelect(int repeat){
		if (repeat==0x7f) {
			return true;
		}
		return false;
	}
	
	
	/**
	 * The mask is sent back with RESULT_OK on every return, so the caller always gets the current
	 * selection.
	 */
	@Override
	public void back() {
		Intent intent = new Intent();
		intent.putExtra("INTENT_ADD_TIMER", repeat);
		setResult(RESULT_OK, intent);
		super.back();
	}
	
	class WeekAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return mWeeksName.length;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView==null) {
				viewHolder = new ViewHolder();
				convertView= getLayoutInflater().inflate(R.layout.weeks_item_layout, null);
				viewHolder.textView = (TextView) convertView.findViewById(R.id.week);
				viewHolder.selected =(ImageView) convertView.findViewById(R.id.select);
				convertView.setTag(viewHolder);
			}else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.textView.setText(mWeeksName[position]);
			// Row order in week_array sets the bit order; a row shows its mark only when its bit
			// is set.
			if((repeat&(1 << position))==0){
				viewHolder.selected.setVisibility(View.GONE);
			}else {
				viewHolder.selected.setVisibility(View.VISIBLE);
			}
			return convertView;
		}
		
		class ViewHolder{
			TextView textView;
			ImageView selected;
		}
		
	}
	
}
