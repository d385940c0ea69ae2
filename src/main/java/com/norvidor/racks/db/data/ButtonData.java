package com.norvidor.racks.db.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A button of a sub device, with its index, display order and background file.
 */
@DatabaseTable(tableName = "buttonData")
public class ButtonData {

    @DatabaseField(generatedId = true)
    private long id;
    /**
     * Holds the id of the owning SubIRTableData row. No foreign key is declared.
     */
    @DatabaseField
    private long subIRId;
    @DatabaseField
    private int index;
    /**
     * order sets the display position; index is the button's own number.
     */
    @DatabaseField
    private int order;
    @DatabaseField
    private String background;

    public long getId() {
        return id;
    }

    public String getBackground() {
        return background;
    }
}
