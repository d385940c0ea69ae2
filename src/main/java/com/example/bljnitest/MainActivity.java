/*
 * Activity that shows its layout, creates the native parser and then calls the switch-control
 * method with 1 and 1.
 */
package com.example.bljnitest;

import android.app.Activity;
import android.os.Bundle;

import com.norvidor.racks.R;

public class MainActivity extends Activity {
    BLHoneyWellDataParse mBlHoneyWellDataParse;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a1_add_ifttt_layout);

        mBlHoneyWellDataParse=new BLHoneyWellDataParse();

        // The byte array this call returns is discarded.
        mBlHoneyWellDataParse.honyWellSwitchControl(1,1);
    }
}
