/*
 * Opens a SQLCipher database and creates its MBMST, CFGMST, BNFMST and ACMST tables. Every CREATE
 * uses IF NOT EXISTS, so onCreate can be rerun, and onUpgrade does exactly that. The one schema
 * change handled is BNFMST gaining a TS column. When an existing BNFMST lacks TS, it is renamed,
 * recreated with TS, refilled row by row, and the old copy dropped. formatTimestamp supplies the
 * TS value for migrated rows.
 */
package app.core;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteException;
import net.sqlcipher.database.SQLiteOpenHelper;

public class JMobileDbHelper extends SQLiteOpenHelper {

	/**
	 * The file is named jMobile + dbName + .db, so each dbName gets its own database. loadLibs
	 * loads SQLCipher's native libraries and must run before the database is first opened.
	 */
	public JMobileDbHelper(Context context, String dbName) {
		// 4 is current version of database
      super(context, "jMobile"+dbName+".db", null, 4);
      SQLiteDatabase.loadLibs(context);
	}

   private static final String DATE_FMT = "dd/MM/yyyy HH:mm:ss";

   /**
    * Returns the current local time in DATE_FMT. When minusOneDay is true, it returns the same
    * time of day one calendar day earlier.
    */
   public static String formatTimestamp(boolean minusOneDay) {
       SimpleDateFormat formatter = new SimpleDateFormat(DATE_FMT, java.util.Locale.getDefault());
       Date date = new Date();
       String retDate = "";
       if (minusOneDay) {
           Calendar c = Calendar.getInstance();
           c.add(Calendar.DATE, -1);  
           date = c.getTime();
           retDate = formatter.format(date);
       } else {
           retDate = formatter.format(date);
       }
       return retDate;
   }
   
   @Override
	public void onCreate(SQLiteDatabase sqLiteDatabase) {
      try {
		sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS " + "MBMST" + " " +
				"(" + "MMID" + " TEXT, " +
				"CNM" + " TEXT, " +
                "UCNO" + " TEXT, " +
				"MPIN" + " TEXT, " +
				"IMEI1" + " TEXT, " +
				"IMEI2" + " TEXT, " +
				"SIMSN" + " TEXT, " +
                "CCT" + " TEXT, " +
                "PBC" + " INTEGER, " +
                "CUSTMOB" + " TEXT, " +
                "LLDT" + " TEXT, " +
                "TRX" + " TEXT, " +
				"IMPS" + " TEXT, " +
                "NEFT" + " TEXT)");
		sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS " + "CFGMST" + " (PBC INTEGER, PK TEXT, SK TEXT, DS TEXT, T1 TEXT)");
        // sqlite_master lists every table, so a non-zero count means BNFMST already exists and may
        // need migrating.
        Cursor c = sqLiteDatabase.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = 'BNFMST'", null);
        if(c.getCount()>0) {
            //Table exist
            c.close();
            // This query is used only to read BNFMST's column names; no rows are read.
            Cursor cBNF = sqLiteDatabase.query("BNFMST", null, null, null, null, null, null);
            String[] columnNames = cBNF.getColumnNames();
            cBNF.close();
            if (!Arrays.asList(columnNames).contains("TS")) {
                // necessary stuff to upgrade the table
                // rename table BNFMST to something temporary, e.g. BNFMST_OLD
                sqLiteDatabase.execSQL("ALTER TABLE BNFMST RENAME TO BNFMST_OLD");
                // create the new table BNFMST, it gets the new field
                sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS BNFMST (MMID TEXT, ID INTEGER, BT TEXT, BNM TEXT, BIFSC TEXT, BKNM TEXT, BRNM TEXT, BMOB TEXT, BAC TEXT, BEMAIL TEXT, STATUS TEXT,TS DATETIME DEFAULT CURRENT_TIMESTAMP)");
                try {
                    // Old rows are copied in ID order by column position, so the old table's first
                    // eleven columns must be MMID through STATUS in this order.
                    String query = "SELECT * FROM " + "BNFMST_OLD" + " ORDER BY ID";
                    Cursor cursor = sqLiteDatabase.rawQuery(query, null);
                    if (cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        do {
                            try {
                                ContentValues newValues = new ContentValues();
                                newValues.put("MMID", cursor.getString(0));
                                newValues.put("ID", cursor.getString(1));
                                newValues.put("BT", cursor.getString(2));
                                newValues.put("BNM", cursor.getString(3));
                                newValues.put("BIFSC", cursor.getString(4));
                                newValues.put("BKNM", cursor.getString(5));
                                newValues.put("BRNM", cursor.getString(6));
                                newValues.put("BMOB", cursor.getString(7));
                                newValues.put("BAC", cursor.getString(8));
                                newValues.put("BEMAIL", cursor.getString(9));
                                newValues.put("STATUS", cursor.getString(10));
                                // Migrated rows get TS as a DATE_FMT string one day before the
                                // migration. Rows inserted later without TS get SQLite's
                                // CURRENT_TIMESTAMP default, a UTC value in yyyy-MM-dd HH:mm:ss
                                // form.
                                newValues.put("TS", formatTimestamp(true));
                                // insert returns the new row id, or -1 on failure, so only
                                // successful inserts are logged.
                                if (sqLiteDatabase.insert("BNFMST", null, newValues) > 0) {
                                    Log.w("AddBnfmst", "Bnfmst migrated");
                                }
                            } catch (SQLiteException e) {
                                Log.w("AddBnfmst", e.getStackTrace().toString());
                                sqLiteDatabase.close();
                            }
                        } while (cursor.moveToNext());
                    }
                    cursor.close();
                    // The old table is dropped after the copy, even when it held no rows.
                    sqLiteDatabase.execSQL("DROP TABLE BNFMST_OLD");
                } catch (Exception eCursor) {
                    Log.w("getMbmst", eCursor.getStackTrace().toString());
                    sqLiteDatabase.close();
                }
            }
        } else {
            // create table
            c.close();
            // A new BNFMST has TS from the start, so no migration is needed.
            sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS " + "BNFMST" + " " +
                    "(" + "MMID" + " TEXT, " +
                    "ID" + " INTEGER, " +
                    "BT" + " TEXT, " +
                    "BNM" + " TEXT, " +
                    "BIFSC" + " TEXT, " +
                    "BKNM" + " TEXT, " +
                    "BRNM" + " TEXT, " +
                    "BMOB" + " TEXT, " +
                    "BAC" + " TEXT, " +
                    "BEMAIL" + " TEXT, " +
                    "STATUS" + " TEXT,"+
                    "TS" + " DATETIME DEFAULT CURRENT_TIMESTAMP)");
        }
		sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS " + "ACMST" + " (MMID TEXT, AC TEXT, AO TEXT, YN TEXT)");
		Log.w("onCreateDatabase", "Database Created");
      } catch (SQLiteException e){
             Log.w("onCreateDatabase", e.getStackTrace().toString());
             sqLiteDatabase.close();
      }
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
		// Rerunning onCreate adds any missing tables and runs the BNFMST migration if needed. It
		// keeps every existing table except the temporary BNFMST_OLD.
		onCreate(sqLiteDatabase);
	}
}
