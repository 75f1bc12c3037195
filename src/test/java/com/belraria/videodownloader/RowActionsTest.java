/*
 * Checks what tapping a history row and its more menu do. The rows are finished rows written to
 * the database, each with small files in the saved directory, before the app starts. row() builds
 * each such row and vh() waits for the list to bind a position. preview() takes the next started
 * activity, asserts it is the preview screen and builds it to reach its media views.
 */
package com.belraria.videodownloader;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.VideoView;

import com.belraria.videodownloader.activity.MainActivity;
import com.belraria.videodownloader.activity.MultiplyPreviewActivity;
import com.belraria.videodownloader.fragment.DownloadFragment.VideoHistoryAdapter;
import com.belraria.videodownloader.utils.Utility;
import com.belraria.videodownloader.viewmodel.DbViewModel;
import com.belraria.videodownloader.vo.VideoHistoryModel;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.model.FileDownloadStatus;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;

public class RowActionsTest extends AppTestCase {
    // a finished row with a small file for each name
    static VideoHistoryModel row(String type, String url, String... names) throws Exception {
        VideoHistoryModel m = new VideoHistoryModel();
        m.history_id = Utility.getGUID();
        m.media_type = type;
        m.video_url = url;
        // A chained assignment sets both time and the finished flag to 1.
        m.time = m.is_download_finished = 1;
        String p = "";
        for (String n : names) {
            File f = new File(Utility.getSavedDir(), n);
            Files.write(f.toPath(), new byte[9]);
            p += "," + f;
        }
        // Drops the leading comma, so names 0.jpg and 1.jpg give "dir/0.jpg,dir/1.jpg", the form
        // getLocalPaths splits.
        m.local_file_path = p.substring(1);
        DbViewModel.sharedInstance().updateVideoHistory(m);
        return m;
    }

    static VideoHistoryAdapter.ViewHolder vh(MainActivity a, int i) {
        Object[] h = {null};
        // Assigns inside the condition, so the holder returned is the one found on the poll that
        // passed.
        waitUntil(() -> (h[0] = a.mDownloadFragment.lv_videos.findViewHolderForAdapterPosition(i)) != null);
        return (VideoHistoryAdapter.ViewHolder) h[0];
    }

    // the preview the app started: its media views
    static ViewGroup preview(MainActivity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(MultiplyPreviewActivity.class.getName(), i.getComponent().getClassName());
        ViewGroup v = Robolectric.buildActivity(MultiplyPreviewActivity.class, i).setup().get().findViewById(android.R.id.content);
        // The media views sit two levels below the content view.
        return (ViewGroup) ((ViewGroup) v.getChildAt(0)).getChildAt(0);
    }

    @Test
    public void rowTap() throws Exception {
        // A socket that is never accepted keeps the resumed download from finishing or failing
        // during the test.
        ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress()); // never answers
        VideoHistoryModel d = row("jpg", "http://" + s.getInetAddress().getHostAddress() + ":" + s.getLocalPort(), "d.jpg");
        d.is_download_finished = 0; // and not on disk yet: the downloader takes a file there as done
        DbViewModel.sharedInstance().updateVideoHistory(d);
        new File(d.local_file_path).delete();
        new File(row("jpg", "x", "g.jpg").local_file_path).delete();
        row("mp4", "v", "v.mp4");
        row("jpg", "[{\"media_type\":\"jpg\"},{\"media_type\":\"jpg\"}]", "0.jpg", "1.jpg");
        MainActivity a = startMain();
        // Positions run in reverse save order: 0 is the two-image batch, 1 the mp4, 2 g.jpg and 3
        // the unfinished d.
        vh(a, 0).ll_container.performClick();
        ViewGroup ll = preview(a);
        assertEquals(2, ll.getChildCount());
        assertTrue(ll.getChildAt(1) instanceof ImageView);
        vh(a, 1).ll_container.performClick();
        // The single mp4 opens a preview whose VideoView is already playing.
        assertTrue(((VideoView) preview(a).getChildAt(0)).isPlaying());
        vh(a, 2).ll_container.performClick();
        // g.jpg's file was deleted, so its finished row reports the missing file.
        assertEquals("File not found", ShadowToast.getTextOfLatestToast());
        vh(a, 3).ll_container.performClick(); // continues it
        // until the downloader runs it, so that the pause below stops it and no late start outlives the test
        waitUntil(() -> a.mDownloadFragment.mArrayDatas.get(3).downloadTask instanceof BaseDownloadTask t
                && t.getStatus() == FileDownloadStatus.started);
        vh(a, 3).ll_container.performClick();
        // A second tap while the task runs only shows a toast.
        assertEquals("The file is still downloading", ShadowToast.getTextOfLatestToast());
        vh(a, 3).img_pause.performClick();
    }

    @Test
    public void moreMenu() throws Exception {
        VideoHistoryModel m = row("jpg", "x", "m.jpg");
        MainActivity a = startMain();
        var ad = a.mDownloadFragment.mAdapterVideoHistrory;
        vh(a, 0).img_more.performClick();
        assertTrue(ad.mMenuMore.isShowing());
        a.onBackPressed();
        // Back closes only the menu, and the activity keeps running.
        assertFalse(ad.mMenuMore.isShowing() || a.isFinishing());
        for (int i = 0; i < 3; i++) {
            vh(a, 0).img_more.performClick();
            ((ViewGroup) ad.mMenuMore.mPopup.getContentView()).getChildAt(i).performClick();
            if (i == 0) {
                // Consumes the preview started by the first item, so the next started activity
                // read below is the share chooser.
                preview(a);
            }
        }
        Intent c = shadowOf(a).getNextStartedActivity(), send = c.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER + Intent.ACTION_SEND, c.getAction() + send.getAction());
        // The shared file goes out as a content: URI.
        assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM).toString().startsWith("content:"));
        assertTrue(a.mDownloadFragment.mArrayDatas.isEmpty() && a.mUrlFragment.mArrayLatest.isEmpty());
        // Deleting removes the row from both lists and from the database, and removes its file
        // from disk.
        assertTrue(DbViewModel.sharedInstance().arrayVideoHistorys(1).isEmpty() && !new File(m.local_file_path).exists());
    }
}
