// Stand-in for a.d.a.c_2, the download task of a library that can't be had (obfuscated, not
// served). Downloads url to path over HttpURLConnection on its own thread, resuming with Range.
package a.d.a;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class c_2 implements Runnable {
    // Called on the main thread.
    public interface Listener {
        // at most five times a second; total is -1 when the length is unknown
        void onProgress(long done, long total);
        // not called for a paused run
        void onEnd(boolean ok);
    }

    public String url, path;
    public Listener listener;
    public volatile Thread thread;
    public Handler handler = new Handler(Looper.getMainLooper());

    public c_2(String url, String path, Listener listener) {
        this.url = url;
        this.path = path;
        this.listener = listener;
    }

    // start
    public void w() {
        thread = new Thread(this);
        thread.start();
    }

    // pause: the run stops after its current read, leaving the partial file
    public void t() {
        thread = null;
    }

    // ready a paused task: nothing to reset, each w() continues from the file's length
    public void u() {
    }

    @Override
    public void run() {
        Thread me = Thread.currentThread();
        boolean ok = false;
        // one run per file: a resumed run waits for the paused one to stop writing
        synchronized (path.intern()) {
            try {
                long done = new File(path).length();
                HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
                c.setReadTimeout(30000);
                c.setRequestProperty("Range", "bytes=" + done + "-");
                // 416: nothing past the file's end, so it is whole (getInputStream then throws)
                ok = c.getResponseCode() == 416;
                if (c.getResponseCode() != 206) {
                    done = 0;
                }
                InputStream in = c.getInputStream();
                long total = c.getContentLengthLong();
                if (total >= 0) {
                    total += done;
                }
                OutputStream out = new FileOutputStream(path, done > 0);
                byte[] buf = new byte[16384];
                long last = 0;
                int n;
                while ((n = in.read(buf)) > 0 && thread == me) {
                    out.write(buf, 0, n);
                    done += n;
                    if (System.currentTimeMillis() - last >= 200) {
                        last = System.currentTimeMillis();
                        long d = done, t = total;
                        handler.post(() -> listener.onProgress(d, t));
                    }
                }
                out.close();
                c.disconnect();
                ok = n < 0 && (total < 0 || done == total);
            } catch (Exception e) {
            }
        }
        boolean r = ok;
        if (ok || thread == me) {
            handler.post(() -> listener.onEnd(r));
        }
    }
}
