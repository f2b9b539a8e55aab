/*
 * Installs a prebuilt SQLite file as the app database and opens it read-only. prepareDatabase
 * copies the file from the app assets, or from the path FilePathUtils resolves when the asset
 * cannot be opened, but only when no database can yet be opened at the target path. Callers then
 * call openDatabase before getDatabase, which returns null until then. Schema version 1 is passed
 * to the platform helper, and onUpgrade replaces the file by deleting it and copying it again.
 */
package com.norvino.fruits.plus;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.norvino.fruits.plus.utils.FilePathUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DatabaseHelper extends SQLiteOpenHelper {

    //The Android's default system path of your application database.
    private static String databasePath;
    /**
     * Also used by onUpgrade to delete the file; assetName names the source the copy reads from.
     */
    public static String databaseName = "data.db";
    public static String assetName = "data.db";

    private SQLiteDatabase database;

    private final Context context;

    public DatabaseHelper(Context context) {
        super(context, databaseName, null, 1);
        // Static and reassigned by each constructor, so all instances share the last path
        // computed.
        databasePath =context.getDatabasePath(databaseName).getPath();
        this.context = context;
    }

    @Override
    protected void finalize() throws Throwable {
        this.close();
        super.finalize();
    }

    public void prepareDatabase() throws Exception {
        if(!databaseExists()) {
            //Call this to create the new database file in application's default location
            this.getReadableDatabase();
            // getReadableDatabase above has already created a file at databasePath, which the copy
            // then overwrites; an IOException becomes a generic Exception.
            try {
                copyDatabase();
            } catch (IOException e) {
                throw new Exception("Error copying database");
            }
        }
    }

    /**
     * Opens the file read-only to test for it: any failure counts as absent, and a handle that
     * does open is closed at once.
     */
    private boolean databaseExists() {
        SQLiteDatabase checkDB = null;
        try {
            checkDB = SQLiteDatabase.openDatabase(databasePath, null, SQLiteDatabase.OPEN_READONLY);
        } catch(Exception e){
            e.printStackTrace();
            //database does't exist yet.
        }

        if(checkDB != null) checkDB.close();
        return checkDB != null;
    }

    private void copyDatabase() throws IOException
    {
        InputStream myInput;
        try {
            myInput = context.getAssets().open(assetName);
        } catch (Exception e) {
            //fall back to the file resolved outside the assets
            myInput = new FileInputStream(new File(FilePathUtils.resolvePath(assetName)));
        }

        //Open the empty db as the output stream
        OutputStream myOutput = new FileOutputStream(databasePath);

        //Transfer bytes from the input file to the output file
        byte[] buffer = new byte[1024];
        int length;
        // read returns -1 at end of stream, which ends the loop; for example, a 2500-byte source
        // is written as 1024, 1024 and 452 bytes.
        while ((length = myInput.read(buffer)) > 0) {
            myOutput.write(buffer, 0, length);
        }

        //Close the streams
        myOutput.flush();
        myOutput.close();
        myInput.close();
    }

    public void openDatabase() {
        // Must follow prepareDatabase, since opening a path with no database file throws.
        database = SQLiteDatabase.openDatabase(databasePath, null, SQLiteDatabase.OPEN_READONLY);
    }

    public SQLiteDatabase getDatabase() {
        return database;
    }

    @Override
    public synchronized void close() {
        // Closes the handle from openDatabase, then the one the parent helper may hold.
        if(database != null) {
            database.close();

        }
        super.close();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Deleting the file first makes prepareDatabase find no database and copy a fresh one;
        // errors are only printed.
        context.deleteDatabase(databaseName);
        try {
            prepareDatabase();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
