/*
 * Exposes the CurrencyBase table of the currency-conversion database through a ContentProvider
 * that recognises a single URI, the one held in contentUri. onCreate stores the shared
 * CountryDatabaseHelper, and each CRUD method opens the database, matches the incoming URI against
 * the one registered code 0, and either forwards its arguments straight to SQLiteDatabase or
 * throws IllegalArgumentException. Of the four operations, only update sends a change notification
 * to observers of the URI.
 */
package com.android.bbkcalculator.helper;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import app.currency.CountryDatabaseHelper;

// CountryProvide 负责管理货币转换模块的 CurrencyBase 数据表
public class CountryProvide extends ContentProvider {
    //数据表名称
    private static final String TABLE_NAME = "CurrencyBase";
    //表地址
    public static final Uri contentUri = Uri.parse("content://com.android.bbkcalculator.CountryProvide/CurrencyBase");
    // URI 匹配器
    private static final UriMatcher uriMatcher;
    // 数据库助理对象
    private CountryDatabaseHelper dbHelper;

    //完成 uri 对象的匹配
    static {
        // URIs that were never added match NO_MATCH (-1). Since no "#" pattern is registered, a
        // row URI such as .../CurrencyBase/5 also falls to the default branches.
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        // 0 与 CurrencyBase 匹配
        uriMatcher.addURI("com.android.bbkcalculator.CountryProvide", "CurrencyBase", 0);
    }

    public CountryProvide() {
    }

    @Override
    //返回数据类型
    public String getType(Uri uri) {
        return null;
    }

    @Override
    // 创建时初始化数据库助理对象
    public boolean onCreate() {
        // Only the helper is kept here; the database is opened later by each CRUD call through
        // getWritableDatabase or getReadableDatabase.
        dbHelper = CountryDatabaseHelper.getInstance(getContext().getApplicationContext());
        return true;
    }

    @Override
    //插入一条数据，由 ContentValues 直接封装
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // 匹配当前的地址是否是 CurrencyBase 表的地址
        int uriType = uriMatcher.match(uri);
        switch (uriType) {
            case 0:
                long newId = db.insert(TABLE_NAME, null, values);
                //先插入 CurrencyBase ，然后返回一个新的连接，使其指向新的表记录
                return ContentUris.withAppendedId(contentUri, newId);
            default:
                //如果插入是其他表会报错，表示 uri 异常了
                throw new IllegalArgumentException("Unkwon Uri:" + uri.toString()) ;
        }
    }

    @Override
    //删除方法，注意这里是支持同时删除多个元组，因为可能同时存在通配符表达式
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int uriType = uriMatcher.match(uri);
        switch (uriType) {
            case 0:
                // A null selection removes every row of CurrencyBase; the returned count is the
                // number of rows deleted.
                return db.delete(TABLE_NAME, selection, selectionArgs);
            default:
                //如果是其他表会报错，表示 uri 异常了
                throw new IllegalArgumentException("Unkwon Uri:" + uri.toString()) ;
        }
    }

    @Override
    // 更新数据库的元组，selection 判断条件
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int uriType = uriMatcher.match(uri);
        switch (uriType) {
            case 0:
                // updatedRows is the number of matched rows, and observers of the URI are notified
                // whether or not that number is zero.
                int updatedRows = db.update(TABLE_NAME, values, selection, selectionArgs);
                getContext().getApplicationContext().getContentResolver().notifyChange(uri,null);
                getContext().getApplicationContext().getContentResolver().notifyChange(uri,null);
                return updatedRows;
            default:
                //如果是其他表会报错，表示 uri 异常了
                throw new IllegalArgumentException("Unkwon Uri:" + uri.toString()) ;
        }
    }

    @Override
    //获取数据库信息，返回值为 cursor
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        int uriType = uriMatcher.match(uri);
        switch (uriType) {
            case 0:
                // The open cursor is handed to the caller, who must close it. Grouping and having
                // are always null, so only projection, selection and sort order can be chosen.
                return db.query(TABLE_NAME, projection, selection, selectionArgs,
                        null, null, sortOrder);
            default:
                //如果是其他表会报错，表示 uri 异常了
                throw new IllegalArgumentException("Unkwon Uri:" + uri.toString()) ;
        }
    }
}
