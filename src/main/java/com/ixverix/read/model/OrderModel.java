package com.ixverix.read.model;

import com.j256.ormlite.table.DatabaseTable;
import com.quavatra.base.db.BaseOrmModel;

/**
 * The order table DatabaseHelper creates; nothing reads or writes its rows yet.
 */
@DatabaseTable(tableName = "OrderModel")
public class OrderModel extends BaseOrmModel {
}
