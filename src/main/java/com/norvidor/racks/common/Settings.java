/*
 * Static screen sizes and folder paths shared across the app. Until they are set, the ints read 0
 * and the strings read null.
 */
package com.norvidor.racks.common;

/**
 * Screen sizes and folders, set by RacksApplication.start().
 */
public class Settings {

    public static int P_WIDTH;
    public static int P_HEIGHT;
    public static int STATUS_HEIGHT;

    public static String BASE_PATH;
    public static String TEMP_PATH;
    public static String CACHE_PATH;
    public static String DEVICE_ICON_PATH;
    public static String DEVICE_ALL_ICON_PATH;
    public static String IR_DATA_PATH;
}
