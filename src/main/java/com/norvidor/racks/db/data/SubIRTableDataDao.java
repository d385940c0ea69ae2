/*
 * OrmLite access to IR sub-device rows: an ordered listing, lookup by parent device, a filter for
 * shareable template types, and a cascading delete. Deleting a sub-device removes its row and two
 * image files under the device's MAC folder. Through ButtonDataDao it also removes its buttons,
 * their codes and their background files, with the database steps inside one transaction.
 */
package com.norvidor.racks.db.data;

import com.norvidor.racks.common.FileUtils;
import com.norvidor.racks.common.Settings;
import com.norvidor.racks.data.DeviceType;
import com.norvidor.racks.db.data.dao.ButtonDataDao;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.io.File;
import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

public class SubIRTableDataDao extends BaseDaoImpl<SubIRTableData, Long> {
    public SubIRTableDataDao(DatabaseHelper databaseHelper) throws SQLException {
        super(databaseHelper.getConnectionSource(), SubIRTableData.class);
    }

    public SubIRTableDataDao(ConnectionSource connectionSource, Class<SubIRTableData> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    /**
     * Returns every row, ascending by the id column.
     */
    public List<SubIRTableData> queryAllorderById() throws SQLException {
        QueryBuilder<SubIRTableData, Long> qb = queryBuilder();
        qb.orderBy("id", true);
        return query(qb.prepare());
    }

    /**
     * Matches every template type in the TEMP_* codes except AC, MI, ITV, DISH, RF and remote
     * door, plus HOOEASY. Keep this list in step with DeviceType when templates change.
     */
    public List<SubIRTableData> queryShareTemp() throws SQLException {
        QueryBuilder<SubIRTableData, Long> qb = queryBuilder();
        Where<SubIRTableData, Long> where = qb.where();
        where.eq("type", DeviceType.TEMP_GESTURE);
        where.or();
        where.eq("type", DeviceType.TEMP_TC1);
        where.or();
        where.eq("type", DeviceType.TEMP_TC1_ONE);
        where.or();
        where.eq("type", DeviceType.TEMP_TC1_THREE);
        where.or();
        where.eq("type", DeviceType.TEMP_TV);
        where.or();
        where.eq("type", DeviceType.TEMP_JBL);
        where.or();
        where.eq("type", DeviceType.TEMP_CST_AC);
        where.or();
        where.eq("type", DeviceType.TEMP_CST);
        where.or();
        where.eq("type", DeviceType.TEMP_CST2);
        where.or();
        where.eq("type", DeviceType.TEMP_TC2_ONE);
        where.or();
        where.eq("type", DeviceType.TEMP_TC2_TWO);
        where.or();
        where.eq("type", DeviceType.TEMP_TC2_THREE);
        where.or();
        where.eq("type", DeviceType.HOOEASY);
        // Each eq is joined to the next by or(), so a row matches when its type equals any one
        // listed code.
        return query(qb.prepare());
    }

    /**
     * Lists the sub-devices whose deviceId equals the given parent id, in whatever order the
     * database returns.
     */
    public List<SubIRTableData> queryRmSubDeviceByDeviceId(long deviceId) throws SQLException {
        QueryBuilder<SubIRTableData, Long> qb = queryBuilder();
        Where<SubIRTableData, Long> where = qb.where();
        where.eq("deviceId", deviceId);
        return query(qb.prepare());
    }

    public void deleteRmSubDevice(final ManageDevice manageDevice, final SubIRTableData subIRTableData) throws SQLException {
        // The row delete and the button cascade run in one transaction, so a failure in either
        // rolls back the database changes. File deletions already done are not restored.
        TransactionManager.callInTransaction(connectionSource, new Callable<Void>() {
            @Override
            public Void call() throws Exception {

                deleteById(subIRTableData.getId());

                // The first image is named by the sub-device id, so id 7 gives
                // IR_DATA_PATH/mac/7.png. The second uses the stored icon name in the same folder.
                File file = new File(Settings.IR_DATA_PATH + File.separator + manageDevice.getDeviceMac()
                        + File.separator + subIRTableData.getId() + ".png");
                FileUtils.deleteFile(file);
                file = new File(Settings.IR_DATA_PATH + File.separator + manageDevice.getDeviceMac()
                        + File.separator + subIRTableData.getIcon());
                FileUtils.deleteFile(file);

                // This DAO is built on the same connectionSource, which keeps its deletes inside
                // the enclosing transaction.
                ButtonDataDao buttonDataDao = new ButtonDataDao(connectionSource, ButtonData.class);
                // The MAC is passed on so button background files are looked up in the same
                // per-device folder.
                buttonDataDao.deleteButtonBysubId(manageDevice.getDeviceMac(), subIRTableData.getId());

                return null;
            }
        });
    }
}
