/*
 * Delivers a list of untyped result objects to the caller.
 */
package com.quavatra.base.callback;

import java.util.List;

public interface ObjectListCallback {
    public void onResponselist(List<Object> list);
}
