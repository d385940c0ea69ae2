/*
 * A plain record of one probed device. Its field names match the KEY_ constants in Constants, and
 * its getters and setters read and write the fields directly.
 */
package com.norvidor.racks.data;

/**
 * One device of the network library's probe list, as the library names its fields.
 */
public class ScanDeviceType {

    private String mac;
    private String type;
    private String name;
    private int lock;
    /**
     * Held as a long, the same as devicePassword in ManageDevice.
     */
    private long password;
    private int id;
    /**
     * Matches the subDevice column of ManageDevice.
     */
    private int subdevice;
    private String key;

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getLock() {
        return lock;
    }

    public void setLock(int lock) {
        this.lock = lock;
    }

    public long getPassword() {
        return password;
    }

    public void setPassword(long password) {
        this.password = password;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getSubdevice() {
        return subdevice;
    }

    public void setSubdevice(int subdevice) {
        this.subdevice = subdevice;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
