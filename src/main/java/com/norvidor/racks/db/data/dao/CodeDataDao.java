/*
 * OrmLite access to IR code rows belonging to a button, keyed by buttonId and sequenced by the
 * order column. ButtonDataDao relies on deleteCodeByButtonId to clear a button's codes when the
 * button is removed.
 */
package com.norvidor.racks.db.data.dao;

import android.util.Log;

import com.norvidor.racks.RacksApplication;
import com.norvidor.racks.db.data.CodeData;
import com.norvidor.racks.db.data.DatabaseHelper;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class CodeDataDao  extends BaseDaoImpl<CodeData, Long> {

    public CodeDataDao(DatabaseHelper databaseHelper) throws SQLException {
        super(databaseHelper.getConnectionSource(), CodeData.class);
    }

    public CodeDataDao(ConnectionSource connectionSource, Class<CodeData> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    public void deleteCodeByButtonId(long buttonId) throws SQLException {

        List<CodeData> codes = new ArrayList<>();
        // Codes are read once before any delete, then each is removed by its own id, one statement
        // per row.
        codes.addAll(queryCodeByButtonId(buttonId));

        for (int i = 0; i < codes.size(); i++) {
            deleteById(codes.get(i).getId());
            // Logging happens only when the application-wide INFO flag is set.
            if (RacksApplication.INFO) {
                Log.i("------------------>delete code", "id:" + codes.get(i).getId());
            }
        }
    }

    public List<CodeData> queryCodeByButtonId(long buttonId) throws SQLException {
        QueryBuilder<CodeData, Long> qb = queryBuilder();
        Where<CodeData, Long> where = qb.where();
        where.eq("buttonId", buttonId);
        // Sorted ascending by the order column, so codes come back in their stored sequence.
        qb.orderBy("order", true);
        return query(qb.prepare());
    }

    public void insertData(final List<CodeData> list) throws SQLException {
        // Upserts the whole list in one transaction; a failure on any item rolls back the batch.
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
