/*
 * Sets up the app-wide context, the download library and activity tracking when the process
 * starts. getContext returns the Application object itself, which SpUtils, Utility and DbViewModel
 * rely on, so it is null until onCreate has run. The lifecycle callbacks write the last resumed
 * activity and the background flag into GlobalSetting's static fields.
 */
package com.belraria.videodownloader;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.belraria.videodownloader.utils.GlobalSetting;
import com.liulishuo.filedownloader.FileDownloader;

public class MyApplication extends Application {
    private static Context mContext;
    /**
     * Counts activities between onActivityStarted and onActivityStopped. For example, A starts
     * (1), B starts (2) and A stops (1, still in the foreground); B then stops (0), so the app is
     * in the background.
     */
    private int mStartedActivities;

    public static Context getContext() {
        return mContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this;
        // Initialises the library that DownloadService later creates its tasks from.
        FileDownloader.setup(this);
        // Keeps the activity in front and whether the app went to the background current.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            public void onActivityResumed(Activity activity) {
                GlobalSetting.activityCurrent = activity;
            }
            public void onActivityStarted(Activity activity) {
                mStartedActivities++;
                GlobalSetting.isAppEnterBackground = false;
            }
            public void onActivityStopped(Activity activity) {
                GlobalSetting.isAppEnterBackground = --mStartedActivities == 0;
            }
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }
            public void onActivityPaused(Activity activity) {
            }
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }
}
