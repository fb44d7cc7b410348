/*
 * Static helpers that convert Account objects to and from ACCOUNT rows through the content
 * resolver and RalreBexContentProvider.URI_ACCOUNT, matching rows by user id. insertAccount writes
 * every field, updateAccount writes only fields that are set, and getAccount fills a subset of
 * fields from the first matching row. The TV column methods only log, and getTVColumn always
 * returns null. Each method needs a Context only to reach its content resolver.
 */
package com.ralrebex.szxb.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.ralrebex.szxb.debug.Console;
import com.ralrebex.szxb.model.Account;
import com.ralrebex.szxb.model.TVColumn;

// 数据库简单操作工具类
public class RalreBexSQLiteHandler {
	private static final String TAG = "RalreBexSQLiteHandler";
	
	/**
	 * Every field is put, including nulls, so an insert writes each listed column whether or not
	 * the Account has a value for it.
	 */
	public static void insertAccount(Account account, Context context){
		Console.d(TAG, "insertAccount");
		ContentValues values = new ContentValues();
		values.put(AccountColumn.USER_ID, account.userId);
		values.put(AccountColumn.NICK_TIME, account.nickName);
		values.put(AccountColumn.AUTOGRAPH, account.autograph);
		values.put(AccountColumn.COMPANY, account.company);
		values.put(AccountColumn.SCHOOL, account.school);
		values.put(AccountColumn.SEX, account.sex);
		values.put(AccountColumn.BIRTHDAY, account.birthday);
		values.put(AccountColumn.PROVINCE, account.province);
		values.put(AccountColumn.CITY, account.city);
		values.put(AccountColumn.REMARK, account.remark);
		
		values.put(AccountColumn.EMAIL, account.email);
		values.put(AccountColumn.MOBILE, account.mobile);
		values.put(AccountColumn.REAL_NAME, account.real_name);
		values.put(AccountColumn.CARD_TYPE, account.card_type);
		values.put(AccountColumn.CARD_NUMBER, account.card_number);
		values.put(AccountColumn.ADDRESS, account.address);
		values.put(AccountColumn.POSTALCODE, account.postalcode);
		values.put(AccountColumn.ISSWCHECK, account.isSweiboCheck);
		values.put(AccountColumn.ISQWCHECK, account.isQweibocheck);
		
		context.getContentResolver().insert(Uri.parse(RalreBexContentProvider.URI_ACCOUNT), values);
	}
	
	public static void updateAccount(Account account, Context context){
		Console.d(TAG, "updateAccount");
		ContentValues values = new ContentValues();
		// Null strings, and card_type or sex of -1 or below, mean leave that column as it is.
		// Example: an Account with only city set and sex -1 yields values holding city plus the
		// two check flags.
		if (account.userId != null) {
			values.put(AccountColumn.USER_ID, account.userId);
		}
		if (account.nickName != null) {
			values.put(AccountColumn.NICK_TIME, account.nickName);
		}
		
		if (account.autograph != null) {
			values.put(AccountColumn.AUTOGRAPH, account.autograph);
		}
		
		if (account.company != null) {
			values.put(AccountColumn.COMPANY, account.company);
		}
		
		if (account.school != null) {
			values.put(AccountColumn.SCHOOL, account.school);
		}
		
		if (account.birthday != null) {
			values.put(AccountColumn.BIRTHDAY, account.birthday);
		}
		
		if (account.province != null) {
			values.put(AccountColumn.PROVINCE, account.province);
		}
		
		if (account.city != null) {
			values.put(AccountColumn.CITY, account.city);
		}
		
		if (account.remark != null) {
			values.put(AccountColumn.REMARK, account.remark);
		}
		
		if (account.email != null) {
			values.put(AccountColumn.EMAIL, account.email);
		}
		
		if (account.mobile != null) {
			values.put(AccountColumn.MOBILE, account.mobile);
		}
		
		if (account.real_name != null) {
			values.put(AccountColumn.REAL_NAME, account.real_name);
		}
		
		if (account.card_type > -1) {
			values.put(AccountColumn.CARD_TYPE, account.card_type);
		}
		
		if (account.card_number != null) {
			values.put(AccountColumn.CARD_NUMBER, account.card_number);
		}
		
		if (account.address != null) {
			values.put(AccountColumn.ADDRESS, account.address);
		}
		
		if (account.postalcode != null) {
			values.put(AccountColumn.POSTALCODE, account.postalcode);
		}
		
		// Both flags are put without a check, so every update overwrites them.
		values.put(AccountColumn.ISSWCHECK, account.isSweiboCheck);
		values.put(AccountColumn.ISQWCHECK, account.isQweibocheck);
		
		if (account.sex > -1) {
			values.put(AccountColumn.SEX, account.sex);
		}
		
		context.getContentResolver().update(Uri.parse(RalreBexContentProvider.URI_ACCOUNT), values,
				AccountColumn.USER_ID + " = ?", new String[] { String.valueOf(account.userId) });
	}
	
	public static void deleteAccount(String userId, Context context){
		Console.d(TAG, "deleteAccount");
		// Removes every row whose user_id equals the given id and returns nothing about how many
		// went.
		context.getContentResolver().delete(Uri.parse(RalreBexContentProvider.URI_ACCOUNT),
				AccountColumn.USER_ID + " = ?", new String[] { String.valueOf(userId) });
	}
	
	public static Account getAccount(String userId, Context context){
		Console.d(TAG, "getAccount");
		Cursor cursor = context.getContentResolver().query(Uri.parse(RalreBexContentProvider.URI_ACCOUNT),
				null, AccountColumn.USER_ID + " = ?", new String[] { String.valueOf(userId) }, null);
		
		// A null cursor from the resolver gives null, the same result as no matching row.
		if (cursor == null) {
			return null;
		}
		
		// getColumnIndex returns -1 for a column the cursor lacks, and the reads below use these
		// indexes directly.
		int nickTimeIndex = cursor.getColumnIndex(AccountColumn.NICK_TIME);
		int autographIndex = cursor.getColumnIndex(AccountColumn.AUTOGRAPH);
		int companyIndex = cursor.getColumnIndex(AccountColumn.COMPANY);
		int schoolIndex = cursor.getColumnIndex(AccountColumn.SCHOOL);
		int sexIndex = cursor.getColumnIndex(AccountColumn.SEX);
		int birthdayIndex = cursor.getColumnIndex(AccountColumn.BIRTHDAY);
		int provinceIndex = cursor.getColumnIndex(AccountColumn.PROVINCE);
		int cityIndex = cursor.getColumnIndex(AccountColumn.CITY);
		int remarkIndex = cursor.getColumnIndex(AccountColumn.REMARK);
		
		Account account = null;
		// Only the first matching row is read; if none match, account stays null.
		if (cursor.moveToFirst()) {
			account = new Account();
			// The id is copied from the argument rather than read from the cursor.
			account.userId = userId;
			account.nickName = cursor.getString(nickTimeIndex);
			account.autograph = cursor.getString(autographIndex);
			account.company = cursor.getString(companyIndex);
			account.school = cursor.getString(schoolIndex);
			account.sex = cursor.getInt(sexIndex);
			account.birthday = cursor.getString(birthdayIndex);
			account.province = cursor.getString(provinceIndex);
			account.city = cursor.getString(cityIndex);
			account.remark = cursor.getString(remarkIndex);
		}
		// The cursor is closed on both the found and the not-found path before returning.
		cursor.close();
		
		return account;
	}
	
	/**
	 * Only logs; no row is written.
	 */
	public static void insertTVColumn(String columnJson, String columnId, String startTime,
			String userId, Context context) {
		Console.d(TAG, "insertTVColumn");
	}

	public static void updateTVColumn(String columnJson, String columnId,
			Context context) {
		Console.d(TAG, "updateTVColumn");
	}

	public static void deleteTVColumn(String columnId, Context context) {
		Console.d(TAG, "deleteTVColumn");
	}

	/**
	 * Logs and always returns null.
	 */
	public static TVColumn getTVColumn(String columnId, String userId, Context context) {
		Console.d(TAG, "getTVColumn");
		return null;
	}
}
