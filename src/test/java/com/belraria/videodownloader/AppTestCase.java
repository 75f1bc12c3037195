package com.belraria.videodownloader;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.IBinder;
import android.os.Looper;

import com.belraria.videodownloader.activity.MainActivity;
import com.belraria.videodownloader.service.DownloadService;
import com.belraria.videodownloader.utils.GoogleAdsUtils;
import com.belraria.videodownloader.viewmodel.DbViewModel;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;

/** Runs each test in a fresh app: the app's singletons outlive Robolectric's per-test application. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    @Before
    public void resetSingletons() {
        ReflectionHelpers.setStaticField(DbViewModel.class, "sInstance", null);
        ReflectionHelpers.setStaticField(GoogleAdsUtils.class, "sInstance", null);
    }

    /** Does Android's part (binding DownloadService), then starts the app's launcher activity. */
    public static MainActivity startMain() {
        Application app = RuntimeEnvironment.getApplication();
        IBinder binder = Robolectric.setupService(DownloadService.class).onBind(null);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadService.class), binder);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil(() -> activity.mDownloadFragment.mServiceMessenger != null);
        return activity;
    }

    /** Runs the main looper until done holds, giving background threads 10 s at most. */
    public static void waitUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
