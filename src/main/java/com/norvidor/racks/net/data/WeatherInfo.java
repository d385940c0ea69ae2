/*
 * Plain holder of five text values with a getter and setter each; nothing is parsed or checked, so
 * whatever string or null is set comes back unchanged, and nothing here fills it from the weather
 * answers itself.
 */
package com.norvidor.racks.net.data;

/**
 * The A1 screen's weather panel, made from a WeatherOne and a WeatherTwo.
 */
public class WeatherInfo {

    private String city;
    private String weather;
    private String temp;
    private String hum;
    private String wind;

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getWeather() {
        return weather;
    }

    public void setWeather(String weather) {
        this.weather = weather;
    }

    public String getTemp() {
        return temp;
    }

    public void setTemp(String temp) {
        this.temp = temp;
    }

    public String getHum() {
        return hum;
    }

    public void setHum(String hum) {
        this.hum = hum;
    }

    public String getWind() {
        return wind;
    }

    public void setWind(String wind) {
        this.wind = wind;
    }
}
