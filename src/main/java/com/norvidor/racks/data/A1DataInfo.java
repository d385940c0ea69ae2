package com.norvidor.racks.data;

import java.io.Serializable;

/**
 * The A1 readings and the library's code for the request that fetched them.
 */
public class A1DataInfo implements Serializable {

    private int code;

    /**
     * Stay zero when the request's code is not 0.
     */
    public float temperature;
    public float humidity;
    public int light;
    public int air;
    public int noisy;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }
}
