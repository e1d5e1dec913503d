// Stand-in for the LeanCloud feedback SDK's feedback thread (com.avos.avoscloud.feedback).
package com.avos.avoscloud.feedback;

public class FeedbackThread {

    private String contact;

    /** Sets the contact shown with the thread. */
    public void setContact(String contact) {
        this.contact = contact;
    }
}
