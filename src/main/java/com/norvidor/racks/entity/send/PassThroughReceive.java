/*
 * Serializable holder for a reply's code, message and data string.
 */
package com.norvidor.racks.entity.send;

import java.io.Serializable;

public class PassThroughReceive implements Serializable {
	public int code;
	public String msg;
	public String data;

}
