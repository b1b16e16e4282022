/*
 * Keeps one MBMST record's fourteen string fields in memory and moves them to and from the MBMST
 * table of a database that JMobileDbHelper opens with the caller's password. loadMbmst fills the
 * fields from the first row and sets the loaded flag. populate or the setters fill the fields by
 * hand, and insertMbmst writes a given instance's fields as a new row. The update methods and
 * getMbmstCount work on the database alone and never touch the in-memory fields. Each database
 * method opens its own connection, and the SQLite exceptions it catches are logged, not rethrown.
 */
package app.core;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.util.Log;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteException;

/**
 * Holds the fields of one MBMST row in memory and reads or writes that table in the encrypted
 * database opened through JMobileDbHelper with the given password.
 */
public class SessionManager {

    /**
     * Each field mirrors one MBMST column: loadMbmst reads them by position 0 to 13 and
     * insertMbmst writes them by column name, so the two mappings must stay in step.
     */
    private String mmid, mpin;
    private String pbc;
    private String customerName;
    private String ucno;
    private String simSerial;
    private String cct;
    private String custMobile;
    private String imei1, imei2;
    private String lastLoginDate;
    private String trx;
    private String imps;
    private String neft;

    public String getCct() {
        return cct;
    }

    /**
     * Reset to false at the start of each loadMbmst call and set to true only once a first row is
     * reached.
     */
    private boolean loaded;
    /**
     * Copies only the first row into the fields. On an empty table the fields keep their previous
     * values and loaded stays false.
     */
    public void loadMbmst(final Context context,String password){
        String errorMsg;
        SQLiteDatabase db = new JMobileDbHelper(context,password).getWritableDatabase(password);
        try {
            loaded=false;
            // SELECT * makes the getString positions below depend on the table's column order,
            // which must match the order insertMbmst names: MMID first, NEFT fourteenth.
            String sql = "SELECT * FROM MBMST ORDER BY MMID, PBC";
            Cursor cursor = db.rawQuery(sql, null);

            // With rows MMID 'A'/PBC '2' and MMID 'A'/PBC '1', the ORDER BY makes the 'A'/'1' row
            // the one loaded, and every later row is ignored.
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                loaded=true;

                setMmid(cursor.getString(0));
                setCustomerName(cursor.getString(1));
                setUcno(cursor.getString(2));
                setMpin(cursor.getString(3));
                setImei1(cursor.getString(4));
                setImei2(cursor.getString(5));
                setSimSerial(cursor.getString(6));
                setCct(cursor.getString(7));
                setPbc(cursor.getString(8));
                setCustMobile(cursor.getString(9));
                setLastLoginDate(cursor.getString(10));
                setTrx(cursor.getString(11));
                setImps(cursor.getString(12));
                setNeft(cursor.getString(13));
            } else {
                loaded=false;
                db.close();
            }
            cursor.close();
            db.close();
        } catch (SQLiteException Ex) {
            // If the failure comes after the first row was reached, loaded stays true and only the
            // columns copied so far are updated.
            errorMsg = Ex.getStackTrace().toString();
            Log.w("getMbmst", errorMsg);
            db.close();
        } catch (SQLException Ex) {
            errorMsg = Ex.getStackTrace().toString();
            Log.w("getMbmst", errorMsg);
            db.close();
        }
    }


    /**
     * Writes item's fields, not this instance's, so any instance can insert any record; whether a
     * second row with the same MMID is accepted depends only on the table's constraints.
     */
    public void insertMbmst(final Context context,String password,SessionManager item) {
        JMobileDbHelper openHelper = new JMobileDbHelper(context,password);
        SQLiteDatabase db = openHelper.getWritableDatabase(password);
        try {
            ContentValues values = new ContentValues();

            // A null getter result is stored as SQL NULL in that column.
            values.put("MMID", item.getMmid());
            values.put("CNM", item.getCustomerName());
            values.put("UCNO", item.getUcno());
            values.put("MPIN", item.getMpin());
            values.put("IMEI1", item.getImei1());
            values.put("IMEI2", item.getImei2());
            values.put("SIMSN", item.getSimSerial());
            values.put("CCT", item.getCct());
            values.put("PBC", item.getPbc());
            values.put("CUSTMOB", item.getCustMobile());
            values.put("LLDT", item.getLastLoginDate());
            values.put("TRX", item.getTrx());
            values.put("IMPS", item.getImps());
            values.put("NEFT", item.getNeft());

            db.insert("MBMST", null, values);
            db.close();
            Log.w("AddMbmst", "Mbmst Added");

        } catch (SQLiteException Ex) {
            String message = Ex.getStackTrace().toString();
            Log.w("AddMbmst", message);
            db.close();
        }
    }

    /**
     * Sets LLDT on every row whose MMID and IMEI1 equal the arguments; lastLoginDate in memory
     * shows the new value only after another loadMbmst.
     */
    public void updateLastLogin(final Context context,String password,String LastLoginDt,
                                String mmid,String imei1,String simSerial){


        SQLiteDatabase db = new JMobileDbHelper(context,password).getWritableDatabase(password);
        try {
            ContentValues values = new ContentValues();
            values.put("LLDT", LastLoginDt);

            String where = "MMID = ? AND IMEI1 = ? ";
            // String.valueOf turns a null argument into the text "null", so a null key matches
            // only a column holding that text, never a NULL column.
            db.update("MBMST", values, where, new String[] { String.valueOf(mmid),String.valueOf(imei1),});
            db.close();
            Log.w("updateLastLogin","updateLastLogin");

        } catch (SQLiteException Ex) {
            String message = Ex.getStackTrace().toString();
            Log.w("updateLastLogin", message);
            db.close();
        }
    }

    /**
     * Overwrites TRX, IMPS and NEFT together on rows matching MMID, IMEI1 and SIMSN, so no row
     * changes if any of the three differs; a null flag stores SQL NULL.
     */
    public void updateTransactionFlags(final Context context,String password,String trx,String imps,String neft,
                                       String mmid,String imei1,String simSerial){

        SQLiteDatabase db = new JMobileDbHelper(context,password).getWritableDatabase(password);
        try {
            ContentValues values = new ContentValues();
            values.put("TRX", trx);
            values.put("IMPS", imps);
            values.put("NEFT", neft);

            String where = "MMID = ? AND IMEI1 = ? AND SIMSN =? ";
            db.update("MBMST", values, where, new String[] { String.valueOf(mmid),String.valueOf(imei1),String.valueOf(simSerial)});

            db.close();
            Log.w("updateLastLogin","updateLastLogin");


        } catch (SQLiteException Ex) {
            String message = Ex.getStackTrace().toString();
            Log.w("updateLastLogin", message);
            db.close();

        }
    }


    public void setCct(String cct) {
        this.cct = cct;
    }

    /**
     * Sets all fourteen fields without touching the database or the loaded flag. The parameters
     * follow the column order, not the field order, and since all are Strings the compiler cannot
     * catch swapped arguments.
     */
    public void populate(String mmid,String customerName,String ucno,String mpin,
                         String imei1,String imei2,String simSerial,String cct,String pbc,String custMobile,
                         String lastLoginDate,String trx,String imps,String neft){

        this.mmid=mmid;
        this.mpin=mpin;
        this.customerName=customerName;
        this.ucno=ucno;
        this.imei1=imei1;
        this.imei2=imei2;
        this.simSerial=simSerial;
        this.cct=cct;
        this.pbc=pbc;
        this.custMobile=custMobile;
        this.lastLoginDate = lastLoginDate;
        this.trx=trx;
        this.imps=imps;
        this.neft = neft;
    }
    /**
     * The only way besides loadMbmst to change the flag, since populate leaves it alone.
     */
    public void setLoaded(boolean loaded){
        this.loaded=loaded;
    }
    /**
     * Counts MBMST rows by running the full ordered query and reading the cursor's count. A caught
     * error returns 0 if it happens before the count is read, otherwise the count already read.
     */
    public int getMbmstCount(final Context context,String password) {
        SQLiteDatabase db = new JMobileDbHelper(context, password).getReadableDatabase(password);
        int cnt = 0;
        try{
            String sql = "SELECT  * FROM MBMST ORDER BY MMID,PBC";

            Cursor cursor = db.rawQuery(sql, null);
            cnt = cursor.getCount();
            cursor.close();
            db.close();
            return cnt;
        } catch (SQLiteException Ex) {
            String errorMsg = Ex.getStackTrace().toString();
            Log.w("getMbmstCount", errorMsg);
            db.close();
            return cnt;

        } catch (SQLException Ex) {
            String errorMsg = Ex.getStackTrace().toString();
            Log.w("getMbmst", errorMsg);
            db.close();
            return cnt;
        }
    }

    public String getCustomerName() {
        return customerName;
    }

    /**
     * Replaces MPIN on rows matching MMID, IMEI1 and SIMSN. The mpin field keeps the old value
     * until it is set or reloaded.
     */
    public void updateMpin(final Context context,String password,String newMpin
            ,String mmid,String imei,String simsn){

        SQLiteDatabase db = new JMobileDbHelper(context,password).getWritableDatabase(password);
        try {
            ContentValues values = new ContentValues();
            values.put("MPIN", newMpin);

            String where = "MMID = ? AND IMEI1 = ? AND SIMSN =? ";
            db.update("MBMST", values, where, new String[] { String.valueOf(mmid),String.valueOf(imei),String.valueOf(simsn)});
            db.close();
            Log.w("update_mPin","update_mPin");


        } catch (SQLiteException Ex) {
            String message = Ex.getStackTrace().toString();
            Log.w("update_mPin", message);
            db.close();

        }
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public String getCustMobile() {
        return custMobile;
    }

    public void setCustMobile(String custMobile) {
        this.custMobile = custMobile;
    }

    public String getImei1() {
        return imei1;
    }

    public void setImei1(String imei1) {
        this.imei1 = imei1;
    }

    public String getImei2() {
        return imei2;
    }

    public void setImei2(String imei2) {
        this.imei2 = imei2;
    }

    public String getImps() {
        return imps;
    }

    public void setImps(String imps) {
        this.imps = imps;
    }

    public String getNeft() {
        return neft;
    }

    public void setNeft(String neft) {
        this.neft = neft;
    }

    public String getTrx() {
        return trx;
    }

    public void setTrx(String trx) {
        this.trx = trx;
    }

    public String getLastLoginDate() {
        return lastLoginDate;
    }

    public void setLastLoginDate(String lastLoginDate) {
        this.lastLoginDate = lastLoginDate;
    }

    public String getMmid() {
        return mmid;
    }

    public void setMmid(String mmid) {
        this.mmid = mmid;
    }

    public String getMpin() {
        return mpin;
    }

    public void setMpin(String mpin) {
        this.mpin = mpin;
    }

    public String getPbc() {
        return pbc;
    }

    public void setPbc(String pbc) {
        this.pbc = pbc;
    }

    public String getSimSerial() {
        return simSerial;
    }

    public void setSimSerial(String simSerial) {
        this.simSerial = simSerial;
    }

    public String getUcno() {
        return ucno;
    }

    public void setUcno(String ucno) {
        this.ucno = ucno;
    }


    /**
     * True after a loadMbmst that reached a row, or whatever setLoaded last stored.
     */
    public boolean isLoaded() {
        return loaded;
    }
}
