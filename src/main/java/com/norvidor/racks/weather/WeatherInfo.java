/*
 * A serializable tree of public fields holding weather data: a timestamp, a two-dimensional area
 * table, a list of dated per-day entries with day and night arrays, a real-time block with wind
 * and current conditions, and an air-quality block. Every nested class is itself Serializable, so
 * the whole object graph can be serialized together.
 */
package com.norvidor.racks.weather;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class WeatherInfo implements Serializable {
	/**
	 * Fixed so that compatible edits keep old serialized forms readable. The nested classes
	 * declare none, so their computed IDs change whenever their structure changes.
	 */
	private static final long serialVersionUID = 5944015150884242006L;

	public long time;
	public String[][] area;
	/**
	 * Starts as an empty list rather than null, unless a later assignment replaces it.
	 */
	public List<Weather> weather = new ArrayList<Weather>();
	public RealTime realtime;
	public PM pm25;

	@SuppressWarnings("unused")
	public static class RealTime implements Serializable {
		public int week;
		public String city_name;
		public String city_code;
		public String dataUptime;
		public String moon;
		public String date;
		public String time;
		public Wind wind;
		
		public String pressure;
		public RealWeather weather;
		public String feelslike_c;
		
		@SuppressWarnings("unused")
		public static class RealWeather implements Serializable {
			public String info;
			public String temperature;
			public String humidity;
			public String img;
		}
		
		@SuppressWarnings("unused")
		public static class Wind implements Serializable {
			public String direct;
			public String power;
			public String windspeed;
		}
	}

	@SuppressWarnings("unused")
	public static class PM implements Serializable {
		public String quality;
		public String pm25;
		public String aqi;
}

	@SuppressWarnings("unused")
	public static class Weather implements Serializable {
		public String date;
		public Info info;
		
		@SuppressWarnings("unused")
		public static class Info implements Serializable {
			public String[] day;
			public String[] night;
		}

	}

}
