/*
 * Fragment that inflates menu_right_layout and wires its add-device button so that a click opens
 * WifiConfigDeviceActivity.
 */
package com.norvidor.racks.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvidor.racks.R;
import com.norvidor.racks.activity.WifiConfigDeviceActivity;
import com.norvidor.racks.view.OnSingleClickListener;

public class MenuRightFragment extends BaseFragment {

    private Button mBtnAbout;
    private Button mBtnHelp;
    private Button mBtnVersion;
    private TextView mLoginNameText;
    private TextView mLoginText;

    private LinearLayout mLoginLayout;
    private Button mBtnLogout;
    private Button mBtnExchange;
    private Button mBtnBuy;
    private Button mBtnAddDevice;
    private Button mBtnKnowledge;
    private String userName;
    private String userPwd;

    @Override
    public View setContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are looked up before listeners are set, because setListener dereferences
        // mBtnAddDevice.
        View view = inflater.inflate(R.layout.menu_right_layout, container, false);
        findView(view);
        setListener();
        return view;
    }

    private void findView(View view) {
        // Only this button is looked up; the layout must contain btn_add_device, or setListener
        // fails with a NullPointerException.
        mBtnAddDevice = (Button) view.findViewById(R.id.btn_add_device);
    }

    private void setListener() {
        mBtnAddDevice.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
            	toActivity(WifiConfigDeviceActivity.class);
            }
        });
    }

    /**
     * Starts the given activity with an explicit intent; getActivity must be non-null, so call
     * this only while the fragment is attached.
     */
    private <T> void toActivity(Class<T> clazz) {
        Intent intent = new Intent();
        intent.setClass(getActivity(), clazz);
        startActivity(intent);
    }


    @Override
    public void onResume() {
        super.onResume();
    }
}
