package app.ui;

import android.app.AlertDialog;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import bankserver.BankServer;

import static org.robolectric.Shadows.shadowOf;

/** Starts the stand-in bank server and the launcher activity pointed at it. */
public final class Host {

    public static BankServer server;

    /** A new stand-in server on the data file, as it was at start. */
    public static void newServer() throws java.io.IOException {
        // Stops any earlier server so only one runs and each test starts from the unchanged data
        // file.
        if (server != null) {
            server.stop();
        }
        // Started on port 0, with the actual port read back through server.port() when the hosts
        // are built.
        server = BankServer.start(0, "stubs/bankserver/bank-data.txt");
    }

    public static com.zalberia.jjsbl.jmobile.MainActivity launch() throws java.io.IOException {
        if (server == null) {
            newServer();
        }
        ActivityController<com.zalberia.jjsbl.jmobile.MainActivity> controller =
                Robolectric.buildActivity(com.zalberia.jjsbl.jmobile.MainActivity.class);
        // The launcher's constructor names the bank's hosts: point them at this machine.
        String host = Base64.encodeToString(("127.0.0.1:" + server.port()).getBytes(), Base64.NO_WRAP);
        AppConfig.primaryHost = host;
        AppConfig.secondaryHost = host;
        AppConfig.useHttps = false;
        // A phone with a SIM: MBMST rows are updated where IMEI1 and SIMSN match.
        org.robolectric.shadows.ShadowTelephonyManager tm = shadowOf(controller.get().getSystemService(android.telephony.TelephonyManager.class));
        // Set before setup(), which runs the activity's creation, so the app reads these values
        // from the start.
        tm.setImei("356938035643809");
        tm.setSimSerialNumber("89910000000000000012");
        controller.setup();
        idle();
        return controller.get();
    }

    /** From the start: Settings, registration with the server's OTP, then login; the host as login leaves it. */
    public static MainActivity registerAndLogin(String account, String mpin) throws java.io.IOException {
        MainActivity a = launch();
        ((EditText) a.findViewById(ResourceIds2._txtRegAcNumber)).setText(account);
        a.findViewById(ResourceIds2._btnConfirm).performClick();
        idle();
        ((EditText) a.findViewById(ResourceIds2._txtMpin)).setText(mpin);
        // The first Login, with MPIN and confirmation equal, starts registration and brings up the
        // OTP dialog.
        login(a, mpin);
        AlertDialog otp = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(otp).getView()).setText(server.lastOtp());
        otp.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Registration ends by asking to log in again, so Login is tapped a second time.
        login(a, mpin);
        return a;
    }

    /** Types the MPIN in the login screen's MPIN field and taps Login. */
    public static void login(MainActivity a, String mpin) {
        ((EditText) a.findViewById(ResourceIds2._txtConfMpin)).setText(mpin);
        a.findViewById(ResourceIds2._btnLogin).performClick();
        idle();
    }

    /** The shown dialog whose message holds text, or null. */
    public static AlertDialog dialog(String text) {
        // Searches every shown dialog, not only the latest, so one hidden behind a newer dialog is
        // still found. The first whose message contains the text wins, and a null message reads as
        // "null".
        for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs())
            if (d instanceof AlertDialog && String.valueOf(shadowOf((AlertDialog) d).getMessage()).contains(text)) return (AlertDialog) d;
        return null;
    }

    /**
     * Holds the AsyncTask queue while start queues a task and leave takes its screen away, then
     * lets the queue run; what a background thread threw meanwhile, or null.
     */
    public static Throwable detached(Runnable start, Runnable leave) {
        // The gate task occupies SERIAL_EXECUTOR, so a task that start queues there waits behind
        // it until countDown.
        final java.util.concurrent.CountDownLatch gate = new java.util.concurrent.CountDownLatch(1);
        final Throwable[] thrown = {null};
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // Collects what background threads throw while the task runs. Only the last throwable is
        // kept.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            public void uncaughtException(Thread t, Throwable e) {
                thrown[0] = e;
            }
        });
        android.os.AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
            public void run() {
                try {
                    gate.await();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        });
        start.run();
        // Main-looper work from start runs now, while its background task is still held.
        shadowOf(Looper.getMainLooper()).idle();
        leave.run();
        shadowOf(Looper.getMainLooper()).idle();
        // The task is released only after leave has taken its screen away.
        gate.countDown();
        idle();
        // The previous handler is put back so later tests see the usual behaviour.
        Thread.setDefaultUncaughtExceptionHandler(before);
        return thrown[0];
    }

    /** Runs the main looper until background tasks and their callbacks are done. */
    public static void idle() {
        java.util.concurrent.ThreadPoolExecutor pool = (java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR;
        // Until the AsyncTask pool has stayed empty for 20 rounds (at most 60 s). The main looper
        // runs only while the pool is empty, so a task's posts run in the order it made them.
        for (int i = 0, quiet = 0; quiet < 20 && i < 3000; i++) {
            boolean empty = pool.getActiveCount() == 0 && pool.getQueue().isEmpty();
            if (empty) {
                shadowOf(Looper.getMainLooper()).idle();
            }
            // Any busy round resets the count, so 20 quiet rounds in a row (about 400 ms) are
            // needed.
            quiet = empty ? quiet + 1 : 0;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // On interrupt it returns at once, without the final looper run.
                return;
            }
        }
        // Also runs when the 3000-round cap is reached, so posted work still gets a turn.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts shown under view, one per line. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        // Views that are GONE or INVISIBLE are skipped along with all their children.
        if (view.getVisibility() == View.VISIBLE) {
            // EditTexts are TextViews, so typed text is included. Empty texts add no line.
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                out.append(((TextView) view).getText()).append('\n');
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    out.append(texts(((ViewGroup) view).getChildAt(i)));
                }
            }
        }
        return out.toString();
    }
}
