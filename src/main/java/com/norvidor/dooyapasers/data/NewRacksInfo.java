/*
 * Holds twelve int device state values behind getter and setter pairs and is the object
 * BLDooyaPasers.parseNewRacksInfo returns; being Serializable, it can be passed through Java
 * serialization as is.
 */
package com.norvidor.dooyapasers.data;

import java.io.Serializable;

public class NewRacksInfo implements Serializable{
    /**
     * Fixed so serialized copies stay readable while the field set stays compatible; the same
     * value is declared in RacksInfo and TimeInfo.
     */
    private static final long serialVersionUID = -8736698722170711901L;
    
    /**
     * Every field is a plain int that reads 0 until set; no setter checks range or sign, so any
     * int value is kept as given.
     */
    private int anion;
    private int disinfection;
    private int hotDry;
    private int light;
    private int windDry;
    private int cleanTime;
    private int end;
    private int errorCode;
    private int action;
    private int dryingTime;
    private int anionTime;
    private int windDryTime;
    
    
    
    /**
     * Accessors for the two time fields declared last come first; the remaining pairs follow the
     * order of the field list from anion onward.
     */
    public int getAnionTime() {
        return anionTime;
    }
    public void setAnionTime(int anionTime) {
        this.anionTime = anionTime;
    }
    public int getWindDryTime() {
        return windDryTime;
    }
    public void setWindDryTime(int windDryTime) {
        this.windDryTime = windDryTime;
    }
    public int getAnion() {
        return anion;
    }
    public void setAnion(int anion) {
        this.anion = anion;
    }
    public int getDisinfection() {
        return disinfection;
    }
    public void setDisinfection(int disinfection) {
        this.disinfection = disinfection;
    }
    public int getHotDry() {
        return hotDry;
    }
    public void setHotDry(int hotDry) {
        this.hotDry = hotDry;
    }
    public int getLight() {
        return light;
    }
    public void setLight(int light) {
        this.light = light;
    }
    public int getWindDry() {
        return windDry;
    }
    public void setWindDry(int windDry) {
        this.windDry = windDry;
    }
    public int getCleanTime() {
        return cleanTime;
    }
    public void setCleanTime(int cleanTime) {
        this.cleanTime = cleanTime;
    }
    public int getEnd() {
        return end;
    }
    public void setEnd(int end) {
        this.end = end;
    }
    public int getErrorCode() {
        return errorCode;
    }
    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }
    public int getAction() {
        return action;
    }
    public void setAction(int action) {
        this.action = action;
    }
    public int getDryingTime() {
        return dryingTime;
    }
    public void setDryingTime(int dryingTime) {
        this.dryingTime = dryingTime;
    }

    
}
