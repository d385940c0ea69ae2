package com.norvidor.racks.data;

/**
 * Codes for an environment sensor: a type index for each reading, graded levels for air, light and
 * sound, and a trigger direction.
 */
public class EairConstant {

	/**
	 * Holds the same five values, 0 to 4, as the SensorType constants. It is a public mutable
	 * array, so any caller can change its entries.
	 */
	public static int[] EAIRS = { 0, 1, 2, 3, 4 };

	/**
	 * various sensor types
	 */
	public static class SensorType {

		public static final int EAIR_TEMP = 0;
		public static final int EAIR_HUMIDITY = 1;
		public static final int EAIR_LIGHT = 2;
		public static final int EAIR_AIR = 3;
		public static final int EAIR_VOICE = 4;

	}

	/**
	 * air quality levels
	 */
	public static class Air {

		/**
		 * Lower numbers mean better air, from AIR_BEST at 0 to AIR_BAD at 3.
		 */
		public static final int AIR_BEST = 0;
		public static final int AIR_GOOD = 1;
		public static final int AIR_NORMAL = 2;
		public static final int AIR_BAD = 3;

	}

	/**
	 * light levels
	 */
	public static class Light {

		/**
		 * Levels rise with brightness, from 0 to 3.
		 */
		public static final int LIGHT_BLACK = 0;
		public static final int LIGHT_LOW = 1;
		public static final int LIGHT_NORMAL = 2;
		public static final int LIGHT_HIGH = 3;

	}

	/**
	 * voice levels
	 */
	public static class Voice {

		public static final int VOICE_SILENT = 0;
		public static final int VOICE_NORMAL = 1;
		public static final int VOICE_HIGH = 2;

	}

	/**
	 * trigger condition direction
	 */
	public static class Trigger {

		public static final int CONDITION_UP = 0;    // higher than condition value
		public static final int CONDITION_DOWN = 1;    // lower than condition value

	}


}
