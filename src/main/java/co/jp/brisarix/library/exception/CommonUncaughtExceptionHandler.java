/*
 * Logs an uncaught exception, stops every service class registered through
 * addStopServiceOnCatchException, and then hands the same thread and exception to the default
 * handler that was in place when this object was built. Services are registered beforehand into a
 * lazily created list, and the application context given at construction is used both to build the
 * stop intents and to stop them. A failure while stopping services is logged and swallowed, so the
 * saved handler still runs.
 */
package co.jp.brisarix.library.exception;

import android.content.Context;
import android.content.Intent;

import co.jp.brisarix.library.util.CommonLogging;

import java.util.ArrayList;

public class CommonUncaughtExceptionHandler implements java.lang.Thread.UncaughtExceptionHandler {
    private String TAG = CommonUncaughtExceptionHandler.class.getName();
    private Thread.UncaughtExceptionHandler savedUncaughtExceptionHandler = null;
    private Context mAppCtx = null;
    private ArrayList<Class<?>> mStopServiceClassArray = null;

    public CommonUncaughtExceptionHandler(Context applicationContext) {
        super();

        mAppCtx = applicationContext;
        savedUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    public void addStopServiceOnCatchException(Class<?> serviceClass) {
        if (mStopServiceClassArray == null) {
            mStopServiceClassArray = new ArrayList<>();
        }
        mStopServiceClassArray.add(serviceClass);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        CommonLogging.logger(0, TAG, ex);

        try {
            // The list stays null until the first registration, so with no services registered the
            // loop is skipped entirely.
            if (mStopServiceClassArray != null && mStopServiceClassArray.size() > 0) {
                for (int idx = 0; idx < mStopServiceClassArray.size(); ++idx) {
                    Class<?> oneClass = mStopServiceClassArray.get(idx);
                    if (oneClass != null) {
                        Intent serviceIntent = new Intent(mAppCtx, oneClass);
                        mAppCtx.stopService(serviceIntent);
                    }
                }
            }
        } catch (Exception btEx) {
            // Catching here means a failure to stop one service skips the rest but still lets the
            // saved handler run below.
            btEx.printStackTrace();
            CommonLogging.logger(0, TAG, btEx);
        }

        savedUncaughtExceptionHandler.uncaughtException(thread, ex);
    }
}
