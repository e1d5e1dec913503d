/*
 * Single-method callback that receives one untyped result object.
 */
package com.quavatra.base.callback;

public interface ResponseCallback {
    public void onResponse(Object o);
}
