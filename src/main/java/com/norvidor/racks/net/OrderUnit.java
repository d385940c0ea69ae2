/*
 * Constants for module modes, device lock states, command codes for the rm1 and sp1 device groups,
 * a device type string and a pair of HTTP server message codes.
 */
package com.norvidor.racks.net;

public class OrderUnit {
	public static final int	MODULE_LOCAL		= 1;
	public static final int	MODULE_REMOTE		= 2;
	public static final int	MODULE_OFFLINE		= 3;
	public static final int	DEVICE_LOCK_OFF		= 0;
	public static final int	DEVICE_LOCK_ON		= 1;

	public static final short OLD_EDIT_NAME = 0x08;
	/*********rm1**********/
	public static final short RM1_INTO_STUDY = 0x66;
	public static final short RM1_SEND_CODE = 0x65;
	// query study status/code
	public static final short RM1_QUERY_STUDY_CODE = 0x67;
	
	/*********sp1**********/
	public static final short SP1_SWITCH_CONTROL		= 0X66;
	public static final short SP1_EDIT_TIMER			= 0x68;

	public static final String DEVICE_TYPE_REMOTE = "01000000";

	public static final String	GET_HTTP_SERVER		    = "1200";
	public static final String	GET_HTTP_SERVER_RES		= "1300";
	
}
