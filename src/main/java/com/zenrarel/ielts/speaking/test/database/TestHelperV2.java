/*
 * Reads and writes rows of the test table through the handle given to the constructor. Insert and
 * update catch any exception and log its full stack trace instead of throwing. Insert then reports
 * -1. Both list queries return the newest _id first.
 */
package com.zenrarel.ielts.speaking.test.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.zenrarel.ielts.speaking.test.model.TestModel;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

public class TestHelperV2 {

    SQLiteDatabase myDataBase;

    public TestHelperV2(SQLiteDatabase myDataBase){
        this.myDataBase = myDataBase;
    }

    public void deleteTest(TestModel model){
        // The id is placed into the where clause directly, so only the row with that _id is
        // removed.
        myDataBase.delete("test", "_id=" + model.getId(), null);
    }

    /**
     * Returns the row id from SQLiteDatabase.insert, which is itself -1 on failure. It also stays
     * -1 when an exception is caught.
     */
    public long insertTest(TestModel model) {
        long id = -1;
        try {
            id = myDataBase.insert("test", null, model.getContentValue());

        } catch (Exception exx) {
            // The stack trace is printed into memory so it can be logged as a single string.
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            PrintStream ps = new PrintStream(baos);
            exx.printStackTrace(ps);
            ps.flush();
            String exceptionAsString = new String(baos.toByteArray());
            Log.e("err", exceptionAsString);
        }

        return id;
    }

    /**
     * Writes only content, status and isShared to the row matching the model's _id. Other columns
     * keep their values.
     */
    public void updateTest(TestModel model){
        try {
            ContentValues values = new ContentValues();
            values.put("content", model.getContent());
            values.put("status", model.getStatus());
            values.put("isShared", model.getIsShared());
            myDataBase.update("test", values, "_id=" + model.getId(), null);

        } catch (Exception exx) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            PrintStream ps = new PrintStream(baos);
            exx.printStackTrace(ps);
            ps.flush();
            String exceptionAsString = new String(baos.toByteArray());
            Log.e("err", exceptionAsString);
        }
    }

    /**
     * Matches userId exactly through a bound parameter. An empty result gives an empty list.
     */
    public List<TestModel> getListOfTest(String userIdValue) {
        List<TestModel> testModels = new ArrayList<>();
        String query = "select * from test where userId = ? order by _id desc";
        Cursor cursor = myDataBase.rawQuery(query, new String[]{String.valueOf(userIdValue)});
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
                TestModel testModel = TestModel.getDataFromCursor(cursor);
                testModels.add(testModel);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return testModels;
    }

    public List<TestModel> getListOfTestNotSubmit(String userId){
        List<TestModel> testModels = new ArrayList<>();
        // The value is bound to LIKE, so any % or _ inside userId acts as a wildcard. Only rows
        // with status below 5 and isShared equal to 0 qualify.
        String query = "select * from test where userId like ? and " +
                "status < 5 and " +
                "isShared = 0 order by _id desc";
        Cursor cursor = myDataBase.rawQuery(query, new String[]{String.valueOf(userId)});
        if(cursor.getCount()>0){
            cursor.moveToFirst();
            do {
                TestModel testModel = TestModel.getDataFromCursor(cursor);
                // Called for each model before it is added. Its return value is not kept.
                testModel.getListSentenceFromTest();
                testModels.add(testModel);
            }while (cursor.moveToNext());
        }
        cursor.close();
        return testModels;
    }
}
