/*
 * openUmengFeedbackSDK ignores its context and only logs its own name.
 */
package com.umeng.fb;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for umeng's feedback SDK, which no registry serves: no feedback screen or server, each
 * call is written to the log under the tag "UMFeedbackService".
 */
public class UMFeedbackService {
    private static final String TAG = "UMFeedbackService";

    public static void setGoBackButtonVisible() {
        Log.i(TAG, "setGoBackButtonVisible");
    }

    public static void openUmengFeedbackSDK(Context context) {
        Log.i(TAG, "openUmengFeedbackSDK");
    }
}
