/*
 * Same shape as WeatherOne with other keys; with no setters, only a reader that fills fields
 * directly, such as Gson, sets these values.
 */
package com.norvidor.racks.net.data;

/**
 * The city forecast answer, {"weatherinfo":{"city":..,"weather":..}}.
 */
public class WeatherTwo {

    private Info weatherinfo;

    public Info getWeatherinfo() {
        return weatherinfo;
    }

    public static class Info {
        private String city;
        private String weather;

        public String getCity() {
            return city;
        }

        public String getWeather() {
            return weather;
        }
    }
}
