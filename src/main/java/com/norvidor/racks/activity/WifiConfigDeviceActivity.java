/*
 * Collects a Wi-Fi SSID and password and passes them to a device in pairing mode. The start button
 * hands both values to an AsyncTask. The task stores the password under the SSID in shared
 * preferences. It then sends an easy-config JSON request through BLNetwork, with the Wi-Fi gateway
 * address as destination, while holding a multicast lock. The "code" in the JSON reply decides the
 * result: 0 opens the home menu and finishes this screen, and any other value restores the start
 * form and shows a failure toast. Each onResume refills the form from the current connection and
 * the password stored for it.
 */
package com.norvidor.racks.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.broadlink.blnetwork.BLNetwork;
import cn.com.broadlink.broadlinkconfig.BroadLinkConfig;
import cn.com.broadlink.broadlinkconfig.BroadLinkConfigResultListener;

import com.norvidor.racks.R;
import com.norvidor.racks.common.CommonUnit;
import com.norvidor.racks.common.Constants;
import com.norvidor.racks.view.OnSingleClickListener;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.UnsupportedEncodingException;

/**
 * Screen that sends the typed Wi-Fi SSID and password to a device in pairing mode, then opens
 * HomeControlMenuActivity on success. mInConfig is true from the start button until back()
 * cancels or pairing fails; it lets back() abort pairing instead of leaving.
 */
public class WifiConfigDeviceActivity extends TitleActivity {
    private LinearLayout configLayout;
    private LinearLayout configStartLayout;
    private BroadLinkConfig mBroadLinkConfig;
    private TextView confighintBtn;
    private LinearLayout confighintLayout;
    private Context mContext;
    private Button submit;
    private BLNetwork mBLNetwork;
    private EditText ssid;
    private EditText password;
    private CheckBox passShow;
    private String mSSID;
    private SharedPreferences mWifiSharedPreferences;
    private boolean mInConfig;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.config_device_layout);
        setTitle(R.string.add_device);
        setReturnBtnVisiable();
        mContext = this;
        mBroadLinkConfig = new BroadLinkConfig(mContext);
        mBLNetwork = BLNetwork.getInstanceBLNetwork(mContext);
        // One preferences file holds both the "first_open" flag and one entry per SSID whose value
        // is the last password sent for it.
        mWifiSharedPreferences = getSharedPreferences(Constants.SHARED_PRE_WIFI, Context.MODE_PRIVATE);
        // INIT VIEW
        findView();
        initView();
    }

    private void findView() {
        configLayout = (LinearLayout) findViewById(R.id.config_layout);
        configStartLayout = (LinearLayout) findViewById(R.id.config_start_layout);
        ssid = (EditText) findViewById(R.id.ssid);
        password = (EditText) findViewById(R.id.password);
        passShow = (CheckBox) findViewById(R.id.pass_show);
        submit = (Button) findViewById(R.id.btn_start);
        confighintBtn = (TextView) findViewById(R.id.how_config);
        confighintLayout = (LinearLayout) findViewById(R.id.hint_layout);

        // The default of true shows the hint overlay on the very first launch. The flag is written
        // false with commit at once, so every later launch starts with the overlay hidden.
        if (mWifiSharedPreferences.getBoolean("first_open", true)) { // 第一次打开背景图显示
            confighintLayout.setVisibility(View.VISIBLE);
            // Making the overlay clickable lets it take the taps itself, and its click listener
            // hides it.
            confighintLayout.setClickable(true);
            confighintLayout.setFocusable(true);
            mWifiSharedPreferences.edit().putBoolean("first_open", false).commit();
        } else {
            confighintLayout.setVisibility(View.GONE);
            confighintLayout.setClickable(false);
            confighintLayout.setFocusable(false);
        }
    }

    private void initView() {
        passShow.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    password.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
                    // The cursor is placed back at the end of the text after the input type
                    // changes, so typing continues where it left off.
                    password.setSelection(password.getText().length());
                } else {
                    password.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                    password.setSelection(password.getText().length());
                }
            }
        });
        confighintLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the visibility changes here; the clickable and focusable flags keep the
                // values set in findView.
                confighintLayout.setVisibility(View.GONE);

            }
        });

        confighintBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The "how to configure" link can bring the overlay back at any time after it was
                // dismissed.
                confighintLayout.setVisibility(View.VISIBLE);
            }
        });
        submit.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                // Pairing starts only while Wi-Fi is connected. mSSID is taken again from the text
                // field, so a name the user edited replaces the one checkWifi filled in.
                if(CommonUnit.isWifiConnect(WifiConfigDeviceActivity.this)) {
                    mInConfig = true;
                    configLayout.setVisibility(View.VISIBLE);
                    configStartLayout.setVisibility(View.GONE);
                    submit.setVisibility(View.GONE);
                    mSSID = ssid.getText().toString();
                    passShow.setVisibility(View.GONE);
                    easyConfig(mSSID, password.getText().toString());
                } else {
                    CommonUnit.showToast(WifiConfigDeviceActivity.this, R.string.err_network_ont_wifi);
                }
            }
        });
    }

    /**
     * A second way to pair, through BroadLinkConfig smart config. It stores the password, encodes
     * the SSID and password as GB2312 bytes, and starts BroadLinkSmartconfigV2 with 60 as its
     * third argument. The listener maps result 0 to the home menu and result 1 to the start form
     * with a failure toast.
     */
    private void newDeviceConfigWiFi() {
        SharedPreferences.Editor editor = mWifiSharedPreferences.edit();
        editor.putString(mSSID, password.getText().toString());
        editor.commit();

        byte[] ssidBytes = null;
        byte[] passwordBytes = null;
        try {
            ssidBytes = mSSID.getBytes("gb2312");
            passwordBytes = password.getText().toString().getBytes("gb2312");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        mBroadLinkConfig.BroadLinkSmartconfigV2(ssidBytes, passwordBytes, 60);
        mBroadLinkConfig.setSmartConfgiCallbackListener(new BroadLinkConfigResultListener() {
            @Override
            public void configResultCallBack(int result) {
                // Only 0 and 1 are handled. Any other result leaves the screen showing the config
                // layout with mInConfig still true.
                switch (result) {

                case 0: {
                    toMainActivity();
                    break;
                }
                case 1:
                    mInConfig = false;
                    configLayout.setVisibility(View.GONE);
                    submit.setVisibility(View.VISIBLE);
                    configStartLayout.setVisibility(View.VISIBLE);
                    passShow.setVisibility(View.VISIBLE);
                    Toast.makeText(WifiConfigDeviceActivity.this, R.string.config_fail, Toast.LENGTH_SHORT).show();
                    break;

                }

            }
        });
    }

    /**
     * Runs the easy-config request off the UI thread; onPostExecute then updates the views on the
     * UI thread.
     */
    class ConfigTask extends AsyncTask<String, Void, String> {
        private String ssid;
        private String password;

        public ConfigTask(String ssid, String password) {
            super();
            this.ssid = ssid;
            this.password = password;
        }

        @Override
        protected String doInBackground(String... params) {
            // The password is saved before the request is sent, so it is kept even when pairing
            // fails. checkWifi reads it back with the SSID as key.
            SharedPreferences.Editor editor = mWifiSharedPreferences.edit();
            editor.putString(ssid, password);
            editor.commit();

            JsonObject in = new JsonObject();
            in.addProperty(Constants.KEY_API_ID, Constants.VALUE_API_ID_EASYCONFIG);
            in.addProperty(Constants.KEY_COMMAND, Constants.VALUE_COMMAND_EASYCONFIG);
            in.addProperty(Constants.KEY_SSID, ssid);
            in.addProperty(Constants.KEY_PASSWORD, password);
            in.addProperty(Constants.KEY_DST, getGateWay());

            WifiManager wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
            // Android Wi-Fi filters incoming multicast packets unless a MulticastLock is held. The
            // lock is held only around requestDispatch.
            WifiManager.MulticastLock multicastLock = wifiManager.createMulticastLock("BroadLinkMulticastLock");
            multicastLock.acquire();

            DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
            Formatter.formatIpAddress(dhcpInfo.gateway);
            // requestDispatch returns the library's reply as a JSON string, which becomes the task
            // result passed to onPostExecute.
            String result = mBLNetwork.requestDispatch(in.toString());

            multicastLock.release();
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            JsonObject out = new JsonObject();
            JsonParser jsonParser = new JsonParser();
            // The reply must be a JSON object with an integer "code"; only 0 counts as success.
            out = jsonParser.parse(result).getAsJsonObject();
            int code = out.get("code").getAsInt();
            out.get("msg").getAsString();
            if (code == 0) {
                toMainActivity();
            } else {
                mInConfig = false;
                configLayout.setVisibility( View.GONE);
                configStartLayout.setVisibility( View.VISIBLE);
                submit.setVisibility(View.VISIBLE);
                // Like the other ways back to the start form, this shows the password toggle again.
                passShow.setVisibility( View.VISIBLE);
                CommonUnit.showToast(WifiConfigDeviceActivity.this, R.string.config_fail);
            }
        }
    }

    public void easyConfig(String ssid, String password) {
        // Each call builds a new task, because one AsyncTask instance can be executed only once.
        new ConfigTask(ssid, password).execute();
    }

    private String getGateWay() {
        WifiManager wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
        DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
        String dst = Formatter.formatIpAddress(dhcpInfo.gateway);
        return dst;
    }

    @Override
    public void back() {
        // During pairing, the first back press sends configCancel and returns to the start form.
        // The next back press leaves the screen through super.back().
        if (mInConfig) {
            mInConfig = false;
            configCancel();
            configLayout.setVisibility( View.GONE);
            configStartLayout.setVisibility( View.VISIBLE);
            submit.setVisibility(View.VISIBLE);
            passShow.setVisibility(View.VISIBLE);
        } else {
            super.back();
        }
    }
    
    private void configCancel() {
        // Sends only the API id and command, without ssid, password or dst, and ignores the reply.
        JsonObject in = new JsonObject();
        in.addProperty(Constants.KEY_API_ID, Constants.VALUE_API_ID_EASYCONFIG);
        in.addProperty(Constants.KEY_COMMAND, Constants.VALUE_COMMAND_EASYCONFIG);

        mBLNetwork.requestDispatch(in.toString());
    }

    private void toMainActivity() {
        Intent intent = new Intent();
        intent.setClass(this, HomeControlMenuActivity.class);
        startActivity(intent);
        // Finishing removes this screen, so back from the home menu does not return to pairing.
        this.finish();
    }

    /**
     * Fills the form from the current connection. getSSID() often returns the name wrapped in
     * quotes. If the raw value appears verbatim in the info string unquoted it is kept as is
     * (newer systems quote it there too), otherwise surrounding quotes are removed. Any failure
     * leaves mSSID empty.
     */
    private void checkWifi() {
        WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        mSSID = "";
        try {
            WifiInfo info = wifi.getConnectionInfo();
            String CurInfoStr = info.toString() + "";
            String CurSsidStr = info.getSSID().toString() + "";
            // For example, a raw "\"Home\"" fails the first test because of its leading quote,
            // then has both quotes stripped to give Home. A raw Home found in the info string is
            // kept unchanged.
            if (CurInfoStr.contains(CurSsidStr) && !CurSsidStr.startsWith("\"")) {
                mSSID = CurSsidStr;
            } else {
                if (CurSsidStr.startsWith("\"") && CurSsidStr.endsWith("\"")) {
                    mSSID = CurSsidStr.substring(1, CurSsidStr.length() - 1);
                } else {
                    mSSID = CurSsidStr;
                }
            }
        } catch (Exception e) {
        }

        // The fields are filled only when Wi-Fi is connected and a name was read. With no stored
        // password, getString returns null and the password field is left empty.
        if (CommonUnit.isWifiConnect(this) && !TextUtils.isEmpty(mSSID)){
            ssid.setText(mSSID);
            password.setText(mWifiSharedPreferences.getString(mSSID, null));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The activity gets this only for touches no child view consumed. A press on empty space
        // therefore hides the keyboard.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            closeInputMethod();
        }
        return super.onTouchEvent(event);
    }

    private void closeInputMethod() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // With no focused view there is no window token, so the keyboard is left as it is.
        if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every resume, so returning from system Wi-Fi settings refreshes the form.
        // It also overwrites anything typed, whenever a connected SSID is read.
        checkWifi();
    }
}
