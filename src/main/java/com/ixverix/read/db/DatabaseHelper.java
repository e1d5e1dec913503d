/*
 * Opens the app's ORMLite SQLite database "novel.db" at schema version 6 as a process-wide
 * singleton and hands out cached DAOs. Tables for the three models are created on first open. On a
 * version change, onUpgrade reruns the creation and then calls DataBaseUtils.upgradeTable for
 * NovLibModel with ADD.
 */
package com.ixverix.read.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.ixverix.read.model.MissUser;
import com.ixverix.read.model.NovLibModel;
import com.ixverix.read.model.OrderModel;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
    private static DatabaseHelper instance;
    /**
     * Keyed by simple class name, so two model classes with the same simple name would share one
     * entry.
     */
    private Map<String, Dao> daoCache = new HashMap<>();

    private DatabaseHelper(Context context) {
        // Raising the version above 6 triggers onUpgrade on existing installs.
        super(context, "novel.db", null, 6);
    }

    public static synchronized DatabaseHelper getInstance(Context context) {
        // Holding only the application context keeps the singleton from retaining an activity.
        Context appContext = context.getApplicationContext();
        if (instance == null) {
            synchronized (DatabaseHelper.class) {
                if (instance == null)
                    instance = new DatabaseHelper(appContext);
            }
        }
        return instance;
    }

    @Override
    public void close() {
        super.close();
        Set<String> keys = daoCache.keySet();
        for (String key : keys) {
            Dao dao = daoCache.get(key);
        }
    }

    @Override
    public synchronized Dao getDao(Class clazz)  {
        Dao dao = null;
        String className = clazz.getSimpleName();
        if (daoCache.containsKey(className)) {
            dao = daoCache.get(className);
        }
        if (dao == null) {
            try {
                dao = super.getDao(clazz);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A failed lookup stores null, and the next call sees null and tries super.getDao
            // again.
            daoCache.put(className, dao);
        }
        return dao;
    }

    //创建表
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
        try {
            // createTableIfNotExists lets onUpgrade call onCreate again without failing on
            // existing tables; if one creation throws, the later ones in this block are skipped.
            com.j256.ormlite.table.TableUtils.createTableIfNotExists(connectionSource, NovLibModel.class);
            com.j256.ormlite.table.TableUtils.createTableIfNotExists(connectionSource, MissUser.class);
            com.j256.ormlite.table.TableUtils.createTableIfNotExists(connectionSource, OrderModel.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        onCreate(sqLiteDatabase, connectionSource);
        // Runs after onCreate so that tables new to this version exist first; oldVersion and
        // newVersion are not consulted.
        DataBaseUtils.upgradeTable(sqLiteDatabase, connectionSource, NovLibModel.class, DataBaseUtils.OPERATION_TYPE.ADD);
    }
}
