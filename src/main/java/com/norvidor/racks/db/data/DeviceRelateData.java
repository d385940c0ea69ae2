package com.norvidor.racks.db.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A value kept for a device, such as the A1's weather city code in data1.
 */
@DatabaseTable(tableName = "deviceRelateData")
public class DeviceRelateData {

    @DatabaseField(generatedId = true)
    private long id;
    /**
     * Ties the row to its device. No foreign key is declared.
     */
    @DatabaseField
    private long deviceId;
    @DatabaseField
    private String data1;

    public void setDeviceId(long deviceId) {
        this.deviceId = deviceId;
    }

    public void setData1(String data1) {
        this.data1 = data1;
    }
}
