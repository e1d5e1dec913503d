/*
 * Delivers a list of any BaseOrmModel subtype to the caller.
 */
package com.quavatra.base.callback;

import com.quavatra.base.db.BaseOrmModel;

import java.util.List;

public interface OrmListCallback {
    public void onResponselist(List<? extends BaseOrmModel> list);
}
