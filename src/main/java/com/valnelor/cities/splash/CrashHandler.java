package com.valnelor.cities.splash;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

/**
 * Counts the crashes since the home screen was last shown, in a preferences file of its own so
 * the count outlives the crashed process, and passes each crash on to the handler that was there
 * before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final String PREFERENCES_NAME = "crashes";
    private static final String KEY_COUNT = "count";

    private final SharedPreferences mPreferences;
    private final Thread.UncaughtExceptionHandler mPreviousHandler;

    public CrashHandler(Context context, Thread.UncaughtExceptionHandler previousHandler) {
        mPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        mPreviousHandler = previousHandler;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        // The previous handler runs in finally, so a failure to count or log still lets the crash
        // go on as it would without this handler.
        try {
            int count = mPreferences.getInt(KEY_COUNT, 0) + 1;
            // commit, not apply: the process ends right after this.
            mPreferences.edit().putInt(KEY_COUNT, count).commit();
            Log.e("CrashHandler", "crash " + count + " since the home screen was shown", throwable);
        } finally {
            // Null when no default handler was set before this one.
            if (mPreviousHandler != null) {
                mPreviousHandler.uncaughtException(thread, throwable);
            }
        }
    }

    /**
     * Drops the count instead of setting it to 0; a missing key reads as 0 anyway. apply is enough
     * because the process keeps running.
     */
    public void clearCrashes() {
        mPreferences.edit().remove(KEY_COUNT).apply();
    }
}
