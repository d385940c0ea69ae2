package com.norvidor.racks.db.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A sub device kept under a device, with its template type and icon file.
 */
@DatabaseTable(tableName = "subIRTableData")
public class SubIRTableData {

    @DatabaseField(generatedId = true)
    private long id;
    /**
     * Ties the row to its device; ButtonData.subIRId points to this row's id.
     */
    @DatabaseField
    private long deviceId;
    @DatabaseField
    private int type;
    @DatabaseField
    private String icon;

    public long getId() {
        return id;
    }

    public String getIcon() {
        return icon;
    }
}
