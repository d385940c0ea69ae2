/*
 * A serializable task record whose field names double as JSON keys. The four device fields take
 * library key names through SerializedName, and the rest use their own names. The getters and
 * setters read and write the fields directly, with no checks, and the byte data is kept by
 * reference.
 */
package com.norvidor.racks.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One A1 task: when a sensor goes up or down to a value, send data to a device. The field names
 * are those of the library's task list; a sensor_type of -1 means no condition is chosen yet (a
 * repeat of -1: no weekdays yet), and a new task is enabled.
 */
public class IftttData implements Serializable {

    /**
     * Has a getter and no setter, so it stays 0 unless set reflectively, as Gson does when filling
     * the object.
     */
    private int index;
    private String task_name;
    private int task_enable = 1;
    /**
     * Together with start_time and end_time, this controls whether the task runs only within a
     * time window.
     */
    private int time_enable;
    private String start_time;
    private String end_time;
    private int repeat = -1;
    private int sensor_type = -1;
    /**
     * Chooses whether the task fires when the value rises or falls past sensor_value.
     */
    private int sensor_trigger;
    private float sensor_value;
    /**
     * In JSON this field appears as device_mac; the same holds for the three device fields below,
     * each under its annotated key.
     */
    @SerializedName("device_mac")
    private String doMac;
    @SerializedName("device_id")
    private int doDeviceId;
    @SerializedName("device_key")
    private String doDeviceKey;
    @SerializedName("device_type")
    private String doDeviceType;
    /**
     * Gson writes a byte array as a JSON array of numbers.
     */
    private byte[] data;

    public int getIndex() {
        return index;
    }

    public String getTask_name() {
        return task_name;
    }

    public void setTask_name(String task_name) {
        this.task_name = task_name;
    }

    public int getTask_enable() {
        return task_enable;
    }

    public int getTime_enable() {
        return time_enable;
    }

    public void setTime_enable(int time_enable) {
        this.time_enable = time_enable;
    }

    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public int getRepeat() {
        return repeat;
    }

    public void setRepeat(int repeat) {
        this.repeat = repeat;
    }

    public int getSensor_type() {
        return sensor_type;
    }

    public void setSensor_type(int sensor_type) {
        this.sensor_type = sensor_type;
    }

    public int getSensor_trigger() {
        return sensor_trigger;
    }

    public void setSensor_trigger(int sensor_trigger) {
        this.sensor_trigger = sensor_trigger;
    }

    public float getSensor_value() {
        return sensor_value;
    }

    public void setSensor_value(float sensor_value) {
        this.sensor_value = sensor_value;
    }

    /**
     * The MAC of the device the task drives.
     */
    public String getMac() {
        return doMac;
    }

    public String getDoMac() {
        return doMac;
    }

    public void setDoMac(String doMac) {
        this.doMac = doMac;
    }

    public int getDoDeviceId() {
        return doDeviceId;
    }

    public void setDoDeviceId(int doDeviceId) {
        this.doDeviceId = doDeviceId;
    }

    public String getDoDeviceKey() {
        return doDeviceKey;
    }

    public void setDoDeviceKey(String doDeviceKey) {
        this.doDeviceKey = doDeviceKey;
    }

    public String getDoDeviceType() {
        return doDeviceType;
    }

    public void setDoDeviceType(String doDeviceType) {
        this.doDeviceType = doDeviceType;
    }

    /**
     * Returns the array itself, so changing its bytes changes the task.
     */
    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }
}
