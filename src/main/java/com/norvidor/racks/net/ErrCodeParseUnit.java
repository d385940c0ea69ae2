package com.norvidor.racks.net;

import android.content.Context;

import com.norvidor.racks.R;

public class ErrCodeParseUnit {

    /**
     * Maps SDK error codes to localized text; any unlisted code gets the generic message.
     */
    public static String parser(Context context, int ErrCode) {
        String RetStr;
        switch (ErrCode) {
            case -1:
                RetStr = context.getString(R.string.err_auth_fail);
                break;
            case -2:
                RetStr = context.getString(R.string.err_not_auth);
                break;
            case -3:
                RetStr = context.getString(R.string.err_not_access);
                break;
            case -4:
                RetStr = context.getString(R.string.err_not_support);
                break;
            case -7:
                RetStr = context.getString(R.string.device_reset);
                break;

            case -102:
                RetStr = context.getString(R.string.err_no_memory);
                break;
            case -100:
                RetStr = context.getString(R.string.err_on_network);
                break;
            case -101:
                RetStr = context.getString(R.string.err_not_exist);
                break;
            case -103:
                RetStr = context.getString(R.string.err_not_init);
                break;
            case -104:
                RetStr = context.getString(R.string.err_not_network_pause);
                break;
            default:
                RetStr = context.getString(R.string.err_default);
                break;
        }
        return RetStr;
    }
}
