package cn.com.broadlink.blnetwork;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the Wi-Fi module vendor's network library. Its LAN is simulated: the devices of the
 * JSON file named by the system property blnetwork.lan (none without it). No licence can be
 * checked, so network_init is refused and the cloud stays off; LAN control works. Nothing leaves
 * the machine.
 */
public class BLNetwork {

    private static BLNetwork mInstance;

    private final Map<String, LanDevice> mLan = new LinkedHashMap<String, LanDevice>();

    private final Set<String> mRegistered = new HashSet<String>();

    private BLNetwork() {
        String path = System.getProperty("blnetwork.lan");
        if (path == null) {
            return;
        }
        try {
            JSONArray devices = new JSONArray(
                    new String(Files.readAllBytes(new File(path).toPath()), "UTF-8"));
            for (int i = 0; i < devices.length(); i++) {
                LanDevice device = new LanDevice(devices.getJSONObject(i));
                mLan.put(device.mInfo.getString("mac"), device);
            }
        } catch (Exception e) {
            throw new IllegalStateException("LAN file " + path, e);
        }
    }

    public static synchronized BLNetwork getInstanceBLNetwork(Context context) {
        if (mInstance == null) {
            mInstance = new BLNetwork();
        }
        return mInstance;
    }

    public synchronized String requestDispatch(String json) {
        JSONObject out = new JSONObject();
        int code;
        try {
            code = dispatch(new JSONObject(json), out);
        } catch (JSONException e) {
            code = -6;
        }
        try {
            return out.put("code", code).put("msg", code == 0 ? "success" : "error " + code).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private int dispatch(JSONObject in, JSONObject out) throws JSONException {
        String mac = in.optString("mac");
        LanDevice device = mLan.get(mac);
        boolean reached = device != null && !device.mPairing && mRegistered.contains(mac);
        switch (in.getInt("api_id")) {
            case 1:
                return -2;
            case 11:
                JSONArray list = new JSONArray();
                for (LanDevice d : mLan.values()) {
                    if (!d.mPairing) {
                        list.put(d.probe());
                    }
                }
                out.put("list", list);
                return 0;
            case 12:
                mRegistered.add(in.getString("mac"));
                return 0;
            case 13:
                if (!reached) {
                    return -101;
                }
                if (in.has("name")) {
                    device.mInfo.put("name", in.getString("name"));
                }
                if (in.has("lock")) {
                    device.mInfo.put("lock", in.getInt("lock"));
                }
                return 0;
            case 14:
                return mRegistered.remove(mac) ? 0 : -101;
            case 16:
                out.put("status", reached ? "LOCAL" : "OFFLINE");
                return 0;
            case 9000:
                if (!reached) {
                    return -101;
                }
                JSONArray data = in.getJSONArray("data");
                byte[] frame = new byte[data.length()];
                for (int i = 0; i < frame.length; i++) {
                    frame[i] = (byte) data.getInt(i);
                }
                byte[] answer = device.answer(frame);
                if (answer == null) {
                    return -4;
                }
                JSONArray bytes = new JSONArray();
                for (byte b : answer) {
                    bytes.put(b);
                }
                out.put("data", bytes);
                return 0;
            case 10000:
                if (in.optString("ssid").isEmpty()) {
                    return -6;
                }
                for (LanDevice d : mLan.values()) {
                    if (d.mPairing) {
                        d.mPairing = false;
                        return 0;
                    }
                }
                return -100;
            case 10001:
                return 0;
            case 0xA2:
            case 0xA3:
            case 0xA4:
                return reached ? device.task(in, out) : -101;
            default:
                return -4;
        }
    }
}
