/*
 * Gives each pager page a title and a fixed view setup sequence. onCreateView first stores the
 * host activity as mCtx and creates a ProgressDlg for it, then calls setView, initControl and
 * initData in that order. This lets subclasses use mCtx and the views found in initControl when
 * they load data.
 */
package com.belraria.videodownloader.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

public abstract class BaseFragment extends Fragment {
    public Context mCtx;
    public ProgressDlg mProgressDlg;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mCtx = getActivity();
        mProgressDlg = new ProgressDlg(mCtx);
        View view = setView(inflater);
        initControl(view);
        initData(view);
        return view;
    }

    public abstract String getTitle();

    public abstract View setView(LayoutInflater inflater);

    public abstract void initControl(View view);

    public abstract void initData(View view);
}
