package com.norvidor.racks.net;

/**
 * The network library's answer to a passthrough request: the code and the device's answered bytes.
 */
public class ByteResult {

    /**
     * There are no setters, so these stay 0 and null unless something sets them by reflection.
     */
    private int code;
    private byte[] data;

    public int getCode() {
        return code;
    }

    public byte[] getData() {
        return data;
    }
}
