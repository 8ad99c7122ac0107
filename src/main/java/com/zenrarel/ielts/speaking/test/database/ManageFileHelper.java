/*
 * Keeps a reference count per video URL in the table file. New URLs are inserted with count 1 and
 * counts move up or down by one. Rows with a count below 1 can be listed and then removed by the
 * same condition, so the list must be read before deleteListFile runs.
 */
package com.zenrarel.ielts.speaking.test.database;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.zenrarel.ielts.speaking.test.model.ManageFileModel;

import java.util.ArrayList;
import java.util.List;

public class ManageFileHelper {

    SQLiteDatabase myDataBase;

    public ManageFileHelper(SQLiteDatabase myDataBase) {
        this.myDataBase = myDataBase;
    }

    /**
     * Builds one multi-row insert with each URL escaped and each count set to 1. For example, URLs
     * a and b give "VALUES ('a',1),('b',1)". A null URL is stored as the text "null".
     */
    public void insertListFile(List<ManageFileModel> manageFileModelList) {
        String query = "insert into file (videoUrl,count) VALUES ";
        for (int i = 0; i < manageFileModelList.size(); i++) {
            ManageFileModel model = manageFileModelList.get(i);
            String videoUrl = DatabaseUtils.sqlEscapeString(String.valueOf(model.getVideoUrl()));
            if (i == 0) {
                query = query + "(" + videoUrl + ",1)";
            } else {
                query = query + ",(" + videoUrl + ",1)";
            }
        }
        Log.e("hao", query);
        myDataBase.execSQL(query);
    }

    // check == 0 decrements the reference count, any other value increments it
    public void updateListFile(List<ManageFileModel> manageFileModelList, int check) {
        // The escaped URLs go into one IN list. For example, check 0 with a and b gives "update
        // file set count = count - 1 where videoUrl in ('a','b')". A URL listed twice still
        // changes by only one, because IN matches each row once.
        String query = "";
        if (check == 0) {
            query = "update file set count = count - 1 where videoUrl in (";
        } else {
            query = "update file set count = count + 1 where videoUrl in (";
        }

        for (int i = 0; i < manageFileModelList.size(); i++) {
            ManageFileModel model = manageFileModelList.get(i);
            String videoUrl = DatabaseUtils.sqlEscapeString(String.valueOf(model.getVideoUrl()));
            if (i == 0) {
                query = query + videoUrl;
            } else {
                query = query + "," + videoUrl;
            }
        }
        query = query + ")";
        Log.e("hao", query);

        myDataBase.execSQL(query);
    }

    public List<ManageFileModel> getListDeleteFile() {
        List<ManageFileModel> manageFileModels = new ArrayList<>();
        // The condition count < 1 matches rows at 0 and any that went negative.
        String query = "select * from file where count < 1";
        Cursor cursor = myDataBase.rawQuery(query, null);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
                ManageFileModel model = ManageFileModel.getDataFromCursor(cursor);
                manageFileModels.add(model);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return manageFileModels;
    }

    public void deleteListFile() {
        // Uses the same condition as getListDeleteFile, so both act on the same rows.
        String query = "delete from file where count < 1";

        myDataBase.execSQL(query);
    }
}
