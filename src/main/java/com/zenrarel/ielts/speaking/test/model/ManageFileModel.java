/*
 * Maps a stored record of a video URL and a count to and from Android database rows.
 * getContentValue builds the values to write, and getDataFromCursor rebuilds a model from the
 * cursor's current row.
 */
package com.zenrarel.ielts.speaking.test.model;

import android.content.ContentValues;
import android.database.Cursor;

public class ManageFileModel {
    int id;
    String videoUrl;
    int count;
    /**
     * Kept only in memory: neither getContentValue nor getDataFromCursor reads or writes it.
     */
    int isInsert = 0;

    public ManageFileModel() {

    }


    /**
     * Only the two content columns go into the values; _id and isInsert are left out.
     */
    public ContentValues getContentValue() {
        ContentValues values = new ContentValues();
        values.put("videoUrl", videoUrl);
        values.put("count", count);
        return values;
    }

    /**
     * The cursor must already sit on a row. Each column is read only when getColumnIndex finds it
     * (not -1), so a query that selects just videoUrl leaves id and count at 0.
     */
    public static ManageFileModel getDataFromCursor(Cursor cursor) {
        ManageFileModel allModel = new ManageFileModel();
        if (cursor.getColumnIndex("_id") != -1) {
            int id = cursor.getInt(cursor.getColumnIndex("_id"));
            allModel.setId(id);
        }
        if (cursor.getColumnIndex("videoUrl") != -1) {
            String videoUrl = cursor.getString(cursor.getColumnIndex("videoUrl"));
            allModel.setVideoUrl(videoUrl);
        }

        if (cursor.getColumnIndex("count") != -1) {
            int count = cursor.getInt(cursor.getColumnIndex("count"));
            allModel.setCount(count);
        }
        return allModel;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getIsInsert() {
        return isInsert;
    }

    public void setIsInsert(int isInsert) {
        this.isInsert = isInsert;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }


}
