/*
 * Lists every sensor type in EairConstant.EAIRS except the one the IftttData already uses, so a
 * different environmental condition can be chosen. onCreate reads the IftttData, initAir builds
 * mAirSensorArray, and the adapter shows each type's name from eair_sensor_array with a matching
 * icon. Tapping a row sends the IftttData and the chosen type to A1SelectEnvirValueActivity, then
 * calls back().
 */
package com.norvidor.racks.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norvidor.racks.R;
import com.norvidor.racks.common.Constants;
import com.norvidor.racks.data.EairConstant;
import com.norvidor.racks.data.EairConstant.SensorType;
import com.norvidor.racks.data.IftttData;

import java.util.ArrayList;
import java.util.List;

public class A1SetEnvironmentActivity extends TitleActivity{
	
	private IftttData mIfttt;
	private TextView mCurrentEn;
	private TextView mCurrentEnAll;
	private ListView mEnvironMentList;
	private LinearLayout mCurrentEnLayout;
	private String[] mAirArray;
	private EnvironmentAdapter mAdapter;
	private List<Integer> mAirSensorArray = new ArrayList<Integer>();
	
	private int mAirSensorType;
	private int mSensorTrigger;
	private int mTriggerValue;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a1_set_environment_layout);
		setTitle("选择环境参数");
		setReturnBtnVisiable();
		// The IftttData extra is required, because getSensor_type is called on it directly.
		mIfttt = (IftttData) getIntent().getSerializableExtra(Constants.INTENT_ACTION);
		mAirArray = getResources().getStringArray(R.array.eair_sensor_array);
		mAirSensorType = mIfttt.getSensor_type();
		mSensorTrigger= mIfttt.getSensor_trigger();
		mTriggerValue=(int) mIfttt.getSensor_value();
		findView();
		// Must run before the adapter is attached, because getCount and getView read
		// mAirSensorArray.
		initAir();
		setListener();
		mAdapter = new EnvironmentAdapter() ;
		mEnvironMentList.setAdapter(mAdapter);
	}
	private void findView(){
		mCurrentEnLayout  = (LinearLayout) findViewById(R.id.current_envrionment_layout);
		mEnvironMentList = (ListView) findViewById(R.id.environment_lsit);
		mCurrentEn = (TextView) findViewById(R.id.select_environment);
		mCurrentEnAll = (TextView) findViewById(R.id.select_environment_value);
	}
	// Lists every sensor type except the one already in use
	private void initAir(){
		mAirSensorArray.clear();
		for(int sensor : EairConstant.EAIRS){
			if(sensor != mAirSensorType){
				mAirSensorArray.add(sensor);
			}
		}
	}
	private void setListener() {
		mEnvironMentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes the same list the adapter draws, so the tapped row and the
				// sent type always match.
				toSelectValueActivity(mAirSensorArray.get(position));
			}
		});
	}
	/**
	 * The IftttData is passed on unchanged, together with the new type under INTENT_SENSOR_TYPE;
	 * A1SelectEnvirValueActivity writes the type, value and trigger into it.
	 */
	private void toSelectValueActivity(int acitonSensorType){
		Intent intent = new Intent();
		intent.setClass(A1SetEnvironmentActivity.this, A1SelectEnvirValueActivity.class);
		intent.putExtra(Constants.INTENT_ACTION, mIfttt);
		intent.putExtra("INTENT_SENSOR_TYPE", acitonSensorType);
		startActivity(intent);
		overridePendingTransition(R.anim.roll_up, R.anim.roll);
		back();
	}
	
	class EnvironmentAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return mAirSensorArray.size();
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
				convertView =  getLayoutInflater().inflate(R.layout.a1_set_environment_item_layout, null);
				viewHolder.environmentText = (TextView) convertView.findViewById(R.id.environment);
				convertView.setTag(viewHolder);
			}else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// As on the value screen, the sensor type is used directly as an index into the names
			// from eair_sensor_array.
			viewHolder.environmentText.setText(mAirArray[mAirSensorArray.get(position)]);
			// Each of the five known types sets a left icon; the default case sets none.
			switch (mAirSensorArray.get(position)) {
			case SensorType.EAIR_TEMP:
				viewHolder.environmentText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.temperature, 0, 0, 0);
				break;
			case SensorType.EAIR_HUMIDITY:
				viewHolder.environmentText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.water, 0, 0, 0);
				break;
			case SensorType.EAIR_LIGHT:
				viewHolder.environmentText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.sun, 0, 0, 0);
				break;
			case SensorType.EAIR_AIR:
				viewHolder.environmentText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.air, 0, 0, 0);
				break;
			case SensorType.EAIR_VOICE:
				viewHolder.environmentText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.sound, 0, 0, 0);
				break;
			default:
				break;
			}
			return convertView;
		}
		
	}
	/**
	 * Caches the row's text view on the recycled convertView through setTag, so getView skips
	 * findViewById on reuse.
	 */
	class ViewHolder{
		TextView environmentText;
	}
	
}
