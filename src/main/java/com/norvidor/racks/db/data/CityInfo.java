package com.norvidor.racks.db.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A row of the bundled city table; code is the city's weather code.
 */
@DatabaseTable(tableName = "city")
public class CityInfo implements Serializable {

    /**
     * The key is given, not generated. CityDBCopyUnit replaces rows by it.
     */
    @DatabaseField(id = true)
    private String id;
    @DatabaseField
    private String name;
    @DatabaseField
    private String fullpinyin;
    @DatabaseField
    private String shortpinyin;
    /**
     * Column names must match the INSERT in CityDBCopyUnit.
     */
    @DatabaseField
    private String code;

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }
}
