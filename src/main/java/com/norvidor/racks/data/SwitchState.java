/*
 * On/off codes for switch power and device lock: 1 means on, 0 means off.
 */
package com.norvidor.racks.data;

public class SwitchState {

    public static final int ON                       = 1;
    public static final int OFF                      = 0;

    public static final int DEVICE_LOCK_ON = 1;
    public static final int DEVICE_LOCK_OFF = 0;

}
