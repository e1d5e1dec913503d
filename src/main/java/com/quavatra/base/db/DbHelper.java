/*
 * Process-wide singleton over the SQLite file base.db at schema version 1. getInstance is
 * synchronized so two threads cannot create two helpers. It keeps the application context, not the
 * caller's, so a short-lived Activity is not held. onCreate and onUpgrade do nothing, so the file
 * is created with no tables.
 */
package com.quavatra.base.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;

/**
 * The base library's own database; it defines no tables of its own, the app keeps its tables in
 * its DatabaseHelper.
 */
public class DbHelper extends OrmLiteSqliteOpenHelper {

    private static DbHelper instance;

    private DbHelper(Context context) {
        super(context, "base.db", null, 1);
    }

    public static synchronized DbHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DbHelper(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
    }
}
