/*
 * Lets the user rename the currently selected device and choose a new icon for it, then saves
 * both. Tapping the icon area offers camera or gallery, and either result goes to CropActivity.
 * The cropped image is scaled, made circular and shown as the icon button's background. Save sends
 * the MAC and optional name to the server. Only when the reply code is 0 is that background
 * written to a per-MAC PNG, the name stored locally and the image caches cleared.
 */
package com.norvidor.racks.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.norvidor.racks.R;
import com.norvidor.racks.RacksApplication;
import com.norvidor.racks.common.BitMapHelpUnit;
import com.norvidor.racks.common.BitmapUtil;
import com.norvidor.racks.common.CommonUnit;
import com.norvidor.racks.common.Constants;
import com.norvidor.racks.common.FileUtils;
import com.norvidor.racks.common.Settings;
import com.norvidor.racks.db.data.ManageDevice;
import com.norvidor.racks.db.data.dao.ManageDeviceDao;
import com.norvidor.racks.net.AsyCallBack;
import com.norvidor.racks.net.NetUnit;
import com.norvidor.racks.view.BLListAlert;
import com.norvidor.racks.view.MyProgressDialog;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lidroid.xutils.BitmapUtils;

import java.io.File;
import java.sql.SQLException;

public class EditDeviceActivity extends TitleActivity {

	/**
	 * NONE is compared against the result code, not the request code: a result of 0, which is
	 * Activity.RESULT_CANCELED, makes onActivityResult ignore the callback entirely.
	 */
	private static final int NONE = 0; // 初始状态
	private static final int PHOTOHRAPH = 1; // 拍照的请求标志
	private static final int PHOTOZOOM = 2; // 从相册选图的请求标志

	private static final int PHOTO_CODE = 3; // 裁剪的请求标志

	private EditText mEditNameText;
	private Button mDeviceIconButton;
	private ManageDevice mControlDevice;
	private NetUnit mNetUnit;
	private BitmapUtils mBitmapUtils;
	/**
	 * The camera writes its photo to this name under Settings.CACHE_PATH, and onActivityResult
	 * rebuilds the same path for the cropper, so both must use this one name.
	 */
	private String mTempImage = "temp_image.png"; // 图片临时路径
	private RelativeLayout mEditDeviceIconLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_device_layout);
		setTitle(R.string.edit_device);
		setReturnBtnVisiable();
		mBitmapUtils = BitMapHelpUnit.getBitmapUtils(this);
		// Read from the application-wide field, so this screen edits whichever device was selected
		// before it opened; this same object is later renamed and saved.
		mControlDevice = RacksApplication.mControlDevice;
		mNetUnit = new NetUnit();
		findView();
		setListener();
	}

	private void findView() {
		mEditNameText = (EditText) findViewById(R.id.device_name);
		mDeviceIconButton = (Button) findViewById(R.id.device_image);
		mEditDeviceIconLayout = (RelativeLayout) findViewById(R.id.edit_device_icon_layout);
	}

	private void setListener() {
		// 右上角“保存”
		setRightBtn("保存", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				updateDevice(mEditNameText.getText().toString());
			}
		});
		// 选择图片
		mEditDeviceIconLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BLListAlert.showAlert(EditDeviceActivity.this, "",
						getResources().getStringArray(R.array.chose_picture_array), new BLListAlert.OnAlertSelectId() {
							@Override
							public void onClick(int whichButton) {
								// Indexes 0 and 1 follow the order of the chose_picture_array
								// entries; any other index does nothing.
								switch (whichButton) {
								case 0:
									initCamera();
									break;

								case 1:
									starrtToImage();
									break;

								default:
									break;
								}
							}
						});
			}
		});
	}

	private void initCamera() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Settings.CACHE_PATH, mTempImage)));
		// 调用系统的拍照功能
		startActivityForResult(intent, PHOTOHRAPH);
	}

	private void starrtToImage() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(intent, PHOTOZOOM);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != NONE) {
			// The camera was told to write into the temp file, so this branch does not depend on
			// data and runs before the null check on it.
			if (requestCode == PHOTOHRAPH) {
				startPhotoZoom(null, Settings.CACHE_PATH + File.separator + mTempImage);
			}
			if (data != null) {
				if (requestCode == PHOTOZOOM) {
					// 读取相册缩放图片
					startPhotoZoom(data.getData(), null);
				}
				// 处理结果
				if (requestCode == PHOTO_CODE && resultCode == RESULT_OK) {
					Bitmap photo = BitmapUtil.getBitmapFromFile(new File(data.getStringExtra("data")));
					photo = BitmapUtil.changBitmapSize(photo, 160, 160);
					mDeviceIconButton.setBackgroundDrawable(new BitmapDrawable(BitmapUtil.toImageCircle(photo)));
				}
				super.onActivityResult(requestCode, resultCode, data);
			}
		}
	}

	/**
	 * Callers set exactly one of the two: the gallery passes a content Uri and the camera passes
	 * the temp file path, with the other left null.
	 */
	public void startPhotoZoom(Uri uri, String filePath) {
		Intent intent = new Intent();
		intent.putExtra("INTENT_CROP_X", 100);
		intent.putExtra("INTENT_CROP_Y", 100);
		intent.putExtra("INTENT_IMAGE_URI", uri);
		intent.putExtra("INTENT_IMAGE_PATH", filePath);
		intent.setClass(EditDeviceActivity.this, CropActivity.class);
		startActivityForResult(intent, PHOTO_CODE);
	}

	@Override
	public void onPause() {
		super.onPause();
		closeInputMethod();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			closeInputMethod();
			break;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * 关闭输入法
	 */
	private void closeInputMethod() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * 保存设备信息，成功后返回上一页
	 * 
	 * @param name 设备名称
	 */
	private void updateDevice(final String name) {
		mNetUnit.sendData(setData(name), new AsyCallBack() {

			MyProgressDialog myProgressDialog;

			@Override
			public void onPreExecute() {
				myProgressDialog = MyProgressDialog.createDialog(EditDeviceActivity.this);
				myProgressDialog.setMessage(R.string.saving);
				myProgressDialog.show();
			}

			@Override
			public void onPostExecute(String returnMSG) {
				myProgressDialog.dismiss();
				// A null reply shows a network error. Otherwise the reply is parsed as JSON with
				// an integer "code", where 0 means success and anything else shows a failure
				// toast.
				if (returnMSG != null) {
					JsonObject returnJson = new JsonObject();
					JsonParser parser = new JsonParser();
					returnJson = parser.parse(returnMSG).getAsJsonObject();
					int code = returnJson.get("code").getAsInt();
					// On success, the icon button's current background is written to
					// DEVICE_ICON_PATH/<mac>.png, even if the icon was not changed in this
					// session.
					if (code == 0) {
						// 保存图片
						FileUtils.saveBitmapToFile(((BitmapDrawable) (mDeviceIconButton.getBackground())).getBitmap(),
								Settings.DEVICE_ICON_PATH + File.separator + mControlDevice.getDeviceMac() + ".png");
						// setData left an empty name out of the request, so the local record is
						// renamed only when a name was actually sent.
						if (name != null && !name.equals("")) {
							mControlDevice.setDeviceName(mEditNameText.getText().toString());
							try {
								ManageDeviceDao tDeviceDao = new ManageDeviceDao(getHelper());
								tDeviceDao.createOrUpdate(mControlDevice);
							} catch (SQLException e) {
								e.printStackTrace();
							}
						}
						// Disk and memory caches for the icon path are both cleared so later loads
						// read the newly written file, not a stale copy.
						mBitmapUtils.clearCache(Settings.DEVICE_ICON_PATH + File.separator
								+ mControlDevice.getDeviceMac() + ".png");
						mBitmapUtils.clearMemoryCache(Settings.DEVICE_ICON_PATH + File.separator
								+ mControlDevice.getDeviceMac() + ".png");
						back();
					} else {
						CommonUnit.showToast(EditDeviceActivity.this, "修改失败");
					}
				} else {
					CommonUnit.showToast(EditDeviceActivity.this, R.string.err_network);
				}
			}
		});

	}

	/**
	 * Builds the request body from the API id, the device MAC and, only if non-empty, the new
	 * name; a blank name field therefore sends just the id and MAC.
	 */
	private String setData(String name) {
		JsonObject jsonObject = new JsonObject();
		jsonObject.addProperty(Constants.KEY_API_ID, 13);
		jsonObject.addProperty(Constants.KEY_MAC, mControlDevice.getDeviceMac());
		if (name != null && !name.equals("")) {
			jsonObject.addProperty(Constants.KEY_NAME, name);
		}
		return jsonObject.toString();
	}
}
