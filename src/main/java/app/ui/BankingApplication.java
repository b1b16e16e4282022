/*
 * Extends AppSession with one settable Context field; fragments cast the application context to
 * this type to reach it.
 */
package app.ui;

import android.content.Context;

import app.core.AppSession;

public class BankingApplication extends AppSession {

    private Context context;

    public void setContext(Context mContext)
    {
        context = mContext;
    }

    public Context getContext()
    {
        return context;
    }
}
