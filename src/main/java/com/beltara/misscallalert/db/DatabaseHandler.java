/*
 * Stores missed calls in one SQLite table, "misscall", with an auto-assigned integer id, the
 * number, date and time as text, and a count. An isSelected column is created but never written or
 * read here. addMisscall caps the table at 20 rows by deleting the first row a plain query returns
 * before each insert. Reads map columns by position (0 for id through 4 for count), so the column
 * order in onCreate must stay as it is. Any version change drops the table, and all stored calls
 * are lost.
 */
package com.beltara.misscallalert.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.beltara.misscallalert.model.Misscall;

import java.util.ArrayList;
import java.util.List;

public class DatabaseHandler extends SQLiteOpenHelper {

	// All Static variables
	// Database Version
	private static final int DATABASE_VERSION = 1;
	// Database Name
	private static final String DATABASE_NAME = "MisscallAlerts";
	// Misscall table name
	private static final String TABLE_MISSCALL = "misscall";
	// Misscall table column names
	private static final String KEY_ID = "id";
	private static final String KEY_NUMBER = "number";
	private static final String KEY_DATE = "date";
	private static final String KEY_TIME = "time";
	private static final String KEY_SELECT = "isSelected";
	private static final String KEY_COUNT = "count";
	public DatabaseHandler(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	// Creating Tables
	@Override
	public void onCreate(SQLiteDatabase db) {
		// INTEGER PRIMARY KEY makes id an alias for SQLite's rowid, so an insert that omits id
		// gets one above the current largest.
		String CREATE_MISSCALL_TABLE = "CREATE TABLE " + TABLE_MISSCALL + "("
				+ KEY_ID + " INTEGER PRIMARY KEY," + KEY_NUMBER + " TEXT,"
				+ KEY_DATE + " TEXT," + KEY_TIME + " TEXT,"+ KEY_COUNT + " INTEGER , " + KEY_SELECT + " INTEGER)";
		db.execSQL(CREATE_MISSCALL_TABLE);
	}
	// Upgrading database
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
	{
		// Drop older table if existed
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_MISSCALL);
		// Create tables again
		onCreate(db);
	}
	/**
	 * All CRUD(Create, Read, Update, Delete) Operations
	 */
	// Adding new Misscall
	public void addMisscall(Misscall misscall)
	{

        // Keep at most 20 rows: drop the first row before inserting when 20 are already stored
        if(getMisscallsCount()>19){

            // With 20 rows stored, 20 > 19, so one row is removed and the insert brings the table
            // back to 20. deleteFirstRow closes its handle, so the database is reopened below.
            deleteFirstRow();
        }


		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(KEY_NUMBER, misscall.getNumber());
		values.put(KEY_DATE, misscall.getDate());
		values.put(KEY_TIME, misscall.getTime());
		// isSelected is left unset and stays NULL.
		values.put(KEY_COUNT, misscall.getCount());
		// Inserting Row
		db.insert(TABLE_MISSCALL, null, values);
		//2nd argument is String containing nullColumnHack
		db.close(); // Closing database connection
	}
	// Getting single Misscall
	public Misscall getMisscall(int id) 
	{
		SQLiteDatabase db = this.getReadableDatabase();
		Misscall misscall = new Misscall();
		String selectQuery = "SELECT  * FROM " + TABLE_MISSCALL +" WHERE " + KEY_ID +" = " + id;
		Cursor cursor = db.rawQuery(selectQuery, null);
		// id is the primary key, so the loop runs at most once. With no match, a fresh Misscall
		// with default fields is returned.
		if (cursor.moveToFirst()) {
			do {
				misscall.setId(Integer.parseInt(cursor.getString(0)));
				misscall.setNumber(cursor.getString(1));
				misscall.setDate(cursor.getString(2));
				misscall.setTime(cursor.getString(3));
				misscall.setCount(Integer.parseInt(cursor.getString(4)));
			} while (cursor.moveToNext());
		}
		cursor.close();
		return misscall;
	}
	// Getting All Misscalls
	public List<Misscall> getAllMisscalls() 
	{
		List<Misscall> misscallList = new ArrayList<Misscall>();
		// Select All Query
		String selectQuery = "SELECT  * FROM " + TABLE_MISSCALL + " ORDER BY " + KEY_ID +" DESC";
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);
		// looping through all rows and adding to list
		if (cursor.moveToFirst()) {
			do {
				Misscall misscall = new Misscall();
				misscall.setId(Integer.parseInt(cursor.getString(0)));
				misscall.setNumber(cursor.getString(1));
				misscall.setDate(cursor.getString(2));
				misscall.setTime(cursor.getString(3));
				misscall.setCount(Integer.parseInt(cursor.getString(4)));

				// Adding misscall to list
				misscallList.add(misscall);
			} while (cursor.moveToNext());
		}
		cursor.close();
		// return misscall list
		return misscallList;
	}
	// Deleting single Misscall
	public void deleteMisscall(int id) 
	{
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(TABLE_MISSCALL, KEY_ID + " = ?",
				new String[] { String.valueOf(id) });
		db.close();
	}
	// Getting Misscalls Count
	public int getMisscallsCount() 
	{
		String countQuery = "SELECT  * FROM " + TABLE_MISSCALL;
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(countQuery, null);
		
		// Counts by fetching every row and taking the cursor's row count.
		int count = cursor.getCount();
		cursor.close();
		return count;
	}
	public void deleteFirstRow(){

        SQLiteDatabase db = this.getWritableDatabase();
        // There is no ORDER BY, so SQLite chooses the order. A plain table scan normally returns
        // ascending id, which makes this the oldest call.
        Cursor cursor = db.query(TABLE_MISSCALL, null, null, null, null, null, null);
        String rowId;
        // An empty table leaves nothing to delete.
        if (cursor.moveToFirst()) {
            rowId = cursor.getString(cursor.getColumnIndex(KEY_ID));
            db.delete(TABLE_MISSCALL, KEY_ID + "=?", new String[]{rowId});
        }
        cursor.close();
        db.close();
    }

    public void deleteAll(){
        SQLiteDatabase db = this.getWritableDatabase();
        // A null where clause deletes every row. Because the table has no AUTOINCREMENT, the next
        // insert starts again at id 1.
        db.delete(TABLE_MISSCALL, null, null);
        db.close();
    }
}
