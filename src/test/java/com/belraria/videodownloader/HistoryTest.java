/*
 * Checks the history page's paging, ordering and row binding against rows written straight to the
 * database before the app starts. save() gives each row a letter from its index as title and id.
 * Its create_time drops by one every two indexes, so the expected order can be spelled as a string
 * of letters. until() runs the refresh layout's delayed work while polling.
 */
package com.belraria.videodownloader;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.belraria.videodownloader.fragment.DownloadFragment;
import com.belraria.videodownloader.viewmodel.DbViewModel;
import com.belraria.videodownloader.vo.VideoHistoryModel;
import com.scwang.smart.refresh.layout.constant.RefreshState;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.function.BooleanSupplier;

public class HistoryTest extends AppTestCase {
    @Test
    public void startShowsTwoPages() {
        var a = startMain();
        var p = ((ViewPager) a.findViewById(R.id.view_pager)).getAdapter();
        assertEquals("Home", p.getPageTitle(0));
        assertEquals("History", p.getPageTitle(1));
        assertTrue(a.mDownloadFragment.isDownloadListIsEmpty());
    }

    // 20 a page, newest first; of two rows saved in the same second the later is newer.
    @Test
    public void loadMorePagesAndRefresh() {
        for (int i = 0; i < 25; i++) {
            save(i, i % 3 == 0 ? "mp4" : "jpg", null, 9, i % 2);
        }
        var a = startMain();
        DownloadFragment h = a.mDownloadFragment;
        var l = h.refreshLayout;
        // create_time is 50 - i/2, so a and b share 50, c and d share 49, and so on. Newest first,
        // with the later of each pair first, gives "ba", "dc" and so on, ending with y alone at
        // 38.
        String all = "badcfehgjilknmporqtsvuxwy";
        until(() -> titles(h).equals(all.substring(0, 20)));
        assertFalse(h.isDownloadListIsEmpty());
        assertEquals("b", a.mUrlFragment.mArrayLatest.get(0).title);
        // The first load-more appends the last 5 rows. The second finds none, and the footer says
        // so.
        assertTrue(l.autoLoadMore());
        until(() -> titles(h).equals(all) && l.getState() == RefreshState.None);
        assertTrue(l.autoLoadMore());
        TextView footer = ReflectionHelpers.getField(l.getRefreshFooter(), "mTitleText");
        until(() -> footer.getText().equals("No More Data"));
        assertEquals(all, titles(h));
        // A refresh goes back to just the first page of 20.
        h.refreshListView();
        until(() -> titles(h).equals(all.substring(0, 20)));
    }

    // One holder rebound row by row, as the list recycles it.
    @Test
    public void rowsShowTypeSizeTimeAndState() {
        save(0, "mp4", null, 65, 1);
        save(1, "jpg", null, 65, 0);
        save(2, "mp4", "[{'media_type':'mp4'},{'media_type':'jpg'}]", 0, 0);
        save(3, "mp4", "[{'media_type':'mp4'},{'media_type':'mp4'}]", 0, 1);
        save(4, "jpg", "[{'media_type':'jpg'},{'media_type':'jpg'}]", 0, 1);
        save(5, "mp3", null, 0, 1);
        DownloadFragment h = startMain().mDownloadFragment;
        until(() -> h.mArrayDatas.size() == 6);
        var ad = h.mAdapterVideoHistrory;
        // Each row adds its icon code, title, size text, time text, time visibility (0 visible, 4
        // invisible, 8 gone) and pause icon code. Rows bind in the order b, a, d, c, f, e.
        // Unfinished rows show downloaded/total and the play-circle icon, and the jpg rows b and e
        // hide their time entirely.
        var v = ad.createViewHolder(h.lv_videos, 0);
        String s = "";
        for (int i = 0; i < 6; i++) {
            ad.bindViewHolder(v, i);
            s += ";" + id(v.img_media_type) + v.tv_user_name.getText() + v.tv_size.getText() + v.tv_time.getText()
                    + v.tv_time.getVisibility() + id(v.img_pause);
        }
        int w = R.mipmap.full_start_circle_filled, m = R.mipmap.multiply_media;
        assertEquals(";-1b1.0MB/2.0MB01:058" + w + ";" + R.mipmap.video + "a2.0MB01:0500;"
                + R.mipmap.video + "d2.0MB40;" + m + "c1.0MB/2.0MB4" + w + ";"
                + R.mipmap.music + "f2.0MB40;" + m + "e2.0MB80", s);
    }

    static void save(int i, String type, String url, int time, int done) {
        VideoHistoryModel m = new VideoHistoryModel();
        m.history_id = m.title = "" + (char) ('a' + i);
        m.create_time = "" + (50 - i / 2);
        m.media_type = type;
        m.video_url = url;
        m.time = time;
        m.is_download_finished = done;
        // 2 << 20 is 2097152 bytes, shown as 2.0MB, and 1 << 20 shows as 1.0MB.
        m.size = 2 << 20;
        m.has_download_size = 1 << 20;
        DbViewModel.sharedInstance().updateVideoHistory(m);
    }

    // waitUntil, running the layout's animations and delays too.
    static void until(BooleanSupplier c) {
        waitUntil(() -> {
            // Advances the main looper's clock 100 ms per poll so that posted delays and
            // animations come due.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            return c.getAsBoolean();
        });
    }

    static String titles(DownloadFragment h) {
        String s = "";
        for (VideoHistoryModel m : h.mArrayDatas) {
            s += m.title;
        }
        return s;
    }

    static int id(ImageView v) {
        // -1 when not VISIBLE, 0 when visible with no drawable, otherwise the resource id the
        // drawable was loaded from.
        return v.getVisibility() != 0 ? -1 : v.getDrawable() == null ? 0 : shadowOf(v.getDrawable()).getCreatedFromResId();
    }
}
