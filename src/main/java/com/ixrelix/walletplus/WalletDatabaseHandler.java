/*
 * Stores the wallet's data in one SQLite database with five tables: content entries, category
 * definitions, expense categories, transactions, and a small key table. In that key table the uid
 * 1 row holds the password hash and the uid 2 row holds the locale. Each add, get, update and
 * delete method opens the database through the SQLiteOpenHelper and maps a model object to
 * ContentValues, or back from a cursor. It returns a list, a count or the number of rows affected.
 * Passwords are written only through hashPassword, and a typed password is checked by passing
 * getPassword's result to matchesPassword.
 */
package com.ixrelix.walletplus;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Base64;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

public class WalletDatabaseHandler extends SQLiteOpenHelper {

	/**
	 * Raising this makes onUpgrade run, which drops every table with its rows before recreating
	 * them.
	 */
	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_NAME = "walletData";
	private static final String TABLE_CONTENTS = "contents";
	private static final String TABLE_CATEGORIES = "categories";
	private static final String TABLE_PASSWORD = "password";
	private static final String TABLE_EXPENSE_CATEGORIES = "expenseCategories";
	private static final String TABLE_EXPENSE = "expenses";

	// Table columns
	private static final String KEY_UID = "uid";
	private static final String KEY_CATEGORY = "category";
	private static final String KEY_DATA = "data";
	private static final String KEY_FIELDS = "fields";
	private static final String KEY_INPUTTYPE = "inputtype";
	private static final String KEY_LOCKTYPE = "locktype";
	private static final String KEY_VALUE = "value";
	private static final String KEY_TYPE = "type";
	private static final String KEY_CURRENCY = "currency";
	private static final String KEY_ACCOUNT = "account";
	private static final String KEY_DATE = "date";
	private static final String KEY_NOTES = "notes";

	// A password is stored as "pbkdf2:" + salt + ":" + PBKDF2 hash (Base64)
	private static final String PASSWORD_HASH = "pbkdf2:";
	/**
	 * The iteration count is not written into the stored string, so changing it makes every
	 * existing hash fail to match.
	 */
	private static final int PASSWORD_ITERATIONS = 10000;

	public WalletDatabaseHandler(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String CREATE_CONTENTS_TABLE = "CREATE TABLE " + TABLE_CONTENTS + "("
				+ KEY_UID + " INTEGER PRIMARY KEY," + KEY_CATEGORY + " TEXT,"
				+ KEY_DATA + " TEXT," + KEY_INPUTTYPE + " TEXT," + KEY_LOCKTYPE
				+ " TEXT)";

		String CREATE_CATEGORIES_TABLE = "CREATE TABLE " + TABLE_CATEGORIES
				+ "(" + KEY_UID + " INTEGER PRIMARY KEY," + KEY_CATEGORY
				+ " TEXT," + KEY_FIELDS + " TEXT," + KEY_INPUTTYPE + " TEXT,"
				+ KEY_LOCKTYPE + " TEXT)";

		// No primary key here: uid is a fixed slot number, 1 for the password and 2 for the
		// locale, and repeated inserts add more rows with the same uid.
		String CREATE_PASSWORD_TABLE = "CREATE TABLE " + TABLE_PASSWORD + "("
				+ KEY_UID + " INTEGER," + KEY_VALUE + " TEXT)";

		String CREATE_EXPENSE_CATEGORIES_TABLE = "CREATE TABLE "
				+ TABLE_EXPENSE_CATEGORIES + "(" + KEY_UID
				+ " INTEGER PRIMARY KEY," + KEY_CATEGORY + " TEXT," + KEY_TYPE
				+ " INTEGER)";

		String CREATE_EXPENSE_TABLE = "CREATE TABLE " + TABLE_EXPENSE + "("
				+ KEY_UID + " INTEGER PRIMARY KEY," + KEY_TYPE + " TEXT,"
				+ KEY_CURRENCY + " TEXT," + KEY_VALUE + " TEXT," + KEY_CATEGORY
				+ " TEXT," + KEY_ACCOUNT + " TEXT," + KEY_DATE + " DATETIME,"
				+ KEY_NOTES + " TEXT)";

		// These run only when the database file is first created; later schema changes reach
		// existing installs only through a higher DATABASE_VERSION.
		db.execSQL(CREATE_CONTENTS_TABLE);
		db.execSQL(CREATE_CATEGORIES_TABLE);
		db.execSQL(CREATE_PASSWORD_TABLE);
		db.execSQL(CREATE_EXPENSE_CATEGORIES_TABLE);
		db.execSQL(CREATE_EXPENSE_TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_CONTENTS);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_CATEGORIES);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_PASSWORD);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_EXPENSE_CATEGORIES);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_EXPENSE);

		onCreate(db);
	}

	// adding a new part to the content
	void addContent(WalletData content) {
		// Each add method opens a writable database and closes it after the insert; insert's row
		// id, -1 on failure, is not returned.
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(KEY_CATEGORY, content.getCategory());
		values.put(KEY_DATA, content.getData());
		values.put(KEY_INPUTTYPE, content.getInputType());
		values.put(KEY_LOCKTYPE, content.getLockType());
		db.insert(TABLE_CONTENTS, null, values);
		db.close();
	}

	// adding a new category
	void addCategory(WalletCategory category) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(KEY_CATEGORY, category.getName());
		values.put(KEY_FIELDS, category.getFields());
		values.put(KEY_INPUTTYPE, category.getInputType());
		values.put(KEY_LOCKTYPE, category.getLockType());
		db.insert(TABLE_CATEGORIES, null, values);
		db.close();
	}

	// adding a new expense category
	void addExpenseCategory(WalletExpenseCategory category) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(KEY_CATEGORY, category.getName());
		values.put(KEY_TYPE, category.getType());
		db.insert(TABLE_EXPENSE_CATEGORIES, null, values);
		db.close();
	}

	// adding password
	void addPassword(String password) {
		// Every call inserts another uid 1 row, and getPassword returns the last such row its
		// cursor reaches; updatePassword rewrites existing rows instead.
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(KEY_UID, 1);
		values.put(KEY_VALUE, hashPassword(password));
		db.insert(TABLE_PASSWORD, null, values);
		db.close();
	}

	// adding a transaction
	void addTransaction(WalletTransaction transaction) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(KEY_TYPE, transaction.getType());
		values.put(KEY_CURRENCY, transaction.getCurrency());
		values.put(KEY_VALUE, transaction.getValue());
		values.put(KEY_CATEGORY, transaction.getCategory());
		values.put(KEY_ACCOUNT, transaction.getAccount());
		values.put(KEY_DATE, transaction.getDate());
		values.put(KEY_NOTES, transaction.getNotes());
		db.insert(TABLE_EXPENSE, null, values);
		db.close();
	}

	// adding locale
	void addLocale(String locale) {
		// Like addPassword, this inserts rather than replaces; updateLocale only changes rows that
		// already exist.
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(KEY_UID, 2);
		values.put(KEY_VALUE, locale);
		db.insert(TABLE_PASSWORD, null, values);
		db.close();
	}

	// getting all contents in a category
	List<WalletData> getContent(String category) {
		List<WalletData> dataList = new ArrayList<WalletData>();

		SQLiteDatabase db = this.getReadableDatabase();
		// The query columns follow the order the WalletData constructor takes them; uid comes back
		// as text and is parsed to int.
		Cursor cursor = db.query(TABLE_CONTENTS, new String[] { KEY_UID,
				KEY_CATEGORY, KEY_DATA, KEY_INPUTTYPE, KEY_LOCKTYPE },
				KEY_CATEGORY + "=?", new String[] { category }, null, null,
				null, null);
		if (cursor.moveToFirst()) {
			do {
				WalletData content = new WalletData(Integer.parseInt(cursor
						.getString(0)), cursor.getString(1),
						cursor.getString(2), cursor.getString(3),
						cursor.getString(4));
				dataList.add(content);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return dataList;
	}

	// getting all category list
	List<WalletCategory> getCategories(String category) {
		List<WalletCategory> dataList = new ArrayList<WalletCategory>();

		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor;
		// An empty string returns every category; any other value returns only rows whose name
		// matches exactly.
		if (category.equals(""))
			cursor = db.query(TABLE_CATEGORIES, new String[] { KEY_UID,
					KEY_CATEGORY, KEY_FIELDS, KEY_INPUTTYPE, KEY_LOCKTYPE },
					null, null, null, null, null, null);
		else
			cursor = db.query(TABLE_CATEGORIES, new String[] { KEY_UID,
					KEY_CATEGORY, KEY_FIELDS, KEY_INPUTTYPE, KEY_LOCKTYPE },
					KEY_CATEGORY + "=?", new String[] { category }, null, null,
					null, null);
		if (cursor.moveToFirst()) {
			do {
				WalletCategory WalletCategory = new WalletCategory(
						Integer.parseInt(cursor.getString(0)),
						cursor.getString(1), cursor.getString(2),
						cursor.getString(3), cursor.getString(4));
				dataList.add(WalletCategory);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return dataList;
	}

	// hashing a password with a new random salt
	static String hashPassword(String password) {
		// A fresh 16-byte salt per call means hashing the same password twice gives different
		// strings, so stored values cannot be compared as text and must go through
		// matchesPassword.
		byte[] salt = new byte[16];
		new SecureRandom().nextBytes(salt);
		// The result is the 7-character prefix, 24 Base64 characters of salt, a colon and 44
		// Base64 characters of the 32-byte hash, 76 characters in all; Base64 never yields a
		// colon, so the colons split cleanly.
		return PASSWORD_HASH + Base64.encodeToString(salt, Base64.NO_WRAP) + ":"
				+ Base64.encodeToString(pbkdf2(password, salt), Base64.NO_WRAP);
	}

	// checking a password against the stored one; a database stored before hashing holds it plain
	static boolean matchesPassword(String password, String stored) {
		// When no password row exists the stored value is null, and a non-null password then gives
		// false, since equals returns false for null.
		if (stored == null || !stored.startsWith(PASSWORD_HASH))
			return password.equals(stored);
		// After the prefix the string splits into the salt at index 0 and the hash at index 1; the
		// typed password is hashed with that same salt and the two byte arrays are compared.
		String[] parts = stored.substring(PASSWORD_HASH.length()).split(":");
		return MessageDigest.isEqual(Base64.decode(parts[1], Base64.NO_WRAP),
				pbkdf2(password, Base64.decode(parts[0], Base64.NO_WRAP)));
	}

	private static byte[] pbkdf2(String password, byte[] salt) {
		try {
			// 256 is the key length in bits, giving 32 output bytes; the checked exception is
			// rethrown unchecked so callers need no throws clause.
			return SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(
					new PBEKeySpec(password.toCharArray(), salt, PASSWORD_ITERATIONS, 256)).getEncoded();
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	// getting password (as stored: hashed)
	String getPassword() {
		String password = null;
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.query(TABLE_PASSWORD, new String[] { KEY_VALUE },
				KEY_UID + "=?", new String[] { "1" }, null, null, null, null);
		// If several uid 1 rows exist, each pass overwrites the result, so the last row read wins;
		// with none the result stays null.
		if (cursor.moveToFirst()) {
			do {
				password = cursor.getString(0);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return password;
	}

	// getting all expense category list
	List<WalletExpenseCategory> getExpenseCategories(int type) {
		SQLiteDatabase db = this.getReadableDatabase();
		List<WalletExpenseCategory> categories = new ArrayList<WalletExpenseCategory>();

		// The type column's INTEGER affinity converts the text-bound argument, so type 1 matches
		// rows stored with 1.
		Cursor cursor = db.query(TABLE_EXPENSE_CATEGORIES, new String[] {
				KEY_UID, KEY_CATEGORY, KEY_TYPE }, KEY_TYPE + "=?",
				new String[] { Integer.toString(type) }, null, null, null,
				null);
		if (cursor.moveToFirst()) {
			do {
				// The type is read as text and parsed, so a null type would throw
				// NumberFormatException.
				WalletExpenseCategory category = new WalletExpenseCategory(
						Integer.parseInt(cursor.getString(0)),
						cursor.getString(1), Integer.parseInt(cursor
								.getString(2)));
				categories.add(category);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return categories;
	}

	// getting all transactions
	List<WalletTransaction> getTransaction(int search, String type,
			String startDate, String endDate, int order) {
		List<WalletTransaction> transactionList = new ArrayList<WalletTransaction>();
		SQLiteDatabase db = this.getReadableDatabase();

		Cursor cursor;
		switch (search) {
		case 0:
			if (order == 0)
				cursor = db.query(TABLE_EXPENSE, new String[] { KEY_UID,
						KEY_TYPE, KEY_CURRENCY, KEY_VALUE, KEY_CATEGORY,
						KEY_ACCOUNT, KEY_DATE, KEY_NOTES }, null, null, null,
						null, null, null);
			else {
				String orderBy = KEY_UID + " DESC";
				cursor = db.query(TABLE_EXPENSE, new String[] { KEY_UID,
						KEY_TYPE, KEY_CURRENCY, KEY_VALUE, KEY_CATEGORY,
						KEY_ACCOUNT, KEY_DATE, KEY_NOTES }, null, null, null,
						null, orderBy, null);
			}
			break;
		case 1:
			cursor = db.query(TABLE_EXPENSE, new String[] { KEY_UID, KEY_TYPE,
					KEY_CURRENCY, KEY_VALUE, KEY_CATEGORY, KEY_ACCOUNT,
					KEY_DATE, KEY_NOTES }, KEY_TYPE + "=?",
					new String[] { type }, null, null, null, null);
			break;
		case 2:
			if (order == 0) {
				// BETWEEN includes both ends, so a transaction dated exactly endDate is returned.
				String selectQuery = KEY_DATE + " BETWEEN ? AND ?";
				cursor = db.query(TABLE_EXPENSE, new String[] { KEY_UID,
						KEY_TYPE, KEY_CURRENCY, KEY_VALUE, KEY_CATEGORY,
						KEY_ACCOUNT, KEY_DATE, KEY_NOTES }, selectQuery,
						new String[] { startDate, endDate }, null, null, null,
						null);
			} else {
				String selectQuery = KEY_DATE + " BETWEEN ? AND ?";
				String orderBy = KEY_UID + " DESC";
				cursor = db.query(TABLE_EXPENSE, new String[] { KEY_UID,
						KEY_TYPE, KEY_CURRENCY, KEY_VALUE, KEY_CATEGORY,
						KEY_ACCOUNT, KEY_DATE, KEY_NOTES }, selectQuery,
						new String[] { startDate, endDate }, null, null,
						orderBy, null);
			}

			break;
		default:
			cursor = db.query(TABLE_EXPENSE, new String[] { KEY_UID, KEY_TYPE,
					KEY_CURRENCY, KEY_VALUE, KEY_CATEGORY, KEY_ACCOUNT,
					KEY_DATE, KEY_NOTES }, null, null, null, null, null, null);
			break;
		}

		// Columns are read in the same order as the query's column array, which matches the
		// WalletTransaction constructor.
		if (cursor.moveToFirst()) {
			do {
				WalletTransaction content = new WalletTransaction(Integer
						.parseInt(cursor.getString(0)), cursor.getString(1),
						cursor.getString(2), cursor.getString(3),
						cursor.getString(4), cursor.getString(5),
						cursor.getString(6), cursor.getString(7));
				transactionList.add(content);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return transactionList;
	}

	// getting locale
	String getLocale() {
		String locale = null;
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.query(TABLE_PASSWORD, new String[] { KEY_VALUE },
				KEY_UID + "=?", new String[] { "2" }, null, null, null, null);
		if (cursor.moveToFirst()) {
			do {
				locale = cursor.getString(0);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return locale;
	}

	// updating an existing part of the content
	public int updateContent(WalletData content) {
		// Rows are matched by uid; the result is the number of rows changed, 0 when the uid is
		// absent.
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(KEY_CATEGORY, content.getCategory());
		values.put(KEY_DATA, content.getData());
		values.put(KEY_INPUTTYPE, content.getInputType());
		values.put(KEY_LOCKTYPE, content.getLockType());

		return db.update(TABLE_CONTENTS, values, KEY_UID + " = ?",
				new String[] { String.valueOf(content.getUid()) });
	}

	// updating an existing category
	public int updateCategory(WalletCategory category) {
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(KEY_CATEGORY, category.getName());
		values.put(KEY_FIELDS, category.getFields());
		values.put(KEY_INPUTTYPE, category.getInputType());
		values.put(KEY_LOCKTYPE, category.getLockType());

		return db.update(TABLE_CATEGORIES, values, KEY_UID + " = ?",
				new String[] { String.valueOf(category.getUid()) });
	}

	// updating an existing password
	public int updatePassword(String password) {
		// Rehashes with a new salt and rewrites every uid 1 row; it returns 0 and stores nothing
		// if addPassword never ran.
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(KEY_VALUE, hashPassword(password));
		return db.update(TABLE_PASSWORD, values, KEY_UID + " = ?",
				new String[] { String.valueOf(1) });
	}

	// updating an existing expense category
	public int updateExpenseCategory(WalletExpenseCategory category) {
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(KEY_CATEGORY, category.getName());
		values.put(KEY_TYPE, category.getType());

		return db.update(TABLE_EXPENSE_CATEGORIES, values, KEY_UID + " = ?",
				new String[] { String.valueOf(category.getUid()) });
	}

	// updating an existing transaction
	public int updateTransaction(WalletTransaction transaction) {
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(KEY_TYPE, transaction.getType());
		values.put(KEY_CURRENCY, transaction.getCurrency());
		values.put(KEY_VALUE, transaction.getValue());
		values.put(KEY_CATEGORY, transaction.getCategory());
		values.put(KEY_ACCOUNT, transaction.getAccount());
		values.put(KEY_DATE, transaction.getDate());
		values.put(KEY_NOTES, transaction.getNotes());

		return db.update(TABLE_EXPENSE, values, KEY_UID + " = ?",
				new String[] { String.valueOf(transaction.getUid()) });
	}

	// updating an existing locale
	public int updateLocale(String locale) {
		// Returns 0 when no uid 2 row exists, since update never inserts; addLocale must have run
		// first.
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(KEY_UID, 2);
		values.put(KEY_VALUE, locale);
		return db.update(TABLE_PASSWORD, values, KEY_UID + " = ?",
				new String[] { String.valueOf(2) });
	}

	// Deleting single content
	public void deleteContent(WalletData content) {
		// Only the uid of the given object is used; its other fields may differ from the stored
		// row.
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(TABLE_CONTENTS, KEY_UID + " = ?",
				new String[] { String.valueOf(content.getUid()) });
		db.close();
	}

	// Deleting single category
	public void deleteCategory(WalletCategory category) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(TABLE_CATEGORIES, KEY_UID + " = ?",
				new String[] { String.valueOf(category.getUid()) });
		db.close();
	}

	// Deleting single expense category
	public void deleteExpenseCategory(WalletExpenseCategory category) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(TABLE_EXPENSE_CATEGORIES, KEY_UID + " = ?",
				new String[] { String.valueOf(category.getUid()) });
		db.close();
	}

	// Deleting single transaction
	public void deleteTransaction(WalletTransaction transaction) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(TABLE_EXPENSE, KEY_UID + " = ?",
				new String[] { String.valueOf(transaction.getUid()) });
		db.close();
	}

	// getting contents count
	public int getContentCount(String category) {
		// Counts by loading every matching row and reading the cursor's row count.
		String countQuery = "SELECT  * FROM " + TABLE_CONTENTS + " WHERE "
				+ KEY_CATEGORY + "=?";
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(countQuery,
				new String[] { String.valueOf(category) });
		int count = cursor.getCount();
		cursor.close();
		return count;
	}

	// getting categories count
	public int getCategoryCount() {
		// Counts every row of the categories table the same way.
		String countQuery = "SELECT  * FROM " + TABLE_CATEGORIES;
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(countQuery, null);
		int count = cursor.getCount();
		cursor.close();
		return count;
	}

}
