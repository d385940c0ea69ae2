/*
 * Shows the racks control layout, setting it in onResume rather than onCreate.
 */
package com.norvidor.racks.activity;

import android.app.Activity;

import com.norvidor.racks.R;

public class TestActivity extends Activity {
	@Override
	protected void onResume() {
		super.onResume();
		setContentView(R.layout.new_racks_control_layout);
	}
	
	
}
