/*
 * Holds one download-history row as public fields and turns them into display text. A batch row
 * keeps a JSON array of entries in video_url. entries() parses that array, and getMediaCount,
 * getMediaType and getMediaUrls read from it. When there is no array, those methods fall back to
 * the single-item fields. local_file_path holds the saved paths joined by commas.
 */
package com.belraria.videodownloader.vo;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.Serializable;
import java.util.Locale;

public class VideoHistoryModel implements Serializable {
    public static final String MEDIA_TYPE_MP4 = "mp4", MEDIA_TYPE_IMAGE = "jpg", MEDIA_TYPE_ANIMATED_GIF = "gif",
            MEDIA_TYPE_AUDIO = "mp3", MEDIA_TYPE_MUTIPLY = "multiply";
    public String history_id, title, create_time, media_type, video_url, local_file_path, thumb_url,
            user_profile_url, origin_url, video_quality;
    public int time, is_download_finished;
    public long size, has_download_size;
    public float download_percent;
    public boolean is_downloading, isMergeingAV;
    /**
     * Transient, so serializing the model skips the live task object.
     */
    public transient Object downloadTask;

    public String getTitle() {
        return title;
    }

    public String getVideoTime() {
        // Splits seconds into minutes and seconds, e.g. 125 gives "02:05". Minutes are not capped
        // at 59, so 3725 gives "62:05".
        return time <= 0 ? "" : String.format(Locale.US, "%02d:%02d", time / 60, time % 60);
    }

    public String getMbSizeDesc() {
        return mb(size);
    }

    public String getHasDownloadMbSizeDesc() {
        return mb(has_download_size);
    }

    private static String mb(long bytes) {
        // Divides by 2^20, so 2097152 bytes prints "2.0MB" and 1048576 prints "1.0MB".
        return String.format(Locale.US, "%.1fMB", bytes / 1048576f);
    }

    public boolean isVideo() {
        return MEDIA_TYPE_MP4.equals(media_type);
    }

    // The batch entries, or null for a single item.
    private JSONArray entries() {
        try {
            // Only text starting with '[' is parsed, and malformed JSON counts as a single item
            // instead of throwing.
            return video_url != null && video_url.startsWith("[") ? new JSONArray(video_url) : null;
        } catch (JSONException e) {
            return null;
        }
    }

    public int getMediaCount() {
        JSONArray a = entries();
        return a == null ? 1 : a.length();
    }

    public boolean isMulitiplyMedia() {
        return getMediaCount() > 1;
    }

    public String getMediaType() {
        JSONArray a = entries();
        if (a == null) {
            return media_type;
        }
        // Keeps the type of the first entry and returns MEDIA_TYPE_MUTIPLY as soon as any later
        // entry differs. A missing key reads as "" through optString.
        String type = null;
        for (int i = 0; i < a.length(); i++) {
            String t = a.optJSONObject(i).optString("media_type");
            if (type != null && !type.equals(t)) {
                return MEDIA_TYPE_MUTIPLY;
            }
            type = t;
        }
        // A type shared by every entry is kept only for mp4 or jpg. All-mp3 entries give
        // MEDIA_TYPE_MUTIPLY, and so does an empty array, which leaves type null.
        return MEDIA_TYPE_MP4.equals(type) || MEDIA_TYPE_IMAGE.equals(type) ? type : MEDIA_TYPE_MUTIPLY;
    }

    public String[] getLocalPaths() {
        // Each comma-separated segment is one saved file, in the order the paths were joined.
        return local_file_path.split(",");
    }

    public String[] getMediaUrls() {
        JSONArray a = entries();
        if (a == null) {
            return new String[]{video_url};
        }
        String[] urls = new String[a.length()];
        for (int i = 0; i < urls.length; i++) {
            urls[i] = a.optJSONObject(i).optString("url");
        }
        return urls;
    }
}
