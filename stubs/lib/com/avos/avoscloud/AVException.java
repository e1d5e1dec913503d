// Stand-in for the LeanCloud SDK error (com.avos.avoscloud.AVException).
package com.avos.avoscloud;

public class AVException extends Exception {

    public AVException(String message) {
        super(message);
    }
}
