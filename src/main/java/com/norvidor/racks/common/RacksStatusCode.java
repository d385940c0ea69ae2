package com.norvidor.racks.common;

/**
 * Rack mode bits, as sent to and reported by the rack codec, and the names of the two progress rings.
 */
public class RacksStatusCode {

    /**
     * One bit per mode, so modes combine with |: UP | LIGHT is 0x09.
     */
    public static final int UP = 0x01;
    public static final int DOWN = 0x02;
    public static final int SHUT = 0x04;
    public static final int LIGHT = 0x08;
    public static final int CLEAN = 0x10;
    public static final int DRYING = 0x20;

    public static final String MODE_CLEAN = "clean";
    public static final String MODE_DRYING = "drying";
}
