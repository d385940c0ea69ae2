/*
 * Builds the JSON command strings sent through the BLNetwork SDK's requestDispatch and reads
 * fields back from its JSON replies. Each encoder puts an api_id, a command name and its arguments
 * into a fresh object and returns its text; an org.json exception is printed and the partly filled
 * object is still returned. The passthrough encoders use Gson instead and write the payload as a
 * JSON array of numbers. packageV2Data and its private hex helpers prefix a payload with its
 * two-byte length.
 */
package com.norvidor.racks.net;

import android.util.Log;

import com.norvidor.racks.db.data.ManageDevice;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.json.JSONException;
import org.json.JSONObject;

public class BLNetworkParser {

	/**
	 * encode device update data
	 */
	public static String updateDevice(String mac, String deviceName, int lock) {
		JSONObject jUpdate = new JSONObject();
		try {
			jUpdate.put("api_id", 13);
			jUpdate.put("command", "device_update");
			jUpdate.put("mac", mac);
			jUpdate.put("name", deviceName);
			jUpdate.put("lock", lock);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jUpdate.toString();
	}

	/**
	 * encode device delete data
	 */
	public static String deleteDevice(String mac) {
		JSONObject jDelete = new JSONObject();
		try {
			jDelete.put("api_id", 14);
			jDelete.put("command", "device_delete");
			jDelete.put("mac", mac);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jDelete.toString();
	}

	/**
	 * encode list device data
	 */
	public static String listUpdateDevice() {
		JSONObject jList = new JSONObject();
		try {
			jList.put("api_id", 11);
			jList.put("command", "probe_list");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jList.toString();
	}

	/**
	 * encode device state data
	 */
	public static String getDeviceState(String mac) {
		JSONObject jState = new JSONObject();
		try {
			jState.put("api_id", 16);
			jState.put("command", "device_state");
			jState.put("mac", mac);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jState.toString();
	}

	/**
	 * encode check firmware version data
	 */
	public static String getFirmwareVersion(String mac) {
		JSONObject jState = new JSONObject();
		try {
			jState.put("api_id", 4);
			jState.put("command", "device_firmware");
			jState.put("mac", mac);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jState.toString();
	}

	/**
	 * encode upgrade firmware version data
	 */
	public static String WIFI_Upgrade(String mac, String upgradeUrl) {
		JSONObject jSend = new JSONObject();
		try {
			jSend.put("api_id", 5);
			jSend.put("mac", mac);
			jSend.put("command", "update_firmware");
			jSend.put("url", upgradeUrl);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jSend.toString();
	}

	/**
	 * encode easy config data
	 */
	public static String easyConfig(String ssid, String password) {
		JSONObject jEasy = new JSONObject();
		try {
			jEasy.put("api_id", 10000);
			jEasy.put("command", "easyconfig");
			jEasy.put("ssid", ssid);
			jEasy.put("password", password);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jEasy.toString();
	}

	/**
	 * encode easy config data
	 */
	public static String easyConfig(String ssid, String password,
			String gateWay) {
		// Adds the gateway under the dst key; otherwise the request matches the two-argument form.
		JSONObject jEasy = new JSONObject();
		try {
			jEasy.put("api_id", 10000);
			jEasy.put("command", "easyconfig");
			jEasy.put("ssid", ssid);
			jEasy.put("password", password);
			jEasy.put("dst", gateWay);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jEasy.toString();
	}

	/**
	 * encode broadcast stop easy config data
	 */
	public static String cancelConfig() {
		JSONObject jEasy = new JSONObject();
		try {
			jEasy.put("api_id", 10001);
			jEasy.put("command", "cancel_easyconfig");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jEasy.toString();
	}

	/**
	 * encode set data to device data
	 */
	public static String setData(ManageDevice manageDevice, byte[] dataBytes) {
		// manageDevice must be non-null; only its MAC is used.
		return setData(manageDevice.getDeviceMac(), dataBytes);
	}
	
	/**
	 * Like setData, but adds timertask 1 and leaves out mac entirely when manageDevice is null
	 * instead of throwing.
	 */
	public static String setTimeData(ManageDevice manageDevice, byte[] dataBytes){
		Gson gson = new Gson();
        JsonObject jSend = new JsonObject();
        jSend.addProperty("api_id", 9000);
        jSend.addProperty("command", "passthrough");
        if(manageDevice!=null){
        	jSend.addProperty("mac", manageDevice.getDeviceMac());
        }
        jSend.addProperty("format", "bytes");
        jSend.addProperty("timertask", 1);
        // Gson serialises a byte[] as a JSON array of signed numbers, so the byte 0xFF becomes -1.
        JsonElement jsonElement = new Gson().toJsonTree(dataBytes);
        jSend.add("data", jsonElement);
        jSend.add("data", jsonElement);
		
		return jSend.toString();
	}
	
	/**
	 * encode set data to device data
	 */
	public static String setData(String mac, byte[] dataBytes) {
		Gson gson = new Gson();
        JsonObject jSend = new JsonObject();
        jSend.addProperty("api_id", 9000);
        jSend.addProperty("command", "passthrough");
        jSend.addProperty("mac", mac);
        jSend.addProperty("format", "bytes");
        JsonElement jsonElement = new Gson().toJsonTree(dataBytes);
        jSend.add("data", jsonElement);
	
		return jSend.toString();

	}
	
	/**
	 * Prefixes the payload with its length as two bytes, low byte first. Example: 300 bytes gives
	 * hex 12c, padded to 012c and swapped to 2c01, so the output starts 0x2C 0x01, followed by the
	 * 300 payload bytes. Null input returns null.
	 */
	public static byte[] packageV2Data(byte[] in) {
		byte[] lenghtdata;
		byte[] out = null;
			if (in == null) {
				out = null;
			} else {
				out = new byte[in.length + 2];
				// A length above 65535 needs three hex bytes; only the first two, the low 16 bits,
				// are copied, so the stored length wraps.
				lenghtdata = parseStringToByte(sendToSize(
						tenTo16_2(in.length), 2));
				System.arraycopy(lenghtdata, 0, out, 0, 2);
				System.arraycopy(in, 0, out, 2, in.length);
			}
		return out;
	}
	
	/**
	 * Reads pairs of hex digits from left to right into bytes, so 2c01 gives 0x2C, 0x01; an odd
	 * trailing digit is dropped because length/2 rounds down.
	 */
	private static byte[] parseStringToByte(String dataString) {
		int byteLenght = dataString.length() / 2;
		byte[] result = new byte[byteLenght];
		int subPosition = 0;
		for (int i = 0; i < byteLenght; i++) {
			result[i] = (byte) Integer.parseInt(
					dataString.substring(subPosition, subPosition + 2), 16);
			subPosition = subPosition + 2;
		}

		return result;
	}
	/**
	 * Converts to hex, left-pads to an even number of digits, then reverses the byte order, so 5
	 * gives 05 and 300 gives 2c01.
	 */
	private static String tenTo16_2(int _in) {
		String re = Integer.toHexString(_in);

		if (re.length() % 2 != 0) {
			re = "0" + re;
		}
		re = Hexbackrow(re);

		return re;
	}

	// 两位一组倒序排序
	private static String Hexbackrow(String b) {
		String c = "";
		String d = "";
		// For odd input such as abc, the loop takes bc and the leftover leading digit is appended
		// as 0a, giving bc0a; tenTo16_2 always passes an even length, so d stays empty there.
		int b_len = b.length();
		int b_len_t = b_len / 2;

		if (b_len % 2 != 0) {
			d = "0" + b.substring(0, 1);
		}
		for (int i = 0; i < b_len_t; i++) {
			c = c + b.substring(b_len - 2, b_len);
			b_len = b_len - 2;
		}
		c = c + d;

		return c;
	}

	// 把转化之后的字节码补位
	private static String sendToSize(String str, int i) {
		// Pads to i bytes by appending zeros on the right. Because the digits are already low byte
		// first, these are zero high bytes, so 05 becomes 0500. Strings that already have i bytes
		// or more are left unchanged.
		if (str.length() % 2 != 0) {
			str = "0" + str;
		}
		int leng = str.length();
		int cha_leng = i * 2 - leng;
		for (int j = 0; j < cha_leng; j++) {
			str = str + "0";
		}
		return str;
	}
	
	/**
	 * get result code
	 */
	public static int getResultCode(String result) {
		// -999 is returned when the reply is not valid JSON or has no integer code field.
		int code = -999;
		try {
			JSONObject jResult = new JSONObject(result);
			code = jResult.getInt("code");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return code;
	}
	
	/**
	 * get string param value
	 */
	public static String getStringParam(String key, String result) {
		// Returns null when the reply cannot be parsed or lacks key.
		String param = null;
		try {
			JSONObject jResult = new JSONObject(result);
			param = jResult.getString(key);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return param;
	}
	
	/**
	 * Logs the raw reply, then maps it onto ByteResult with Gson; malformed JSON throws Gson's
	 * unchecked JsonSyntaxException instead of returning a default as the helpers above do.
	 */
	public static ByteResult getByteResult(String result) {
		Log.e("gucdxj", "result="+result);
		Gson gson = new Gson();
		ByteResult ret = gson.fromJson(result, ByteResult.class);
		return ret;
	}
}
