/*
 * Holds one CFGMST row, keyed by the PBC, PK and SK columns with DS and T1 as its other values,
 * and moves it to and from a database opened through JMobileDbHelper. addConfig inserts a given
 * Config, and loadConfig copies the first row matching a key into this object and records in found
 * whether one existed. updateT1 rewrites only T1 on rows whose key equals a given Config's fields.
 * Each call opens its own connection and closes it on the normal and caught-error paths.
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
 * Config class to model 'Configuration'.
 */

public class Config {
    private int pbc;
    private boolean found;
    private String pk;
    private String sk;
    private String ds;
    private String t1;

    public Config() {

    }

    //Adding Config
    public long addConfig(Context ctx, String dbName, Config config) {
        JMobileDbHelper dbHelper = new JMobileDbHelper(ctx, dbName);

        SQLiteDatabase db = dbHelper.getWritableDatabase(dbName);
        long id;
        try {
            ContentValues values = new ContentValues();
            values.put("PBC", config.getPbc());
            values.put("PK", config.getPk().toString());
            values.put("SK", config.getSk().toString());
            values.put("DS", config.getDs().toString());
            values.put("T1", config.getT1().toString());
            id = db.insert("CFGMST", null, values);
            db.close();
            Log.w("AddCfgmst", "Cfgmst Added");
        } catch (SQLiteException e) {
            Log.w("AddCfgmst", e.getStackTrace().toString());
            db.close();
            id = 0;
        }
        return id;
    }

    public String getDs() {
        return ds;
    }

    public void setPbc(int pbc) {
        this.pbc = pbc;
    }

    public void setValues(int pbc, String pk, String sk, String ds, String t1) {
        this.pbc = pbc;
        this.pk = pk;
        this.sk = sk;
        this.ds = ds;
        this.t1 = t1;
    }

    public void loadConfig(Context ctx, String dbName, int bankCode, String ifsc, String remoteNo) {
        JMobileDbHelper dboperation = new JMobileDbHelper(ctx, dbName);
        SQLiteDatabase Db = dboperation.getWritableDatabase(dbName);
        setFound(false);
        String loadcfgmst = "";
        try {

            // PBC is an int concatenated into the SQL while PK and SK are bound. String.valueOf
            // turns a null ifsc or remoteNo into the text "null", which must then match literally.
            loadcfgmst = "SELECT * FROM CFGMST WHERE PBC=" + bankCode +
                    " AND PK=?" +
                    " AND SK=? ORDER " +
                    "BY PBC,PK,SK ";
            Cursor cursor = Db.rawQuery(loadcfgmst, new String[]{String.valueOf(ifsc), String.valueOf(remoteNo)});

            // Only the first matching row is read; when nothing matches, found stays false and the
            // other fields keep their old values.
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                setFound(true);
                // PBC is read as text and parsed, so a NULL or non-numeric value throws an
                // exception that neither catch handles.
                setPbc(Integer.valueOf(cursor.getString(0).toString()));
                setPk(cursor.getString(1));
                setSk(cursor.getString(2));
                setDs(cursor.getString(3));
                setT1(cursor.getString(4));
            } else {
                setFound(false);
                Db.close();
            }
            cursor.close();
            Db.close();
        } catch (SQLiteException e) {
            {
                Log.w("getCfgmst", e.getStackTrace().toString());
            }
            Db.close();
        } catch (SQLException e) {
            Log.w("getCfgmst", e.getStackTrace().toString());
            Db.close();
        }

    }

    public void setDs(String ds) {
        this.ds = ds;
    }

    public void setFound(boolean found) {
        this.found = found;
    }

    public int getPbc() {
        return pbc;
    }

    /**
     * Sets T1 from config on every CFGMST row matching config's PBC, PK and SK. Returns
     * db.update's boxed row count, which is 0 when no row matches, or null when a SQLiteException
     * is caught.
     */
    public Object updateT1(Context ctx, String dbName, Config config) {
        JMobileDbHelper dbHelper = new JMobileDbHelper(ctx, dbName);
        SQLiteDatabase db = dbHelper.getWritableDatabase(dbName);

        Object updatedRows = null;
        try {
            ContentValues values = new ContentValues();
            values.put("T1", config.getT1());
            // update to row
            updatedRows = db.update("CFGMST", values, "PBC = ? AND PK = ?  AND SK = ? ",
                    new String[]{String.valueOf(config.getPbc()),
                            String.valueOf(config.getPk()),
                            String.valueOf(config.getSk())});
            db.close();
            Log.w("updateCfgmstT1", "updateCfgmstT1");
        } catch (SQLiteException e) {
            Log.w("updateCfgmstT1", e.getStackTrace().toString());
            db.close();
        }

        return updatedRows;
    }

    public void setPk(String pk) {
        this.pk = pk;
    }

    public String getPk() {
        return pk;
    }

    public void setSk(String sk) {
        this.sk = sk;
    }

    public String getSk() {
        return sk;
    }

    public void setT1(String t1) {
        this.t1 = t1;
    }

    public String getT1() {
        return t1;
    }

    public boolean isFound() {
        return found;
    }
}
