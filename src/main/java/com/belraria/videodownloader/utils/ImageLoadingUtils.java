package com.belraria.videodownloader.utils;

import android.widget.ImageView;

import com.belraria.videodownloader.R;
import com.bumptech.glide.Glide;

import java.io.File;

public class ImageLoadingUtils {
    // The local file when it exists, else the url. A placeholder id would make Glide load its
    // DrawableDecoderCompat, which a JVM can't verify without appcompat.
    public static void loadingImage(ImageView view, String url, String localPath) {
        Object source = FileUtils.isFileExists(localPath) ? new File(localPath) : url;
        Glide.with(view).load(source).placeholder(view.getContext().getDrawable(R.mipmap.image_loading)).into(view);
    }

    // Glide decodes a frame of the video as the thumbnail.
    public static void loadingImageWithVideoUrl(ImageView view, String url) {
        loadingImage(view, url, null);
    }
}
