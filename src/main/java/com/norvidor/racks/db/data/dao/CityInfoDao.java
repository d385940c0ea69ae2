/*
 * OrmLite queries over the city table, keyed by a string id: exact name match, full listing, a raw
 * LIKE on name, and a substring search across name and two pinyin columns. Only the substring
 * search catches SQLException itself; the other methods throw it to the caller.
 */
package com.norvidor.racks.db.data.dao;

import com.norvidor.racks.db.data.CityDatabaseHelper;
import com.norvidor.racks.db.data.CityInfo;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class CityInfoDao extends BaseDaoImpl<CityInfo, String> {

    public CityInfoDao(CityDatabaseHelper databaseHelper) throws SQLException {
        super(databaseHelper.getConnectionSource(), CityInfo.class);
    }

    public CityInfoDao(ConnectionSource connectionSource, Class<CityInfo> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    /**
     * Exact equality on name; an unknown city yields an empty list.
     */
    public List<CityInfo> queryCityInfo(String cityName) throws SQLException {
        QueryBuilder<CityInfo, String> queryBuilder = queryBuilder();
        queryBuilder.where().eq("name", cityName);
        return queryBuilder.query();
    }

    /**
     * No where is added, so this returns every city row.
     */
    public List<CityInfo> queryAllCity() throws SQLException {
        QueryBuilder<CityInfo, String> qb = queryBuilder();
        return query(qb.prepare());
    }

    /**
     * The argument is the whole LIKE pattern, so the caller supplies any % or _ wildcards. Without
     * wildcards this acts like an exact match.
     */
    public List<CityInfo> queryCityInfoLike(String cityName) throws SQLException {
        QueryBuilder<CityInfo, String> queryBuilder = queryBuilder();
        queryBuilder.where().like("name", cityName);
        return queryBuilder.query();
    }

    public List<CityInfo> queryCitiesLike(String cityName) {
        List<CityInfo> listCityInfo = new ArrayList<>();
        QueryBuilder<CityInfo, String> queryBuilder = queryBuilder();
        try {
            Where<CityInfo, String> where = queryBuilder.where();
            where.like("name", "%" + cityName + "%").or().like("fullpinyin", "%" + cityName + "%").or().like("shortpinyin"
                    , "%" + cityName + "%");
            // Matches come back sorted by name, ascending.
            queryBuilder.orderBy("name", true);
            listCityInfo = query(queryBuilder.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return listCityInfo;
    }
}
