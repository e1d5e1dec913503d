// Stand-in for the LeanCloud feedback SDK (com.avos.avoscloud.feedback.FeedbackAgent): opens
// nothing and sends nothing.
package com.avos.avoscloud.feedback;

import android.content.Context;

public class FeedbackAgent {

    private FeedbackThread defaultThread = new FeedbackThread();

    public FeedbackAgent(Context context) {
    }

    /** Would open the feedback screen of the default thread. */
    public void startDefaultThreadActivity() {
    }

    /** The default feedback thread. */
    public FeedbackThread getDefaultThread() {
        return defaultThread;
    }
}
