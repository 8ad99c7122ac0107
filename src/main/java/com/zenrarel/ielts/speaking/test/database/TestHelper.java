package com.zenrarel.ielts.speaking.test.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zenrarel.ielts.speaking.test.model.TestModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the test table of the old (v1) database through a handle owned by DataBaseHelper. The
 * v1 table has no user column, so every stored test is returned; SyncDataDialog moves them into
 * the V2 database under the current user.
 */
public class TestHelper {

    SQLiteDatabase myDataBase;

    public TestHelper(SQLiteDatabase myDataBase) {
        this.myDataBase = myDataBase;
    }

    /**
     * Newest first by _id; an empty table gives an empty list.
     */
    public List<TestModel> getListOfTest() {
        List<TestModel> testModels = new ArrayList<>();
        String query = "select * from test order by _id desc";
        Cursor cursor = myDataBase.rawQuery(query, null);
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
}
