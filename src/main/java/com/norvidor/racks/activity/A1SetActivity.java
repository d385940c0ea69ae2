/*
 * Settings screen for the device in RacksApplication.mControlDevice. It shows the lock switch and
 * device icon, and opens the firmware update and device edit screens. initView runs on every
 * onResume, so changes made on those screens show up on return. newDeviceLock flips the lock on
 * the shared device object and sends the change. On success it stores the device through
 * ManageDeviceDao and redraws; on failure it restores the old value.
 */
package com.norvidor.racks.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvidor.racks.R;
import com.norvidor.racks.RacksApplication;
import com.norvidor.racks.common.BitMapHelpUnit;
import com.norvidor.racks.common.CommonUnit;
import com.norvidor.racks.common.Constants;
import com.norvidor.racks.common.Settings;
import com.norvidor.racks.data.SwitchState;
import com.norvidor.racks.db.data.ManageDevice;
import com.norvidor.racks.db.data.dao.ManageDeviceDao;
import com.norvidor.racks.net.AsyCallBack;
import com.norvidor.racks.net.NetUnit;
import com.norvidor.racks.view.MyProgressDialog;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import java.io.File;
import java.sql.SQLException;

public class A1SetActivity extends TitleActivity{
	private RelativeLayout mSetDeviceInfoLayout;
	private RelativeLayout  mFirmwareUpdateLayout;
	
	private ImageView  mLockView;
	private ImageView mDeviceIconView;
	private TextView mDeviceNameText;
	
	private BitmapUtils mBitmapUtils;
	private ManageDevice mControlDevice;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a1_set_layout);
		// Copies the reference, not the object, so lock changes made here are seen by every screen
		// that reads RacksApplication.mControlDevice.
		mControlDevice = RacksApplication.mControlDevice;
		mBitmapUtils = BitMapHelpUnit.getBitmapUtils(this);
		setTitle(R.string.app_name);
		setReturnBtnVisiable();
		findView();
		setListener();
	}
	
	private void findView(){
		mSetDeviceInfoLayout = (RelativeLayout) findViewById(R.id.device_info_layout);
		mFirmwareUpdateLayout = (RelativeLayout) findViewById(R.id.set_firmware_update_layout);
		mLockView = (ImageView) findViewById(R.id.btn_device_lock_enable);
		mDeviceIconView =(ImageView) findViewById(R.id.device_icon);
		mDeviceNameText =(TextView) findViewById(R.id.device_name);
	}
	private void setListener(){
		mLockView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				newDeviceLock();
			}
		});
		mFirmwareUpdateLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(A1SetActivity.this, FirmwareUpdateActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.roll_up, R.anim.roll);
			}
		});
		mSetDeviceInfoLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(A1SetActivity.this, EditDeviceActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.roll_up, R.anim.roll);
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		initView();
	}
	
	private void initView(){
		// Any lock value other than DEVICE_LOCK_ON is drawn as off.
		if (mControlDevice.getDeviceLock()==SwitchState.DEVICE_LOCK_ON) {
			mLockView.setImageResource(R.drawable.switch_on);
		}else {
			mLockView.setImageResource(R.drawable.switch_off);
		}
		// The icon is read from a file named after the device MAC plus .png. On a failed load the
		// callback does nothing, so the view keeps its current image.
		mBitmapUtils.display(mDeviceIconView, Settings.DEVICE_ICON_PATH + File.separator
				+ mControlDevice.getDeviceMac() + ".png",  new BitmapLoadCallBack<View>() {
					@Override
					public void onLoadCompleted(View view, String uri,
							Bitmap bm, BitmapDisplayConfig config,
							BitmapLoadFrom from) {
						((ImageView) view).setImageBitmap(bm);
					}
					@Override
					public void onLoadFailed(View view, String uri, Drawable failedDrawable) {
					}
		});
	}
	
	/**
	 * Flips the lock state on the shared device object first and then sends it as the lock field
	 * of request 13; a failed request puts the old state back.
	 */
	private void newDeviceLock(){
		NetUnit netUtil = new NetUnit();
		// Saved before the flip so that both failure branches can restore it.
		final int oldLock = mControlDevice.getDeviceLock();
		if (mControlDevice.getDeviceLock()==SwitchState.DEVICE_LOCK_ON) {
			mControlDevice.setDeviceLock(SwitchState.DEVICE_LOCK_OFF);
		}else {
			mControlDevice.setDeviceLock(SwitchState.DEVICE_LOCK_ON);
		}
		JsonObject in = new JsonObject();
		in.addProperty(Constants.KEY_API_ID, 13);
		in.addProperty(Constants.KEY_MAC, mControlDevice.getDeviceMac());
		// The value sent is the new, already flipped state.
		in.addProperty(Constants.KEY_LOCK, mControlDevice.getDeviceLock());
		netUtil.sendData(in.toString(), new AsyCallBack() {
			// Created in onPreExecute and dismissed first thing in onPostExecute, so the dialog
			// closes whatever the outcome.
			MyProgressDialog myProgressDialog;
			@Override
			public void onPreExecute() {
				myProgressDialog = MyProgressDialog.createDialog(A1SetActivity.this);
				myProgressDialog.setMessage(R.string.saving);
				myProgressDialog.show();
			}
			@Override
			public void onPostExecute(String returnMSG) {
				myProgressDialog.dismiss();
				if (returnMSG!=null) {
					try {
						JsonObject out = new JsonObject();
						out = new JsonParser().parse(returnMSG).getAsJsonObject();
						// A code of 0 is success; any other code restores the old lock and shows a
						// literal text toast.
						int status = out.get("code").getAsInt();
						if (status==0) {
							// The device is written to the database only after the server accepts
							// the change. If createOrUpdate throws, the exception is printed and
							// initView is skipped.
							ManageDeviceDao mDeviceDao = new ManageDeviceDao(getHelper());
							mDeviceDao.createOrUpdate(mControlDevice);
							initView();
						}else {
							mControlDevice.setDeviceLock(oldLock);
							CommonUnit.showToast(A1SetActivity.this, "修改失败");
						}
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}else {
					 // A null reply is treated as a network error: the old lock is restored and a
					 // network error toast is shown.
					 mControlDevice.setDeviceLock(oldLock);
					 CommonUnit.showToast(A1SetActivity.this, R.string.err_network);
				}
			}
		});
	}
}
