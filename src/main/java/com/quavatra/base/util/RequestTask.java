/*
 * execute hands the task to BackgroundTasks, and run then passes either doRequest's result or its
 * exception to the callback, on whatever thread runs the task.
 */
package com.quavatra.base.util;

import com.quavatra.base.callback.TaskCallback;

/**
 * A request run in the background that reports to a TaskCallback.
 */
public abstract class RequestTask implements Runnable {

    private final TaskCallback callback;

    public RequestTask(TaskCallback callback) {
        this.callback = callback;
    }

    protected abstract Object doRequest() throws Exception;

    public void execute() {
        BackgroundTasks.execute(this);
    }

    @Override
    public void run() {
        try {
            callback.onSuccess(this, doRequest());
        } catch (Exception e) {
            callback.onFailure(this, e);
        }
    }
}
