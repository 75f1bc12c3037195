/*
 * Home page that shows one history row, the most recent download. refreshLastestItemView replaces
 * the contents of mArrayLatest and removeLastestItemView empties it, so these methods keep at most
 * one model there. Either method can be called before the view exists; the list still changes and
 * is shown later. initData binds the shared history adapter to the list and, if nothing was set
 * yet, loads the first page from the database.
 */
package com.belraria.videodownloader.fragment;

import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belraria.videodownloader.MyApplication;
import com.belraria.videodownloader.R;
import com.belraria.videodownloader.base.BaseFragment;
import com.belraria.videodownloader.viewmodel.DbViewModel;
import com.belraria.videodownloader.vo.VideoHistoryModel;

import java.util.ArrayList;
import java.util.List;

// The home page: the latest download's row.
public class UrlFragment extends BaseFragment {
    public RecyclerView rv_latest;
    public ArrayList<VideoHistoryModel> mArrayLatest = new ArrayList<>();
    public DownloadFragment.VideoHistoryAdapter mAdapter;

    @Override
    public String getTitle() {
        // Uses the application context, so it works even before the fragment is attached.
        return MyApplication.getContext().getString(R.string.home);
    }

    @Override
    public View setView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_url, null);
    }

    @Override
    public void initControl(View view) {
        rv_latest = view.findViewById(R.id.rv_latest);
        rv_latest.setLayoutManager(new LinearLayoutManager(mCtx));
    }

    @Override
    public void initData(View view) {
        mAdapter = new DownloadFragment.VideoHistoryAdapter(mCtx, mArrayLatest, view, true, null);
        rv_latest.setAdapter(mAdapter);
        // A row set before the view existed is the newer one: keep it.
        if (mArrayLatest.isEmpty()) {
            // Page 1 is sorted newest create_time first, so its first element is the latest
            // download.
            List<VideoHistoryModel> list = DbViewModel.sharedInstance().arrayVideoHistorys(1);
            if (!list.isEmpty()) {
                refreshLastestItemView(list.get(0));
            }
        }
    }

    public void refreshLastestItemView(VideoHistoryModel model) {
        mArrayLatest.clear();
        mArrayLatest.add(model);
        // The adapter is null until initData has run. The list still keeps the model, and it is
        // shown once the adapter is set.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    public void removeLastestItemView(VideoHistoryModel model) {
        // Clears only when the deleted model is the one shown, matched by history_id.
        if (!mArrayLatest.isEmpty() && mArrayLatest.get(0).history_id.equals(model.history_id)) {
            mArrayLatest.clear();
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        }
    }
}
