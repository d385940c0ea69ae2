/*
 * OrmLite access to device relation rows; it adds only an operation that empties the table.
 */
package com.norvidor.racks.db.data.dao;

import com.norvidor.racks.db.data.DatabaseHelper;
import com.norvidor.racks.db.data.DeviceRelateData;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

public class DeviceRelateDao extends BaseDaoImpl<DeviceRelateData, Long> {

    public DeviceRelateDao(DatabaseHelper databaseHelper) throws SQLException {
        super(databaseHelper.getConnectionSource(), DeviceRelateData.class);
    }

    public DeviceRelateDao(ConnectionSource connectionSource, Class<DeviceRelateData> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    public void clearTable() throws SQLException {
        // Loads every row and deletes each one inside a single transaction, so either all rows go
        // or none do. An empty table commits with no change. All rows are held in memory before
        // deleting.
        TransactionManager.callInTransaction(connectionSource, new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                List<DeviceRelateData> listRelateData = queryForAll();
                for (DeviceRelateData deviceRelateData : listRelateData) {
                    delete(deviceRelateData);
                }
                return null;
            }
        });
    }



}
