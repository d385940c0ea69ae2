/*
 * OrmLite access to IR remote button rows. Each row is tied to a sub-device by subIRId and holds a
 * slot number in the index column. Queries select a sub-device's buttons by exact index, by index
 * above a threshold, or sorted by order or index. Deleting a button also deletes its CodeData rows
 * through CodeDataDao and its background image under the device's MAC folder, so callers must pass
 * the MAC that names that folder. Batch inserts upsert each item inside one transaction.
 */
package com.norvidor.racks.db.data.dao;

import com.norvidor.racks.common.FileUtils;
import com.norvidor.racks.common.Settings;
import com.norvidor.racks.db.data.ButtonData;
import com.norvidor.racks.db.data.CodeData;
import com.norvidor.racks.db.data.DatabaseHelper;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class ButtonDataDao extends BaseDaoImpl<ButtonData, Long> {

    public ButtonDataDao(DatabaseHelper databaseHelper) throws SQLException {
        super(databaseHelper.getConnectionSource(), ButtonData.class);
    }

    public ButtonDataDao(ConnectionSource connectionSource, Class<ButtonData> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    /**
     * Removes every button of a sub-device together with its codes and background file.
     * SubIRTableDataDao calls this from inside its own transaction.
     */
    public void deleteButtonBysubId(String deviceMac, long subId) throws SQLException {

        List<ButtonData> buttons = new ArrayList<>();
        // Buttons are fetched once up front, so rows deleted during the loop do not change the
        // list being walked.
        buttons.addAll(queryButtonBySubId(subId));

        CodeDataDao codeDataDao = new CodeDataDao(connectionSource, CodeData.class);

        for (int i = 0; i < buttons.size(); i++) {
            deleteById(buttons.get(i).getId());
            // Codes are found by the button id, which stays readable on the in-memory object after
            // its row is gone.
            codeDataDao.deleteCodeByButtonId(buttons.get(i).getId());
            // A null or empty background means there is no image to remove. Background "b1.png"
            // deletes IR_DATA_PATH/mac/b1.png.
            if (buttons.get(i).getBackground() != null && buttons.get(i).getBackground().length() > 0) {
                File file = new File(Settings.IR_DATA_PATH + File.separator + deviceMac
                        + File.separator + buttons.get(i).getBackground());
                FileUtils.deleteFile(file);
            }
        }
    }

    /**
     * Single-button form of the cascade: the row, then its codes, then its background file. No
     * transaction is opened here, so a caller that needs all-or-nothing must wrap the call.
     */
    public void deleteButtonById(String deviceMac, ButtonData buttonData) throws SQLException {

        deleteById(buttonData.getId());

        CodeDataDao codeDataDao = new CodeDataDao(connectionSource, CodeData.class);
        codeDataDao.deleteCodeByButtonId(buttonData.getId());
        if (buttonData.getBackground() != null && buttonData.getBackground().length() > 0) {
            File file = new File(Settings.IR_DATA_PATH + File.separator + deviceMac
                    + File.separator + buttonData.getBackground());
            FileUtils.deleteFile(file);
        }

    }

    /**
     * Unsorted list of every button whose subIRId matches.
     */
    public List<ButtonData> queryButtonBySubId(long subId) throws SQLException {
        QueryBuilder<ButtonData, Long> qb = queryBuilder();
        Where<ButtonData, Long> where = qb.where();
        where.eq("subIRId", subId);
        return query(qb.prepare());
    }

    /**
     * Same filter as queryButtonBySubId, sorted ascending by the order column.
     */
    public List<ButtonData> queryCoustomButtonBySubId(long subId) throws SQLException {
        QueryBuilder<ButtonData, Long> qb = queryBuilder();
        Where<ButtonData, Long> where = qb.where();
        where.eq("subIRId", subId);
        qb.orderBy("order", true);
        return query(qb.prepare());
    }

    /**
     * Returns the first button with this sub-device and index, or null when none exists. If
     * several match, the database decides which comes first.
     */
    public ButtonData checkButtonExist(long subId, int index) throws SQLException {
        QueryBuilder<ButtonData, Long> qb = queryBuilder();
        Where<ButtonData, Long> where = qb.where();
        where.eq("subIRId", subId);
        where.and();
        where.eq("index", index);

        List<ButtonData> listButton = query(qb.prepare());
        if (listButton != null && !listButton.isEmpty()) {
            return listButton.get(0);
        } else {
            return null;
        }

    }

    /**
     * Overload that takes a long index. It follows the same rule as checkButtonExist: the first
     * match, or null when the list is empty.
     */
    public ButtonData queryButtonBySubId(long subId, long index) throws SQLException {
        QueryBuilder<ButtonData, Long> qb = queryBuilder();
        Where<ButtonData, Long> where = qb.where();
        where.eq("subIRId", subId);
        where.and();
        where.eq("index", index);
        List<ButtonData> buttons = new ArrayList<>();
        buttons.addAll(query(qb.prepare()));
        return buttons.isEmpty() ? null : buttons.get(0);
    }

    /**
     * Strictly greater than: index 5 returns buttons with index 6 and up, leaving out slot 5.
     */
    public List<ButtonData> queryTvCustomButton(long subId, int index) throws SQLException {
        QueryBuilder<ButtonData, Long> qb = queryBuilder();
        Where<ButtonData, Long> where = qb.where();
        where.eq("subIRId", subId);
        where.and();
        where.gt("index", index);
        return query(qb.prepare());
    }

    /**
     * Sorted by slot number rather than by the order column.
     */
    public List<ButtonData> queryCoustomButtonBySubIdOrderByIndex(long subId) throws SQLException {
        QueryBuilder<ButtonData, Long> qb = queryBuilder();
        Where<ButtonData, Long> where = qb.where();
        where.eq("subIRId", subId);
        qb.orderBy("index", true);
        return query(qb.prepare());
    }

    /**
     * Greater than or equal: index 5 includes the button at 5 itself, unlike queryTvCustomButton.
     */
    public List<ButtonData> queryButtonByAcCustom(long subId, int index) throws SQLException {
        QueryBuilder<ButtonData, Long> qb = queryBuilder();
        Where<ButtonData, Long> where = qb.where();
        where.eq("subIRId", subId);
        where.and();
        where.ge("index", index);
        return query(qb.prepare());
    }

    public void insertData(final List<ButtonData> list) throws SQLException {
        // createOrUpdate inserts items with a new id and updates stored ones. One transaction
        // makes the batch all-or-nothing; an empty list commits nothing.
        TransactionManager.callInTransaction(connectionSource, new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                for (int i = 0; i < list.size(); i++) {
                    createOrUpdate(list.get(i));
                }
                return null;
            }
        });
    }
}
