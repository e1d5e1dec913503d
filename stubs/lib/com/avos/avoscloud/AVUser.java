// Stand-in for the LeanCloud SDK user (com.avos.avoscloud.AVUser): one user for this install,
// kept in the in-process store of AVObject.
package com.avos.avoscloud;

public class AVUser extends AVObject {

    private static AVUser currentUser;

    public AVUser() {
        super("_User");
    }

    /** The current user, made and saved the first time it is asked for. */
    public static AVUser getCurrentUser() {
        synchronized (store) {
            // Never null in this stub, unlike LeanCloud, whose getCurrentUser gives null when no
            // user is logged in.
            if (currentUser == null) {
                currentUser = (AVUser) fetched(create("_User"), null);
            }
            return currentUser;
        }
    }
}
