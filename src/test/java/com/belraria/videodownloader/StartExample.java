/*
 * Starts the app through startMain and prints the pager's page titles and each history row with
 * its creation time, title, size and finished state. It only shows what the app displays and
 * asserts nothing. Rows are read only after the history list has an adapter.
 */
package com.belraria.videodownloader;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.belraria.videodownloader.activity.MainActivity;
import com.belraria.videodownloader.fragment.DownloadFragment;
import com.belraria.videodownloader.vo.VideoHistoryModel;

import org.junit.Test;

/** Starts the app as Android would and prints what it shows: `mvn test -Dtest=StartExample`. */
public class StartExample extends AppTestCase {
    @Test
    public void start() {
        MainActivity activity = startMain();
        PagerAdapter pages = ((ViewPager) activity.findViewById(R.id.view_pager)).getAdapter();
        for (int i = 0; i < pages.getCount(); i++) {
            System.out.println("Page: " + pages.getPageTitle(i));
        }
        DownloadFragment history = activity.mDownloadFragment;
        waitUntil(() -> history.lv_videos.getAdapter() != null);
        System.out.println("History rows: " + history.mArrayDatas.size());
        for (VideoHistoryModel row : history.mArrayDatas) {
            // getMbSizeDesc gives one decimal, e.g. 2097152 bytes prints 2.0MB.
            System.out.println(row.create_time + "  " + row.getTitle() + "  " + row.getMbSizeDesc()
                    + (row.is_download_finished == 1 ? "  finished" : "  not finished"));
        }
    }
}
