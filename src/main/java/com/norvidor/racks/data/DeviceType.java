/*
 * Integer device-type codes and string sub-type codes used to tell hardware and IR templates
 * apart. The MIN_/MAX_ pairs bound families of codes. The TEMP_ codes are a separate numbering for
 * template types stored in the IR sub-device table, so their values overlap with device codes;
 * TEMP_AC and SP1 are both 0, for example. The code's context decides which set a value belongs
 * to.
 */
package com.norvidor.racks.data;

public class DeviceType {
    public static final int SCENE_EDIT = -1;

    /**
     * HOOEASY (20098) lies inside these bounds, and so do DOOYA_CURTAIN_V2 (20045) and
     * LIGHTMATES_A (20073).
     */
    public static final int MIN_OEM_V2_TYPE = 20000;
    public static final int HOOEASY = 20098;
    public static final int MAX_OEM_V2_TYPE = 30000;

    /**
     * PLCV2 (10054) falls between these bounds, while FIVE_A (10101) sits just above MAX_AP_TYPE.
     */
    public static final int MIN_AP_TYPE = 10050;
    public static final int PLCV2 = 10054;
    public static final int MAX_AP_TYPE = 10100;

    public static final int RM1 = 10000;
    /**
     * V1 is an alias: it and RM1 are the same code, 10000.
     */
    public static final int V1 = RM1;
    public static final int RM2 = 10002;
    public static final int A1 = 10004;
    public static final int M1 = 10015;
    public static final int S1 = 10018;


    public static final int RM_433 = 433;
    public static final int RM_315 = 315;
    public static final int RM_IR = 38;

    public static final int DOOYA_CURTAIN = 45;
    public static final int DOOYA_CURTAIN_V2 = 20045;

    public static final int LIGHTMATES_A = 20073;

    public static final int TCL_AIR = 7;

    public static final int SP1 = 0;
    public static final int SP2 = 10001;
    public static final int SP_MINI = 10016;

    public static final int TW_ROUTER = 10014;

    public static final int SP_MINI_CC = 10035;

    public static final int SP_MINI_V2 = 10024;

    public static final int RM_MINI = 10039;

    public static final int FIVE_A = 10101;

    public static final int SMART_LIGHT = 15;
    public static final int UN_ACTIVATE = 2;

    /**
     * PLC has the same value as TW_ROUTER (10014), so the two cannot be told apart at run time and
     * cannot both be case labels in one switch.
     */
    public static final int PLC = 10014;
    //设备版本 0:智能空调 1:E氧吧 3:热水器 2:纯水机
    public static final String SUPER_AC = "0";
    public static final String SUPER_EAIR = "1";
    public static final String SUPER_WATER_HEATER = "3";
    public static final String SUPER_WATER_PURIFIER = "2";

    /**
     * Product ids
     */
    public static final int HONYAR_SP2_10A = 10009;
    public static final int HONYAR_SP2_16A = 10010;
    public static final int HONYAR_SWITCH1 = 10011;
    public static final int HONYAR_SWITCH2 = 10012;
    public static final int HONYAR_MS3 = 10019;
    public static final int HONYAR_SL_SCENE_A = 10020;
    public static final int HONYAR_SL_SCENE_B = 10021;
    public static final int HONYAR_SL_MAIN_D800 = 10022;
    public static final int HONYAR_SL_MAIN_D480 = 10023;

    /****************t*TEMP*T***************/
    public static final int TEMP_AC = 0;
    public static final int TEMP_GESTURE = 1;
    public static final int TEMP_TC1 = 2;
    /**
     * The TC1 variants take 12 and 13, after TEMP_RF (11), so codes of one family are not
     * contiguous and cannot be tested by range.
     */
    public static final int TEMP_TC1_ONE = 12;
    public static final int TEMP_TC1_THREE = 13;
    public static final int TEMP_TV = 3;
    public static final int TEMP_JBL = 4;
    public static final int TEMP_CST_AC = 5;
    public static final int TEMP_CST = 6;
    public static final int TEMP_CST2 = 7;
    public static final int TEMP_MI = 8;
    public static final int TEMP_ITV = 9;
    public static final int TEMP_DISH = 10;
    public static final int TEMP_RF = 11;
    //TC2
    public static final int TEMP_TC2_ONE = 14;
    public static final int TEMP_TC2_TWO = 15;
    public static final int TEMP_TC2_THREE = 16;

    public static final int TEMP_REMOTE_DOOR = 106;





    public static final int CAMERA = 10017;
}
