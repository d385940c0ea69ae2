/*
 * Serializable request holder for a device MAC plus a payload given either as a string or as
 * bytes; api_id starts at 9000.
 */
package com.norvidor.racks.entity.send;

import java.io.Serializable;

public class Sp2Refersh implements Serializable {
	private String command;

    private int api_id = 9000;

    private String mac;

    private String dataStr;
    private byte[] dataByte;

    public Sp2Refersh(String mac, String data) {
        this.mac = mac;
        this.dataStr = data;
    }

    public Sp2Refersh(String mac, byte[] data) {
        this.mac = mac;
        this.dataByte = data;
    }


}
