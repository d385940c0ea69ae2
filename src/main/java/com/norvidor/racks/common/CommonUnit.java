/*
 * Static helpers for toasts, hex dumps of bytes, leading-integer parsing, minute-to-millisecond
 * conversion, the wifi check and today's date string. Each call stands alone and keeps no shared
 * state.
 */
package com.norvidor.racks.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommonUnit {

    private static final Pattern LEADING_INT = Pattern.compile("^\\s*(-?\\d+)");

    public static void showToast(Context context, int msgId) {
        Toast.makeText(context, msgId, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * The bytes as space-separated hex, for the logs.
     */
    public static String parseData(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            // A negative byte prints as its unsigned value, so {0x0a, (byte) 0xff} gives "0a ff ",
            // with a trailing space.
            sb.append(String.format("%02x ", b));
        }
        return sb.toString();
    }

    /**
     * The leading integer of the text: "45%" gives 45; null or no leading digits give 0.
     */
    public static int strToInt(String str) {
        if (str == null) {
            return 0;
        }
        Matcher matcher = LEADING_INT.matcher(str);
        // Leading spaces and a minus sign are accepted, so " -12kg" gives -12. A run of digits
        // beyond the int range makes parseInt throw.
        return matcher.find() ? Integer.parseInt(matcher.group(1)) : 0;
    }

    public static long minToMiles(int min) {
        // The 1000L turns the product into a long, so 5 gives 300000.
        return min * 60 * 1000L;
    }

    public static boolean isWifiConnect(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // A missing wifi NetworkInfo counts as not connected.
        return wifi != null && wifi.isConnected();
    }

    /**
     * Today's date, as yyyy-MM-dd.
     */
    public static String formatTime() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }
}
