/*
 * Popup menu for one history entry with play, share and delete items. showDialogView builds the
 * three text rows in code and shows them below the anchor. A tap dismisses the popup and runs
 * onMenu with code 1, 2 or 3, taken from the row's position. Play opens MultiplyPreviewActivity
 * and share sends every local file as a content URI. Delete removes the database row and the
 * files, then calls onDelete.
 */
package com.belraria.videodownloader.view;

import android.content.Context;
import android.graphics.Color;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.belraria.videodownloader.R;
import com.belraria.videodownloader.activity.MultiplyPreviewActivity;
import com.belraria.videodownloader.utils.Utility;
import com.belraria.videodownloader.viewmodel.DbViewModel;
import com.belraria.videodownloader.vo.VideoHistoryModel;

import java.io.File;
import java.util.ArrayList;

public class PopupMenuMore extends BasePopupView {
    public VideoHistoryModel mModel;
    public IMenuOperatorCallback mCallback;

    public interface IMenuOperatorCallback {
        void onDelete(VideoHistoryModel model);
        void onRefreshList();
    }

    public PopupMenuMore(Context ctx, VideoHistoryModel model, IMenuOperatorCallback callback) {
        super(ctx);
        mModel = model;
        mCallback = callback;
    }

    public void showDialogView(View anchor) {
        LinearLayout ll = new LinearLayout(mCtx);
        ll.setOrientation(LinearLayout.VERTICAL);
        int pad = Utility.dip2px(mCtx, 12);
        int[] texts = {R.string.menu_play, R.string.menu_share, R.string.menu_delete};
        for (int i = 0; i < texts.length; i++) {
            TextView tv = new TextView(mCtx);
            tv.setText(texts[i]);
            tv.setTextColor(Color.BLACK);
            tv.setPadding(pad * 2, pad, pad * 2, pad);
            // Codes follow the order of texts, so reordering that array changes which action each
            // row runs.
            int menu = i + 1; // the fragment's MENU_PLAY, MENU_SHARE, MENU_DELETE
            tv.setOnClickListener(v -> onMenu(menu));
            ll.addView(tv);
        }
        show(ll, anchor);
    }

    private void onMenu(int menu) {
        dismiss();
        String[] paths = mModel.getLocalPaths();
        if (menu == 1) {
            MultiplyPreviewActivity.navThis(mCtx, mModel);
        } else if (menu == 2) {
            ArrayList<Uri> uris = new ArrayList<>();
            for (String path : paths) {
                // Each file becomes a content URI from the FileProvider whose authority is the
                // package name plus ".fileprovider".
                uris.add(FileProvider.getUriForFile(mCtx, mCtx.getPackageName() + ".fileprovider", new File(path)));
            }
            // Several files need ACTION_SEND_MULTIPLE with a list extra; a single file uses
            // ACTION_SEND with one Uri.
            Intent intent = new Intent(uris.size() > 1 ? Intent.ACTION_SEND_MULTIPLE : Intent.ACTION_SEND);
            if (uris.size() > 1) {
                intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            } else {
                intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
            }
            // Any MIME type is allowed, since one entry can hold both videos and images.
            intent.setType("*/*");
            // Lets the receiving app read the content URIs.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            mCtx.startActivity(Intent.createChooser(intent, null));
        } else {
            // The row goes first, then the files, then the callback, so the caller's list drops
            // the entry only after it is gone from storage.
            DbViewModel.sharedInstance().deleteVideoHistory(mModel.history_id);
            for (String path : paths) {
                new File(path).delete();
            }
            mCallback.onDelete(mModel);
        }
    }
}
