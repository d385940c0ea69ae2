/*
 * Field names mirror the JSON keys, case included, for a reader that matches keys to fields, such
 * as the Gson call in JSONAccessor; a missing key leaves its getter returning null.
 */
package com.norvidor.racks.net.data;

/**
 * The current conditions answer, {"weatherinfo":{"temp":..,"WD":..,"WS":..,"SD":..}}.
 */
public class WeatherOne {

    private Info weatherinfo;

    public Info getWeatherinfo() {
        return weatherinfo;
    }

    public static class Info {
        private String temp;
        private String WD;
        private String WS;
        private String SD;

        public String getTemp() {
            return temp;
        }

        public String getWD() {
            return WD;
        }

        public String getWS() {
            return WS;
        }

        public String getSD() {
            return SD;
        }
    }
}
