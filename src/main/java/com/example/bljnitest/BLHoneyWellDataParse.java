/*
 * Declares native methods from the BLHoneyWellDataParse library that turn two ints into a byte
 * array, or parse byte arrays into result objects.
 */
package com.example.bljnitest;

public class BLHoneyWellDataParse {
    static {
        // Runs once at class initialization, so the library is loaded before any native method can
        // be called.
        System.loadLibrary("BLHoneyWellDataParse");
    }

    public native byte[] honyWellSwitchControl(int controlByte, int state);

    public native HoneyWellSwitchState parseControlHonyWellSwitchResult(byte[] data);

    public native HoneyWellSwitchResultInfo honeywell_refresh_result_parse(byte[] data);
}
