/*
 * Reports a RequestTask's result: onSuccess with the result object, onFailure with the exception.
 */
package com.quavatra.base.callback;

import com.quavatra.base.util.RequestTask;

public interface TaskCallback {

    public void onSuccess(RequestTask task, Object object);

    public void onFailure(RequestTask task, Exception e);

}
