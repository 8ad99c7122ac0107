/*
 * Does the same asset-based setup as the first database helper, but for DB_NAME_V2. A successful
 * openDataBase builds three helpers, TestHelperV2, ManageFileHelper and FileTopicHelper, all
 * sharing the one handle in myDataBaseV2. The class also offers a table-existence check and
 * creation of File_Topic. openDataBase must succeed before isTableExists, createTableFileTopic or
 * the helper getters are useful, since all of them rely on that handle.
 */
package com.zenrarel.ielts.speaking.test.database;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.zenrarel.ielts.speaking.test.util.UrlHelper;
import com.zenrarel.ielts.speaking.test.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DataBaseHelperV2 extends SQLiteOpenHelper {
    private final Context myContext;
    private static int DB_VERSION = 1;


    private SQLiteDatabase myDataBaseV2;

    /**
     * Reopen guard, set after a successful open and cleared by close. setIsOpen and setOpen write
     * the same field.
     */
    private Boolean isOpen = false;
    Boolean isConnecting = false;
    /**
     * These three helpers stay null until openDataBase succeeds, and then all of them wrap
     * myDataBaseV2.
     */
    TestHelperV2 testHelperV2;
    ManageFileHelper manageFileHelper;
    FileTopicHelper fileTopicHelper;

    public Boolean getIsConnecting() {
        return isConnecting;
    }

    public void setIsConnecting(Boolean isConnecting) {
        this.isConnecting = isConnecting;
    }

    public Boolean getIsOpen() {
        return isOpen;
    }

    public void setIsOpen(Boolean isOpen) {
        this.isOpen = isOpen;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    public SQLiteDatabase getMyDataBaseV2() {
        return myDataBaseV2;
    }

    public void setMyDataBaseV2(SQLiteDatabase myDataBaseV2) {
        this.myDataBaseV2 = myDataBaseV2;
    }

    public DataBaseHelperV2(Context context) {
        super(context, UrlHelper.DB_NAME_V2, null, DB_VERSION);
        this.myContext = context;
    }

    /**
     * Copies assets only when checkDataBase fails to open the file. Exceptions and the result of
     * copyAssets are dropped.
     */
    public void createDataBase() throws IOException {
        boolean dbExist = checkDataBase();

        // getReadableDatabase lets SQLiteOpenHelper create or open its own DB_NAME_V2 database
        // before the copy.
        if (!dbExist) {
            // Tạo CSDL
            this.getReadableDatabase();
            try {

                @SuppressWarnings("unused")
                Boolean ok = copyAssets();

            } catch (Exception e) {

            }
        }
    }

    /**
     * Returns true only when the path opens read-only. The probe handle is closed immediately.
     */
    private boolean checkDataBase() {

        SQLiteDatabase checkDb = null;

        try {
            String myPath = Utils.getRootPath(myContext) + UrlHelper.dataFolder + UrlHelper.DB_NAME_V2;
            checkDb = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);
        } catch (SQLiteException e) {
            // Cơ sở dữ liệu chưa được tạo.
        }

        if (checkDb != null) {
            checkDb.close();
        }

        return checkDb != null ? true : false;
    }

    /**
     * Works like the first helper's asset copy, going through ".tmp" files and a rename for each
     * missing .db asset. The true result is tied to DB_NAME_V2 + ".db" being copied now or already
     * present; other .db files are copied without affecting it.
     */
    public Boolean copyAssets() {
        String destPath = Utils.getRootPath(myContext) + UrlHelper.dataFolder;
        AssetManager assetManager = myContext.getAssets();
        String[] files = null;
        try {
            files = assetManager.list("");
        } catch (IOException e) {
            Log.e("copyAssets Failed ", e.toString());
        }
        InputStream in = null;
        OutputStream out = null;

        Boolean check = false;
        File fileDir = new File(destPath);
        if (!fileDir.exists()) {
            boolean isCreated = fileDir.mkdirs();
            Log.e("Create direct " + isCreated, "========================================");
        } else {
            Log.e("Createed direct ", "========================================");
        }
        fileDir = new File(destPath);

        for (String filename : files) {
            if (filename.contains("\\")) {
                continue;
            }
            File checkFile = new File(destPath + filename);
            if (filename.endsWith(".db") && !checkFile.exists()) {
                try {
                    in = assetManager.open(filename);
                    File outFile = new File(destPath + filename + ".tmp");

                    out = new FileOutputStream(outFile);
                    copyFile(in, out);
                    in.close();
                    in = null;
                    out.flush();
                    out.close();
                    out = null;
                    if (!outFile.renameTo(checkFile)) {
                        throw new IOException("Rename failed " + filename);
                    }
                    if (filename.equalsIgnoreCase(UrlHelper.DB_NAME_V2 + ".db")) {
                        check = true;
                        Log.e("copyAssets ok", "da coppy");
                    }
                } catch (IOException e) {
                    // Only the temp file is removed here. The finally block below closes the
                    // streams.
                    new File(destPath + filename + ".tmp").delete();
                    Log.e("copyAssets Failed " + filename, e.toString());
                } finally {
                    try {
                        if (in != null) {
                            in.close();
                        }
                    } catch (IOException ignored) {
                    }
                    try {
                        if (out != null) {
                            out.close();
                        }
                    } catch (IOException ignored) {
                    }
                    in = null;
                    out = null;
                }
                Log.e("copyAssets", "Finish copy " + check);
            } else if (filename.endsWith(".db") && checkFile.exists()
                    && filename.equalsIgnoreCase(UrlHelper.DB_NAME_V2 + ".db")) {
                check = true;
                Log.e("copyAssets ok", "File exist");
            } else {
                Log.e("copyAssets", filename + " file ext error");
            }

        }
        return check;
    }

    /**
     * Copies 1024 bytes at a time until end of stream. The caller owns and closes both streams.
     */
    private void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    /**
     * Checks that the file exists before opening it. A missing file is only logged, which leaves
     * isOpen false and the helpers null instead of throwing from openDatabase.
     */
    public void openDataBase() throws SQLException {
        if (!isOpen) {
            String myPath = Utils.getRootPath(myContext) + UrlHelper.dataFolder + UrlHelper.DB_NAME_V2 + ".db";
            Log.e("dbPath",myPath);
            File fileDB = new File(myPath);
            if(fileDB.exists()){
                myDataBaseV2 = SQLiteDatabase.openDatabase(myPath, null,
                        SQLiteDatabase.OPEN_READWRITE);
            }else {
                Log.e("fileDB","not exist");
            }


            // After a successful open, isOpen is set and each helper is rebuilt on the new handle.
            if (myDataBaseV2 != null) {
                isOpen = true;
                testHelperV2 = new TestHelperV2(myDataBaseV2);
                manageFileHelper = new ManageFileHelper(myDataBaseV2);
                fileTopicHelper = new FileTopicHelper(myDataBaseV2);
            }

        }
    }


    public TestHelperV2 getTestHelperV2() {
        return testHelperV2;
    }

    public void setTestHelperV2(TestHelperV2 testHelperV2) {
        this.testHelperV2 = testHelperV2;
    }

    public Boolean getOpen() {
        return isOpen;
    }

    public void setOpen(Boolean open) {
        isOpen = open;
    }

    /**
     * Closes the handle from openDataBase and then the helper's own. The three helpers keep their
     * reference to the closed handle until the next open.
     */
    @Override
    public synchronized void close() {
        if (myDataBaseV2 != null) {
            myDataBaseV2.close();
            isOpen = false;
        }

        super.close();

    }

    public ManageFileHelper getManageFileHelper() {
        return manageFileHelper;
    }

    public void setManageFileHelper(ManageFileHelper manageFileHelper) {
        this.manageFileHelper = manageFileHelper;
    }

    /**
     * Looks up sqlite_master with the name bound as a parameter and returns true when at least one
     * row matches. For example, it returns true for "File_Topic" after createTableFileTopic. A
     * null name is bound as the text "null".
     */
    public boolean isTableExists(String tableName) {
        SQLiteDatabase db = myDataBaseV2;
        String sqlCommand = "select DISTINCT tbl_name from sqlite_master where tbl_name = ?";
        Cursor thisCursor = db.rawQuery(sqlCommand, new String[]{String.valueOf(tableName)});
        if (thisCursor != null) {
            if (thisCursor.getCount() > 0) {
                thisCursor.close();
                return true;
            }
            thisCursor.close();
        }
        return false;
    }

    public void createTableFileTopic() {
        // IF NOT EXISTS makes repeated calls harmless. FileTopicHelper reads videourl by column
        // index 1, so that position must stay second.
        String sql = "CREATE TABLE IF NOT EXISTS File_Topic (id INT,videourl TEXT,topicid INT,PRIMARY KEY (id));";
        myDataBaseV2.execSQL(sql);

    }

    public FileTopicHelper getFileTopicHelper() {
        return fileTopicHelper;
    }

    public void setFileTopicHelper(FileTopicHelper fileTopicHelper) {
        this.fileTopicHelper = fileTopicHelper;
    }

}
