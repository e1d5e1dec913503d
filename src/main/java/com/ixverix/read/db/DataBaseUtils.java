package com.ixverix.read.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.field.FieldType;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Brings an existing table in line with its model on upgrade.
 */
public class DataBaseUtils {

    public enum OPERATION_TYPE {
        /**
         * Add the model's columns the table lacks.
         */
        ADD
    }

    public static <T> void upgradeTable(SQLiteDatabase db, ConnectionSource connectionSource, Class<T> clazz, OPERATION_TYPE type) {
        try {
            TableInfo<T, Object> tableInfo = new TableInfo<T, Object>(connectionSource, null, clazz);
            String tableName = tableInfo.getTableName();
            Set<String> columns = new HashSet<String>();
            Cursor cursor = db.rawQuery("PRAGMA table_info(`" + tableName + "`)", null);
            while (cursor.moveToNext()) {
                // Names are lowercased here and again at the lookup below, because SQLite column
                // names ignore case; "articleId" and "articleid" therefore count as one column.
                columns.add(cursor.getString(cursor.getColumnIndex("name")).toLowerCase());
            }
            cursor.close();
            for (FieldType fieldType : tableInfo.getFieldTypes()) {
                // Foreign collections have no column of their own. Columns already present are
                // skipped as well, so calling this twice adds nothing the second time.
                if (fieldType.isForeignCollection() || columns.contains(fieldType.getColumnName().toLowerCase())) {
                    continue;
                }
                // Column name and type come from the model, as ORMLite writes them for CREATE TABLE.
                StringBuilder sb = new StringBuilder("ALTER TABLE `" + tableName + "` ADD COLUMN ");
                // The four lists collect the extra statements ORMLite would add around a CREATE
                // TABLE. They are discarded here, so only the column definition appended to sb is
                // run.
                connectionSource.getDatabaseType().appendColumnArg(tableName, sb, fieldType, new ArrayList<String>(),
                        new ArrayList<String>(), new ArrayList<String>(), new ArrayList<String>());
                db.execSQL(sb.toString());
            }
        } catch (Exception e) {
            // Any failure, including a rejected ALTER, is only printed. Columns added before the
            // failure stay added, and the caller carries on.
            e.printStackTrace();
        }
    }
}
