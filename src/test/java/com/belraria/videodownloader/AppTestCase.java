package com.belraria.videodownloader;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import com.belraria.videodownloader.activity.MainActivity;
import com.belraria.videodownloader.service.DownloadService;
import com.belraria.videodownloader.utils.GoogleAdsUtils;
import com.belraria.videodownloader.viewmodel.DbViewModel;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.MessageSnapshotGate;
import com.liulishuo.filedownloader.message.MessageSnapshotFlow;
import com.liulishuo.filedownloader.services.FileDownloadService.SeparateProcessService;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;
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

    // so that the next test's app binds its own FileDownloader service
    @After
    public void unbindDownloader() {
        FileDownloader.getImpl().unBindService();
    }

    /** Does Android's part (binding DownloadService and FileDownloader's), then starts the app's launcher activity. */
    public static MainActivity startMain() {
        Application app = RuntimeEnvironment.getApplication();
        IBinder binder = Robolectric.setupService(DownloadService.class).onBind(null);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadService.class), binder);
        Intent fd = new Intent(app, SeparateProcessService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(fd, fd.getComponent(),
                Robolectric.setupService(SeparateProcessService.class).onBind(fd));
        // its service runs in this process: its messages go straight to the app's side, at once (the
        // main looper's clock stands still); the disk has room
        MessageSnapshotFlow.getImpl().setReceiver(new MessageSnapshotGate());
        FileDownloader.setGlobalPost2UIInterval(0);
        ShadowStatFs.registerStats("/", 1000, 1000, 1000);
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
