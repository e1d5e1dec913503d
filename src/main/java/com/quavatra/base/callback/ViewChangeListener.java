/*
 * Receives an integer status when a view changes.
 */
package com.quavatra.base.callback;

public interface ViewChangeListener {
    public void OnViewChange(int status);
}
