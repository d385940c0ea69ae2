/*
 * Turns a ResultCode value into a message string from the app resources, logging every code it
 * receives at error level. Each listed code has its own string. Codes without a case fall to the
 * default message, for example SUCCESS (0), DEVICE_ON_LINE (7) and STRUCT_FAIL (-6).
 */
package com.norvidor.racks.udp;

import android.content.Context;
import android.util.Log;

import com.norvidor.racks.R;
import com.norvidor.racks.net.ResultCode;

public class ErrCodeParseUnit {
	
	public static String parser(Context context, int errCode) {

		// Logs every call, including success codes, at error level.
		Log.e("gucdxj", "errCode="+errCode);
		String mRetMsg = "";
		switch (errCode) {

		case ResultCode.AUTH_FAIL:
			mRetMsg = context.getString(R.string.err_auth_fail);
			break;
		case ResultCode.NOT_AUTH:
			mRetMsg = context.getString(R.string.err_not_auth);
			break;
		case ResultCode.NOT_ACCESS:
			mRetMsg = context.getString(R.string.err_not_access);
			break;
		case ResultCode.NOT_SUPPORT:
			mRetMsg = context.getString(R.string.err_not_support);
			break;
		case ResultCode.DEVICE_FULL:
			mRetMsg = context.getString(R.string.device_full);
			break;
		case ResultCode.DEVICE_RESET:
			mRetMsg = context.getString(R.string.device_reset);
			break;
		case ResultCode.DEVICE_FREQUENT:
			mRetMsg = context.getString(R.string.device_frequent);
			break;
		// TIME_OUT uses the general network error text, not a timeout-specific string.
		case ResultCode.TIME_OUT:
			mRetMsg = context.getString(R.string.err_on_network);
			break;
		case ResultCode.NOT_EXIST:
			mRetMsg = context.getString(R.string.err_not_exist);
			break;
		case ResultCode.NETWORK_PAUSE:
			mRetMsg = context.getString(R.string.err_not_network_pause);
			break;
		case ResultCode.NOT_INIT:
			mRetMsg = context.getString(R.string.err_not_init);
			break;
		case ResultCode.NO_MEMORY:
			mRetMsg = context.getString(R.string.err_no_memory);
			break;
		// Any unlisted code gets the default text, so the method never returns the empty initial
		// value.
		default:
			mRetMsg = context.getString(R.string.err_default);
			break;
		}

		return mRetMsg;
	}

}
