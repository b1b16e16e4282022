/*
 * Holds one ACMST row as four string fields (MMID, AC, AO, YN) and moves rows between it and a
 * SQLCipher-encrypted database. Each database method creates its own JMobileDbHelper with the
 * password it is given and opens the database through it, so no connection is shared between
 * calls. Rows are read by column position, so the code expects the table's columns in the order
 * MMID, AC, AO, YN.
 */
package app.core;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteException;
import net.sqlcipher.database.SQLiteOpenHelper;

public class AcmstRepository {
	
	// Properties
	private String mmid;
	private String ac;
	private String ao;
	private String yn;

	// Constructors
	public AcmstRepository() {
		super();
	}
	
	/**
	 * Takes the values from the Acmst argument, not from this instance, and inserts them as one
	 * ACMST row. Returns the row id from insert, or 0 when a SQLiteException is caught.
	 */
	public long insertAcmst(Context ctx,String dbPass, AcmstRepository Acmst) 
	{
		JMobileDbHelper dbHelper = new JMobileDbHelper(ctx,dbPass);
		long rowID=0;

		SQLiteDatabase db = dbHelper.getWritableDatabase(dbPass);
		try 
		{
			ContentValues values = new ContentValues();

			values.put("MMID", Acmst.getMmid());
			values.put("AC", Acmst.getAc());
			values.put("AO", Acmst.getAo());
			values.put("YN", Acmst.getYn());

			rowID = db.insert("ACMST", null, values);
			db.close();
			Log.w("AddAcmst", "Acmst Added");
		}
		catch (SQLiteException e)
		{
			Log.w("AddAcmst", e.getStackTrace().toString());
			db.close();
			rowID=0;
		}
		return rowID;
	}

	/**
	 * Visits every row with YN='Y' in MMID, AC order and copies each into this instance's fields,
	 * so the fields end up holding the last row in that order. Returns true when at least one row
	 * matched; a caught exception leaves the result false.
	 */
	public Boolean loadActiveAcmst(Context ctx, String dbPass)
	{
		SQLiteOpenHelper dbHelper = new JMobileDbHelper(ctx,dbPass);
		SQLiteDatabase db = dbHelper.getReadableDatabase(dbPass);
		Boolean returnVal = false;
		try
		{
			Cursor cursor = db.rawQuery("SELECT  * FROM ACMST WHERE YN='Y' ORDER BY MMID,AC", null);
			if (cursor.getCount() > 0)
			{
				cursor.moveToFirst();
				do {
					this.markLoaded(true);
					this.setMmid(cursor.getString(0));
					this.setAc(cursor.getString(1));
					this.setAo(cursor.getString(2));
					this.setYn(cursor.getString(3));
				}while(cursor.moveToNext());
				
				returnVal = true;
			}
			cursor.close();
		}
		catch (SQLiteException e)
		{
			Log.w("getAcmstCount", e.getStackTrace().toString());
		}
		catch (SQLException e)
		{
			Log.w("getAcmstCount", e.getStackTrace().toString());
		}
		finally
		{
			if (db != null)
				db.close();
			dbHelper.close();
		}

		return returnVal;
	}
	/**
	 * The result is the deleted-row count boxed as an Integer, or null when a SQLiteException is
	 * caught before the delete returns.
	 */
	public Object deleteAcmst(Context ctx, String dbPass, String mmid, String ac, String ao) 
	{
		JMobileDbHelper dbHelper = new JMobileDbHelper(ctx,dbPass);
		Integer NoOfRecords=null;

		SQLiteDatabase db = dbHelper.getWritableDatabase(dbPass);
		try 
		{
			String Cond = "MMID = ? AND AO = ? AND AC = ?";
			// The argument order must follow Cond: MMID, AO, AC.
			NoOfRecords = db.delete("ACMST", Cond, new String []{mmid,ao,ac});
			db.close();
			Log.w("deleteAcmst", "deleteAcmst");
		}
		catch (SQLiteException e)
		{
			Log.w("deleteAcmst", e.getStackTrace().toString());
			db.close();
		}
		return NoOfRecords;
	}
	public void markLoaded(Boolean loaded) {
	}
	public String getYn() {
		return yn;
	}
	public void setYn(String yn) {
		this.yn = yn;
	}
	public String getAc() {
		return ac;
	}
	public void setAc(String ac) {
		this.ac = ac;
	}
	public String getAo() {
		return ao;
	}
	public void setAo(String ao) {
		this.ao = ao;
	}
	public String getMmid() {
		return mmid;
	}
	public void setMmid(String mmid) {
		this.mmid = mmid;
	}
	/**
	 * Any exception yields the rows gathered so far, possibly an empty list, and never null. The
	 * cursor is closed unless a read throws.
	 */
	public ArrayList<HashMap<String, String>> listAcmst(Context ctx,String dbPass,String lstMmid) {
		// Initialising Database
		SQLiteOpenHelper dbHelper = new JMobileDbHelper(ctx,dbPass);
		// Created before the try so the catch can hand back whatever rows were already added.
		ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();

		SQLiteDatabase db = null;
		try
		{
			String WhereStr = "MMID=?";
			String selectQuery = "SELECT * FROM ACMST WHERE " + WhereStr + " ORDER BY MMID";
			db = dbHelper.getReadableDatabase(dbPass);
			// The MMID is bound as a query parameter rather than concatenated into the SQL text.
			Cursor cursor = db.rawQuery(selectQuery, new String[]{lstMmid});
			if (cursor.getCount() > 0)
			{
				cursor.moveToFirst();
				do {
					HashMap<String, String> map = new HashMap<String, String>();
					
					map.put("MMID", cursor.getString(0));
					map.put("AC", cursor.getString(1));
					map.put("AO", cursor.getString(2));
					map.put("YN", cursor.getString(3));
					
					rows.add(map);
				}while(cursor.moveToNext());			
			}
			cursor.close();
		}
		catch (Exception e)
		{
			return rows;
		}
		finally
		{
			if (db != null)
				db.close();
		}
		return rows;
	}
}
