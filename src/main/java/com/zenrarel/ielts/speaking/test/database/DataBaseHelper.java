/*
 * Prepares and opens a prebuilt SQLite database that ships in the app's assets. createDataBase
 * first probes for an existing file in the data folder under the root path. If none opens, it
 * copies every .db asset there. openDataBase then opens the DB_NAME file read-write and wraps that
 * handle in a TestHelper, which getTestHelper returns. The isOpen flag is shared state:
 * openDataBase sets it and skips reopening while it is true, and close clears it. onCreate and
 * onUpgrade are empty, so the schema comes entirely from the copied file.
 */
package com.zenrarel.ielts.speaking.test.database;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.zenrarel.ielts.speaking.test.util.UrlHelper;
import com.zenrarel.ielts.speaking.test.util.Utils;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DataBaseHelper extends SQLiteOpenHelper {
    private final Context myContext;
    /**
     * Passed to SQLiteOpenHelper. Because onUpgrade does nothing, raising this number would not
     * change any tables.
     */
    private static int DB_VERSION = 1;
    

    private SQLiteDatabase myDataBase;

    /**
     * Guard for openDataBase. It is set there after a successful open and cleared by close.
     * setIsOpen and setOpen both write this same field.
     */
    private Boolean isOpen = false;
    Boolean isConnecting = false;
    TestHelper testHelper;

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

    /**
     * Left empty because the tables arrive with the copied asset file rather than being created by
     * SQL here.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    public SQLiteDatabase getMyDataBase() {
        return myDataBase;
    }

    public void setMyDataBase(SQLiteDatabase myDataBase) {
        this.myDataBase = myDataBase;
    }

    public DataBaseHelper(Context context) {
        super(context, UrlHelper.DB_NAME, null, DB_VERSION);
        this.myContext = context;
    }

    /**
     * The asset copy runs only when checkDataBase cannot open the file. Any exception from
     * copyAssets is swallowed, and its result is ignored.
     */
    public void createDataBase() throws IOException {
        boolean dbExist = checkDataBase();

        // getReadableDatabase makes SQLiteOpenHelper create or open its own database under DB_NAME
        // before the asset copy runs.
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
     * Returns true only when the path opens read-only without an SQLiteException. The handle is
     * closed at once because only whether it opens matters.
     */
    private boolean checkDataBase() {

        SQLiteDatabase checkDb = null;

        try {
            String myPath = Utils.getRootPath(myContext) + UrlHelper.dataFolder + UrlHelper.DB_NAME;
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
     * Walks the asset root listing. Each .db file not yet in the destination is written to a
     * ".tmp" file and then renamed, so a half-written copy never sits under the final name. The
     * result is true only when DB_NAME + ".db" was copied now or already exists. For example,
     * assets ["q.db", "img"] with DB_NAME "q" copy q.db and return true, while "img" is only
     * logged.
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
        // The destination folder must exist before FileOutputStream can create files inside it.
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
                    // A failed rename is turned into an IOException so the catch below removes the
                    // temp file.
                    if (!outFile.renameTo(checkFile)) {
                        throw new IOException("Rename failed " + filename);
                    }
                    if (filename.equalsIgnoreCase(UrlHelper.DB_NAME + ".db")) {
                        check = true;
                        Log.e("copyAssets ok", "da coppy");
                    }
                } catch (IOException e) {
                    // On any failure both streams are closed, the temp file is deleted and the
                    // loop goes on with the next asset. check keeps its earlier value.
                    closeQuietly(in);
                    in = null;
                    closeQuietly(out);
                    out = null;
                    new File(destPath + filename + ".tmp").delete();
                    Log.e("copyAssets Failed " + filename, e.toString());
                }
                Log.e("copyAssets", "Finish copy " + check);
            } else if (filename.endsWith(".db") && checkFile.exists()
                    && filename.equalsIgnoreCase(UrlHelper.DB_NAME + ".db")) {
                check = true;
                Log.e("copyAssets ok", "File exist");
            } else {
                Log.e("copyAssets", filename + " file ext error");
            }

        }
        return check;
    }

    /**
     * A close that accepts null and drops any IOException. It is used only on the failure path.
     */
    private static void closeQuietly(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (IOException ignored) {
        }
    }

    /**
     * Copies in 1024-byte chunks until read returns -1. Neither stream is closed here; the caller
     * does that.
     */
    private void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    /**
     * Opens the ".db" file read-write. If the file cannot be opened, SQLiteDatabase.openDatabase
     * throws and isOpen stays false. A call made while isOpen is true keeps the current handle and
     * helper.
     */
    public void openDataBase() throws SQLException {
        if (!isOpen) {
            String myPath = Utils.getRootPath(myContext) + UrlHelper.dataFolder + UrlHelper.DB_NAME + ".db";
            myDataBase = SQLiteDatabase.openDatabase(myPath, null,
                    SQLiteDatabase.OPEN_READWRITE);

            if (myDataBase != null) {
                isOpen = true;
               // A new TestHelper is built on each successful open so that it wraps the current
               // handle.
               testHelper = new TestHelper(myDataBase);
            }

        }
    }

    public TestHelper getTestHelper() {
        return testHelper;
    }

    public void setTestHelper(TestHelper testHelper) {
        this.testHelper = testHelper;
    }

    public Boolean getOpen() {
        return isOpen;
    }

    public void setOpen(Boolean open) {
        isOpen = open;
    }

    /**
     * Closes the handle from openDataBase, then the helper's own. isOpen is reset only when a
     * handle existed, and testHelper is left pointing at the closed handle until the next open.
     */
    @Override
    public synchronized void close() {
        if (myDataBase != null) {
            myDataBase.close();
            isOpen = false;
        }

        super.close();

    }
}
