/*
 * A plain holder for one category; CatelineView casts each loadSorts result to this type, and
 * sortCount is kept as text.
 */
package com.ixverix.read.model;

import com.quavatra.base.db.BaseOrmModel;

/**
 * A category; superSortName groups them (现代, 古装, others).
 */
public class SortModel extends BaseOrmModel {

    public String sortId;

    public String sortName;

    public String sortCount;

    public String superSortName;
}
