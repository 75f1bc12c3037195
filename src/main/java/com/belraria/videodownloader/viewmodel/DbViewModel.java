/*
 * Stores download history and named integer values in a local SQLite database through a
 * synchronized singleton. History rows map to VideoHistoryModel by reflection: each name in
 * COLUMNS is both a column and a public field. arrayVideoHistorys reads rows into models, and
 * updateVideoHistory writes models back. The smaller update methods change single columns of an
 * existing row, and the params table holds counters keyed by name.
 */
package com.belraria.videodownloader.viewmodel;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.belraria.videodownloader.MyApplication;
import com.belraria.videodownloader.vo.VideoHistoryModel;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class DbViewModel extends SQLiteOpenHelper {
    public static final String PN_SUCCESS_DOWNLOAD_TIMES = "success_download_times";
    private static final int PAGE_SIZE = 20;
    // The persisted fields of VideoHistoryModel, mapped to columns of the same name by reflection.
    private static final String[] COLUMNS = {"history_id", "title", "create_time", "media_type", "video_url",
            "local_file_path", "thumb_url", "user_profile_url", "origin_url", "video_quality", "time",
            "is_download_finished", "size", "has_download_size"};
    private static DbViewModel sInstance;

    private DbViewModel() {
        // Uses the application context, so MyApplication.onCreate must have run before the first
        // sharedInstance call.
        super(MyApplication.getContext(), "video_history.db", null, 1);
    }

    public static synchronized DbViewModel sharedInstance() {
        if (sInstance == null) {
            sInstance = new DbViewModel();
        }
        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Columns have no declared type, which SQLite allows. history_id is the key, so each id
        // has exactly one row.
        db.execSQL("CREATE TABLE history(" + TextUtils.join(",", COLUMNS) + ",PRIMARY KEY(history_id))");
        // A primary key on name lets setIntParamValue replace a value in a single statement.
        db.execSQL("CREATE TABLE params(name TEXT PRIMARY KEY,value INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public List<VideoHistoryModel> arrayVideoHistorys(int page) {
        List<VideoHistoryModel> list = new ArrayList<>();
        // Rows come newest create_time first, and rows with the same create_time come in reverse
        // insertion order. Pages start at 1: page 1 is LIMIT 20 OFFSET 0, and page 3 is OFFSET 40.
        // A page past the end gives an empty list.
        try (Cursor c = getReadableDatabase().rawQuery(
                "SELECT * FROM history ORDER BY create_time DESC,rowid DESC LIMIT ? OFFSET ?",
                new String[]{"" + PAGE_SIZE, "" + (page - 1) * PAGE_SIZE})) {
            while (c.moveToNext()) {
                VideoHistoryModel m = new VideoHistoryModel();
                for (String col : COLUMNS) {
                    Field f = VideoHistoryModel.class.getField(col);
                    int i = c.getColumnIndex(col);
                    // int and long fields are read with getInt and getLong; any other field type
                    // is read as a string.
                    f.set(m, f.getType() == int.class ? (Object) c.getInt(i)
                            : f.getType() == long.class ? (Object) c.getLong(i) : c.getString(i));
                }
                if (m.size > 0) {
                    // Derived, not stored. For example, 30 of 120 bytes gives 0.25, while a size
                    // of 0 leaves the model's default.
                    m.download_percent = (float) m.has_download_size / m.size;
                }
                list.add(m);
            }
        } catch (ReflectiveOperationException e) {
            // A column without a matching public field ends here as an unchecked exception.
            throw new RuntimeException(e);
        }
        return list;
    }

    // Updates in place (keeping the row's rowid, hence its order), else inserts.
    public void updateVideoHistory(VideoHistoryModel m) {
        ContentValues cv = new ContentValues();
        try {
            for (String col : COLUMNS) {
                Object v = VideoHistoryModel.class.getField(col).get(m);
                // A value that is neither null, String nor Integer is cast to Long.
                if (v == null) {
                    cv.putNull(col);
                } else if (v instanceof String) {
                    cv.put(col, (String) v);
                } else if (v instanceof Integer) {
                    cv.put(col, (Integer) v);
                } else {
                    cv.put(col, (Long) v);
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        // update returns the number of rows changed, and 0 means no row with this id exists yet.
        if (update(m.history_id, cv) == 0) {
            getWritableDatabase().insert("history", null, cv);
        }
    }

    /**
     * Only changes an existing row; nothing is written for an unknown id.
     */
    public void updateVideoTime(String historyId, int time) {
        ContentValues cv = new ContentValues();
        cv.put("time", time);
        update(historyId, cv);
    }

    /**
     * Likewise changes nothing when the id has no row.
     */
    public void updateVideoHasDownloadSize(String historyId, long hasDownloadSize, long size) {
        ContentValues cv = new ContentValues();
        cv.put("has_download_size", hasDownloadSize);
        cv.put("size", size);
        update(historyId, cv);
    }

    public void deleteVideoHistory(String historyId) {
        getWritableDatabase().delete("history", "history_id=?", new String[]{historyId});
    }

    public int getIntParamValue(String name) {
        try (Cursor c = getReadableDatabase().rawQuery("SELECT value FROM params WHERE name=?", new String[]{name})) {
            // A name with no row reads as 0.
            return c.moveToFirst() ? c.getInt(0) : 0;
        }
    }

    public void setIntParamValue(String name, int value) {
        ContentValues cv = new ContentValues();
        cv.put("name", name);
        cv.put("value", value);
        // Replaces the row for an existing name instead of failing on the primary key.
        getWritableDatabase().insertWithOnConflict("params", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
    }

    private int update(String historyId, ContentValues cv) {
        return getWritableDatabase().update("history", cv, "history_id=?", new String[]{historyId});
    }
}
