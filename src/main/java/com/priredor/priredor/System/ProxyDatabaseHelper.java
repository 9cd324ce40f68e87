/*
 * Opens the app's SQLite database and defines its single table, ProxyTable. The table has an
 * autoincrement id, text columns ip, port and secret, a failure count defaulting to 0, and a ping
 * column defaulting to 5000. The schema version is 1, and an upgrade drops the table and recreates
 * it, which discards the stored proxies.
 */
package com.priredor.priredor.System;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ProxyDatabaseHelper extends SQLiteOpenHelper {
    public static String DATABASE_NAME = "ProxyDataBase";

    public ProxyDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, 1);
    }

    public void updateCount(int id, int count){
        SQLiteDatabase database = this.getWritableDatabase();
        // Both values are ints joined into the statement text, so id 7 with count 3 runs "UPDATE
        // ProxyTable SET count = 3 WHERE id = 7".
        database.execSQL("UPDATE ProxyTable SET count = " + count + " WHERE id = " + id);
    }
    @Override
    public void onCreate(SQLiteDatabase db) {
        String create_proxytable="CREATE TABLE IF NOT EXISTS ProxyTable ( id INTEGER PRIMARY KEY AUTOINCREMENT,ip TEXT  ,port TEXT  ,secret TEXT  ,count INTEGER DEFAULT 0 ,ping INTEGER DEFAULT 5000  )";
        db.execSQL(create_proxytable);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS ProxyTable"); // drop previous table
        onCreate(sqLiteDatabase);
    }


}
