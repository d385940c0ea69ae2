package cn.com.broadlink.broadlinkconfig;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;

import cn.com.broadlink.blnetwork.BLNetwork;

/**
 * Stand-in for the Wi-Fi config library: hands the SSID and password to the simulated LAN of the
 * network-library stand-in, where a device waiting in pairing mode joins. The result reaches the
 * listener later, on the main thread.
 */
public class BroadLinkConfig {

    private final Context mContext;

    private BroadLinkConfigResultListener mListener;

    public BroadLinkConfig(Context context) {
        mContext = context;
    }

    public void BroadLinkSmartconfigV2(byte[] ssid, byte[] password, int timeout) {
        int code;
        try {
            JSONObject in = new JSONObject().put("api_id", 10000).put("command", "easyconfig")
                    .put("ssid", new String(ssid, "gb2312")).put("password", new String(password, "gb2312"));
            code = new JSONObject(BLNetwork.getInstanceBLNetwork(mContext).requestDispatch(in.toString()))
                    .getInt("code");
        } catch (JSONException | UnsupportedEncodingException e) {
            code = -1;
        }
        final int result = code == 0 ? 0 : 1;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.configResultCallBack(result);
                }
            }
        });
    }

    public void setSmartConfgiCallbackListener(BroadLinkConfigResultListener listener) {
        mListener = listener;
    }
}
