/*
 * Serves the ACCOUNT and TV_COLUMN SQLite tables through two content URIs. A static UriMatcher
 * maps each URI path to an integer code. Every CRUD method takes a database from the helper
 * created in onCreate and switches on that code to reach the matching table, throwing
 * IllegalArgumentException for any other URI. Projection, selection, arguments and sort order go
 * straight to SQLiteDatabase unchanged.
 */
package com.ralrebex.szxb.db;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class RalreBexContentProvider extends ContentProvider{
	// URI常量
	private static final String URI_KEY_ACCOUNT = "uri_account";
	/**
	 * The match code for the account path; each path segment here also ends the matching public
	 * URI string.
	 */
	private static final int URI_ACCOUNT_VALUE = 1;
	
	private static final String URI_KEY_TV_COLUMN = "uri_tv_column";
	private static final int URI_TV_COLUMN_VALUE = 2;
	
	/**
	 * Created in onCreate, which the framework runs before any of the query or change methods
	 * below, which all depend on it.
	 */
	private RalreBexSQLiteOpenHelper dbHelper;
	
	// android系统中此provider的主机名 
	private static final String AUTHORITY = "com.ralrebex.szxb";
	
	// 访问数据库的URI路径，需再外部访问时定义
	public static final String URI_ACCOUNT = "content://" + AUTHORITY
			+ "/" + URI_KEY_ACCOUNT;
	
	public static final String URI_TV_COLUMN = "content://" + AUTHORITY
			+ "/" + URI_KEY_TV_COLUMN;
	
	/**
	 * Unregistered URIs match as NO_MATCH and fall through to the default branch of each switch.
	 */
	private static UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	
	static {
		uriMatcher.addURI(AUTHORITY, URI_KEY_ACCOUNT, URI_ACCOUNT_VALUE);
		uriMatcher.addURI(AUTHORITY, URI_KEY_TV_COLUMN, URI_TV_COLUMN_VALUE);
	}

	public RalreBexContentProvider() {
		super();
	}

	@Override
	public boolean onCreate() {
		dbHelper = new RalreBexSQLiteOpenHelper(getContext());
		return true;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		SQLiteDatabase dbWrite = dbHelper.getWritableDatabase();
		// Holds the number of rows SQLiteDatabase.delete removed, returned to the caller.
		int affectNumber  = 0;
		switch (uriMatcher.match(uri)) {
		case URI_ACCOUNT_VALUE:
			affectNumber = dbWrite.delete(RalreBexSQLiteOpenHelper.ACCOUNT, selection,
					selectionArgs);
			break;
		case URI_TV_COLUMN_VALUE:
			affectNumber = dbWrite.delete(RalreBexSQLiteOpenHelper.TV_COLUMN, selection,
					selectionArgs);
			break;
		default:
			throw new IllegalArgumentException("<"+uri+">格式不正确.");
		}
		
		return affectNumber;
	}

	@Override
	public String getType(Uri uri) {
		// Every URI gets null here, so no MIME type is reported.
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		SQLiteDatabase dbWrite = dbHelper.getWritableDatabase();
		switch (uriMatcher.match(uri)) {
		case URI_ACCOUNT_VALUE:
			// The row id from insert is discarded; the method returns the URI it was given, not
			// one naming the new row.
			dbWrite.insert(RalreBexSQLiteOpenHelper.ACCOUNT, null, values);
			break;
		case URI_TV_COLUMN_VALUE:
			dbWrite.insert(RalreBexSQLiteOpenHelper.TV_COLUMN, null, values);
			break;
		default:
			throw new IllegalArgumentException("<"+uri+">格式不正确.");
		}
		return uri;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		SQLiteDatabase dbRead = dbHelper.getReadableDatabase();
		Cursor cursor = null;
		// The cursor goes back open to the caller, who must close it; the database itself stays
		// open.
		switch (uriMatcher.match(uri)) {
		case URI_ACCOUNT_VALUE:
			cursor = dbRead.query(RalreBexSQLiteOpenHelper.ACCOUNT,
					projection, selection, selectionArgs, null, null,
					sortOrder);
			break;
		case URI_TV_COLUMN_VALUE:
			cursor = dbRead.query(RalreBexSQLiteOpenHelper.TV_COLUMN,
					projection, selection, selectionArgs, null, null,
					sortOrder);
			break;
		default:
			throw new IllegalArgumentException("<"+uri+">格式不正确.");
		}
		return cursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		SQLiteDatabase dbWrite = dbHelper.getWritableDatabase();
		// Holds the number of rows SQLiteDatabase.update changed, returned to the caller.
		int affectNumber = 0;
		switch (uriMatcher.match(uri)) {
		case URI_ACCOUNT_VALUE:
			affectNumber = dbWrite.update(RalreBexSQLiteOpenHelper.ACCOUNT, values, selection,
					selectionArgs);
			break;
		case URI_TV_COLUMN_VALUE:
			affectNumber = dbWrite.update(RalreBexSQLiteOpenHelper.TV_COLUMN, values, selection,
					selectionArgs);
			break;
		default:
			throw new IllegalArgumentException("<"+uri+">格式不正确.");
		}
		return affectNumber;
	}
}
