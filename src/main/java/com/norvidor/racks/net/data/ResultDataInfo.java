package com.norvidor.racks.net.data;

/**
 * A device's answer to passthrough bytes: the library's code and the answered bytes.
 */
public class ResultDataInfo {

    private int code;
    private byte[] data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public byte[] getData() {
        return data;
    }

    /**
     * Keeps the caller's array itself, so later changes to it show through getData.
     */
    public void setData(byte[] data) {
        this.data = data;
    }
}
