/*
 * Keys shared by RalreBexSQLiteHandler for every ContentValues entry it builds and for the user_id
 * = ? selection that its update, delete and lookup all filter on.
 */
package com.ralrebex.szxb.db;

/**
 * Column names for the ACCOUNT table, used in ContentValues and selections. They must match the
 * CREATE TABLE statement in RalreBexSQLiteOpenHelper.
 */
public interface AccountColumn {
	// 数据表列名（必须跟建表语句中的列名一致）
	public static final String _ID = "_id";
	public static final String USER_ID = "user_id";
	/**
	 * The constant is named NICK_TIME but holds nick_name; the handler writes and reads the
	 * nickname through it.
	 */
	public static final String NICK_TIME = "nick_name";
	public static final String AUTOGRAPH = "autograph";
	public static final String COMPANY = "company";
	public static final String SCHOOL = "school";
	public static final String SEX = "sex";
	public static final String BIRTHDAY = "birthday";
	public static final String PROVINCE = "province";
	public static final String CITY = "city";
	public static final String REMARK = "remark";
	public static final String EMAIL = "email";
	public static final String MOBILE = "mobile";
	public static final String REAL_NAME = "real_name";
	public static final String CARD_TYPE = "card_type";
	public static final String CARD_NUMBER = "card_number";
	public static final String ADDRESS = "address";
	public static final String POSTALCODE = "postalcode";
	/**
	 * Both check flags are written by insert and also, unconditionally, by every update.
	 */
	public static final String ISSWCHECK = "isSweiboCheck";
	public static final String ISQWCHECK = "isQweibocheck";
}
