/*
 * Keeps chat users' name and portrait in a local SQLite table keyed by user id, through a helper
 * opened with the application context. findUserInfo reads one row back into a UserInfo, and
 * saveUserInfo writes one, replacing any row with the same id.
 */
package com.syrilio.android.client.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.syrilio.android.client.app.BaseApplication;

import io.rong.imlib.model.UserInfo;

/**
 * 聊天对象的名称与头像，按融云用户 id 存在本地数据库里
 */
public class UserInfoDao {
    private static final String DB_NAME = "user_info.db";
    private static final String TABLE = "user_info";

    private final DbHelper helper;

    public UserInfoDao() {
        helper = new DbHelper(BaseApplication.getAppContext());
    }

    /**
     * 没有这个用户时为 null
     */
    public UserInfo findUserInfo(String userId) {
        // The column order name, portrait fixes the indices 0 and 1 read below.
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = db.query(TABLE, new String[]{"name", "portrait"}, "user_id = ?",
                new String[]{userId}, null, null, null);
        try {
            if (cursor.moveToFirst()) {
                // A null portrait column gives a UserInfo with a null Uri instead of being parsed.
                String portrait = cursor.getString(1);
                return new UserInfo(userId, cursor.getString(0),
                        portrait == null ? null : Uri.parse(portrait));
            }
            return null;
        } finally {
            // Closed in finally, so the cursor is released on both the found and the not-found
            // path.
            cursor.close();
        }
    }

    /**
     * 有则更新，无则插入
     */
    public void saveUserInfo(UserInfo info) {
        ContentValues values = new ContentValues();
        values.put("user_id", info.getUserId());
        values.put("name", info.getName());
        // Stored as the Uri's string, which findUserInfo turns back with Uri.parse.
        values.put("portrait", info.getPortraitUri() == null ? null : info.getPortraitUri().toString());
        // user_id is the primary key, so CONFLICT_REPLACE swaps out an earlier row for the same
        // id; saving one user twice leaves a single row.
        helper.getWritableDatabase().insertWithOnConflict(TABLE, null, values,
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    private static class DbHelper extends SQLiteOpenHelper {
        DbHelper(Context context) {
            // Schema version 1; onCreate builds the table the first time the database file is
            // opened.
            super(context, DB_NAME, null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE
                    + " (user_id TEXT PRIMARY KEY, name TEXT, portrait TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
