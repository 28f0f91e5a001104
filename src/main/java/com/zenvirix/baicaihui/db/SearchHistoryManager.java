/*
 * Stores, lists and deletes search keywords in t_search_history, grouped by a type value. A lazily
 * created singleton holds one AppDatabaseHelper built from the first Context passed in. Every
 * public method is synchronized on that instance, opens the database, does its work and closes it
 * before returning.
 */
package com.zenvirix.baicaihui.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class SearchHistoryManager {

    private static SearchHistoryManager instance;
    private static AppDatabaseHelper dbHelper;

    private SearchHistoryManager() {
    }

    public static synchronized SearchHistoryManager getInstance(Context context) {

        // Only the first call's Context builds the helper; later calls ignore their Context
        // argument.
        if (instance == null) {

            instance = new SearchHistoryManager();
            dbHelper = new AppDatabaseHelper(context);
        }

        return instance;
    }

    public synchronized void saveSearchKeyword(String keyword, String type) {

        // A null or empty keyword is ignored and nothing is written.
        if (!TextUtils.isEmpty(keyword)) {
            ContentValues values;
            // The database is closed at the end of this call, so each call opens it anew.
            SQLiteDatabase database = dbHelper.getWritableDatabase();
            Cursor cursor = database.query("t_search_history", null, "keyWords = ? and type = ?",
                    new String[]{keyword, type}, null, null, null);

            values = new ContentValues();
            values.put("keyWords", keyword);
            values.put("type", type);

            // An existing keyword and type pair is rewritten with identical values instead of
            // being inserted again, so each pair is stored at most once.
            if (cursor.getCount() > 0) {

                database.update("t_search_history", values, "keyWords = ? and type = ?", new String[]{keyword, type});
            } else {

                database.insert("t_search_history", null, values);
            }

            cursor.close();

            database.close();
        }
    }

    public synchronized List<String> getSearchHistory(String type) {

        SQLiteDatabase database = dbHelper.getReadableDatabase();
        // No ordering is requested, so keywords come back in whatever row order SQLite returns.
        Cursor cursor = database.query("t_search_history", null, "type = ?",
                new String[]{type}, null, null, null);

        List<String> list = new ArrayList<String>();

        if (cursor.getCount() > 0) {
            String value;
            while (cursor.moveToNext()) {
                // Only the keyWords column is read; ids and types are not part of the returned
                // list.
                value = cursor.getString(cursor.getColumnIndex("keyWords"));
                list.add(value);
            }
        }

        cursor.close();
        database.close();
        return list;
    }

    public synchronized void clearSearchHistory(String type) {
        SQLiteDatabase database = dbHelper.getReadableDatabase();
        Cursor cursor = database.query("t_search_history", null, "type = ?",
                new String[]{type}, null, null, null);
        // The delete runs only when the query has found at least one row of this type.
        if (cursor.getCount() > 0) {
            database.delete("t_search_history", "type = ?", new String[]{"" + type});
        }
        cursor.close();
        database.close();
    }
    /**
     * 删除本地搜索内容
     */
    public synchronized void deleteSearchKeyword(String keywords, String type) {
        // Deletes without a prior query; an absent keyword and type pair simply deletes zero rows.
        SQLiteDatabase database = dbHelper.getReadableDatabase();
        database.delete("t_search_history", "keyWords = ? and type = ?",
                new String[]{keywords, type });

        database.close();
    }
}
