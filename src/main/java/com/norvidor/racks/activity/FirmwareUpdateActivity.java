/*
 * Sets up the firmware update screen with its layout and keeps a reference to the device currently
 * selected in the application's shared static field.
 */
package com.norvidor.racks.activity;

import android.os.Bundle;

import com.norvidor.racks.R;
import com.norvidor.racks.RacksApplication;
import com.norvidor.racks.db.data.ManageDevice;

public class FirmwareUpdateActivity extends TitleActivity {

	private ManageDevice mControlDevice;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.firmware_update_layout);
		mControlDevice = RacksApplication.mControlDevice;
	}
}
