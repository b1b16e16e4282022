/*
 * Models a beneficiary row of the BNFMST table and moves it in and out of a database opened
 * through JMobileDbHelper, named either directly or by an AppSession. addBeneficiary writes a
 * given object's fields as one row, and loadBeneficiary fills this object from the row with a
 * given ID. deleteBeneficiary and countBeneficiaries act on the table directly. getBeneficiaryList
 * turns matching rows into display maps and marks each Active or Inactive by comparing
 * minutesSince on its TS text with the session's activation minutes. Each database method opens
 * its own connection and closes it on the normal and caught-error paths.
 */
package app.core;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteException;

/**
 * Beneficiary record stored in the BNFMST table.
 */
public class Beneficiary {
    private String mmid;
    private int id;
    private String type;
    private String name;
    private String bankName;
    private String branchName;
    private String ifsc;
    private String mobile;
    private String accountNumber;
    private String email;
    private String status;
    private String timestamp;
    public Beneficiary() {

    }

    /**
     * Function to find minutes elapsed since a given time
     *
     * @param d : The date for which the difference has to be find out.
     * @return : Returns the minutes elapsed since the given date.
     */

    public static int minutesSince(Date d) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
        long difference = 0, Minutes = 0, Hours = 0, Days = 0;
        Date date2 = Calendar.getInstance().getTime();
        // Milliseconds from d to now, which is positive when d lies in the past.
        difference = date2.getTime() - d.getTime();
        // When d lies after the current time, the difference is rebuilt from the two clock times
        // parsed below; if either parse fails, the negative difference is kept and the method
        // returns a negative count.
        if (difference < 0) {
            try {
                Date dateMax = simpleDateFormat.parse("24:00");
                Date dateMin = simpleDateFormat.parse("00:00");
                difference = (dateMax.getTime() - d.getTime()) +
                        (date2.getTime() - dateMin.getTime());
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        // The divisions truncate toward zero, so a partial minute is dropped.
        Days = difference / (1000 * 60 * 60 * 24);
        Hours = (difference - (1000 * 60 * 60 * 24 * Days)) / (1000 * 60 * 60);
        Minutes = (difference - (1000 * 60 * 60 * 24 * Days) - (1000 * 60 * 60 * Hours)) / (1000 * 60);
        // For a difference of 90,061,000 ms (one day, one hour, one minute and one second), Days =
        // 1, Hours = 3,661,000 / 3,600,000 = 1 and Minutes = 61,000 / 60,000 = 1, so the method
        // returns 1440 + 60 + 1 = 1501.
        return 1440 * (int) Days + 60 * (int) Hours + (int) Minutes;
    }

    /**
     * Function to add a given number of Minutes to given time
     *
     * @param d       : The date for which no of  minutes should be added.
     * @param minutes : The total number of minutes to add.
     * @return : The date after adding the minutes.
     */

    public static Date addMinutes(Date d, int minutes) {
        // The result depends only on the current time, minutes and d.
        Date d2 = Calendar.getInstance().getTime();
        Calendar c = Calendar.getInstance();
        c.setTime(d2);
        // Moving now by minutes minus the minutes elapsed since d lands close to d plus minutes:
        // with d 30 minutes ago and minutes 60, the result is now plus 30. Since minutesSince
        // drops partial minutes, the result can lie up to a minute after d plus minutes.
        c.add(Calendar.MINUTE, minutes - Beneficiary.minutesSince(d));
        return c.getTime();
    }

    /**
     * Counts every BNFMST row in the database named by the session. It returns 0 when a query
     * exception is caught.
     */
    public int countBeneficiaries(Context ctx, AppSession session) {
        String dbName = session.getDbName();
        int count = 0;
        JMobileDbHelper dbHelper = new JMobileDbHelper(ctx, dbName);
        // The database is opened before the try, so an exception while opening reaches the caller
        // instead of producing 0.
        SQLiteDatabase db = dbHelper.getReadableDatabase(dbName);
        try {
            String selectQuery = "SELECT  * FROM BNFMST";
            Cursor myCursor = db.rawQuery(selectQuery, null);
            count = myCursor.getCount();
            myCursor.close();
            db.close();
        } catch (SQLiteException e) {
            {
                Log.w("getBnfmstCount", e.getStackTrace().toString());
            }
            db.close();
        } catch (SQLException e) {
            Log.w("getBnfmst", e.getStackTrace().toString());
            db.close();
        }

        return count;
    }

    /**
     * Writes the fields of the given beneficiary, not of this object, as one BNFMST row in the
     * database named Db. Returns the insert call's result, or 0 when a SQLiteException is caught.
     */
    public long addBeneficiary(Context ctx, Beneficiary beneficiary, String Db) {
        JMobileDbHelper dbHelper = new JMobileDbHelper(ctx, Db);
        SQLiteDatabase db = dbHelper.getWritableDatabase(Db);
        long id;
        try {
            ContentValues values = new ContentValues();
            // These column names must match those getBeneficiaryList selects, and the TS text is
            // later parsed there as dd/MM/yyyy or dd-MM-yyyy HH:mm:ss.
            values.put("MMID", beneficiary.getMmid());
            values.put("ID", beneficiary.getId());
            values.put("BT", beneficiary.getType());
            values.put("BNM", beneficiary.getName());
            values.put("BIFSC", beneficiary.getIfsc());
            values.put("BKNM", beneficiary.getBankName());
            values.put("BRNM", beneficiary.getBranchName());
            values.put("BMOB", beneficiary.getMobile());
            values.put("BAC", beneficiary.getAccountNumber());
            values.put("BEMAIL", beneficiary.getEmail());
            values.put("STATUS", beneficiary.getStatus());
            values.put("TS", beneficiary.getTimestamp());
            id = db.insert("BNFMST", null, values);
            db.close();
            Log.w("AddBnfmst", "Bnfmst Added");
        } catch (SQLiteException e) {
            Log.w("AddBnfmst", e.getStackTrace().toString());
            db.close();
            id = 0;
        }
        return id;
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    /**
     * Returns one map per BNFMST row whose BNM or BIFSC contains keyword, ordered by ID, with keys
     * ID, BNM, STATUS and, for known types, BNFD. An empty keyword gives "%%", which matches every
     * row with a non-null BNM or BIFSC; a null keyword becomes the text "null", and % or _ in
     * keyword act as wildcards.
     */
    public ArrayList<HashMap<String, String>> getBeneficiaryList(Context ctx, AppSession session, String keyword) {
        String fileName = session.getDbName();
        // Overwritten for each row before it is stored, so no status carries over between rows.
        String statusValue = "";

        JMobileDbHelper dbHelper = new JMobileDbHelper(ctx, fileName);
        ArrayList<HashMap<String, String>> MapArrayList = new ArrayList<HashMap<String, String>>();
        SQLiteDatabase db = null;
        try {
            // BIFSC is selected twice: as IFSC at index 3 for P2A rows and as BMMID at index 5 for
            // P2P rows, and NULL otherwise. The other indices used below are 0 ID, 1 BNM, 2 BT, 4
            // BAC, 6 BMOB and 8 TS.
            String selectQuery = "SELECT ID, BNM, BT, " +
                    "(CASE WHEN BT='P2A' THEN BIFSC ELSE NULL END) IFSC, " +
                    "BAC, (CASE WHEN BT='P2P' THEN BIFSC ELSE NULL END) BMMID, " +
                    "BMOB, BEMAIL,TS FROM BNFMST WHERE (BNM LIKE ? OR BIFSC LIKE ?) ORDER BY ID";
            db = dbHelper.getReadableDatabase(fileName);
            Cursor myCursor = db.rawQuery(selectQuery, new String[]{"%" + keyword + "%", "%" + keyword + "%"});
            // The count check keeps an empty result from reading a row that isn't there;
            // moveToFirst then do-while visits each row once.
            if (myCursor.getCount() > 0) {
                myCursor.moveToFirst();
                do {
                    HashMap<String, String> map = new HashMap<String, String>();
                    String heading = null;
                    // A NULL BT makes the switch throw NullPointerException, and the catch below
                    // then returns the rows collected so far.
                    switch (myCursor.getString(2)) {
                        case "SBA":
                            heading = "Ac No. : " + myCursor.getString(4);
                            break;
                        case "P2P":
                            heading = "MMID : " + myCursor.getString(5) + "\n" +
                                    "Mobile No. : " + myCursor.getString(6);
                            break;
                        case "P2A":
                            heading = "IFSC Code : " + myCursor.getString(3) + "\n" +
                                    "Ac No. : " + myCursor.getString(4);
                            break;
                    }
                    map.put("ID", myCursor.getString(0));
                    map.put("BNM", "Name : " + myCursor.getString(1));
                    // Unknown beneficiary types get no detail line
                    if (heading != null) {
                        map.put("BNFD", heading);
                    }
                    //For time check
                    char separator = '/';
                    // TS text containing a hyphen is parsed as dd-MM-yyyy HH:mm:ss and any other
                    // as dd/MM/yyyy HH:mm:ss, in the device's default locale.
                    if (myCursor.getString(8).contains("-")) {
                        separator = '-';
                    }
                    SimpleDateFormat dft = new SimpleDateFormat("dd" + separator + "MM" + separator + "yyyy HH:mm:ss", Locale.getDefault());
                    // An empty TS counts as Active at once. Otherwise the row stays Inactive until
                    // the session's activation minutes have passed since TS. A NULL or unparsable
                    // TS throws and stops the listing at that row.
                    if (myCursor.getString(8).isEmpty() || Beneficiary.minutesSince(dft.parse(myCursor.getString(8))) >= session.getBeneficiaryActivationMinutes()) {
                        statusValue = "Active";
                    } else {
                        statusValue = "Inactive";
                    }
                    map.put("STATUS", statusValue);
                    MapArrayList.add(map);

                } while (myCursor.moveToNext());

            }
            myCursor.close();

        } catch (Exception e) {
            // the rows read so far are returned
        } finally {
            // db stays null if opening throws, so the check keeps the finally block from failing
            // there, and the helper is closed in every case.
            if (db != null) {
                db.close();
            }
            dbHelper.close();
        }
        return MapArrayList;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Fills this object's fields from the first BNFMST row whose ID equals id, read by position.
     * The indices assume the columns run MMID, ID, BT, BNM, BIFSC, BKNM, BRNM, BMOB, BAC, BEMAIL,
     * STATUS, TS. When no row matches, the fields keep their previous values.
     */
    public void loadBeneficiary(Context ctx, AppSession session, int id) {
        String fileName = session.getDbName();
        JMobileDbHelper dboperation = new JMobileDbHelper(ctx, fileName);
        SQLiteDatabase Db = dboperation.getWritableDatabase(fileName);
        setFound(false);
        String loadbnfmst = "";
        try {
            loadbnfmst = "SELECT * FROM BNFMST WHERE ID=" + id + " ORDER BY ID";
            Cursor cursor = Db.rawQuery(loadbnfmst, null);

            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                setFound(true);
                setMmid(cursor.getString(0));
                // ID is read as text and parsed. A NULL ID throws NullPointerException, which the
                // catches below do not handle.
                setId(Integer.valueOf(cursor.getString(1).toString()));
                setType(cursor.getString(2));
                setName(cursor.getString(3));
                setIfsc(cursor.getString(4));
                setBankName(cursor.getString(5));
                setBranchName(cursor.getString(6));
                setMobile(cursor.getString(7));
                setAccountNumber(cursor.getString(8));
                setEmail(cursor.getString(9));
                setStatus(cursor.getString(10));
                setTimestamp(cursor.getString(11));
            } else {
                setFound(false);
                Db.close();
            }
            cursor.close();
            Db.close();
        } catch (SQLiteException e) {
            {
                Log.w("getBnfmst", e.getStackTrace().toString());
            }
            Db.close();
        } catch (SQLException e) {
            Log.w("getBnfmst", e.getStackTrace().toString());
            Db.close();
        }
    }

    /**
     * Removes every BNFMST row whose ID equals id in the database named dbName; id is bound as an
     * argument, and an id that matches nothing deletes nothing.
     */
    public void deleteBeneficiary(Context ctx, String dbName, String fileName, String id) {
        JMobileDbHelper dbHelper = new JMobileDbHelper(ctx, dbName);
        SQLiteDatabase Db = dbHelper.getWritableDatabase(dbName);

        try {
            // deleting row
            Db.delete("BNFMST", "ID = ?", new String[]{id});

            Db.close();
            Log.w("deleteBnfmst", "deleteBnfmst");
        } catch (SQLException e) {
            Log.w("deleteBnfmst", e.getStackTrace().toString());
            Db.close();
        }

    }

    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }

    /**
     * The IFSC argument comes fifth, between name and bankName, the same position BIFSC has in
     * addBeneficiary's column list.
     */
    public void setAll(String mmid, int id, String type, String name, String IFSC,
                       String bankName, String branchName, String mobile, String accountNumber,
                       String email, String status, String timestamp) {
        this.mmid = mmid;
        this.id = id;
        this.type = type;
        this.name = name;
        this.bankName = bankName;
        this.branchName = branchName;
        this.ifsc = IFSC;
        this.mobile = mobile;
        this.accountNumber = accountNumber;
        this.email = email;
        this.status = status;
        this.timestamp = timestamp;
    }

    public void setFound(boolean b) {
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getBranchName() {
        return branchName;
    }

    public void setBranchName(String branchName) {
        this.branchName = branchName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public int getId() {
        return id;
    }

    public void setIfsc(String ifsc) {
        this.ifsc = ifsc;
    }

    public String getIfsc() {
        return ifsc;
    }

    public void setMmid(String mmid) {
        this.mmid = mmid;
    }

    public String getMmid() {
        return mmid;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }
}
