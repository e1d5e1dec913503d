// Stand-in for the LeanCloud SDK save callback (com.avos.avoscloud.ay, SaveCallback).
package com.avos.avoscloud;

public abstract class ay {

    /** Called on the main thread once a save is done; e is null on success. */
    public abstract void b(AVException e);
}
