/*
 * Holds integer layout resource ids as compile-time constants, passed to calls such as
 * setContentView. MainActivity uses main as its content view. The three commented ids are written
 * in decimal and the rest in hex, but all sit in one range.
 */
package app.ui;

public final class LayoutIds {

    /** main */ public static final int main = 2131492866;
    /** activity_main_drawer */ public static final int activity_main_drawer = 2131492864;
    /** bottom_menu_layout */ public static final int bottom_menu_layout = 2131492865;
    /**
     * The hex ids rise by one from 0x7f0c0003 in the order listed. The decimal ones above are
     * 0x7f0c0000 to 0x7f0c0002: for example, 2131492864 equals 0x7f0c0000. No two constants share
     * a value, so all of them can serve as switch labels.
     */
    public static final int ac_clearing_layout = 0x7f0c0003;
    public static final int ac_details_layout = 0x7f0c0004;
    public static final int ac_extract_layout = 0x7f0c0005;
    public static final int bc_details_layout = 0x7f0c0006;
    public static final int billpay_receipt = 0x7f0c0007;
    public static final int bnf_details_layout = 0x7f0c0008;
    public static final int fragment_aclist = 0x7f0c0009;
    public static final int fragment_addbnf = 0x7f0c000a;
    public static final int fragment_benf_list = 0x7f0c000b;
    public static final int fragment_bill_desk_prepaid_mobile = 0x7f0c000c;
    public static final int fragment_billdesk_process = 0x7f0c000d;
    public static final int fragment_biller = 0x7f0c000e;
    public static final int fragment_branchlist = 0x7f0c000f;
    public static final int fragment_change_pin = 0x7f0c0010;
    public static final int fragment_clearing = 0x7f0c0011;
    public static final int fragment_dashboard = 0x7f0c0012;
    public static final int fragment_deletebenf = 0x7f0c0013;
    public static final int fragment_deplist = 0x7f0c0014;
    public static final int fragment_deposit_intcalc = 0x7f0c0015;
    public static final int fragment_features = 0x7f0c0016;
    public static final int fragment_fundtransfer = 0x7f0c0017;
    public static final int fragment_loan_emicalc = 0x7f0c0018;
    public static final int fragment_loanlist = 0x7f0c0019;
    public static final int fragment_login = 0x7f0c001a;
    public static final int fragment_rechargelist = 0x7f0c001b;
    public static final int fragment_requests = 0x7f0c001c;
    public static final int fragment_settings = 0x7f0c001d;
    public static final int plans_layout = 0x7f0c001e;
    public static final int spinner_layout = 0x7f0c001f;
    public static final int tab_layout = 0x7f0c0020;

}
