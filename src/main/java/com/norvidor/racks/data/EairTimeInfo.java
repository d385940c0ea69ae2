package com.norvidor.racks.data;

import java.io.Serializable;

/**
 * Serializable holder of a date and time split into six integer fields.
 */
public class EairTimeInfo implements Serializable {

	public int year;
	public int month;
	public int day;
	public int hour;
	public int minute;
	public int second;

}
