package com.belraria.videodownloader.utils;

import android.widget.ImageView;

import com.belraria.videodownloader.R;
import com.bumptech.glide.Glide;

import java.io.File;

public class ImageLoadingUtils {
    // The local file when it exists, else the url.
    public static void loadingImage(ImageView view, String url, String localPath) {
        Object source = FileUtils.isFileExists(localPath) ? new File(localPath) : url;
        Glide.with(view).load(source).placeholder(R.mipmap.image_loading).into(view);
    }

    // Glide decodes a frame of the video as the thumbnail.
    public static void loadingImageWithVideoUrl(ImageView view, String url) {
        loadingImage(view, url, null);
    }
}
