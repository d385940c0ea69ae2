/*
 * Turns an SDK result code into a user-facing message from the app's string resources. Each
 * ResultCode constant with its own case gets a specific string, and any other value falls back to
 * a generic message.
 */
package com.norvidor.racks.net;

import android.content.Context;

import com.norvidor.racks.R;

public class ErrCodeParseUnit {

    /**
     * Needs a non-null context to resolve the strings. TIME_OUT maps to the network-error text and
     * DEVICE_RESET to device_reset rather than an err_ string; any unlisted code returns
     * err_default.
     */
    public static String parser(Context context, int ErrCode) {
        String RetStr;
        switch (ErrCode) {
            case ResultCode.AUTH_FAIL:
                RetStr = context.getString(R.string.err_auth_fail);
                break;
            case ResultCode.NOT_AUTH:
                RetStr = context.getString(R.string.err_not_auth);
                break;
            case ResultCode.NOT_ACCESS:
                RetStr = context.getString(R.string.err_not_access);
                break;
            case ResultCode.NOT_SUPPORT:
                RetStr = context.getString(R.string.err_not_support);
                break;
            case ResultCode.DEVICE_RESET:
                RetStr = context.getString(R.string.device_reset);
                break;

            case ResultCode.NO_MEMORY:
                RetStr = context.getString(R.string.err_no_memory);
                break;
            case ResultCode.TIME_OUT:
                RetStr = context.getString(R.string.err_on_network);
                break;
            case ResultCode.NOT_EXIST:
                RetStr = context.getString(R.string.err_not_exist);
                break;
            case ResultCode.NOT_INIT:
                RetStr = context.getString(R.string.err_not_init);
                break;
            case ResultCode.NETWORK_PAUSE:
                RetStr = context.getString(R.string.err_not_network_pause);
                break;
            default:
                RetStr = context.getString(R.string.err_default);
                break;
        }
        return RetStr;
    }
}
