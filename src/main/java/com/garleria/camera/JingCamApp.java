/*
 * Keeps a static handle to the Application and one reused Toast for app-wide messages, and
 * installs a CrashSaver default uncaught-exception handler that wraps the previous one.
 */
package com.garleria.camera;

import android.app.Application;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

public class JingCamApp extends Application {

    private static Toast mGlobalToast;
    private static JingCamApp mInstance;

    public static JingCamApp get() {
        return mInstance;
    }

    public JingCamApp() {
        mInstance = this;
    }

    public void showToast(int resId) {
        // One Toast is reused, so a new message replaces the one showing instead of queueing
        // behind it.
        if (mGlobalToast == null) {
            mGlobalToast = Toast.makeText(get(), "", Toast.LENGTH_SHORT);
        }
        mGlobalToast.setText(resId);
        mGlobalToast.show();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Thread.UncaughtExceptionHandler dueh =  Thread.getDefaultUncaughtExceptionHandler();
        // Avoids stacking a second CrashSaver on one already installed.
        if (dueh == null || !(dueh instanceof CrashSaver)) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashSaver(dueh));
        }

        MobclickAgent.onError(this);
    }


}
