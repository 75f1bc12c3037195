/*
 * Runs real downloads against a local HTTP server that serves 200000 random bytes, then checks the
 * download page, the saved files and the database. Each test starts the app in start(), queues
 * models through the fragment and polls with waitUntil. The hold flag freezes a transfer after its
 * first 8 KB so a test can act mid-download. The Range log shows resume and retry behaviour as a
 * sequence of requests.
 */
package com.belraria.videodownloader;

import static com.belraria.videodownloader.viewmodel.DbViewModel.*;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.*;
import static org.robolectric.shadows.ShadowDialog.getShownDialogs;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

import android.media.MediaMetadataRetriever;
import android.view.View;
import android.widget.*;

import com.belraria.videodownloader.fragment.DownloadFragment;
import com.belraria.videodownloader.vo.VideoHistoryModel;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.OutputStream;
import java.net.*;
import java.nio.file.*;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.LockSupport;

public class DownloadTest extends AppTestCase {
    byte[] data = new byte[200000];
    HttpServer s;
    // "path range" of each download request (thumbnails send no Range); a run first asks for byte 0
    List<String> log = new Vector<>();
    // while set, responses stop after their first 8 KB
    volatile boolean hold;
    DownloadFragment f;
    String url;

    // Serves data from the Range start (206 with Content-Range; 416 past its end) 8 KB a write; "/404" answers 404.
    @Before
    public void start() throws Exception {
        new Random().nextBytes(data);
        s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        s.setExecutor(Executors.newCachedThreadPool());
        s.createContext("/", x -> {
            String r = x.getRequestHeaders().getFirst("Range"), p = x.getRequestURI().getPath();
            // The regex keeps the first run of digits, so "bytes=8192-" gives 8192 and "bytes=0-0"
            // gives 0.
            int from = r == null ? 0 : Integer.parseInt(r.replaceAll("\\D*(\\d+).*", "$1"));
            if (r != null) {
                log.add(p + " " + r);
            }
            if (p.equals("/404") || from >= data.length) {
                // A start past the end answers 416 and /404 answers 404. A length of -1 sends no
                // body.
                x.sendResponseHeaders(from > 0 ? 416 : 404, -1);
            } else {
                x.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + (data.length - 1) + "/" + data.length);
                // Without Range the reply is a plain 200. Either way the length is what remains
                // from the start, e.g. 200000 - 8192 = 191808 when resuming at 8192.
                x.sendResponseHeaders(r != null ? 206 : 200, data.length - from);
                OutputStream o = x.getResponseBody();
                for (int i = from; i < data.length; i += 8192) {
                    o.write(data, i, Math.min(8192, data.length - i));
                    o.flush();
                    // Parks the server thread after each chunk while hold is set, so the client
                    // sees progress but never completion.
                    while (hold) {
                        LockSupport.parkNanos(1000000);
                    }
                }
            }
            x.close();
        });
        s.start();
        // Reads the bound port back, since port 0 let the system choose it.
        url = "http://" + s.getAddress().getAddress().getHostAddress() + ":" + s.getAddress().getPort();
        f = startMain().mDownloadFragment;
    }

    @After
    public void stop() {
        s.stop(0);
    }

    VideoHistoryModel model(String type, String path) {
        VideoHistoryModel m = new VideoHistoryModel();
        m.media_type = type;
        m.origin_url = m.video_url = url + path;
        return m;
    }

    View row(int id) {
        waitUntil(() -> f.lv_videos.getChildCount() > 0);
        return f.lv_videos.getChildAt(0).findViewById(id);
    }

    // held: returns once the first bytes came, else once finished
    VideoHistoryModel download(boolean held) {
        VideoHistoryModel m = model("mp4", "/a");
        hold = held;
        f.insertAndDownload(m);
        // The condition picks its target from held: some bytes received, or the model marked
        // finished.
        waitUntil(() -> held ? m.has_download_size > 0 : m.is_download_finished == 1);
        return m;
    }

    // waits until m finished, then checks its files
    void done(VideoHistoryModel m) throws Exception {
        waitUntil(() -> m.is_download_finished == 1);
        for (String p : m.getLocalPaths()) {
            assertArrayEquals(data, Files.readAllBytes(Paths.get(p)));
        }
    }

    @Test
    public void downloadOne() throws Exception {
        VideoHistoryModel m = download(true);
        assertSame(m, f.mArrayDatas.get(0));
        waitUntil(() -> ((ProgressBar) row(R.id.pb_progress)).getProgress() > 0);
        hold = false;
        done(m);
        // arrayVideoHistorys(1) reads the first page from the database, so this checks that the
        // finished flag was persisted, not only set on m.
        assertEquals(1, sharedInstance().arrayVideoHistorys(1).get(0).is_download_finished);
        assertEquals(1, sharedInstance().getIntParamValue(PN_SUCCESS_DOWNLOAD_TIMES));
    }

    @Test
    public void downloadBatch() throws Exception {
        List<VideoHistoryModel> l = Arrays.asList(model("jpg", "/1"), model("jpg", "/2"), model("mp4", "/3"));
        // The three models become one list row. Only the first model is checked, and its paths
        // must hold all three files.
        f.insertAndDownloadJpg(l);
        VideoHistoryModel m = l.get(0);
        done(m);
        assertEquals(1, f.mArrayDatas.size());
        assertEquals(3, m.getLocalPaths().length);
    }

    @Test
    public void pauseAndResume() throws Exception {
        VideoHistoryModel m = download(true);
        row(R.id.img_pause).performClick();
        hold = false;
        row(R.id.img_pause).performClick();
        done(m);
        // the second run asks for the rest only
        int from = Integer.parseInt(log.get(3).replaceAll("\\D", ""));
        assertTrue(log.size() == 4 && log.get(2).endsWith("=0-0") && from > 0 && from < data.length);
    }

    @Test
    public void failedEntryTapAsksAgain() {
        List<VideoHistoryModel> l = Arrays.asList(model("mp4", "/a"), model("mp4", "/404"));
        f.insertAndDownloadJpg(l);
        // The row ends unfinished because its /404 part failed.
        waitUntil(() -> !l.get(0).is_downloading);
        assertEquals(0, sharedInstance().arrayVideoHistorys(1).get(0).is_download_finished);
        row(R.id.ll_container).performClick();
        // the whole first file is not fetched again, the failed one is
        waitUntil(() -> log.size() == 4);
        // The first run probes and fetches /a, then probes /404. The tap adds only one more /404
        // probe and no request for /a.
        assertEquals("[/a bytes=0-0, /a bytes=0-, /404 bytes=0-0, /404 bytes=0-0]", log.toString());
    }

    @Test
    public void durationProbed() {
        // A duration of 125400 ms is stored as 125 s and shown as 02:05.
        ShadowMediaMetadataRetriever.addMetadata(url + "/a", MediaMetadataRetriever.METADATA_KEY_DURATION, "125400");
        download(false);
        waitUntil(() -> ((TextView) row(R.id.tv_time)).getText().toString().equals("02:05"));
        assertEquals(125, sharedInstance().arrayVideoHistorys(1).get(0).time);
    }

    @Test
    public void secondRegistrationGetsServiceRows() {
        VideoHistoryModel m = download(false);
        f.refreshListView();
        // refreshListView reloads rows from the database, so the list then holds an object other
        // than m.
        waitUntil(() -> f.mArrayDatas.size() == 1 && f.mArrayDatas.get(0) != m);
        f.removeMessageClientThis();
        // Unregistering and calling onServiceConnected again with the same binder registers the
        // fragment anew. The service then sends its own model m, which replaces the database copy.
        f.mServiceConnection.onServiceConnected(null, f.mServiceMessenger.getBinder());
        waitUntil(() -> f.mArrayDatas.get(0) == m);
        // the home row shows the service's copy too
        assertSame(m, f.mUrlFragment.mArrayLatest.get(0));
    }

    @Test
    public void allFinishedRateUsOnceAdWaitAfterFirst() {
        // The first finished download shows one dialog at once and a second after 16 s of
        // main-looper time. The next download adds none either at once or after the wait, so the
        // shown count stays 2.
        for (int i = 1; i < 3; i++) {
            download(false);
            assertEquals(i, getShownDialogs().size());
            idleMainLooper(16, SECONDS);
            assertEquals(2, getShownDialogs().size());
        }
    }
}
