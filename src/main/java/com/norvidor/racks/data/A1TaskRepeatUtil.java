/*
 * Decodes a weekday repeat bitmask into seven 0/1 flags, with Sunday at index 0. Bit 0 is Sunday,
 * bits 1 to 5 are Monday to Friday, and bit 6 is Saturday. Higher bits are ignored.
 */
package com.norvidor.racks.data;

public class A1TaskRepeatUtil {

    private static int FRIDAY    = 0x01 << 5;
    private static int THURSDAY  = 0x01 << 4;
    private static int WEDNESDAY = 0x01 << 3;
    private static int TUESDAY   = 0x01 << 2;
    private static int MONDAY    = 0x01 << 1;
    private static int SUNDAY    = 0x01;
    private static int SATURDAY  = 0x01 << 6;

    // shared result buffer, index 0 is Sunday
    private static int[] week = new int[7];

    /**
     * Each test (BIT | repeat) == repeat holds only when that bit is already set in repeat. For
     * example, repeat 0x41 (65) sets week[0] and week[6] and clears the other five. Every call
     * returns the same static array, so a later call overwrites what an earlier caller still
     * holds.
     */
    public static int[] getRepeqt(int repeat) {

        if ((MONDAY | repeat) == repeat) {
            week[1] = 1;
        } else {
            week[1] = 0;
        }
        if ((TUESDAY | repeat) == repeat) {
            week[2] = 1;
        } else {
            week[2] = 0;
        }
        if ((WEDNESDAY | repeat) == repeat) {
            week[3] = 1;
        } else {
            week[3] = 0;
        }
        if ((THURSDAY | repeat) == repeat) {
            week[4] = 1;
        } else {
            week[4] = 0;
        }
        if ((FRIDAY | repeat) == repeat) {
            week[5] = 1;
        } else {
            week[5] = 0;
        }
        if ((SATURDAY | repeat) == repeat) {
            week[6] = 1;
        } else {
            week[6] = 0;
        }
        if ((SUNDAY | repeat) == repeat) {
            week[0] = 1;
        } else {
            week[0] = 0;
        }
        return week;
    }
}
