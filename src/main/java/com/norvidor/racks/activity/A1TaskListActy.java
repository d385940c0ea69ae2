/*
 * Shows the IFTTT tasks of RacksApplication.mControlDevice and lets the user add, refresh and
 * delete them. onResume and pull-to-refresh run GetIFTTTListTask, which sends the device MAC with
 * VALUE_KEY_ID through BLNetwork.requestDispatch on a worker thread. A long press confirms, then
 * runs DeleteTask with that task's index. Both tasks parse a reply with code 0 into a new
 * IftttData list, store it in mIftttList and on the device, and notify IFTTTAdapter. The adapter
 * builds each row's condition text, icons, time and weekday lines from that list.
 */
package com.norvidor.racks.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.com.broadlink.blnetwork.BLNetwork;
import cn.com.broadlink.blnetworkdataparse.BLNetworkDataParse;

import com.norvidor.racks.R;
import com.norvidor.racks.RacksApplication;
import com.norvidor.racks.common.BitMapHelpUnit;
import com.norvidor.racks.common.Constants;
import com.norvidor.racks.common.Settings;
import com.norvidor.racks.data.A1TaskRepeatUtil;
import com.norvidor.racks.data.EairConstant.SensorType;
import com.norvidor.racks.data.IftttData;
import com.norvidor.racks.db.data.ManageDevice;
import com.norvidor.racks.db.data.dao.ManageDeviceDao;
import com.norvidor.racks.view.BLAlert;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.lidroid.xutils.BitmapUtils;

import java.io.File;
import java.lang.reflect.Type;
import java.sql.SQLException;
import java.util.ArrayList;

public class A1TaskListActy extends TitleActivity{
	
	private BLNetworkDataParse mBlEairDataParse;
	private BitmapUtils mBitmapUtils;
	private BLNetwork mBLNetwork;
	private ManageDevice mControlDevice;
	private ArrayList<IftttData> mIftttList;
	
	/**
	 * API id for the list request; DeleteTask sends 0xA4 as its id instead.
	 */
	private static int VALUE_KEY_ID = 0xA2;
	
	private PullToRefreshScrollView scroView;
	private ListView listView;
	private IFTTTAdapter mIFTTTAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a1_task_list);
		setTitle("任务列表");
		setReturnBtnVisiable();
		
		mBlEairDataParse = BLNetworkDataParse.getInstance();
		mBitmapUtils = BitMapHelpUnit.getBitmapUtils(this);
		mBLNetwork = BLNetwork.getInstanceBLNetwork(this);
		mControlDevice = RacksApplication.mControlDevice;
		// mIftttList is the adapter's data; each successful reply replaces it and stores the new
		// list back on mControlDevice.
		mIftttList = mControlDevice.getIftttList();
		
		// Only opens AddIftttTask; on return, onResume fetches the list again.
		setAddbtn(R.drawable.add_white, new  View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				toActivity(A1TaskListActy.this, AddIftttTask.class);
			}
		});
		
		findView();
		
		mIFTTTAdapter = new IFTTTAdapter(A1TaskListActy.this);
		listView.setAdapter(mIFTTTAdapter);
		
		setListener();
	}

	private void findView(){
		
		scroView = (PullToRefreshScrollView)findViewById(R.id.pull_refresh_scrollview);
		listView = (ListView) findViewById(R.id.ifttt_list);
	}
	
	
	private void setListener(){
		
		//refresh task list
		scroView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				new GetIFTTTListTask().execute();
				
			}
		});
		
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				
				BLAlert.showAlert(A1TaskListActy.this, "确定删除这组任务吗", "确定", "取消", new BLAlert.OnAlertSelectId() {
					
					@Override
					public void onClick(int whichButton) {
						
						switch (whichButton) {
						case 0:
							// position indexes mIftttList, the same list the adapter shows. Only
							// selection 0 sends the delete; any other choice sends no request.
							new DeleteTask(mIftttList.get(position).getIndex() , mControlDevice.getDeviceMac()).execute();
							break;
						}
					}
				});
				// Returning true consumes the long press, so no ordinary item click follows it.
				return true;
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Fetches on every resume, including the first start and each return from AddIftttTask.
		new GetIFTTTListTask().execute();
	}
	/**
	 * index and mac are fixed when the task is built, so later list changes do not alter which
	 * task the request names.
	 */
	class DeleteTask extends AsyncTask<Void, Void, String> {

		private int index;
		private String mac;
		
		public DeleteTask(int index , String mac) {
			this.index = index;
			this.mac = mac;
		}

		@Override
		protected String doInBackground(Void... params) {

			JsonObject json = new JsonObject();
			json.addProperty(Constants.KEY_API_ID, 0xA4);
			json.addProperty(Constants.KEY_MAC, mac);
			json.addProperty("index", index);
			
			// Runs on the AsyncTask worker thread; a null reply is treated as no answer in
			// onPostExecute.
			String resultData  = mBLNetwork.requestDispatch(json.toString());
			return resultData;
		}

		@Override
		protected void onPostExecute(String resultData) {
			
			// A null reply or a code other than 0 leaves the list untouched; with code 0 the
			// reply's list replaces the whole local list, as in GetIFTTTListTask.
			if(resultData != null){
				
				JsonElement jsonE = new JsonObject();
				JsonParser parse = new JsonParser();
				jsonE = parse.parse(resultData).getAsJsonObject();
				
				int result = jsonE.getAsJsonObject().get("code").getAsInt();
				JsonArray list = new JsonArray();
				Gson gson = new Gson();
				
				if (result == 0) {
					list = jsonE.getAsJsonObject().get("list").getAsJsonArray();
					
					Type filesType = new TypeToken<ArrayList<IftttData>>() {}.getType();
					// clear empties the list object held until now. The field is then pointed at
					// the parsed list and that list is set on the device. The adapter reads the
					// field, so notifyDataSetChanged shows the new rows.
					mIftttList.clear();
					mIftttList = gson.fromJson(list, filesType);
					mControlDevice.setIftttList(mIftttList);
					mIFTTTAdapter.notifyDataSetChanged();
				}
			}
		}
	}
	
	class GetIFTTTListTask extends AsyncTask<Void, Void, String>{

		@Override
		protected String doInBackground(Void... params) {

			JsonObject json = new JsonObject();
			json.addProperty(Constants.KEY_API_ID, VALUE_KEY_ID);
			json.addProperty(Constants.KEY_MAC, mControlDevice.getDeviceMac());

			String resultData = mBLNetwork.requestDispatch(json.toString());
			return resultData;
		}
		
		@Override
		protected void onPostExecute(String resultData) {
			
			// Called before the null check, so the pull-to-refresh spinner ends even without a
			// reply; it also runs for the fetch started by onResume.
			scroView.onRefreshComplete();
			if(resultData != null){
				
				JsonElement jsonE = new JsonObject();
				JsonParser parse = new JsonParser();
				jsonE = parse.parse(resultData).getAsJsonObject();
				
				// Code 0 is the only case that changes the list, and "list" must then be a JSON
				// array Gson can map to IftttData.
				int result = jsonE.getAsJsonObject().get("code").getAsInt();
				JsonArray list = new JsonArray();
				Gson gson = new Gson();
				
				if (result == 0) {
					list = jsonE.getAsJsonObject().get("list").getAsJsonArray();
					
					Type filesType = new TypeToken<ArrayList<IftttData>>() {}.getType();
					mIftttList.clear();
					mIftttList = gson.fromJson(list, filesType);
					mControlDevice.setIftttList(mIftttList);
					mIFTTTAdapter.notifyDataSetChanged();
				}
			}
		}
	}
	
	class IFTTTAdapter extends BaseAdapter{
		
		private LayoutInflater mInflater;
		private String[] lights , airs , mWeeksDay ,voise , mEairSensorNamList;
		private ManageDeviceDao manageDeviceDao;

		/**
		 * The string arrays are loaded once here and indexed by task values in getView. If the DAO
		 * cannot be created it stays null, and each row's device lookup then ends in getView's
		 * catch, leaving the icon as the view last had it.
		 */
		public IFTTTAdapter(Context context){
			this.mInflater = LayoutInflater.from(context);
			lights = getResources().getStringArray(R.array.light_array);
			airs = getResources().getStringArray(R.array.air_array);
			voise = getResources().getStringArray(R.array.voice_array);
			mWeeksDay = getResources().getStringArray(R.array.week_array);
			mEairSensorNamList = getResources().getStringArray(R.array.eair_sensor_array);
			try {
				manageDeviceDao = new ManageDeviceDao(getHelper());
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		
		/**
		 * Reads the activity's current mIftttList each time, so a reassigned field takes effect on
		 * the next notifyDataSetChanged.
		 */
		@Override
		public int getCount() {
			return mIftttList.size();
		}

		@Override
		public IftttData getItem(int position) {
			return mIftttList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Rows are inflated once, with their child views cached in the tag. A recycled row
			// keeps its old state, so any field not set below keeps the previous row's value.
			if(convertView == null) {
				
				viewHolder = new ViewHolder();
				
				convertView = mInflater.inflate(R.layout.ifttt_list_item_layout, null);
				viewHolder.value = (TextView) convertView.findViewById(R.id.iftt_all);
				viewHolder.deviceIcon = (ImageView) convertView.findViewById(R.id.device_icon);
				viewHolder.sensorIcon = (ImageView) convertView.findViewById(R.id.eair_sensor);
				viewHolder.exectueTime = (TextView) convertView.findViewById(R.id.exectue_time);
				viewHolder.exectueWeek = (TextView) convertView.findViewById(R.id.exectue_week);
				viewHolder.enableButton = (Button) convertView.findViewById(R.id.btn_enable);
				convertView.setTag(viewHolder);
				
			}else {
				viewHolder = (ViewHolder) convertView.getTag();
            }
			
			StringBuffer sb = new StringBuffer();
			// sensor_type indexes eair_sensor_array directly, so it must be a valid index into it.
			sb.append(getString(R.string.format_when, mEairSensorNamList[getItem(position).getSensor_type()]));
			// Triggers other than 0 and 1 add no direction word.
			switch (getItem(position).getSensor_trigger()) {
			case 0:
				// For EAIR_AIR the up and down wording is swapped: trigger 0 reads "down" and
				// trigger 1 reads "up", the reverse of the other types.
				if(getItem(position).getSensor_type() == SensorType.EAIR_AIR){
					sb.append(getString(R.string.down));
				}else{
					sb.append(getString(R.string.up));
				}
				break;
			case 1:
				if(getItem(position).getSensor_type() == SensorType.EAIR_AIR){
					sb.append(getString(R.string.up));
				}else{
					sb.append(getString(R.string.down));
				}
				break;
			}
			
			// Temperature and humidity print the value through a format string. Light, air and
			// voice cast it to int and use it as an index, so a value of 2.0 shows lights[2],
			// airs[2] or voise[2]. Other sensor types add no value text.
			switch (getItem(position).getSensor_type()) {
			case SensorType.EAIR_TEMP:
				sb.append(getString(R.string.format_in, getString(R.string.format_tem_unit,  getItem(position).getSensor_value())));
				break;
			case SensorType.EAIR_HUMIDITY:
				sb.append(getString(R.string.format_in, getString(R.string.format_tem_percent,  getItem(position).getSensor_value())));
				break;
			case SensorType.EAIR_LIGHT:
				sb.append(getString(R.string.format_in, lights[(int) getItem(position).getSensor_value()]));
				break;
			case SensorType.EAIR_AIR:
				sb.append(getString(R.string.format_in, airs[(int) getItem(position).getSensor_value()]));
				break;
			case SensorType.EAIR_VOICE:
				sb.append(getString(R.string.format_in, voise[(int) getItem(position).getSensor_value()]));
				break;
			}
			
			// The task name follows the condition text directly, with no separator added here.
			sb.append(getItem(position).getTask_name());
			viewHolder.value.setText(sb.toString());
			
				
			ManageDevice device;
			try {
				device = manageDeviceDao.getDeviceByMac(getItem(position).getMac());
				if(device != null){
					// The icon is loaded only for a device known to the local database, from a
					// file named after its MAC under DEVICE_ICON_PATH; any other shows the default.
					mBitmapUtils.display(viewHolder.deviceIcon, Settings.DEVICE_ICON_PATH + File.separator + getItem(position).getMac() + ".png");
				}else{
					viewHolder.deviceIcon.setImageResource(R.drawable.device_icon);
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			
			// The time and weekday lines appear only when time_enable is 1. A repeat of 0 hides
			// the weekday line; otherwise getRepeqt turns repeat into the flag array that getweeks
			// labels.
			if(getItem(position).getTime_enable() == 1){
				viewHolder.exectueTime.setVisibility(View.VISIBLE);
				viewHolder.exectueWeek.setVisibility(View.VISIBLE);
				viewHolder.exectueTime.setText(formatTime( getItem(position).getStart_time(), getItem(position).getEnd_time()));
				int[] mWeeks = {6};
				if(getItem(position).getRepeat() == 0){
					viewHolder.exectueWeek.setVisibility(View.GONE);
				}else{
					viewHolder.exectueWeek.setVisibility(View.VISIBLE);
					mWeeks = A1TaskRepeatUtil.getRepeqt(getItem(position).getRepeat());
					viewHolder.exectueWeek.setText(getweeks(mWeeks));
				}
			}else{
				viewHolder.exectueTime.setVisibility(View.GONE);
				viewHolder.exectueWeek.setVisibility(View.GONE);
			}
			
			// A sensor type outside these five cases keeps the recycled view's previous
			// background.
			switch (getItem(position).getSensor_type()) {
			case SensorType.EAIR_TEMP:
				viewHolder.sensorIcon.setBackgroundResource(R.drawable.temperature);
				break;
			case SensorType.EAIR_HUMIDITY:
				viewHolder.sensorIcon.setBackgroundResource(R.drawable.water);
				break;
			case SensorType.EAIR_LIGHT:
				viewHolder.sensorIcon.setBackgroundResource(R.drawable.sun);
				break;
			case SensorType.EAIR_AIR:
				viewHolder.sensorIcon.setBackgroundResource(R.drawable.air);
				break;
			case SensorType.EAIR_VOICE:
				viewHolder.sensorIcon.setBackgroundResource(R.drawable.sound);
				break;
			}
			// task_enable 1 shows the open label and any other value the close label; the button
			// gets no listener here.
			if(getItem(position).getTask_enable() == 1){
				viewHolder.enableButton.setText(R.string.open);
			}else{
				viewHolder.enableButton.setText(R.string.close);
			}
			return convertView;
		}
		
		/**
		 * Same rule as A1SetTimeActivity.getweeks: no flags gives run_one_time, all flags gives
		 * every_day, otherwise comma-joined names from this adapter's mWeeksDay.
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
			return TextUtils.isEmpty(weekDay) ? A1TaskListActy.this
					.getString(R.string.run_one_time) : (flag ? A1TaskListActy.this
					.getString(R.string.every_day) : weekDay.toString().substring(
					0, weekDay.toString().lastIndexOf(",")));
		}

		/**
		 * Zero-pads each number to two digits, so (7, 5, 18, 0) gives "07:05 - 18:00".
		 */
		private String formatTime(int startHour, int startMinute, int endHour,
				int endMinute) {
			return String.format("%02d:%02d - %02d:%02d",startHour, startMinute, endHour, endMinute);
		}
		
		/**
		 * Joins the stored strings as they are, with no padding, so "8:00" and "20:00" give "8:00
		 * - 20:00".
		 */
		private String formatTime(String startTime, String endTime) {
			return startTime + " - " + endTime;
		}
		
		/**
		 * Child views of one row, cached in the row's tag by getView.
		 */
		class ViewHolder{
			Button enableButton;
			TextView value, exectueTime , exectueWeek;
			ImageView deviceIcon , sensorIcon;
		}
		
	}
}
