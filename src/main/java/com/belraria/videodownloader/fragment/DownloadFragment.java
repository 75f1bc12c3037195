/*
 * Shows the user's download history as a paged list and keeps each row in step with a bound
 * DownloadService. At setup it binds and starts the service, then registers mHandle as a reply
 * Messenger so the service can push per-item progress (what 1), bulk state (what 22) and
 * completion (what 261) messages. The handler patches mArrayDatas in place, notifies the adapter
 * and mirrors row 0 into mUrlFragment. New downloads enter through insertAndDownload or
 * insertAndDownloadJpg, which save a database record, prepend it to the list and send message 259
 * to the service. The nested VideoHistoryAdapter holds the same list instance as the fragment, so
 * both see every insertion and removal.
 */
package com.belraria.videodownloader.fragment;

import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.belraria.videodownloader.MyApplication;
import com.belraria.videodownloader.R;
import com.belraria.videodownloader.activity.MultiplyPreviewActivity;
import com.belraria.videodownloader.base.BaseFragment;
import com.belraria.videodownloader.base.ProgressDlg;
import com.belraria.videodownloader.itemspace.SpaceItemDecoration;
import com.belraria.videodownloader.nativetemplates.NativeTemplateStyle;
import com.belraria.videodownloader.nativetemplates.TemplateView;
import com.belraria.videodownloader.service.DownloadService;
import com.belraria.videodownloader.thirdpackage.customview.CircleImageView;
import com.belraria.videodownloader.thirdpackage.customview.circleprogress.CircleProgressView;
import com.belraria.videodownloader.utils.FileUtils;
import com.belraria.videodownloader.utils.FirebaseUtils;
import com.belraria.videodownloader.utils.GlobalSetting;
import com.belraria.videodownloader.utils.GoogleAdsUtils;
import com.belraria.videodownloader.utils.ImageLoadingUtils;
import com.belraria.videodownloader.utils.SpUtils;
import com.belraria.videodownloader.utils.StringUtils;
import com.belraria.videodownloader.utils.Utility;
import com.belraria.videodownloader.view.BasePopupView;
import com.belraria.videodownloader.view.PopupMenuMore;
import com.belraria.videodownloader.view.ViewUtils;
import com.belraria.videodownloader.viewmodel.DbViewModel;
import com.belraria.videodownloader.vo.VideoHistoryModel;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@ContentView(R.layout.fragment_download)
public class DownloadFragment extends BaseFragment {
    @ViewInject(R.id.lv_videos)
    public RecyclerView lv_videos;
    @ViewInject(R.id.refreshLayout)
    public SmartRefreshLayout refreshLayout;
    @ViewInject(R.id.media_view)
    public MediaView media_view;
    @ViewInject(R.id.my_template)
    public TemplateView template;
    public static final String TAG = DownloadFragment.class.getName();
    public final int MENU_PLAY = 1;
    public final int MENU_SHARE = 2;
    public final int MENU_DELETE = 3;
    /**
     * Created in initData; insertAndDownload checks it for null because records can arrive before
     * the list has been set up.
     */
    public VideoHistoryAdapter mAdapterVideoHistrory;
    /**
     * The same instance is handed to the adapter, so adding, replacing or removing here changes
     * what the RecyclerView shows once it is notified. Index 0 is the newest record and is the row
     * mirrored into mUrlFragment.
     */
    public ArrayList<VideoHistoryModel> mArrayDatas = new ArrayList<>();
    /**
     * One-based page index passed to arrayVideoHistorys; page 1 replaces the list contents and
     * every later page appends to them.
     */
    public int nPageNum = 1;
    public VideoHistoryModel mVideoHistroyWaitDownload;
    /**
     * Non-null only while the short dialog before an interstitial is visible; both ad paths in
     * mHandle check it so they never open a second dialog on top of the first.
     */
    public ProgressDlg mProgAdsDlg ;
    /**
     * Set in onServiceConnected and cleared on disconnect; every send checks it for null, so a
     * message sent before binding finishes is dropped without an error.
     */
    public Messenger mServiceMessenger;
    public ServiceConnection mServiceConnection;
    /**
     * Supplied through setUrlFragment; it receives the newest row whenever row 0 is inserted or
     * refreshed.
     */
    public UrlFragment mUrlFragment;


    @Override
    public String getTitle() {
        // Reads the string through the application context instead of mCtx.
        return MyApplication.getContext().getResources().getString(R.string.history);
    }

    @Override
    public void initControl(View view) {
        // The ad media view is hidden from the start; native ads are shown through the template
        // view instead.
        media_view.setVisibility(View.GONE);
        // Pull-to-refresh is turned off, so paging is driven only by load-more; the refresh
        // listener below only closes the header.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // finish the refresh, delayed by at most 300 ms since the layout was last opened
                refreshLayout.finishRefresh();
            }
        });

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // The page number is advanced before the query, so queryHistoryVideo sees a value
                // above 1 and appends instead of replacing.
                nPageNum++;
                queryHistoryVideo();
            }
        });

        // Two density-independent pixels of spacing between rows, converted to pixels for this
        // screen.
        lv_videos.addItemDecoration(new SpaceItemDecoration(Utility.dip2px(mCtx, 2.0F)));

        mServiceConnection = new ServiceConnection() {
            public void onServiceConnected(ComponentName className, IBinder service) {
                mServiceMessenger = new Messenger(service);
                try {
                    // register this fragment's handler as a client of the service
                    Message msgregist = Message.obtain(null, 2);
                    // replyTo carries mHandle to the service, which uses it to post progress and
                    // state messages back into this fragment.
                    msgregist.replyTo = new Messenger(mHandle);
                    mServiceMessenger.send(msgregist);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            public void onServiceDisconnected(ComponentName className) {
                mServiceMessenger = null;
            }
        };
        // BIND_AUTO_CREATE creates the service if needed; startService also starts it so it can
        // outlive this binding. On newer Android versions startService can throw while the app is
        // in the background, so that failure is only printed.
        Intent service = new Intent(mCtx,DownloadService.class);
        mCtx.bindService(service,mServiceConnection, Context.BIND_AUTO_CREATE);
        try {
            mCtx.startService(service);
        }catch (Exception exception){
            exception.printStackTrace();
        }

    }

    @Override
    public void initData(View view) {
        // isFromHome is false here, so every row shows its "more" button.
        mAdapterVideoHistrory = new VideoHistoryAdapter(mCtx,mArrayDatas,view,false,this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mCtx);
        lv_videos.setLayoutManager(layoutManager);
        lv_videos.setAdapter(mAdapterVideoHistrory);
        // First load: nPageNum is still 1, so the list is filled from the first page.
        queryHistoryVideo();

    }

    public void onFragmentClicked() {
    }

    @Override
    public View setView(LayoutInflater inflater){
        // Inflates the layout named by @ContentView and injects the annotated view fields in one
        // step.
        return x.view().inject(this,inflater,null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // unbindService throws if the connection is not bound, so the failure is swallowed to let
        // destruction finish.
        if(mServiceConnection != null){
            try {
                mCtx.unbindService(mServiceConnection);
            }catch (Exception err){
            }
        }
    }

    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * creates the fragment. Every list change from the service therefore happens on that thread,
     * as RecyclerView notifications need.
     */
    public Handler mHandle = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
             if(msg.what == 1){
                // progress update of a single download
                Bundle data = (Bundle) msg.obj;
                VideoHistoryModel model = (VideoHistoryModel) data.getSerializable("model");
                for (int dex = 0; dex < mArrayDatas.size(); dex++) {
                    VideoHistoryModel itemModel = mArrayDatas.get(dex);
                    // Rows are matched by history_id, not by position, because the service does
                    // not know where a record sits in this list.
                    if (itemModel.history_id.equals(model.history_id)) {
                        // A row flagged as downloading keeps its local object, and only the
                        // partial progress rebind below runs. Otherwise the service's copy
                        // replaces the entry.
                        if (!itemModel.is_downloading) {
                            mArrayDatas.set(dex, model);
                        }
                        // The "progress" payload sends the rebind to the three-argument
                        // onBindViewHolder, which updates only progress, size and state widgets
                        // rather than reloading images.
                        mAdapterVideoHistrory.notifyItemChanged(dex,"progress");
                        if (mUrlFragment != null && dex == 0) {
                            mUrlFragment.refreshLastestItemView(mArrayDatas.get(dex));
                        }
                    }

                }
            }else if(msg.what == 22){
                 // state of all videos known to the service
                 Bundle data = (Bundle) msg.obj;
                 // The bulk message carries a list of models; each is matched against every row,
                 // so the work is the service list size times the row count.
                 ArrayList<VideoHistoryModel> arrayModel = (ArrayList<VideoHistoryModel>) data.getSerializable("arrayVideos");
                 for(VideoHistoryModel it:arrayModel){
                     for (int dex = 0;dex<mArrayDatas.size();dex++){
                         VideoHistoryModel itemModel = mArrayDatas.get(dex);
                         if (itemModel.history_id.equals(it.history_id)) {
                             if (!itemModel.is_downloading) {
                                 mArrayDatas.set(dex, it);
                                 // No payload is passed here, so the row is fully rebound,
                                 // including thumbnail and media badge.
                                 mAdapterVideoHistrory.notifyItemChanged(dex);
                                 if(dex == 0){
                                     if(mUrlFragment != null){
                                         mUrlFragment.refreshLastestItemView(mArrayDatas.get(dex));
                                     }
                                 }


                             }
                         }
                     }
                 }
             }else if(msg.what == 261){
                 // all downloads finished
                 SpUtils.setIsShowHowToUse(mCtx,false);
                 // Only the first ten rows are scanned, or all of them when there are fewer; with
                 // four rows, indices 0 to 3 are read.
                 int mMaxShowNumber = 10;
                 if(mArrayDatas.size() < mMaxShowNumber){
                     mMaxShowNumber = mArrayDatas.size();
                 }
                 boolean isFirstNoDownloadFinished = true;
                 for(int index = 0;index<mMaxShowNumber;index++){
                     VideoHistoryModel model = mArrayDatas.get(index);
                     if(model.is_downloading){
                         isFirstNoDownloadFinished = false;
                         break;
                     }
                 }
                 // A rate-us prompt takes precedence: the interstitial is considered only when
                 // showRateUs returns false.
                 boolean isShowRateUs =  ViewUtils.showRateUs(mCtx);
                 if(!isShowRateUs){
                     // The ad is shown only when one is already loaded and the app is not in the
                     // background.
                     if (GoogleAdsUtils.getInstance().isInterstitialAdLoaded() && !GlobalSetting.isAppEnterBackground) {
                         if(mProgAdsDlg  == null) {
                             mProgAdsDlg = new ProgressDlg(mCtx);
                             mProgAdsDlg.showDialog();
                             Handler handler = new Handler();
                             // After 300 ms the dialog is closed and cleared before showAds, so
                             // the next completion can open a new one.
                             handler.postDelayed(new Runnable() {
                                 @Override
                                 public void run() {
                                     mProgAdsDlg.closeProgressDlg();
                                     mProgAdsDlg = null;
                                     GoogleAdsUtils.getInstance().showAds();
                                     FirebaseUtils.logEvent(mCtx,"HOME_DOWNLOADVIDEO_START_SHOWADS");
                                 }
                             }, 300);
                         }
                     }
                 }

                 // The stored success counter decides whether the delayed fallback ad below is
                 // scheduled; it runs only when the counter is exactly 1.
                 int nSuccessDownloadTimes = DbViewModel.sharedInstance().getIntParamValue(DbViewModel.PN_SUCCESS_DOWNLOAD_TIMES);
                 if(nSuccessDownloadTimes == 1){
                    // show a full-screen ad 15 seconds later if none was shown yet
                    Handler handler = new Handler();
                    // After 15 seconds, if no full-screen ad has been shown automatically and the
                    // app is in the foreground, the same 300 ms dialog-then-ad sequence runs.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!SpUtils.getHasAutoShowFullScreenAds()) {
                                FirebaseUtils.logEvent(mCtx,"NO_FULLADS_SECONDDOWNLOAD");
                                if(!GlobalSetting.isAppEnterBackground){
                                    if(mProgAdsDlg  == null) {
                                        // The dialog is attached to GlobalSetting.activityCurrent
                                        // instead of mCtx.
                                        mProgAdsDlg = new ProgressDlg(GlobalSetting.activityCurrent);
                                        mProgAdsDlg.showDialog();
                                        Handler handler = new Handler();
                                        handler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                mProgAdsDlg.closeProgressDlg();
                                                mProgAdsDlg = null;
                                                GoogleAdsUtils.getInstance().showAds();
                                                FirebaseUtils.logEvent(mCtx,"NO_FULLADS_SECONDDOWNLOAD_DISPLAYAD");
                                            }
                                        }, 300);
                                    }
                                }
                            }
                        }
                    }, 15000);
                }
             }
            super.handleMessage(msg);
        }
    };

    /**
     * Fills in model.time for MP4 records by reading the duration from the remote URL on a
     * background task. It saves the value to the database and then rebinds the whole list on the
     * main thread. Records with an empty URL or another media type return at once and keep their
     * current time.
     */
    private void getPlayTime(VideoHistoryModel model) {
        if(TextUtils.isEmpty(model.video_url)){
            return;
        }
        if(!VideoHistoryModel.MEDIA_TYPE_MP4.equals(model.media_type)) {
            return;
        }
        ProgressDlg progressDlg = new ProgressDlg(mCtx);
        progressDlg.showDialog(new ProgressDlg.EventsInProgressDlg() {
            @Override
            public Object doInBackground(String... args) {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    if (model.video_url != null) {
                        HashMap<String, String> headers = new HashMap<String, String>();
                        headers.put("User-Agent", "Mozilla/5.0 (Linux; U; Android 4.4.2; zh-CN; MW-KW-001 Build/JRO03C) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 UCBrowser/1.0.0.001 U4/0.8.0 Mobile Safari/533.1");
                        // The retriever reads the remote stream with the given request headers; on
                        // failure the catch below logs the error and model.time stays unchanged.
                        retriever.setDataSource(model.video_url, headers);
                    }
                    String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    String width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                    String height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);

                    // The duration metadata is a string of milliseconds; Utility.getSafeLong turns
                    // it into a number.
                    long timeInMillisec = Utility.getSafeLong(time);
                    // Milliseconds become whole seconds, truncated toward zero: 95400 ms gives 95.
                    // A clip shorter than 1000 ms gives 0, so queryHistoryVideo will call
                    // getPlayTime for it again on the next load.
                    model.time = (int)(timeInMillisec * 0.001);
                    DbViewModel.sharedInstance().updateVideoTime(model.history_id, model.time);
                } catch (Exception ex) {
                    Log.e("TAG", "MediaMetadataRetriever exception " + ex);
                } finally {
                    // Release runs on both success and failure, so a bad URL or unreadable stream
                    // still frees the retriever. Since API 29 release() may throw IOException.
                    try {
                        retriever.release();
                    } catch (Exception e) {
                    }
                }
                // The return value is not used; onMainExecute only refreshes the list.
                return "";
            }
            @Override
            public void onMainExecute(Object result) {
                if(mAdapterVideoHistrory != null) {
                    // The model was changed in place inside mArrayDatas, so a full rebind is
                    // enough to show the new time.
                    mAdapterVideoHistrory.notifyDataSetChanged();
                }
            }
        },false);
    }

    /**
     * Reads page nPageNum from the database on a background task, then merges it into mArrayDatas
     * on the main thread and updates the load-more footer.
     */
    private void queryHistoryVideo() {
        mProgressDlg.showDialog(new ProgressDlg.EventsInProgressDlg() {
            @Override
            public Object doInBackground(String... args) {
                return DbViewModel.sharedInstance().arrayVideoHistorys(nPageNum);
            }
            @Override
            public void onMainExecute(Object result) {
                    // finish the load-more, delayed by at most 300 ms since the layout was last opened
                    refreshLayout.finishLoadMore();
                    // The result is the list returned by arrayVideoHistorys for the current page.
                    List<VideoHistoryModel> samples  = (List<VideoHistoryModel>) result;
                    // Each record with no positive duration starts its own getPlayTime task, so a
                    // page with five such MP4 rows starts five background reads.
                    for (VideoHistoryModel model : samples) {
                        if (model.time <= 0) {
                            getPlayTime(model);
                        }
                    }
                    // Page 1 replaces the contents, which makes repeated first-page loads
                    // idempotent; higher pages append.
                    if(nPageNum == 1){
                        mArrayDatas.clear();
                    }
                    mArrayDatas.addAll(samples);
                    // The no-more-data footer is set only when rows are already loaded and the
                    // latest page came back empty. For example, an empty page 3 after 40 rows sets
                    // it, while an empty page 1 leaves the list empty and the footer unchanged.
                    if(mArrayDatas.size() != 0){
                        if(samples.size() == 0){
                            refreshLayout.finishLoadMoreWithNoMoreData();
                        }
                    }
                    mAdapterVideoHistrory.notifyDataSetChanged();
            }
        },false);
    }

    /**
     * Called on every resume: shows the first cached native ad on a white background and then asks
     * for another load, or hides the template when the cache is empty.
     */
    private void showNativeAds(){
        if(GoogleAdsUtils.getInstance().mArrayUnifiedNativeAds.size() > 0) {
            FirebaseUtils.logEvent(mCtx, "ADS_NATIVE_HOME_DISPLAY");
            template.setVisibility(View.VISIBLE);
            UnifiedNativeAd nativead = GoogleAdsUtils.getInstance().mArrayUnifiedNativeAds.get(0);
            ColorDrawable color = new ColorDrawable(Color.WHITE);
            NativeTemplateStyle style = new NativeTemplateStyle.Builder().withMainBackgroundColor(color).build();
            template.setStyles(style);
            template.setNativeAd(nativead);
            // Requests a fresh native ad after displaying the cached one, for the next time this
            // runs.
            GoogleAdsUtils.getInstance().loadOriginAdLoad(mCtx, GoogleAdsUtils.mPackageConfigModel.NATIVE_ADS_HIGH);
        }else{
            template.setVisibility(View.GONE);
        }
    }

    /**
     * Public entry point used by the adapter to resume a row that is neither finished nor
     * downloading.
     */
    public void continueDownload(VideoHistoryModel model){
        downloadVideo(model);
    }

    /**
     * Broadcasts a badge refresh, then asks the service to download the model with message 259. If
     * the service is not connected yet, the broadcast still goes out but the request is dropped.
     */
    private void downloadVideo(VideoHistoryModel model){
        Intent intent = new Intent();
        intent.setAction("ACTION_REFRESH_BADGE");
        mCtx.sendBroadcast(intent);
        try {
            Bundle bd = new Bundle();
            bd.putSerializable("model",model);
            if(mServiceMessenger != null) {
                // ask the service to start downloading this model
                Message msg = Message.obtain(null, 259,bd);
                mServiceMessenger.send(msg);
            }
        }catch (RemoteException e){
            e.printStackTrace();
        }
     }

    @Override
    public void onResume() {
        super.onResume();
        showNativeAds();
    }

    /**
     * Returns true for a null or empty list, false once at least one record is loaded.
     */
    public boolean isDownloadListIsEmpty(){
        if(mArrayDatas == null || mArrayDatas.size() == 0){
            return true;
        }
        return false;
    }

    /**
     * Resets paging and clears rows right away, so the old rows vanish before the background query
     * for page 1 returns.
     */
    public void refreshListView(){
        nPageNum = 1;
        mArrayDatas.clear();
        queryHistoryVideo();
    }

    public void setVideoHistoryWaitDownload(VideoHistoryModel model){
        mVideoHistroyWaitDownload = model;
    }

    /**
     * Turns a parsed result into a new history record with a fresh id, creation time, unfinished
     * state and local file path. It saves the record, prepends it to the list, starts the download
     * and refreshes the views. The record is saved and the download requested even when the
     * adapter does not exist yet.
     */
    public void insertAndDownload(VideoHistoryModel model) {
        model.history_id = Utility.getGUID();
        // create_time uses the "yyyy-MM-dd HH:mm:ss" pattern in the device's default time zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        model.create_time = format.format(new Date());
        model.is_download_finished = 0;
        model.is_downloading = true;
        String path = Utility.getSavedDir();
        SimpleDateFormat formatpath = new SimpleDateFormat("yyyyMMddHHmmss");
        // The file name is the current time to the second followed by media_type as the extension,
        // for example a "yyyyMMddHHmmss" stamp plus ".mp4".
        String fileName = formatpath.format(new Date()) + "." + model.media_type;
        model.local_file_path = path + File.separator + fileName;
        // The record is saved before it is added to the list, so the service finds it in the
        // database when message 259 arrives.
        DbViewModel.sharedInstance().updateVideoHistory(model);
        mArrayDatas.add(0,model);
        // Only a duration of exactly 0 triggers the lookup here, while queryHistoryVideo uses time
        // <= 0.
        if(model.time == 0){
            getPlayTime(model);
        }
        downloadVideo(model);
        // Without an adapter, initData has not run; the record and download request already exist,
        // so only the UI updates are skipped.
        if(mAdapterVideoHistrory == null){
            return;
        }
        mAdapterVideoHistrory.notifyDataSetChanged();
        mUrlFragment.refreshLastestItemView(model);
        Handler handler = new Handler();
        // The 100 ms delay gives the RecyclerView time to lay out the new first row before
        // scrolling to it.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(lv_videos != null) {
                    lv_videos.scrollToPosition(0);
                }
            }
        },100);
    }

    /**
     * Stores a batch of media items as one history row. The first item becomes the record, each
     * item's type, duration, size, quality and URL go into a JSON array kept in video_url, and the
     * per-item local paths are joined with commas. For three jpg items the path becomes
     * "<dir>/<stamp>_0.jpg,<dir>/<stamp>_1.jpg,<dir>/<stamp>_2.jpg". An empty list returns before
     * anything is saved.
     */
    public void insertAndDownloadJpg(List<VideoHistoryModel> listModel) {
        if(listModel.size() == 0){
            return;
        }
        String savedPath = Utility.getSavedDir();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date();
        VideoHistoryModel mainModel = listModel.get(0);
        mainModel.create_time = format.format(date);
        // Element order follows listModel, so JSON index i lines up with path suffix i.
        JSONArray arryObject = new JSONArray();
        String localPaths = "";
        for(int i =0; i < listModel.size();i++){
            VideoHistoryModel model = listModel.get(i);
            JSONObject object = new JSONObject();
            try {
                object.put("media_type",model.media_type);
                object.put("duration",model.time);
                object.put("size",model.size);
                object.put("quality",model.video_quality);
                object.put("url",model.video_url);
                arryObject.put(object);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // All items share one Date, so the "_i" suffix is what keeps file names apart within a
            // batch.
            String fileName =  (new SimpleDateFormat("yyyyMMddHHmmss").format(date)) + "_"+ i + "." +model.media_type;
            localPaths += savedPath + File.separator + fileName + ",";
        }
        // Drops the trailing comma; the list is non-empty at this point, so localPaths always ends
        // with one.
        mainModel.local_file_path = localPaths.substring(0,localPaths.length() - 1);
        // The first item's own URL is replaced by the JSON array; that URL survives only as
        // element 0 of the array.
        mainModel.video_url = arryObject.toString();
        mainModel.history_id = Utility.getGUID();
        mainModel.is_download_finished = 0;
        mainModel.is_downloading = true;
        // Saved with the JSON in video_url and the joined paths, so the service receives the whole
        // batch as one record.
        DbViewModel.sharedInstance().updateVideoHistory(mainModel);
        mArrayDatas.add(0,mainModel);
        // Only chooses which analytics event to log, by origin URL and then by the record's media
        // type; nothing below depends on it.
        if(mainModel.origin_url.contains("instagram.com/stories")){
            FirebaseUtils.logEvent(mCtx,"HOME_MEDIAINFO_STORYVIDEO");
        }else{
            if(mainModel.getMediaType().equals(VideoHistoryModel.MEDIA_TYPE_MP4)){
                FirebaseUtils.logEvent(mCtx,"HOME_MEDIAINFO_VIDEO_MULTI");
            }else if(mainModel.getMediaType().equals(VideoHistoryModel.MEDIA_TYPE_IMAGE)){
                FirebaseUtils.logEvent(mCtx,"HOME_MEDIAINFO_PHOTO_MULTI");
            }else{
                FirebaseUtils.logEvent(mCtx,"HOME_MEDIAINFO_VIDEO_PHOTO_MULTI");
            }
            
        }
        downloadVideo(mainModel);
        if(mAdapterVideoHistrory != null) {
            mAdapterVideoHistrory.notifyDataSetChanged();
        }
        // The mirrored latest view gets the combined record, not the individual items.
        mUrlFragment.refreshLastestItemView(mainModel);
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(lv_videos != null) {
                    lv_videos.scrollToPosition(0);
                }
            }
        },100);
    }

    /**
     * If the row popup is showing, dismisses it and returns true; returns false when there is no
     * adapter or nothing is showing.
     */
    public boolean isShowingMenuMoreDialog() {
        if(mAdapterVideoHistrory != null){
            BasePopupView menuMore  = mAdapterVideoHistrory.mMenuMore;
            if(menuMore != null && menuMore.isShowing()){
                mAdapterVideoHistrory.mMenuMore.dismiss();
                return true;
            }
        }
        return false;
    }

    /**
     * Sends message 3 with no replyTo and no payload; when the service is not connected, nothing
     * is sent.
     */
    public void removeMessageClientThis(){
        try {
            if(mServiceMessenger != null) {
                // unregister this client from the service
                Message msg = Message.obtain(null, 3,null);
                mServiceMessenger.send(msg);
            }
        }catch (RemoteException e){
            e.printStackTrace();
        }

    }

    public void setUrlFragment(UrlFragment urlFragment) {
        mUrlFragment = urlFragment;

    }

    /**
     * Binds history records to rows showing a thumbnail, user, media badge, size, duration and
     * download state. It handles taps to resume, pause, preview, or open a per-row menu. It reads
     * the fragment's own list instance, and keeps the most recently opened menu in mMenuMore.
     */
    public static class VideoHistoryAdapter extends RecyclerView.Adapter<VideoHistoryAdapter.ViewHolder> {
        public Context mCtx;
        public ArrayList<VideoHistoryModel> mArrayDatas;
        public View mViewParent;
        public PopupMenuMore mMenuMore;
        /**
         * When true, each row's more button is hidden (INVISIBLE keeps its space).
         */
        public boolean mIsFromHome;
        /**
         * Used to resume downloads and to remove deleted rows from the fragment's mirrored latest
         * view; every use checks it for null.
         */
        public DownloadFragment mDownloadFragment;

        public VideoHistoryAdapter(Context ctx, ArrayList<VideoHistoryModel> arrayModel, View view , boolean isFromHome,DownloadFragment fragment){
            mCtx = ctx;
            mArrayDatas = arrayModel;
            mViewParent = view;
            mIsFromHome = isFromHome;
            mDownloadFragment = fragment;

        }

        @Override
        public int getItemCount() {
            return mArrayDatas.size();
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mCtx).inflate(R.layout.item_fragment_download,parent,false);
            return new ViewHolder(view);
        }
        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position, @NonNull List<Object> payloads) {
            if (payloads.isEmpty()){
                onBindViewHolder(holder,position);
            }else{
                 VideoHistoryModel itemModel = mArrayDatas.get(position);
                 // download_percent is a 0 to 1 fraction: 0.375 shows "37%" and sets the bar to 37
                 // after truncation, while the circle gets the unrounded 37.5.
                 holder.tv_progress.setText(String.format("%d%%",(int)(itemModel.download_percent* 100)));
                 holder.tv_size.setText(String.format("%s/%s",itemModel.getHasDownloadMbSizeDesc().toUpperCase(),itemModel.getMbSizeDesc().toUpperCase()));
                 holder.pb_progress.setProgress((int)(itemModel.download_percent* 100));
                 holder.circle_progress.setValue(itemModel.download_percent * 100);
                 if (itemModel.is_download_finished == 1) {
                     holder.view_alpha.setVisibility(View.GONE);
                     holder.circle_progress.setVisibility(View.GONE);
                     holder.tv_progress.setVisibility(View.GONE);
                     holder.img_pause.setImageResource(0);
                     holder.pb_progress.setProgress(100);
                     holder.pb_progress.setVisibility(View.INVISIBLE);
                     holder.tv_size.setText(itemModel.getMbSizeDesc().toUpperCase());
                     // Each finished-row progress bind writes downloaded size equal to total size
                     // back to the database from the main thread.
                     DbViewModel.sharedInstance().updateVideoHasDownloadSize(itemModel.history_id,itemModel.size,itemModel.size);
                     if(itemModel.isMergeingAV){
                         holder.tv_progress.setText("100%");
                     }
                 } else {
                     holder.view_alpha.setVisibility(View.VISIBLE);
                     holder.circle_progress.setVisibility(View.VISIBLE);
                     holder.tv_progress.setVisibility(View.VISIBLE);
                     holder.img_redownload.setVisibility(View.INVISIBLE);
                     holder.pb_progress.setVisibility(View.VISIBLE);
                     // A row neither finished nor downloading is shown with a start icon and an
                     // empty percentage.
                     if (!itemModel.is_downloading) { //waiting download
                         Log.i(TAG, "waitDownload..." + itemModel.history_id);
                         holder.img_redownload.setVisibility(View.VISIBLE);
                         holder.tv_progress.setText("");
                         holder.img_pause.setImageResource(R.mipmap.full_start_circle_filled);
                     } else {
                         holder.img_pause.setImageResource(R.mipmap.full_pause_circle_filled);
                     }
                 }
            }
            holder.view_alpha.setVisibility(View.GONE);
            holder.img_redownload.setVisibility(View.GONE);
            holder.tv_progress.setVisibility(View.GONE);
            holder.circle_progress.setVisibility(View.GONE);
        }
        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            // Full bind; holders are recycled, so every widget whose state varies between records
            // is set here.
            VideoHistoryModel itemModel = mArrayDatas.get(position);
            // Resets the placeholder first, so a recycled holder never keeps the previous row's
            // thumbnail while the new one loads or when no source exists.
            holder.img_thumb.setImageResource(R.mipmap.image_loading);
            // A thumb_url wins and is passed with local_file_path; otherwise videos get a frame
            // from video_url, and other types keep the placeholder.
            if(!TextUtils.isEmpty(itemModel.thumb_url)){
                ImageLoadingUtils.loadingImage(holder.img_thumb,itemModel.thumb_url,itemModel.local_file_path);
            }else if(itemModel.isVideo()){
                ImageLoadingUtils.loadingImageWithVideoUrl(holder.img_thumb,itemModel.video_url);
            }

            ImageLoadingUtils.loadingImage(holder.img_profile,itemModel.user_profile_url,"");
            holder.tv_user_name.setText(itemModel.getTitle());
            holder.tv_size.setText(String.format("%s/%s",itemModel.getHasDownloadMbSizeDesc().toUpperCase(),itemModel.getMbSizeDesc().toUpperCase()));
            holder.tv_time.setText(itemModel.getVideoTime());
            holder.tv_progress.setText(String.format("%d%%",(int)(itemModel.download_percent*100)));
            holder.circle_progress.setValue(itemModel.download_percent * 100);
            holder.pb_progress.setProgress((int)(itemModel.download_percent*100));

            // MP4 shows the video badge, a single image hides it, and multi-image, mixed and audio
            // records get their own badges. Any other type leaves the badge visible with the image
            // it already had.
            String mediaType = itemModel.getMediaType();
            holder.img_media_type.setVisibility(View.VISIBLE);
            holder.img_redownload.setVisibility(View.INVISIBLE);
            if(VideoHistoryModel.MEDIA_TYPE_MP4.equals(mediaType)){
                holder.img_media_type.setImageResource(R.mipmap.video);
            }else if(VideoHistoryModel.MEDIA_TYPE_IMAGE.equals(mediaType)){
                if(itemModel.getMediaCount() > 1){
                    holder.img_media_type.setImageResource(R.mipmap.multiply_media);
                }else{
                    holder.img_media_type.setVisibility(View.INVISIBLE);
                }

            }else if(VideoHistoryModel.MEDIA_TYPE_MUTIPLY.equals(mediaType)){
                holder.img_media_type.setImageResource(R.mipmap.multiply_media);
            }else if(VideoHistoryModel.MEDIA_TYPE_AUDIO.equals(mediaType)){
                holder.img_media_type.setImageResource(R.mipmap.music);
            }
            //下载完成
            if(itemModel.is_download_finished == 1){
                holder.view_alpha.setVisibility(View.GONE);
                holder.circle_progress.setVisibility(View.GONE);
                holder.tv_progress.setVisibility(View.GONE);
                holder.img_pause.setImageResource(0);
                holder.pb_progress.setProgress(100);
                holder.pb_progress.setVisibility(View.INVISIBLE);
                holder.tv_size.setText(itemModel.getMbSizeDesc().toUpperCase());
                if(itemModel.isMergeingAV){
                    holder.tv_progress.setText("100%");
                }
            }else{
                holder.view_alpha.setVisibility(View.VISIBLE);
                holder.circle_progress.setVisibility(View.VISIBLE);
                holder.tv_progress.setVisibility(View.VISIBLE);
                holder.pb_progress.setVisibility(View.VISIBLE);
                if(!itemModel.is_downloading){  //waiting download
                    holder.img_redownload.setVisibility(View.VISIBLE);
                    holder.tv_progress.setText("");
                    Log.i(TAG,"waitDownload..."+itemModel.history_id);
                    holder.img_pause.setImageResource(R.mipmap.full_start_circle_filled);
                }else{
                    holder.img_pause.setImageResource(R.mipmap.full_pause_circle_filled);
                }
            }
            if(mIsFromHome){
                holder.img_more.setVisibility(View.INVISIBLE);
            }else {
                holder.img_more.setVisibility(View.VISIBLE);
            }
            // The model is stored as the view's tag, so the click listener reads the record bound
            // at click time and not one captured when the listener was created.
            holder.img_more.setTag(itemModel);
            holder.img_more.setOnClickListener(view -> {
                FirebaseUtils.logEvent(mCtx,"LIST_MORE_CLICK");
                VideoHistoryModel model = (VideoHistoryModel) view.getTag();
                // A new popup is built on every click and kept in mMenuMore so
                // isShowingMenuMoreDialog can find and dismiss it.
                mMenuMore = new PopupMenuMore(mCtx, model, new PopupMenuMore.IMenuOperatorCallback() {
                    @Override
                    public void onDelete(VideoHistoryModel model) {
                        // ArrayList.remove(Object) removes the first element equal to this model;
                        // the fragment's list changes too because it is the same instance.
                        mArrayDatas.remove(model);
                        DownloadFragment.VideoHistoryAdapter.this.notifyDataSetChanged();
                        if(mDownloadFragment != null){
                            if(mDownloadFragment.mUrlFragment != null){
                                mDownloadFragment.mUrlFragment.removeLastestItemView(model);
                            }
                        }
                    }
                    @Override
                    public void onRefreshList() {
                        DownloadFragment.VideoHistoryAdapter.this.notifyDataSetChanged();
                    }
                });
                mMenuMore.showDialogView(view);
             });
            // Duration text applies only to media other than images and GIFs: shown when
            // non-empty, INVISIBLE (keeping its space) when empty, and GONE for images and GIFs.
            if (!VideoHistoryModel.MEDIA_TYPE_IMAGE.equals(itemModel.media_type) && !VideoHistoryModel.MEDIA_TYPE_ANIMATED_GIF.equals(itemModel.media_type)) {
                if (!Utility.isNullOrEmpty(holder.tv_time.getText().toString())) {
                    holder.tv_time.setVisibility(View.VISIBLE);
                } else {
                    holder.tv_time.setVisibility(View.INVISIBLE);
                }
            } else {
                holder.tv_time.setVisibility(View.GONE);
            }
            holder.ll_container.setTag(itemModel);
            // Tapping an unfinished row that is not downloading resumes it through the fragment;
            // otherwise the row opens the preview or shows a status toast.
            holder.ll_container.setOnClickListener(view -> {
                VideoHistoryModel model = (VideoHistoryModel) view.getTag();
                if(model.is_download_finished == 0 && !model.is_downloading){
                    if(mDownloadFragment != null) {
                        mDownloadFragment.continueDownload(model);
                    }
                }else{
                    navPlayOrPreview(model);
                }
            });

            holder.img_pause.setTag(itemModel);
            // Toggles the download. A running task is paused; with no task the fragment asks the
            // service to start one; an existing stopped task is reused and started again.
            holder.img_pause.setOnClickListener(view -> {
                VideoHistoryModel model = (VideoHistoryModel) view.getTag();
                if(model.is_downloading){
                    ((BaseDownloadTask) model.downloadTask).pause();
                }else if(model.downloadTask == null){
                    if(mDownloadFragment != null) {
                        mDownloadFragment.continueDownload(model);
                    }
                }else{
                    ((BaseDownloadTask) model.downloadTask).reuse();
                    ((BaseDownloadTask) model.downloadTask).start();
                }
                // The flag is flipped locally right away instead of waiting for a service message,
                // and all rows are rebound.
                model.is_downloading = !model.is_downloading;
                notifyDataSetChanged();

            });
            holder.view_alpha.setVisibility(View.GONE);
            holder.circle_progress.setVisibility(View.GONE);
            holder.tv_progress.setVisibility(View.GONE);
            holder.img_redownload.setVisibility(View.GONE);
        }

        /**
         * Finished records open the preview activity and then log an analytics event chosen by
         * media kind, with a toast if the local file is missing. Records still downloading, or not
         * finished, only show a toast.
         */
        private void navPlayOrPreview(VideoHistoryModel model) {
            if(model.is_download_finished == 1) {
                MultiplyPreviewActivity.navThis(mCtx,model);
                if(model.isMulitiplyMedia()){
                    FirebaseUtils.logEvent(mCtx,"LIST_VIEW_MULTI");
                }else{
                    if(!FileUtils.isFileExists(model.local_file_path)){
                        Utility.toastMakeError(mCtx,StringUtils.getRsString(mCtx,"file_not_found"));
                    } else if(model.isVideo()){
                        FirebaseUtils.logEvent(mCtx,"LIST_VIEW_VIDEO");
                    }else{
                        FirebaseUtils.logEvent(mCtx,"LIST_VIEW_PHOTO");
                    }
                }


            }else if(model.is_downloading){
                Utility.toastMakeError(mCtx,StringUtils.getRsString(mCtx,"file_is_downloading"));
            }else{
                Utility.toastMakeError(mCtx,StringUtils.getRsString(mCtx,"file_no_download_finished"));
            }
        }

        /**
         * Looks up every child view once per inflated row, so binds and progress updates do no
         * repeated view searches.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            public LinearLayout ll_container;
            public View view_alpha;
            public CircleProgressView circle_progress;
            public ImageView img_media_type;
            public TextView tv_title ;

            public CircleImageView img_profile;
            public TextView tv_user_name;
            public TextView tv_progress;
            public TextView tv_size;
            public TextView tv_time;
            public ImageView img_thumb;
            public ImageView img_more;
            public ImageView img_redownload;
            public ProgressBar pb_progress;
            public ImageView img_pause;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                ll_container = itemView.findViewById(R.id.ll_container);
                view_alpha = itemView.findViewById(R.id.view_alpha);
                circle_progress = itemView.findViewById(R.id.circle_progress);
                img_media_type = itemView.findViewById(R.id.img_media_type);
                tv_title = itemView.findViewById(R.id.tv_title);
                img_profile = itemView.findViewById(R.id.img_profile);
                tv_user_name = itemView.findViewById(R.id.tv_user_name);
                img_thumb = itemView.findViewById(R.id.img_thumb);
                tv_progress = itemView.findViewById(R.id.tv_progress);
                tv_size = itemView.findViewById(R.id.tv_size);
                tv_time = itemView.findViewById(R.id.tv_time);
                img_more = itemView.findViewById(R.id.img_more);
                img_redownload = itemView.findViewById(R.id.img_redownload);
                pb_progress = itemView.findViewById(R.id.pb_progress);
                img_pause = itemView.findViewById(R.id.img_pause);
            }
        }
    }

}
