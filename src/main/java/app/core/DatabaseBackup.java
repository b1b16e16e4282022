/*
 * Copies the file jMobile<name>.db from the app's database directory to
 * jMobile/jMobile_<name>_<ddMMyyyy>.db on external storage, showing both paths as toasts. Returns
 * true after the copy, or false after toasting the text of any exception.
 */
package app.core;

import android.content.Context;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DatabaseBackup {

    public Boolean backupDatabase(Context ctx, String databaseName) {
        //Open your local db as the input stream
        try {
            // With only the day in the name, a second backup on the same day writes to the same
            // file, which FileOutputStream replaces.
            String day = new SimpleDateFormat("ddMMyyyy").format(new Date());
            String inFileName = ctx.getDatabasePath("jMobile" + databaseName + ".db").toString();
            Toast.makeText(ctx.getApplicationContext(), inFileName, Toast.LENGTH_SHORT).show();
            File dbFile = new File(inFileName);
            FileInputStream fis = new FileInputStream(dbFile);
            // Open the empty db as the output stream
            String outFileName = Environment.getExternalStorageDirectory() + "/jMobile/jMobile_" +
                    databaseName + "_" + day + ".db";
            Toast.makeText(ctx.getApplicationContext(), outFileName, Toast.LENGTH_SHORT).show();
            //Make sure path exists
            File dir = new File(outFileName.replace("/jMobile_" + databaseName + "_" + day + ".db", ""));
            if (!dir.exists()) {
                dir.mkdir();
            }
            OutputStream output = new FileOutputStream(outFileName);
            // Transfer bytes from the input file to the output file
            byte[] buffer = new byte[1024];
            int length;
            // read returns -1 at end of file, which ends the loop, and each pass writes only the
            // bytes actually read.
            while ((length = fis.read(buffer)) > 0) {
                output.write(buffer, 0, length);
            }
            //Close the streams
            output.flush();
            output.close();
            fis.close();
            return true;
        } catch (Exception e) {
            Toast.makeText(ctx.getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
            return false;
        }
    }
}
