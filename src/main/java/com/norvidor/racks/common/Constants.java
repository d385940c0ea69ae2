/*
 * Shared string and number constants: JSON keys and the api_id/command pairs for network requests,
 * the library's licence and server settings, preference and folder names, the city database file
 * name and an intent action key. Callers build request objects from the KEY_ and VALUE_ pairs.
 */
package com.norvidor.racks.common;

/**
 * Keys and values of the network library's JSON requests, and the app's file and preference names.
 */
public class Constants {

    /**
     * Keys of a request's JSON object, and also of the probe list's device entries.
     */
    public static final String KEY_API_ID = "api_id";
    public static final String KEY_COMMAND = "command";
    public static final String KEY_MAC = "mac";
    public static final String KEY_TYPE = "type";
    public static final String KEY_NAME = "name";
    public static final String KEY_LOCK = "lock";
    public static final String KEY_PASSWORD = "password";
    public static final String KEY_ID = "id";
    public static final String KEY_SUBDEVICE = "subdevice";
    public static final String KEY_KEY = "key";
    public static final String KEY_SSID = "ssid";
    public static final String KEY_DST = "dst";

    /**
     * Keys of the network_init request, filled from the VALUE_ settings below.
     */
    public static final String KEY_LICENSE = "license";
    public static final String KEY_TYPE_LICENSE = "type_license";
    public static final String KEY_MAIN_UDP_SER = "main_udp_ser";
    public static final String KEY_BACKUP_UDP_SER = "backup_udp_ser";
    public static final String KEY_MAIN_TCP_SER = "main_tcp_ser";
    public static final String KEY_MAIN_UDP_PORT = "main_udp_port";
    public static final String KEY_BACKUP_UDP_PORT = "backup_udp_port";
    public static final String KEY_MAIN_TCP_PORT = "main_tcp_port";

    /**
     * Each api_id goes with the command beside it, so probe_list is sent with 11 and device_add
     * with 12.
     */
    public static final int VALUE_API_ID_INIT = 1;
    public static final String VALUE_COMMAND_INIT = "network_init";
    public static final int VALUE_API_ID_PROBELIST = 11;
    public static final String VALUE_COMMAND_PROBELIST = "probe_list";
    public static final int VALUE_API_ID_ADD = 12;
    public static final String VALUE_COMMAND_ADD = "device_add";
    public static final int VALUE_API_ID_DELETE = 14;
    public static final String VALUE_COMMAND_DELETE = "device_delete";
    /**
     * No command string is declared here for device state.
     */
    public static final int VALUE_API_ID_DEVICE_STATE = 16;
    public static final int VALUE_API_ID_EASYCONFIG = 10000;
    public static final String VALUE_COMMAND_EASYCONFIG = "easyconfig";

    // Placeholders: the library licence and its servers are not part of the code.
    public static final String VALUE_LICENSE = "YOUR_BLNETWORK_LICENSE";
    public static final String VALUE_TYPE_LICENSE = "YOUR_BLNETWORK_TYPE_LICENSE";
    public static final String VALUE_MAIN_UDP_SER = "YOUR_MAIN_UDP_SERVER";
    public static final String VALUE_BACKUP_UDP_SER = "YOUR_BACKUP_UDP_SERVER";
    public static final String VALUE_MAIN_TCP_SER = "YOUR_MAIN_TCP_SERVER";
    public static final int VALUE_MAIN_UDP_PORT = 0;
    public static final int VALUE_BACKUP_UDP_PORT = 0;
    public static final int VALUE_MAIN_TCP_PORT = 0;

    /**
     * Names of the two SharedPreferences files.
     */
    public static final String SHARED_PRE_ONCE = "racks_once";
    public static final String SHARED_PRE_WIFI = "racks_wifi";

    /**
     * Names of the app folder and of its two icon folders.
     */
    public static final String FILE_NAME = "Racks";
    public static final String FILE_DEVICE_ICON = "deviceIcon";
    public static final String FILE_ALL_DEVICE_ICON = "allDeviceIcon";

    /**
     * CityDBCopyUnit opens this name through getDatabasePath and fills its city table.
     */
    public static final String CITY_DB_NAME = "cities.db";

    /**
     * Key under which an intent carries its action.
     */
    public static final String INTENT_ACTION = "INTENT_ACTION";
}
