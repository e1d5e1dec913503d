// Stand-in for the LeanCloud SDK save callback (com.avos.avoscloud.SaveCallback).
package com.avos.avoscloud;

public abstract class SaveCallback {

    /** Called on the main thread once a save is done; e is null on success. */
    public abstract void done(AVException e);
}
