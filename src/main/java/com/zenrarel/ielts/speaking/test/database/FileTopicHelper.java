/*
 * Records which file paths belong to which topic in File_Topic, using the handle passed to the
 * constructor. Rows are added per topic, the distinct topic ids can be listed, a topic's paths are
 * read back, and a topic's rows are deleted. A caller that needs the paths must read them before
 * deleting, because deleteListFile removes them.
 */
package com.zenrarel.ielts.speaking.test.database;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.zenrarel.ielts.speaking.test.model.FileModel;

import java.util.ArrayList;
import java.util.List;

public class FileTopicHelper {

    SQLiteDatabase myDataBase;

    public FileTopicHelper(SQLiteDatabase myDataBase) {
        this.myDataBase = myDataBase;
    }

    /**
     * Builds one multi-row insert with each path escaped as a quoted literal. For example, paths
     * p1 and p2 with topic 7 give "insert into File_Topic (videourl,topicid) VALUES
     * ('p1',7),('p2',7)". The statement is complete only once at least one row is appended.
     */
    public void insertListFileTopic(List<FileModel> fileModelList, int topicid) {
        String query = "insert into File_Topic (videourl,topicid) VALUES ";
        for (int i = 0; i < fileModelList.size(); i++) {
            FileModel model = fileModelList.get(i);
            // quote and escape the path so it is stored as a plain string literal
            String path = DatabaseUtils.sqlEscapeString(String.valueOf(model.getPath()));
            if (i == 0) {
                query = query + "(" + path + "," + topicid + ")";
            } else {
                query = query + ",(" + path + "," + topicid + ")";
            }
        }
        Log.e("hao", query);
        myDataBase.execSQL(query);
    }


    /**
     * Returns each topic id once. An empty table yields an empty list.
     */
    public List<Integer> getListTopicId() {
        List<Integer> topicidList = new ArrayList<>();
        String query = "select distinct topicid from File_Topic";
        Cursor cursor = myDataBase.rawQuery(query, null);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
                int topicid = cursor.getInt(0);
                topicidList.add(topicid);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return topicidList;
    }

    /**
     * Column index 1 is videourl, following the column order in createTableFileTopic. The topic id
     * is placed into the SQL directly as a number.
     */
    public List<String> getListFileUrlDelete(int topicid) {
        List<String> fileUrlList = new ArrayList<>();
        String query = "select * from File_Topic where topicid = " + topicid;
        Cursor cursor = myDataBase.rawQuery(query, null);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
                String fileUrl = cursor.getString(1);
                fileUrlList.add(fileUrl);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return fileUrlList;
    }


    /**
     * Removes every path row for the topic, including duplicates.
     */
    public void deleteListFile(int topic_id) {
        String query = "delete from File_Topic where topicid = " + topic_id;

        myDataBase.execSQL(query);
    }
}
