/*
 * Static helpers over the ORMLite DAOs held by the DatabaseHelper singleton, keyed by model class.
 * Each call fetches the DAO from the helper's cache and runs one query, create, update or delete.
 * Checked failures are logged and swallowed, surfacing only as null lists or a zero count.
 */
package com.ixverix.read.db;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.quavatra.base.db.BaseOrmModel;
import com.ixverix.read.YueMinAppSDK;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

public class DaoUtils {
    /**
     * Synchronized on the class, so concurrent saves do not both take the else branch. When
     * the query by map returns a non-empty list, the model takes its first element's _id and is
     * updated; otherwise it is created. Returns 0 on SQLException.
     */
    public static synchronized int saveOrUpdate(BaseOrmModel model, Map<String, Object> map) {
        try {
            Dao dao = getDao(model);
            List list = dao.queryForFieldValues(map);
            // Only the first match is used; if the map matches several rows, the others are left
            // untouched.
            if (list != null && list.size() > 0) {
                BaseOrmModel bom = (BaseOrmModel) list.get(0);
                model._id = bom._id;
                return dao.update(model);
            } else {
                return dao.create(model);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static <T> List<T> queryAll(Class<T> tCls) {
        Dao dao = DatabaseHelper.getInstance(YueMinAppSDK.getApp()).getDao(tCls);
        List list = null;
        try {
            // Returns null, not an empty list, when the query throws.
            list = dao.queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    public static <T> List<T> queryByMap(Map<String, Object> map, Class<T> tCls) {
        Dao dao = DatabaseHelper.getInstance(YueMinAppSDK.getApp()).getDao(tCls);
        List list = null;
        try {
            list = dao.queryForFieldValues(map);
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return list;
    }


    public static void delete(BaseOrmModel model) {
        // The DAO is chosen by the model's runtime class, so subclasses go to their own table.
        Dao dao = DatabaseHelper.getInstance(YueMinAppSDK.getApp()).getDao(model.getClass());
        try {
            dao.delete(model);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static <T> Dao<BaseOrmModel, Integer> getDao(BaseOrmModel model) {
        return DatabaseHelper.getInstance(YueMinAppSDK.getApp()).getDao(model.getClass());
    }

    public static <T> QueryBuilder queryBuilder(Class<T> tCls) {
        Dao<T, Integer> dao = DatabaseHelper.getInstance(YueMinAppSDK.getApp()).getDao(tCls);
        // Not guarded: a null DAO here throws NullPointerException to the caller.
        return dao.queryBuilder();
    }

    public static void deleteAll(Class clz) {
        Dao dao = DatabaseHelper.getInstance(YueMinAppSDK.getApp()).getDao(clz);
        try {
            // Loads every row and deletes them as one collection; any failure is logged and
            // swallowed.
            List list = dao.queryForAll();
            dao.delete(list);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
