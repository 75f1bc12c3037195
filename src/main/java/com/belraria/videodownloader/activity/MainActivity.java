/*
 * Hosts two pages in a ViewPager, the home fragment at index 0 and the downloads fragment at index
 * 1, with tab titles from each page's getTitle. The downloads fragment holds a reference to the
 * home fragment so it can change the home page's latest row. When back is pressed, the downloads
 * fragment is asked first, and it is detached from messages before the activity is destroyed.
 */
package com.belraria.videodownloader.activity;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.belraria.videodownloader.R;
import com.belraria.videodownloader.base.BaseFragment;
import com.belraria.videodownloader.fragment.DownloadFragment;
import com.belraria.videodownloader.fragment.UrlFragment;

public class MainActivity extends FragmentActivity {
    public DownloadFragment mDownloadFragment = new DownloadFragment();
    public UrlFragment mUrlFragment = new UrlFragment();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Linked before the adapter is set, so the reference is in place before either page is
        // created.
        mDownloadFragment.setUrlFragment(mUrlFragment);
        BaseFragment[] pages = {mUrlFragment, mDownloadFragment};
        ViewPager pager = findViewById(R.id.view_pager);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            public Fragment getItem(int position) {
                return pages[position];
            }
            public int getCount() {
                return pages.length;
            }
            public CharSequence getPageTitle(int position) {
                return pages[position].getTitle();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The back key first closes an open more-menu.
        if (!mDownloadFragment.isShowingMenuMoreDialog()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        mDownloadFragment.removeMessageClientThis();
        super.onDestroy();
    }
}
