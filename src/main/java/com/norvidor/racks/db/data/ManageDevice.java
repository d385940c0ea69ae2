/*
 * An OrmLite row for one saved device. The annotated fields are stored, while the rack, new rack
 * and A1 status objects and the task list are set and read in memory. Both getId and getTerminalId
 * return the terminal id. The list getter and setter pass the list itself, with no copy.
 */
package com.norvidor.racks.db.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.norvidor.dooyapasers.data.NewRacksInfo;
import com.norvidor.dooyapasers.data.RacksInfo;
import com.norvidor.racks.data.A1DataInfo;
import com.norvidor.racks.data.IftttData;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A saved device, keyed by its MAC. The last status read from it (rack, new rack or A1) and its
 * A1 task list are kept in memory only.
 */
@DatabaseTable(tableName = "manageDevice")
public class ManageDevice implements Serializable {

    /**
     * As the primary key, the MAC cannot repeat across rows.
     */
    @DatabaseField(id = true)
    private String deviceMac;
    @DatabaseField
    private String deviceName;
    @DatabaseField
    private String deviceType;
    @DatabaseField
    private int deviceLock;
    /**
     * A long, matching ScanDeviceType.password.
     */
    @DatabaseField
    private long devicePassword;
    @DatabaseField
    private String publicKey;
    @DatabaseField
    private int terminalId;
    @DatabaseField
    private int subDevice;
    /**
     * Display position among the saved devices.
     */
    @DatabaseField
    private int order;

    /**
     * These four have no DatabaseField, so a row loaded from the table comes back with them unset,
     * apart from the list initialiser.
     */
    private RacksInfo racksInfo;
    private NewRacksInfo newRacksInfo;
    private A1DataInfo a1DataInfo;
    /**
     * Starts empty, so getIftttList answers null only after setIftttList(null).
     */
    private ArrayList<IftttData> iftttList = new ArrayList<IftttData>();

    /**
     * The device's id in the network library, the same as the terminal id.
     */
    public int getId() {
        return terminalId;
    }

    public String getDeviceMac() {
        return deviceMac;
    }

    public void setDeviceMac(String deviceMac) {
        this.deviceMac = deviceMac;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public int getDeviceLock() {
        return deviceLock;
    }

    public void setDeviceLock(int deviceLock) {
        this.deviceLock = deviceLock;
    }

    public long getDevicePassword() {
        return devicePassword;
    }

    public void setDevicePassword(long devicePassword) {
        this.devicePassword = devicePassword;
    }

    public String getPublicKey() {
        return publicKey;
    }

    public void setPublicKey(String publicKey) {
        this.publicKey = publicKey;
    }

    public int getTerminalId() {
        return terminalId;
    }

    public void setTerminalId(int terminalId) {
        this.terminalId = terminalId;
    }

    public int getSubDevice() {
        return subDevice;
    }

    public void setSubDevice(int subDevice) {
        this.subDevice = subDevice;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public RacksInfo getRacksInfo() {
        return racksInfo;
    }

    public void setRacksInfo(RacksInfo racksInfo) {
        this.racksInfo = racksInfo;
    }

    public NewRacksInfo getNewRacksInfo() {
        return newRacksInfo;
    }

    public void setNewRacksInfo(NewRacksInfo newRacksInfo) {
        this.newRacksInfo = newRacksInfo;
    }

    public A1DataInfo getA1DataInfo() {
        return a1DataInfo;
    }

    public void setA1DataInfo(A1DataInfo a1DataInfo) {
        this.a1DataInfo = a1DataInfo;
    }

    /**
     * Returns the list itself, so adding to or removing from it changes this device's tasks.
     */
    public ArrayList<IftttData> getIftttList() {
        return iftttList;
    }

    /**
     * Keeps the given list itself, not a copy.
     */
    public void setIftttList(ArrayList<IftttData> iftttList) {
        this.iftttList = iftttList;
    }
}
