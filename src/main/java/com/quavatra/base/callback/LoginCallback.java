/*
 * Empty marker type passed to popLoginDialog in the base classes.
 */
package com.quavatra.base.callback;

public interface LoginCallback {
}
