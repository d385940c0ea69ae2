/*
 * OrmLite SQLite helper for the city database; it creates and maintains only the CityInfo table.
 */
package com.norvidor.racks.db.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.norvidor.racks.common.Constants;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

public class CityDatabaseHelper  extends OrmLiteSqliteOpenHelper {

    public CityDatabaseHelper(Context context) {
        // Schema version 1. Raising it makes the platform call onUpgrade on existing databases.
        super(context, Constants.CITY_DB_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            // createTableIfNotExists lets onUpgrade reuse this method on a database that already
            // has the table. A SQL error is only printed.
            TableUtils.createTableIfNotExists(connectionSource, CityInfo.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        // An upgrade drops nothing. It reruns onCreate, which only adds a missing table, so column
        // changes to CityInfo are not applied to an existing table.
        onCreate(database, this.connectionSource);
    }

}
