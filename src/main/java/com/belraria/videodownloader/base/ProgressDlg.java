/*
 * Runs work off the main thread behind an optional modal spinner. showDialog(events, isShow) shows
 * the spinner and runs doInBackground on a cached pool shared by all instances. It then posts to
 * the main looper, which closes the dialog and passes the result to onMainExecute.
 */
package com.belraria.videodownloader.base;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Window;
import android.widget.ProgressBar;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ProgressDlg {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private final Context mCtx;
    private Dialog mDialog;

    public ProgressDlg(Context ctx) {
        mCtx = ctx;
    }

    public void showDialog() {
        // Each call builds a new dialog and replaces mDialog, so closeProgressDlg only dismisses
        // the most recent one.
        mDialog = new Dialog(mCtx);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(new ProgressBar(mCtx));
        // Back and outside touches can't close it; only closeProgressDlg does.
        mDialog.setCancelable(false);
        mDialog.show();
    }

    public void closeProgressDlg() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    // doInBackground runs on a shared pool; its result goes to onMainExecute on the main thread.
    public void showDialog(EventsInProgressDlg events, boolean isShow) {
        if (isShow) {
            showDialog();
        }
        Handler main = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(() -> {
            // Called with no arguments.
            Object result = events.doInBackground();
            main.post(() -> {
                // Runs even when isShow was false, so it dismisses any dialog this object showed
                // earlier.
                closeProgressDlg();
                events.onMainExecute(result);
            });
        });
    }

    public interface EventsInProgressDlg {
        Object doInBackground(String... args);

        void onMainExecute(Object result);
    }
}
