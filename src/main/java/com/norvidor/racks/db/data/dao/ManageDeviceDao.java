/*
 * ORMLite data-access object for stored ManageDevice rows, whose primary key is the device MAC
 * string. Each read method builds a QueryBuilder, adds an ordering or a where clause on the order,
 * deviceType or deviceMac column, prepares it and runs it with query, returning a possibly empty
 * list. Deletes run through TransactionManager on the inherited connectionSource, and clearTable
 * calls deleteDevice inside its own outer transaction.
 */
package com.norvidor.racks.db.data.dao;

import com.norvidor.racks.data.DeviceType;
import com.norvidor.racks.db.data.DatabaseHelper;
import com.norvidor.racks.db.data.ManageDevice;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

public class ManageDeviceDao extends BaseDaoImpl<ManageDevice, String> {

    /**
     * Takes the connection source owned by the app's DatabaseHelper, so this DAO works on the same
     * database as the helper.
     */
    public ManageDeviceDao(DatabaseHelper databaseHelper) throws SQLException {
        super(databaseHelper.getConnectionSource(), ManageDevice.class);
    }

    public ManageDeviceDao(ConnectionSource connectionSource, Class<ManageDevice> dataClass)
            throws SQLException {
        super(connectionSource, dataClass);
    }

    /**
     * Returns every row sorted ascending by the order column; an empty table gives an empty list.
     */
    public List<ManageDevice> queryAllDevices() throws SQLException {
        QueryBuilder<ManageDevice, String> queryBuilder = queryBuilder();
        queryBuilder.orderBy("order", true);
        PreparedQuery<ManageDevice> preparedQuery = queryBuilder.prepare();
        return query(preparedQuery);
    }

    /**
     * Exact match on deviceType; a type with no rows yields an empty list, not null.
     */
    public List<ManageDevice> getDeviceList(int type) throws SQLException {
        QueryBuilder<ManageDevice, String> queryBuilder = queryBuilder();
        Where<ManageDevice, String> where = queryBuilder.where();
        where.eq("deviceType", type);
        PreparedQuery<ManageDevice> preparedQuery = queryBuilder.prepare();
        return query(preparedQuery);
    }

    /**
     * Deletes by primary key, the device MAC, so manageDevice must be non-null; a MAC with no
     * stored row deletes nothing.
     */
    public void deleteDevice(final ManageDevice manageDevice) throws SQLException {
        TransactionManager.callInTransaction(connectionSource, new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                deleteById(manageDevice.getDeviceMac());
                return null;
            }
        });
    }

    /**
     * Loads all rows and deletes them one at a time inside a single outer transaction, so an
     * exception from any delete propagates out and the transaction is rolled back.
     */
    public void clearTable() throws SQLException {
        TransactionManager.callInTransaction(connectionSource, new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                List<ManageDevice> list = queryForAll();
                for (ManageDevice manageDevice : list) {
                    deleteDevice(manageDevice);
                }
                return null;
            }
        });
    }

    /**
     * The two conditions joined by and() give the open range 0 < deviceType < 10000; both ends are
     * excluded, so types 0 and 10000 are not returned.
     */
    public List<ManageDevice> getV1Device() throws SQLException {
        QueryBuilder<ManageDevice, String> queryBuilder = queryBuilder();
        Where<ManageDevice, String> where = queryBuilder.where();
        where.lt("deviceType", 10000);
        where.and();
        where.gt("deviceType", 0);
        PreparedQuery<ManageDevice> preparedQuery = queryBuilder.prepare();
        return query(preparedQuery);
    }

    /**
     * Same open-range pattern with bounds from DeviceType, so a device whose type equals
     * MIN_OEM_V2_TYPE or MAX_OEM_V2_TYPE is left out.
     */
    public List<ManageDevice> getOemV2Device() throws SQLException {
        QueryBuilder<ManageDevice, String> queryBuilder = queryBuilder();
        Where<ManageDevice, String> where = queryBuilder.where();
        where.lt("deviceType", DeviceType.MAX_OEM_V2_TYPE);
        where.and();
        where.gt("deviceType", DeviceType.MIN_OEM_V2_TYPE);
        PreparedQuery<ManageDevice> preparedQuery = queryBuilder.prepare();
        return query(preparedQuery);
    }

    /**
     * Returns the first row whose deviceMac equals mac, or null when none matches, so callers must
     * check for null.
     */
    public ManageDevice getDeviceByMac(String mac) throws SQLException {
        QueryBuilder<ManageDevice, String> queryBuilder = queryBuilder();
        queryBuilder.where().eq("deviceMac", mac);
        PreparedQuery<ManageDevice> preparedQuery = queryBuilder.prepare();
        List<ManageDevice> list = query(preparedQuery);
        if (!list.isEmpty()) {
            return list.get(0);
        } else {
            return null;
        }
    }
}
