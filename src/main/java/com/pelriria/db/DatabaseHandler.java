/*
 * Stores scanned barcodes in one SQLite table and hands them back to the app as Barcode objects.
 * Inserts, the grouped and dated queries and delete are scoped to the company in
 * AppData.CompanyID, read at each call, while getBarcode, getAllBarcodes, updateBarcode,
 * deleteBarcode and getBarcodesCount ignore company. The list methods share one pattern: a raw
 * query, a do-while over the cursor that reads id, number, type and company by column position,
 * then closing both the cursor and the connection. Rows are filtered by barcode_type '1' or '2'
 * and by is_tool_box text, which the schema upgrade backfills for older tables.
 */
package com.pelriria.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.pelriria.others.AppData;

import java.util.ArrayList;
import java.util.List;

public class DatabaseHandler extends SQLiteOpenHelper {

	// All Static variables
	// Database Name
	private static final String DATABASE_NAME = "barcodeManager";

	// Barcodes table name
	private static final String TABLE_BARCODES = "barcode";

	// Barcodes Table Columns names
	private static final String KEY_ID = "id";
	private static final String KEY_DATE = "date";
	private static final String KEY_BARCODE_NO = "barcode_number";
	private static final String KEY_BARCODE_TYPE = "barcode_type";
	private static final String KEY_COMPANY_ID = "company_id";
	private static final String KEY_IS_TOOL_BOX = "is_tool_box";

    /**
     * Raising this above the installed version makes SQLiteOpenHelper call onUpgrade with the old
     * number on the next open; only an old version of 1 has a migration step.
     */
    private static final int DATABASE_VERSION = 2;

	public DatabaseHandler(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	// Creating Tables
	@Override
	public void onCreate(SQLiteDatabase db) {
		// This column order fixes the positions 0 to 4 (id, date, number, type, company) that the
		// read methods pass to getString; an INTEGER PRIMARY KEY id is filled in by SQLite
		// whenever an insert leaves it out.
		String CREATE_BARCODES_TABLE = "CREATE TABLE " + TABLE_BARCODES + "("
                + KEY_ID + " INTEGER PRIMARY KEY," + KEY_DATE + " TEXT,"
                + KEY_BARCODE_NO + " TEXT,"
                + KEY_BARCODE_TYPE +" TEXT,"
                + KEY_COMPANY_ID + " TEXT,"
                + KEY_IS_TOOL_BOX + " TEXT" + ")";

		db.execSQL(CREATE_BARCODES_TABLE);
	}

	// Upgrading database
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only an old version of 1 gets a migration; any other old version leaves the table as it
        // is.
        switch(oldVersion) {
            case 1:
                // version 1 had no tool box column
                String ALTER_TABLE_BARCODES = "ALTER TABLE " + TABLE_BARCODES + " ADD COLUMN " + KEY_IS_TOOL_BOX + " TEXT";
                db.execSQL(ALTER_TABLE_BARCODES);
                Log.e("onUpgrade", "New version detected...new version " + Integer.toString(newVersion));
                Log.d("onUpgrade", "New version detected...new version " + Integer.toString(newVersion));
                Log.i("onUpgrade", "New version detected...new version " + Integer.toString(newVersion));
                Log.w("onUpgrade", "New version detected...new version " + Integer.toString(newVersion));
                // Backfills those NULLs with "false" through the db passed in; calling
                // getWritableDatabase from inside onUpgrade would fail because the helper is still
                // opening the database.
                update_IS_TOOL_BOX_COLOUMN(db);
        }
	}

	/**
	 * All CRUD(Create, Read, Update, Delete) Operations
	 */

	// Adding new barcode, unless it already exists for the current company
	public void addBarcode(Barcode barcode) {
        // The duplicate check matches the number against AppData.CompanyID, while the row written
        // below takes its company from barcode.getCompanyId().
        boolean isBarCodeExists = false;
		SQLiteDatabase db = this.getWritableDatabase();
		String selectQuery = "SELECT  * FROM " + TABLE_BARCODES +" where "+
				KEY_BARCODE_NO +" = ? and "+KEY_COMPANY_ID+" = ?" ;
		Cursor cursor = db.rawQuery(selectQuery, new String[] {
				String.valueOf(barcode.getBarcodeNumber()), String.valueOf(AppData.CompanyID) });
		// Any matching row sets the flag; for example, adding number 123 twice under the same
		// current company leaves one row, and the second call only opens and closes the
		// connection.
		if (cursor.moveToFirst()) {
			do {
                isBarCodeExists = true;
			} while (cursor.moveToNext());
		}
		cursor.close();
        if(!isBarCodeExists) {
            // No id is put, so SQLite assigns the next rowid; the id returned by insert is not
            // copied back into the Barcode.
            ContentValues values = new ContentValues();
            values.put(KEY_DATE, barcode.getDate()); // DATE
            values.put(KEY_BARCODE_NO, barcode.getBarcodeNumber()); // BARCODE NO
            values.put(KEY_BARCODE_TYPE, barcode.getBarcodeType()); // BARCODE TYPE
            values.put(KEY_COMPANY_ID, barcode.getCompanyId()); // COMPANY ID
            values.put(KEY_IS_TOOL_BOX, barcode.is_tool_box()); // is tool box
            Log.d("Insert: ", "Inserting ..");
            db.insert(TABLE_BARCODES, null, values);
        }
		db.close(); // Closing database connection
	}

	// Getting single barcode
	Barcode getBarcode(int id) {
		SQLiteDatabase db = this.getReadableDatabase();

		// Only five columns are read, so the returned Barcode keeps the default empty is_tool_box
		// whatever the row holds.
		Cursor cursor = db.query(TABLE_BARCODES, new String[] {KEY_ID,
                KEY_DATE, KEY_BARCODE_NO ,KEY_BARCODE_TYPE ,KEY_COMPANY_ID}, KEY_ID + "=?",
                new String[] { String.valueOf(id) }, null, null, null, null);
		// If no row has this id, moveToFirst leaves the cursor before the first row and the
		// getString calls below throw, so callers must pass an existing id.
		if (cursor != null)
			cursor.moveToFirst();

		Barcode barcode = new Barcode(Integer.parseInt(cursor.getString(0)),
                cursor.getString(1), cursor.getString(2),cursor.getString(3),cursor.getString(4));
		cursor.close();
		// return barcode
		return barcode;
	}

	// Getting All Barcodes
	public List<Barcode> getAllBarcodes() {
		// Returns every row of every company in the order SQLite yields them, with is_tool_box
		// left at the Barcode default; an empty table gives an empty list.
		List<Barcode> barcodeList = new ArrayList<Barcode>();
		// Select All Query
		String selectQuery = "SELECT  * FROM " + TABLE_BARCODES;

		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);

		// looping through all rows and adding to list
		if (cursor.moveToFirst()) {
			do {
				Barcode barcode = new Barcode();
				// The id column is read as text and parsed back to int; it is never NULL because
				// it is the INTEGER PRIMARY KEY.
				barcode.setID(Integer.parseInt(cursor.getString(0)));
				barcode.setDate(cursor.getString(1));
				barcode.setBarcodeNumber(cursor.getString(2));
				barcode.setBarcodeType(cursor.getString(3));
				barcode.setCompanyId(cursor.getString(4));
				// Adding barcode to list
				barcodeList.add(barcode);
			} while (cursor.moveToNext());
		}
		 cursor.close();
		 db.close();
		// return barcode list
		return barcodeList;
	}

	// Updating single barcode
	public int updateBarcode(Barcode barcode) {
		// Overwrites date, number, type and company of the row whose id equals barcode.getID(),
		// leaving is_tool_box as stored; the result is the count of rows changed, 0 when no row
		// has that id.
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(KEY_DATE, barcode.getDate());
		values.put(KEY_BARCODE_NO, barcode.getBarcodeNumber());
		values.put(KEY_BARCODE_TYPE, barcode.getBarcodeType());
		values.put(KEY_COMPANY_ID, barcode.getCompanyId());


		// updating row
		return db.update(TABLE_BARCODES, values, KEY_ID + " = ?",
                new String[] { String.valueOf(barcode.getID()) });
	}

	// Deleting single barcode
	public void deleteBarcode(String barcode) {
		// The string is compared with the id column, not the barcode number, so callers pass the
		// row id as text; for example "7" removes the row with id 7.
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(TABLE_BARCODES, KEY_ID + " = ?",
                new String[] { barcode });
		db.close();
	}

    public void delete(String barcode_number){
        // Removes every row with this number under the current company, deleting each by its id
        // while walking the query's cursor; a number with no rows changes nothing.
        String selectQuery = "SELECT  * FROM " + TABLE_BARCODES +" where "+
                KEY_BARCODE_NO +" = ? and "+KEY_COMPANY_ID+" = ?" ;
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[] {
                String.valueOf(barcode_number), String.valueOf(AppData.CompanyID) });
        if (cursor.moveToFirst()) {
            do {
                String id= cursor.getString(cursor.getColumnIndex(KEY_ID));
                String barcode_number1= cursor.getString(cursor.getColumnIndex(KEY_BARCODE_NO));
                // A failure deleting one row is caught and ignored, so the remaining matches are
                // still attempted.
                try {
                    long deletedRows = db.delete(TABLE_BARCODES, KEY_ID + "=?", new String[]{id});
                    Log.i("deleted", "barcode_number deleted" + barcode_number1);
                } catch (Exception e) {

                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
    }
	// Getting barcodes Count
	public int getBarcodesCount() {
		// Counts every row of every company by fetching them all and taking the cursor's row
		// count.
		String countQuery = "SELECT  * FROM " + TABLE_BARCODES;
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(countQuery, null);
		int count = cursor.getCount();
		cursor.close();
		// return count
		return count;
	}
	//gets the grouped barcodes
	public List<Barcode> getAllGroupedBarcodes() {
		List<Barcode> barcodeList = new ArrayList<Barcode>();
		// Select All Query
		String selectQuery = "SELECT  * FROM " + TABLE_BARCODES + " where "+KEY_COMPANY_ID+" = ? GROUP BY " + KEY_DATE;

		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(AppData.CompanyID) });

		// looping through all rows and adding to list
		if (cursor.moveToFirst()) {
			do {
				String _DATE_= cursor.getString(cursor.getColumnIndex(KEY_DATE));
				Barcode barcode = new Barcode();
				barcode.setID(Integer.parseInt(cursor.getString(0)));
				barcode.setDate(_DATE_);
				barcode.setBarcodeNumber(cursor.getString(2));
				barcode.setBarcodeType(cursor.getString(3));
				barcode.setCompanyId(cursor.getString(4));
				// Adding barcode to list
				barcodeList.add(barcode);
			} while (cursor.moveToNext());
		}
		 cursor.close();
		 db.close();
		// return barcode list
		return barcodeList;
	}

    //gets the grouped existing barcodes
    public List<Barcode> getAllExistingGroupedBarcodes(boolean is_tool_box) {
        // Lists type-'2' dates for the current company, one sample row per date, newest first as
        // far as the stored date strings sort that way as text.
        List<Barcode> barcodeList = new ArrayList<Barcode>();
        // Select All Query
        String selectQuery = "SELECT  * FROM " +
                TABLE_BARCODES + " " +
                "where "+ KEY_BARCODE_TYPE  +"='2' "+
                " and "+KEY_COMPANY_ID+" = ?"+
                " and "+ KEY_IS_TOOL_BOX +" ='"+Boolean.toString(is_tool_box)+"'"+
                " GROUP BY " + KEY_DATE+" ORDER BY "+KEY_DATE+" DESC";

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(AppData.CompanyID) });

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                String _DATE_= cursor.getString(cursor.getColumnIndex(KEY_DATE));
                Barcode barcode = new Barcode();
                barcode.setID(Integer.parseInt(cursor.getString(0)));
                barcode.setDate(_DATE_);
                barcode.setBarcodeNumber(cursor.getString(2));
                barcode.setBarcodeType(cursor.getString(3));
                barcode.setCompanyId(cursor.getString(4));
                // Adding barcode to list
                barcodeList.add(barcode);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        // return barcode list
        return barcodeList;
    }


    //gets the grouped existing barcodes
    public List<Barcode> getAllExistingGroupedBarcodes() {
        // Same as the flagged overload but with no is_tool_box condition, so type-'2' dates show
        // up whatever the flag holds, NULL included.
        List<Barcode> barcodeList = new ArrayList<Barcode>();
        // Select All Query
        String selectQuery = "SELECT  * FROM " + TABLE_BARCODES + " where "+KEY_BARCODE_TYPE +"='2' "+" and "+KEY_COMPANY_ID+" = ? GROUP BY " + KEY_DATE+" ORDER BY "+KEY_DATE+" DESC";

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(AppData.CompanyID) });

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                String _DATE_= cursor.getString(cursor.getColumnIndex(KEY_DATE));
                Barcode barcode = new Barcode();
                barcode.setID(Integer.parseInt(cursor.getString(0)));
                barcode.setDate(_DATE_);
                barcode.setBarcodeNumber(cursor.getString(2));
                barcode.setBarcodeType(cursor.getString(3));
                barcode.setCompanyId(cursor.getString(4));
                // Adding barcode to list
                barcodeList.add(barcode);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        // return barcode list
        return barcodeList;
    }

    //gets the grouped new barcodes
    public List<Barcode> getAllNewGroupedBarcodes() {
        // Mirrors getAllExistingGroupedBarcodes() with barcode_type '1' in place of '2'.
        List<Barcode> barcodeList = new ArrayList<Barcode>();
        // Select All Query
        String selectQuery = "SELECT  * FROM " + TABLE_BARCODES + " where "+KEY_BARCODE_TYPE +"='1' "+" and "+KEY_COMPANY_ID+" = ? GROUP BY " + KEY_DATE+" ORDER BY "+KEY_DATE+" DESC";

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(AppData.CompanyID) });

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                String _DATE_= cursor.getString(cursor.getColumnIndex(KEY_DATE));
                Barcode barcode = new Barcode();
                barcode.setID(Integer.parseInt(cursor.getString(0)));
                barcode.setDate(_DATE_);
                barcode.setBarcodeNumber(cursor.getString(2));
                barcode.setBarcodeType(cursor.getString(3));
                barcode.setCompanyId(cursor.getString(4));
                // Adding barcode to list
                barcodeList.add(barcode);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        // return barcode list
        return barcodeList;
    }

    //gets the grouped new barcodes
    public List<Barcode> getAllNewGroupedBarcodes(boolean is_tool_box) {
        // Type-'1' counterpart of getAllExistingGroupedBarcodes(boolean), with the same exact-text
        // match on the flag.
        List<Barcode> barcodeList = new ArrayList<Barcode>();
        // Select All Query
        String selectQuery = "SELECT  * FROM " + TABLE_BARCODES + " where "+KEY_BARCODE_TYPE +"='1' "+"" +
                " and "+KEY_COMPANY_ID+" = ?"
                +" and "+KEY_IS_TOOL_BOX+" ='"+Boolean.toString(is_tool_box)+"' GROUP BY " + KEY_DATE+" ORDER BY "+KEY_DATE+" DESC";

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(AppData.CompanyID) });

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                String _DATE_= cursor.getString(cursor.getColumnIndex(KEY_DATE));
                Barcode barcode = new Barcode();
                barcode.setID(Integer.parseInt(cursor.getString(0)));
                barcode.setDate(_DATE_);
                barcode.setBarcodeNumber(cursor.getString(2));
                barcode.setBarcodeType(cursor.getString(3));
                barcode.setCompanyId(cursor.getString(4));
                // Adding barcode to list
                barcodeList.add(barcode);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        // return barcode list
        return barcodeList;
    }

    //gets all th new barcode with specific date
    public List<Barcode> getAllDatedNewBarcodes(String DATE_, boolean is_tool_box) {
        // Unlike the grouped queries, this returns every matching row on the given date, not one
        // per date; the date must equal the stored text exactly.
        List<Barcode> barcodeList = new ArrayList<Barcode>();
        // Select All Query
        String selectQuery = "SELECT  * FROM " + TABLE_BARCODES + " where "+KEY_DATE+" = ?" +" and "+KEY_BARCODE_TYPE +"='1' "+ " and "+KEY_COMPANY_ID+" = ?" +
                " and "+KEY_IS_TOOL_BOX+" ='"+Boolean.toString(is_tool_box)+"'";

        SQLiteDatabase db = this.getWritableDatabase();
        // Arguments bind in order: DATE_ to the first placeholder, the current company to the
        // second; the type and flag are already in the SQL text.
        Cursor cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(DATE_), String.valueOf(AppData.CompanyID) });

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                String _DATE_= cursor.getString(cursor.getColumnIndex(KEY_DATE));
                Barcode barcode = new Barcode();
                barcode.setID(Integer.parseInt(cursor.getString(0)));
                barcode.setDate(_DATE_);
                barcode.setBarcodeNumber(cursor.getString(2));
                barcode.setBarcodeType(cursor.getString(3));
                barcode.setCompanyId(cursor.getString(4));
                // Adding barcode to list
                barcodeList.add(barcode);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        // return barcode list
        return barcodeList;
    }

    //gets all the existing barcode with specific date
    public List<Barcode> getAllDatedExistingBarcodes(String DATE_, boolean is_tool_box) {
        // Type-'2' counterpart of getAllDatedNewBarcodes, with the same bindings and exact-text
        // flag match.
        List<Barcode> barcodeList = new ArrayList<Barcode>();
        // Select All Query
        String selectQuery = "SELECT  * FROM " + TABLE_BARCODES + " where "+KEY_DATE+" = ?" +" and "+KEY_BARCODE_TYPE +"='2' "+" and "+KEY_COMPANY_ID+" = ?" +
                " and "+KEY_IS_TOOL_BOX+" ='"+Boolean.toString(is_tool_box)+"'";

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(DATE_), String.valueOf(AppData.CompanyID) });

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                String _DATE_= cursor.getString(cursor.getColumnIndex(KEY_DATE));
                Barcode barcode = new Barcode();
                barcode.setID(Integer.parseInt(cursor.getString(0)));
                barcode.setDate(_DATE_);
                barcode.setBarcodeNumber(cursor.getString(2));
                barcode.setBarcodeType(cursor.getString(3));
                barcode.setCompanyId(cursor.getString(4));
                // Adding barcode to list
                barcodeList.add(barcode);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        // return barcode list
        return barcodeList;
    }

    //gets all barcode with specific date
    public List<Barcode> getAllDatedBarcodes(String DATE_) {
        // Returns rows of both types and any flag value for this date and the current company,
        // including rows whose is_tool_box is NULL or empty.
        List<Barcode> barcodeList = new ArrayList<Barcode>();
        // Select All Query
        String selectQuery = "SELECT  * FROM " + TABLE_BARCODES + " where "+KEY_DATE+" = ?" +" and "+KEY_COMPANY_ID+" = ?";

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(DATE_), String.valueOf(AppData.CompanyID) });

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                String _DATE_= cursor.getString(cursor.getColumnIndex(KEY_DATE));
                Barcode barcode = new Barcode();
                barcode.setID(Integer.parseInt(cursor.getString(0)));
                barcode.setDate(_DATE_);
                barcode.setBarcodeNumber(cursor.getString(2));
                barcode.setBarcodeType(cursor.getString(3));
                barcode.setCompanyId(cursor.getString(4));
                // Adding barcode to list
                barcodeList.add(barcode);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        // return barcode list
        return barcodeList;
    }

    // marks every existing row as not being a tool box
    public void update_IS_TOOL_BOX_COLOUMN(SQLiteDatabase db){
        // Sets is_tool_box to "false" one row at a time by id; since the value is constant, the
        // result is the same as a single UPDATE of every row.
        ContentValues values = new ContentValues();
        values.put(KEY_IS_TOOL_BOX, "false");

        String selectQuery = "SELECT  * FROM " + TABLE_BARCODES;

        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows
        if (cursor.moveToFirst()) {
            do {
                // updating row
                db.update(TABLE_BARCODES, values, KEY_ID + " = ?",
                        new String[]{String.valueOf(Integer.parseInt(cursor.getString(0)))});
            } while (cursor.moveToNext());
        }
        // The cursor is closed but db is left open, because during onUpgrade that connection
        // belongs to the helper, which keeps using it after this returns.
        cursor.close();
    }
}
