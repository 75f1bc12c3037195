/*
 * Bound service that downloads the files of history entries and reports to registered clients
 * through Messengers, with client messages handled on the main looper. A client sends what 2 to
 * register and gets a 22 reply listing every model handed over so far. It sends what 3 to drop all
 * clients, or what 259 with a "model" bundle to start a download. download fetches a model's urls
 * one after another and posts what 1 on each progress step and at the end; what 261 follows a
 * success that leaves no model downloading.
 */
package com.belraria.videodownloader.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.belraria.videodownloader.viewmodel.DbViewModel;
import com.belraria.videodownloader.vo.VideoHistoryModel;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadLargeFileListener;
import com.liulishuo.filedownloader.FileDownloader;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

public class DownloadService extends Service {
    /**
     * Reply Messengers of registered clients; a client whose send throws RemoteException is
     * removed.
     */
    public ArrayList<Messenger> mClients = new ArrayList<>();
    // every model handed over, by history_id
    public LinkedHashMap<String, VideoHistoryModel> mModels = new LinkedHashMap<>();
    public Messenger mMessenger = new Messenger(new Handler(Looper.getMainLooper(), msg -> {
        if (msg.what == 2) {
            mClients.add(msg.replyTo);
            Bundle bd = new Bundle();
            bd.putSerializable("arrayVideos", new ArrayList<>(mModels.values()));
            try {
                msg.replyTo.send(Message.obtain(null, 22, bd));
            } catch (RemoteException e) {
                mClients.remove(msg.replyTo);
            }
        } else if (msg.what == 3) {
            mClients.clear();
        } else if (msg.what == 259) {
            VideoHistoryModel model = (VideoHistoryModel) ((Bundle) msg.obj).getSerializable("model");
            mModels.put(model.history_id, model);
            model.is_downloading = true;
            download(model, 0, 0);
        }
        return true;
    }));

    @Override
    public IBinder onBind(Intent intent) {
        return mMessenger.getBinder();
    }

    // downloads entry i of the model; base = bytes of the entries before it
    public void download(VideoHistoryModel model, int i, long base) {
        // Urls and local paths are read by the same index, so entry i of one belongs to entry i of
        // the other.
        String[] urls = model.getMediaUrls();
        String path = model.getLocalPaths()[i];
        BaseDownloadTask task = FileDownloader.getImpl().create(urls[i]).setPath(path);
        task.setListener(new FileDownloadLargeFileListener() {
            @Override
            protected void progress(BaseDownloadTask task, long done, long total) {
                // Sizes are cumulative over the whole model. For example, with entry 0 finished at
                // 4000 bytes and entry 1 at 500 of 1000, has_download_size is 4500 and size is
                // 5000.
                model.has_download_size = base + done;
                model.size = base + total;
                // Every entry counts equally, whatever its byte size. For example, with 3 urls,
                // entry 1 at 50 of 100 gives (1 + 0.5) / 3 = 0.5.
                model.download_percent = (i + (float) done / total) / urls.length;
                send(1, model);
            }

            @Override
            protected void completed(BaseDownloadTask task) {
                onEnd(true);
            }

            @Override
            protected void error(BaseDownloadTask task, Throwable e) {
                onEnd(false);
            }

            public void onEnd(boolean ok) {
                long size = base + new File(path).length();
                // A successful entry that isn't the last starts the next one, using the file's
                // length on disk plus base as the new base. An error ends the chain at once.
                if (ok && i + 1 < urls.length) {
                    download(model, i + 1, size);
                    return;
                }
                // On error the model is only marked as not downloading and reported; nothing is
                // written to the database.
                model.is_downloading = false;
                if (ok) {
                    model.size = model.has_download_size = size;
                    model.download_percent = 1;
                    model.is_download_finished = 1;
                    DbViewModel db = DbViewModel.sharedInstance();
                    db.updateVideoHistory(model);
                    // A success counter kept in the params table. A missing value reads as 0, so
                    // the first success stores 1.
                    db.setIntParamValue(DbViewModel.PN_SUCCESS_DOWNLOAD_TIMES,
                            db.getIntParamValue(DbViewModel.PN_SUCCESS_DOWNLOAD_TIMES) + 1);
                }
                send(1, model);
                if (!ok) {
                    return;
                }
                // mModels keeps finished models too, so this checks every model handed over. Only
                // the download that finishes last sends 261.
                for (VideoHistoryModel it : mModels.values()) {
                    if (it.is_downloading) {
                        return;
                    }
                }
                send(261, model);
            }

            // a pause sends nothing, nor do these
            @Override
            protected void paused(BaseDownloadTask task, long done, long total) {
            }

            @Override
            protected void pending(BaseDownloadTask task, long done, long total) {
            }

            @Override
            protected void warn(BaseDownloadTask task) {
            }
        });
        model.downloadTask = task;
        task.start();
    }

    /**
     * Every client gets a message carrying the same Bundle. A client whose send fails is dropped
     * through the iterator, which avoids a ConcurrentModificationException.
     */
    public void send(int what, VideoHistoryModel model) {
        Bundle bd = new Bundle();
        bd.putSerializable("model", model);
        for (Iterator<Messenger> it = mClients.iterator(); it.hasNext(); ) {
            try {
                it.next().send(Message.obtain(null, what, bd));
            } catch (RemoteException e) {
                it.remove();
            }
        }
    }
}
