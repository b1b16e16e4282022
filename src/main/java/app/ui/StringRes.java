/*
 * Maps names to fixed int ids in one final class, in two styles that behave differently under
 * Java's rules. Fields given a literal at their declaration are compile-time constants: their
 * values are inlined at each use and they may label switch cases. The blank finals declared above
 * and below that run get their values only in the static initializer, so they are not constant
 * expressions, reading one triggers initialization of this class, and none of them can label a
 * switch case.
 */
package app.ui;

public final class StringRes {
    /**
     * Every field declared without a value, here and further down, must be assigned exactly once
     * in the static block; a missing or second assignment fails to compile.
     */
    public static final int _MdepCalcCalculate;
    public static final int _MloanCalcHeaderText;
    public static final int _MloanCalcHyrl;
    public static final int _MloanCalcLoanAmt;
    public static final int _MloanCalcLoanIntRate;
    public static final int _MloanCalcLoanPeriod;
    public static final int _MloanCalcLoanType;
    public static final int _MloanCalcMonths;
    public static final int _MloanCalcQtr;
    public static final int _MloanCalcYrl;
    public static final int _MloginBtnTxtViewLogin;
    public static final int _MloginTxtViewMMID;
    public static final int _MloginTxtViewMPIN;
    /**
     * These unprefixed login and calculator names sit beside literal-initialized ones of the same
     * prefix, such as _depCalcCalculate, yet unlike those they cannot be used as switch labels.
     */
    public static final int _depCalcCumAmt;
    public static final int _depCalcHYSAmt;
    public static final int _depCalcMISAmt;
    public static final int _depCalcQISAmt;
    public static final int _depCalcRDAmt;
    public static final int _depCalcSmpAmt;
    public static final int _loginBtnTxtViewLogin;
    public static final int _loginTxtViewMMID;
    public static final int _loginTxtViewMPIN;

    /**
     * Changing one of these literals reaches other classes that use it only once they are
     * recompiled, because the old value was copied into them.
     */
    public static final int _depCalcCalculate = 2131623962;
    public static final int _depCalcDays = 2131623964;
    public static final int _depCalcDepAmt = 2131623965;
    public static final int _depCalcDepIntRate = 2131623966;
    public static final int _depCalcDepPeriod = 2131623967;
    public static final int _depCalcDepType = 2131623968;
    public static final int _depCalcHeaderText = 2131623970;
    public static final int _depCalcMonths = 2131623972;
    public static final int _loanCalcCalculate = 2131623976;
    public static final int _loanCalcHeaderText = 2131623977;
    public static final int _loanCalcHyrl = 2131623978;
    public static final int _loanCalcInst = 2131623979;
    public static final int _loanCalcLoanAmt = 2131623980;
    public static final int _loanCalcLoanIntRate = 2131623981;
    public static final int _loanCalcLoanPeriod = 2131623982;
    public static final int _loanCalcLoanType = 2131623983;
    public static final int _loanCalcMonths = 2131623984;
    public static final int _loanCalcQtr = 2131623985;
    public static final int _loanCalcYrl = 2131623986;
    public static final int _resendOTP = 2131623990;
    public static final int _txtBnfSearchHint = 2131623991;
    /**
     * The literal values rise by one from here to abc_toolbar_collapse_description, 2131623992
     * through 2131624030, with no gaps.
     */
    public static final int abc_action_bar_home_description = 2131623992;
    public static final int abc_action_bar_up_description = 2131623993;
    public static final int abc_action_menu_overflow_description = 2131623994;
    public static final int abc_action_mode_done = 2131623995;
    public static final int abc_activity_chooser_view_see_all = 2131623996;
    public static final int abc_activitychooserview_choose_application = 2131623997;
    public static final int abc_capital_off = 2131623998;
    public static final int abc_capital_on = 2131623999;
    public static final int abc_font_family_body_1_material = 2131624000;
    public static final int abc_font_family_body_2_material = 2131624001;
    public static final int abc_font_family_button_material = 2131624002;
    public static final int abc_font_family_caption_material = 2131624003;
    public static final int abc_font_family_display_1_material = 2131624004;
    public static final int abc_font_family_display_2_material = 2131624005;
    public static final int abc_font_family_display_3_material = 2131624006;
    public static final int abc_font_family_display_4_material = 2131624007;
    public static final int abc_font_family_headline_material = 2131624008;
    public static final int abc_font_family_menu_material = 2131624009;
    public static final int abc_font_family_subhead_material = 2131624010;
    public static final int abc_font_family_title_material = 2131624011;
    public static final int abc_menu_alt_shortcut_label = 2131624012;
    public static final int abc_menu_ctrl_shortcut_label = 2131624013;
    public static final int abc_menu_delete_shortcut_label = 2131624014;
    public static final int abc_menu_enter_shortcut_label = 2131624015;
    public static final int abc_menu_function_shortcut_label = 2131624016;
    public static final int abc_menu_meta_shortcut_label = 2131624017;
    public static final int abc_menu_shift_shortcut_label = 2131624018;
    public static final int abc_menu_space_shortcut_label = 2131624019;
    public static final int abc_menu_sym_shortcut_label = 2131624020;
    public static final int abc_prepend_shortcut_label = 2131624021;
    public static final int abc_search_hint = 2131624022;
    public static final int abc_searchview_description_clear = 2131624023;
    public static final int abc_searchview_description_query = 2131624024;
    public static final int abc_searchview_description_search = 2131624025;
    public static final int abc_searchview_description_submit = 2131624026;
    public static final int abc_searchview_description_voice = 2131624027;
    public static final int abc_shareactionprovider_share_with = 2131624028;
    public static final int abc_shareactionprovider_share_with_application = 2131624029;
    public static final int abc_toolbar_collapse_description = 2131624030;
    /**
     * From here the run skips values, and the static block supplies the missing ones: app_name
     * takes 2131624031, between 2131624030 and this 2131624032.
     */
    public static final int appbar_scrolling_view_behavior = 2131624032;
    public static final int bottom_sheet_behavior = 2131624034;
    public static final int character_counter_content_description = 2131624035;
    public static final int character_counter_pattern = 2131624036;
    public static final int fab_transformation_scrim_behavior = 2131624037;
    public static final int fab_transformation_sheet_behavior = 2131624038;
    public static final int hide_bottom_view_on_scroll_behavior = 2131624039;
    public static final int mtrl_chip_close_icon_content_description = 2131624041;
    public static final int password_toggle_content_description = 2131624044;
    public static final int path_password_eye = 2131624045;
    public static final int path_password_eye_mask_strike_through = 2131624046;
    public static final int path_password_eye_mask_visible = 2131624047;
    public static final int path_password_strike_through = 2131624048;
    public static final int status_bar_notification_info_overflow = 2131624050;

    /**
     * Like the first two groups, these get their values in the static block.
     */
    public static final int app_name;
    public static final int bank_name;
    public static final int msg;
    public static final int navigation_drawer_close;
    public static final int navigation_drawer_open;
    public static final int search_menu_title;

    static {
        // Assignment order inside the block does not matter, since no value depends on another.
        app_name = 2131624031;
        bank_name = 2131624033;
        msg = 2131624040;
        navigation_drawer_close = 2131624042;
        navigation_drawer_open = 2131624043;
        search_menu_title = 2131624049;

        // Across both styles no two fields share a value; a new entry must pick one not yet used,
        // or two names will resolve to the same id.
        _loginTxtViewMMID = 2131623988;
        _loginTxtViewMPIN = 2131623989;
        _loginBtnTxtViewLogin = 2131623987;
        _depCalcCumAmt = 2131623963;
        _depCalcHYSAmt = 2131623969;
        _depCalcMISAmt = 2131623971;
        _depCalcQISAmt = 2131623973;
        _depCalcRDAmt = 2131623974;
        _depCalcSmpAmt = 2131623975;
        // Apart from _MdepCalcCalculate at 2131623936, the _M names take 2131623950 to 2131623961,
        // just below _depCalcCalculate at 2131623962.
        _MloanCalcHeaderText = 2131623950;
        _MloanCalcHyrl = 2131623951;
        _MloanCalcLoanAmt = 2131623952;
        _MloanCalcLoanIntRate = 2131623953;
        _MloanCalcLoanPeriod = 2131623954;
        _MloanCalcLoanType = 2131623955;
        _MloanCalcMonths = 2131623956;
        _MloanCalcQtr = 2131623957;
        _MloanCalcYrl = 2131623958;
        _MloginBtnTxtViewLogin = 2131623959;
        _MloginTxtViewMMID = 2131623960;
        _MloginTxtViewMPIN = 2131623961;
        // A static field read through a cycle of class initialization before this block runs still
        // holds 0, because blank finals keep their default until assigned.
        _MdepCalcCalculate = 2131623936;
    }
}
