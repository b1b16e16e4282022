/*
 * Holds int resource identifiers for drawable icons, given where Android expects a drawable id;
 * AccountListFragment, for one, sets its progress dialog's icon from ic_launcher.
 */
package app.ui;

/**
 * Each field is static final with a constant initializer, so its value is copied into callers at
 * compile time, and changing a number here needs those callers recompiled too.
 */
public final class DrawableRes {

    /** ic_confirm */ public static final int ic_confirm = 2131558405;
    /** ic_clear */ public static final int ic_clear = 2131558403;
    /** ic_branches */ public static final int ic_branches = 2131558400;
    /** ic_request */ public static final int ic_request = 2131558415;
    /** ic_deposits */ public static final int ic_deposits = 2131558406;
    /** ic_login */ public static final int ic_login = 2131558412;
    /** ic_fundtransfer */ public static final int ic_fundtransfer = 2131558407;
    /** ic_logout */ public static final int ic_logout = 2131558413;
    /** ic_loans */ public static final int ic_loans = 2131558411;
    /** ic_collection */ public static final int ic_collection = 2131558404;
    /** ic_peoples */ public static final int ic_peoples = 2131558414;
    /** ic_lang_en */ public static final int ic_lang_en = 2131558409;
    /** ic_help */ public static final int ic_help = 2131558408;
    /** ic_settings */ public static final int ic_settings = 2131558417;
    /** ic_rupee */ public static final int ic_rupee = 2131558416;
    /** ic_calculator */ public static final int ic_calculator = 2131558401;
    /** ic_changempin */ public static final int ic_changempin = 2131558402;
    /** ic_launcher */ public static final int ic_launcher = 2131558410;

}
