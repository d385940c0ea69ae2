/*
 * Same on/off and lock codes as data.SwitchState: 1 on, 0 off.
 */
package com.norvidor.racks.db.data;

public class Switchstate {

    public static final int ON                       = 1;
    public static final int OFF                      = 0;

    public static final int DEVICE_LOCK_ON = 1;
    public static final int DEVICE_LOCK_OFF = 0;

}
