package com.ixverix.read.db;

import com.j256.ormlite.dao.f;
import com.j256.ormlite.stmt.i;
import com.quavatra.base.db.BaseOrmModel;
import com.ixverix.read.YueMinAppSDK;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

public class DaoUtils {
    /**
     * Synchronized on the class, so concurrent saves do not both take the else branch. When
     * dao.a(map) returns a non-empty list, the model takes its first element's _id and goes to
     * dao.b; otherwise to dao.a. Returns 0 on SQLException.
     */
    public static synchronized int saveOrUpdate(BaseOrmModel model, Map<String, Object> map) {
        int re;
        try {
            f dao = getDao2(model);
            List list = dao.a(map);
            if (list != null && list.size() > 0) {
                BaseOrmModel bom = (BaseOrmModel) list.get(0);
                model._id = bom._id;
                re = dao.b(model);
            } else {
                re = dao.a(model);
            }
            return re;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Returns null, not an empty list, when the call throws.
     */
    public static <T> List<T> queryAll(Class<T> tCls) {
        f dao = DatabaseHelper.getInstance(YueMinAppSDK.getApp()).getDao(tCls);
        List list = null;
        try {
            list = dao.b();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Also null on SQLException or NullPointerException, so callers must check for null.
     */
    public static <T> List<T> queryByMap(Map<String, Object> map, Class<T> tCls) {
        f dao = DatabaseHelper.getInstance(YueMinAppSDK.getApp()).getDao(tCls);
        List list = null;
        try {
            list = dao.a(map);
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return list;
    }


    public static void delete(BaseOrmModel model) {
        f dao = DatabaseHelper.getInstance(YueMinAppSDK.getApp()).getDao(model.getClass());
        try {
            dao.d(model);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static <T> f<BaseOrmModel, Integer> getDao2(BaseOrmModel model) {
        f dao = DatabaseHelper.getInstance(YueMinAppSDK.getApp()).getDao(model.getClass());
        return dao;
    }

    public static <T> i queryBuilder(Class<T> tCls) {
        f<T, Integer> dao = DatabaseHelper.getInstance(YueMinAppSDK.getApp()).getDao(tCls);
        return dao.c();
    }

    /**
     * Exceptions are swallowed, so a failed call leaves rows in place without signalling.
     */
    public static void deleteAll(Class clz) {
        f dao = DatabaseHelper.getInstance(YueMinAppSDK.getApp()).getDao(clz);
        try {
            List list = dao.b();
            dao.a(list);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
