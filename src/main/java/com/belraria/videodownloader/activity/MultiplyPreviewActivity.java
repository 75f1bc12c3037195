/*
 * Shows every downloaded file of one history entry in a vertical scrolling list that is built in
 * code. navThis puts the model into the intent as a Serializable under "model", and onCreate reads
 * it back. For each local path, onCreate adds a VideoView that starts playing for video files, or
 * an ImageView loaded by Glide for anything else.
 */
package com.belraria.videodownloader.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.ScrollView;
import android.widget.VideoView;

import com.bumptech.glide.Glide;
import com.belraria.videodownloader.vo.VideoHistoryModel;

import java.io.File;

public class MultiplyPreviewActivity extends Activity {

    public static void navThis(Context ctx, VideoHistoryModel model) {
        Intent intent = new Intent(ctx, MultiplyPreviewActivity.class);
        intent.putExtra("model", model);
        // Starting from a context that is not an activity needs FLAG_ACTIVITY_NEW_TASK, because
        // there is no task to join.
        if (!(ctx instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        ctx.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VideoHistoryModel model = (VideoHistoryModel) getIntent().getSerializableExtra("model");
        LinearLayout ll = new LinearLayout(this);
        ll.setOrientation(LinearLayout.VERTICAL);
        int width = getResources().getDisplayMetrics().widthPixels;
        for (String path : model.getLocalPaths()) {
            // Only the extension decides: a path ending in "." plus MEDIA_TYPE_MP4 is a video, and
            // anything else is treated as an image.
            if (path.endsWith("." + VideoHistoryModel.MEDIA_TYPE_MP4)) {
                VideoView video = new VideoView(this);
                video.setMediaController(new MediaController(this));
                video.setVideoPath(path);
                video.start();
                // Each video gets a square the width of the screen, for example 1080 by 1080
                // pixels.
                ll.addView(video, width, width);
            } else {
                ImageView image = new ImageView(this);
                // With the WRAP_CONTENT height below, this lets the image keep its aspect ratio at
                // full width.
                image.setAdjustViewBounds(true);
                Glide.with(image).load(new File(path)).into(image);
                ll.addView(image, width, LinearLayout.LayoutParams.WRAP_CONTENT);
            }
        }
        ScrollView scroll = new ScrollView(this);
        scroll.addView(ll);
        setContentView(scroll);
    }
}
