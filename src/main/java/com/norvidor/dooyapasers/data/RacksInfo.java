/*
 * Holds seven int state values behind getter and setter pairs and is the object
 * BLDooyaPasers.parseRacksInfo returns; it is Serializable like NewRacksInfo.
 */
package com.norvidor.dooyapasers.data;

import java.io.Serializable;

public class RacksInfo implements Serializable {
    /**
     * Same value as in NewRacksInfo, but the classes are distinct, so this does not make their
     * serialized forms interchangeable.
     */
    private static final long serialVersionUID = -8736698722170711901L;
    /**
     * All fields start at 0 and setters store values unchecked, so a field never set reads as 0.
     */
    private int dryAllTime;
    private int cleanAllTime;
    private int cleanTime;
    private int end;
    private int errorCode;
    private int mode;
    private int dryingTime;

    public int getDryAllTime() {
        return dryAllTime;
    }

    public void setDryAllTime(int dryAllTime) {
        this.dryAllTime = dryAllTime;
    }

    public int getCleanAllTime() {
        return cleanAllTime;
    }

    public void setCleanAllTime(int cleanAllTime) {
        this.cleanAllTime = cleanAllTime;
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

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getDryingTime() {
        return dryingTime;
    }

    public void setDryingTime(int dryingTime) {
        this.dryingTime = dryingTime;
    }
}
