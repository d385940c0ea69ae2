package com.norvidor.racks.db.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A code a button sends, in its sending order.
 */
@DatabaseTable(tableName = "codeData")
public class CodeData {

    @DatabaseField(generatedId = true)
    private long id;
    /**
     * Holds the owning ButtonData id. The order field sets the sending sequence.
     */
    @DatabaseField
    private long buttonId;
    @DatabaseField
    private int order;

    public long getId() {
        return id;
    }
}
