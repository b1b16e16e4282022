/*
 * Defines a fixed table of integer identifiers, one per named field, that other code reads by
 * name. Every member is a public static final int, and apart from an empty constructor there is no
 * behaviour, so the only shared state is this table. Some fields get their value where they are
 * declared and are compile-time constants. The rest are blank finals filled in by the static
 * initializer when the class is first initialized. The split affects inlining into callers, use as
 * switch labels and when initialization runs, not the values callers see.
 */
package app.ui;

/**
 * Declared final, with only static data, so it works as a namespace of constants. In every case
 * traced below, a field's value rises with the character-code order of its name. For example,
 * _BtnProceed at 0x7f080006 comes before _ac_balanceLayout at 0x7f080007 because uppercase B sorts
 * before lowercase a.
 */
public final class ResourceIds2 {

    /**
     * _BtnProceed and _btnProceed further down are separate fields, since Java names are
     * case-sensitive. They hold 0x7f080006 and 0x7f08001e, so typing the wrong capitalisation
     * still compiles but yields the other identifier.
     */
    public static final int _BtnProceed = 0x7f080006;
    public static final int _ac_balanceLayout = 0x7f080007;
    public static final int _balLayout = 0x7f080008;
    /**
     * Fields declared without a value from here on are blank finals, and the static block must
     * assign each exactly once or compilation fails. They are not constant expressions, so they
     * cannot be switch case labels or annotation values, and other classes read them at run time.
     * This one gets 0x7f080009, one past _balLayout at 0x7f080008.
     */
    public static final int _btnAddBnfAddBenf;
    public static final int _btnAddBnfConfirm;
    public static final int _btnAddBnfContinue;
    public static final int _btnAddBnfReset;
    public static final int _btnBackup;
    public static final int _btnCancelMMID;
    public static final int _btnChangeMPinConfirm;
    public static final int _btnClearing;
    public static final int _btnConfirm;
    public static final int _btnDashboard;
    public static final int _btnDepCalculate;
    public static final int _btnFundTrfConfirm;
    public static final int _btnFundTrfIMPS;
    public static final int _btnFundTrfNEFT;
    public static final int _btnFundTrfProceed;
    public static final int _btnGrievance;
    public static final int _btnIMPSBalance;
    public static final int _btnIMPSCbsStat;
    public static final int _btnIMPSMiniStat;
    public static final int _btnLoanCalculate;
    public static final int _btnLogin;
    public static final int _btnProceed;
    /**
     * _dep1 through _dep4 are constant variables with consecutive values 0x7f08001f to 0x7f080022.
     * javac copies such values into every class that uses them, so after changing one here the
     * classes that use it must be recompiled as well. _depAmount continues the run at 0x7f080023
     * from the static block.
     */
    public static final int _dep1 = 0x7f08001f;
    public static final int _dep2 = 0x7f080020;
    public static final int _dep3 = 0x7f080021;
    public static final int _dep4 = 0x7f080022;
    public static final int _depAmount;
    public static final int _depCMat;
    public static final int _depHYS;
    public static final int _depMIS;
    public static final int _depPeriod;
    public static final int _depQIS;
    public static final int _depRD;
    public static final int _depRate;
    public static final int _depSMat;
    public static final int _depType;
    /**
     * Both _fundTrf fields here are inline constants, 0x7f08002d and 0x7f08002e. They sit between
     * _depType at 0x7f08002c and _imgViewBBPS at 0x7f08002f, which the static block assigns.
     */
    public static final int _fundTrfBottomButtons = 0x7f08002d;
    public static final int _fundTrfBtnProceed = 0x7f08002e;
    public static final int _imgViewBBPS;
    /**
     * _loan1 to _loan4 take 0x7f080030 through 0x7f080033, and the blank finals _loanAmount to
     * _loanType continue at 0x7f080034 to 0x7f080038. Inline and static-block fields therefore
     * interleave within one ascending sequence.
     */
    public static final int _loan1 = 0x7f080030;
    public static final int _loan2 = 0x7f080031;
    public static final int _loan3 = 0x7f080032;
    public static final int _loan4 = 0x7f080033;
    public static final int _loanAmount;
    public static final int _loanEMI;
    public static final int _loanIntRate;
    public static final int _loanPeriod;
    public static final int _loanType;
    public static final int _lvAcExtract;
    public static final int _lvAcListAc;
    public static final int _lvAcListDep;
    public static final int _lvAcListLoan;
    public static final int _lvBcListBc;
    public static final int _lvBnfList;
    public static final int _lvClearingList;
    public static final int _lvRechargeList;
    /**
     * The five _rdbtn fields get 0x7f080041 to 0x7f080045 in the static block, and _rechargeLayout
     * follows at 0x7f080046.
     */
    public static final int _rdbtnDays;
    public static final int _rdbtnHyrly;
    public static final int _rdbtnMonths;
    public static final int _rdbtnQtr;
    public static final int _rdbtnYrly;
    public static final int _rechargeLayout;
    /**
     * The eight _spnr fields take 0x7f080047 to 0x7f08004e. _spnrClearingAcList at 0x7f080049
     * precedes _spnrClearingType at 0x7f08004a because A sorts before T.
     */
    public static final int _spnrBillers;
    public static final int _spnrCircles;
    public static final int _spnrClearingAcList;
    public static final int _spnrClearingType;
    public static final int _spnrDebitAc;
    public static final int _spnrFundTrfDebitAc;
    public static final int _spnrLang;
    public static final int _spnrPlanTypes;
    /**
     * The _txt fields from here through _txtToDate are 33 blank finals assigned the consecutive
     * values 0x7f08004f to 0x7f08006f, in declaration order, so this list and the static block can
     * be checked against each other entry by entry.
     */
    public static final int _txtAddBnfSearch;
    public static final int _txtAmount;
    public static final int _txtAuthenticator1;
    public static final int _txtAuthenticator2;
    public static final int _txtAuthenticator3;
    public static final int _txtBnfAcNumber;
    public static final int _txtBnfBank;
    public static final int _txtBnfBranch;
    public static final int _txtBnfMob;
    public static final int _txtBnfName;
    public static final int _txtBnfOTP;
    public static final int _txtConfMpin;
    public static final int _txtDepAmount;
    public static final int _txtDepPeriod;
    public static final int _txtDepRate;
    public static final int _txtFromDate;
    public static final int _txtFundTrfAcNumber;
    public static final int _txtFundTrfAmount;
    public static final int _txtFundTrfBenfName;
    public static final int _txtFundTrfIfscORMmid;
    public static final int _txtFundTrfMobile;
    public static final int _txtFundTrfMpin;
    public static final int _txtFundTrfNarration;
    public static final int _txtFundTrfOTP;
    public static final int _txtFundTrfType;
    public static final int _txtIFSC;
    public static final int _txtLoanPeriod;
    public static final int _txtLoanRate;
    public static final int _txtMMID;
    public static final int _txtMpin;
    public static final int _txtRegAcNumber;
    public static final int _txtRemarks;
    public static final int _txtToDate;
    public static final int _txtViewAcBalanceLayoutAvblBal;
    public static final int _txtViewAcBalanceLayoutHeader;
    /**
     * The six ContractDetails fields take 0x7f080072 to 0x7f080077 and the six Details fields take
     * 0x7f080078 to 0x7f08007d. ContractDetails sorts first because, after the shared prefix, C
     * precedes D.
     */
    public static final int _txtViewAcContractLayoutContractDetails1;
    public static final int _txtViewAcContractLayoutContractDetails2;
    public static final int _txtViewAcContractLayoutContractDetails3;
    public static final int _txtViewAcContractLayoutContractDetails4;
    public static final int _txtViewAcContractLayoutContractDetails5;
    public static final int _txtViewAcContractLayoutContractDetails6;
    public static final int _txtViewAcContractLayoutDetails1;
    public static final int _txtViewAcContractLayoutDetails2;
    public static final int _txtViewAcContractLayoutDetails3;
    public static final int _txtViewAcContractLayoutDetails4;
    public static final int _txtViewAcContractLayoutDetails5;
    public static final int _txtViewAcContractLayoutDetails6;
    /**
     * Inline constant at 0x7f08007e, between _txtViewAcContractLayoutDetails6 at 0x7f08007d and
     * _txtViewAcDescription at 0x7f08007f, both of which the static block assigns.
     */
    public static final int _txtViewAcContractLayoutHeader = 0x7f08007e;
    public static final int _txtViewAcDescription;
    public static final int _txtViewAcDetailsLayoutAcBalance;
    public static final int _txtViewAcDetailsLayoutAcNumber;
    public static final int _txtViewAcDetailsLayoutAcType;
    public static final int _txtViewAcExtractAmt;
    public static final int _txtViewAcExtractDate;
    public static final int _txtViewAcExtractIn1;
    public static final int _txtViewAcExtractNarration;
    public static final int _txtViewAcPlanId;
    public static final int _txtViewAcRechargeAmount;
    public static final int _txtViewAcValidity;
    public static final int _txtViewAmount;
    public static final int _txtViewAuthenticator1;
    public static final int _txtViewAuthenticator2;
    public static final int _txtViewAuthenticator3;
    public static final int _txtViewBBPS;
    public static final int _txtViewBankName;
    public static final int _txtViewBillers;
    public static final int _txtViewBnfDetails;
    public static final int _txtViewBnfID;
    public static final int _txtViewBnfName;
    public static final int _txtViewBnfStatus;
    public static final int _txtViewBranchDetailsLayoutAddress;
    public static final int _txtViewBranchDetailsLayoutBranchCode;
    public static final int _txtViewBranchDetailsLayoutBranchName;
    public static final int _txtViewBranchDetailsLayoutIFSCode;
    public static final int _txtViewBranchDetailsLayoutMICRCode;
    public static final int _txtViewBranchDetailsLayoutPhone;
    /**
     * _txtViewBranchList, _txtViewBtnIMPS and _txtViewBtnNEFT are inline constants at 0x7f08009b,
     * 0x7f08009d and 0x7f08009e.
     */
    public static final int _txtViewBranchList = 0x7f08009b;
    public static final int _txtViewBtnIMPS = 0x7f08009d;
    public static final int _txtViewBtnNEFT = 0x7f08009e;
    /**
     * Declared after the IMPS and NEFT fields, yet it holds the smaller value 0x7f08009c, which
     * matches the name order BtnD before BtnI. Reading values in declaration order alone can
     * therefore mislead.
     */
    public static final int _txtViewBtnDepCalc;
    public static final int _txtViewCategory;
    /**
     * Inline at 0x7f0800a0, between _txtViewCategory at 0x7f08009f and _txtViewCircles at
     * 0x7f0800a1, following the order Ca, Ch, Ci.
     */
    public static final int _txtViewChangeMPin = 0x7f0800a0;
    public static final int _txtViewCircles;
    public static final int _txtViewClearingAmt;
    public static final int _txtViewClearingIn1;
    public static final int _txtViewClearingNarration;
    public static final int _txtViewDebitAc;
    /**
     * Inline at 0x7f0800a6, between _txtViewDebitAc at 0x7f0800a5 and _txtViewDepCalc at
     * 0x7f0800a7, because b precedes l and l precedes p.
     */
    public static final int _txtViewDeleteHint = 0x7f0800a6;
    public static final int _txtViewDepCalc;
    public static final int _txtViewFromDate;
    public static final int _txtViewFundTrfAcNumber;
    public static final int _txtViewFundTrfAmount;
    public static final int _txtViewFundTrfBenfName;
    public static final int _txtViewFundTrfDebitAc;
    public static final int _txtViewFundTrfHeader;
    public static final int _txtViewFundTrfIfscORMmid;
    public static final int _txtViewFundTrfMobile;
    public static final int _txtViewFundTrfMpin;
    public static final int _txtViewFundTrfNarration;
    public static final int _txtViewFundTrfOTP;
    public static final int _txtViewFundTrfType;
    /**
     * Inline at 0x7f0800b4, after _txtViewFundTrfType at 0x7f0800b3 and before _txtViewLoanCalc at
     * 0x7f0800b5.
     */
    public static final int _txtViewLang = 0x7f0800b4;
    public static final int _txtViewLoanCalc;
    public static final int _txtViewLogin;
    public static final int _txtViewLoginDetails;
    public static final int _txtViewLoginMMID;
    public static final int _txtViewLoginName;
    public static final int _txtViewLoginParentBranch;
    public static final int _txtViewLoginPrimaryAc;
    public static final int _txtViewLoginTime;
    public static final int _txtViewLoginUCIC;
    public static final int _txtViewLoginWelcome;
    public static final int _txtViewMpin;
    public static final int _txtViewOperation;
    public static final int _txtViewPlanTypes;
    /**
     * Inline at 0x7f0800c2, between _txtViewPlanTypes at 0x7f0800c1 and _txtViewRemarks at
     * 0x7f0800c3.
     */
    public static final int _txtViewReceipt = 0x7f0800c2;
    public static final int _txtViewRemarks;
    public static final int _txtViewResendOTP;
    public static final int _txtViewResendOTPCounter;
    public static final int _txtViewRunningBal;
    public static final int _txtViewTalkTIme;
    public static final int _txtViewToDate;
    /**
     * _txtloanAmount is a separate field from _loanAmount and _txtLoanPeriod. Its value 0x7f0800c9
     * follows _txtViewToDate at 0x7f0800c8 because lowercase l sorts after uppercase V.
     */
    public static final int _txtloanAmount;
    public static final int _webView;
    /**
     * From action0 on, names lack the leading underscore, and values continue at 0x7f0800cb, one
     * past _webView at 0x7f0800ca. Most fields in this stretch are inline constants.
     */
    public static final int action0 = 0x7f0800cb;
    public static final int action_bar = 0x7f0800cc;
    public static final int action_bar_activity_content = 0x7f0800cd;
    public static final int action_bar_container = 0x7f0800ce;
    public static final int action_bar_root = 0x7f0800cf;
    public static final int action_bar_spinner = 0x7f0800d0;
    public static final int action_bar_subtitle = 0x7f0800d1;
    public static final int action_bar_title = 0x7f0800d2;
    public static final int action_container = 0x7f0800d3;
    public static final int action_context_bar = 0x7f0800d4;
    public static final int action_divider = 0x7f0800d5;
    public static final int action_image = 0x7f0800d6;
    /**
     * Blank final whose static-block value 0x7f0800d7 fits between action_image at 0x7f0800d6 and
     * action_menu_divider at 0x7f0800d8.
     */
    public static final int action_logout;
    public static final int action_menu_divider = 0x7f0800d8;
    public static final int action_menu_presenter = 0x7f0800d9;
    public static final int action_mode_bar = 0x7f0800da;
    public static final int action_mode_bar_stub = 0x7f0800db;
    public static final int action_mode_close_button = 0x7f0800dc;
    public static final int action_text = 0x7f0800dd;
    public static final int actions = 0x7f0800de;
    public static final int activity_chooser_view_content = 0x7f0800df;
    public static final int add = 0x7f0800e0;
    public static final int alertTitle = 0x7f0800e1;
    /**
     * No field in this class holds 0x7f0800e2, 0x7f0800e3 or 0x7f0800e6. The values run from
     * alertTitle at 0x7f0800e1 to async at 0x7f0800e4, then auto at 0x7f0800e5 and blocking at
     * 0x7f0800e7, so the sequence ascends but has gaps.
     */
    public static final int async = 0x7f0800e4;
    public static final int auto = 0x7f0800e5;
    public static final int blocking = 0x7f0800e7;
    public static final int bottom = 0x7f0800e8;
    /**
     * The three bottom_nav fields take 0x7f0800e9 to 0x7f0800eb from the static block, between
     * bottom at 0x7f0800e8 and buttonPanel at 0x7f0800ec.
     */
    public static final int bottom_nav_features;
    public static final int bottom_nav_home;
    public static final int bottom_nav_transaction;
    public static final int buttonPanel = 0x7f0800ec;
    public static final int cancel_action = 0x7f0800ed;
    /**
     * card_dth to card_mseb are assigned 0x7f0800ee to 0x7f0800f1, after cancel_action at
     * 0x7f0800ed and before center at 0x7f0800f2.
     */
    public static final int card_dth;
    public static final int card_mobile_postpaid;
    public static final int card_mobile_prepaid;
    public static final int card_mseb;
    public static final int center = 0x7f0800f2;
    /**
     * Values jump from center at 0x7f0800f2 to checkbox at 0x7f0800f5, and from chronometer at
     * 0x7f0800f6 to container at 0x7f0800fa. No field here holds the values in between.
     */
    public static final int checkbox = 0x7f0800f5;
    public static final int chronometer = 0x7f0800f6;
    public static final int container = 0x7f0800fa;
    public static final int content = 0x7f0800fb;
    public static final int contentPanel = 0x7f0800fc;
    public static final int coordinator = 0x7f0800fd;
    public static final int custom = 0x7f0800fe;
    public static final int customPanel = 0x7f0800ff;
    public static final int decor_content_parent = 0x7f080100;
    public static final int default_activity_button = 0x7f080101;
    public static final int design_bottom_sheet = 0x7f080102;
    public static final int design_menu_item_action_area = 0x7f080103;
    public static final int design_menu_item_action_area_stub = 0x7f080104;
    public static final int design_menu_item_text = 0x7f080105;
    public static final int design_navigation_view = 0x7f080106;
    /**
     * Takes 0x7f080108 in the static block. No field holds 0x7f080107, so it is not adjacent to
     * design_navigation_view at 0x7f080106.
     */
    public static final int drawer_layout;
    public static final int edit_query = 0x7f080109;
    public static final int end = 0x7f08010a;
    public static final int end_padder = 0x7f08010b;
    public static final int expand_activities_button = 0x7f08010f;
    public static final int expanded_menu = 0x7f080110;
    /**
     * No field holds 0x7f080112 or 0x7f080113, so fill at 0x7f080111 is followed by filled at
     * 0x7f080114.
     */
    public static final int fill = 0x7f080111;
    public static final int filled = 0x7f080114;
    public static final int fixed = 0x7f080115;
    public static final int forever = 0x7f080116;
    public static final int frame_container;
    public static final int ghost_view = 0x7f080118;
    public static final int gridlayout = 0x7f080119;
    public static final int group_divider = 0x7f08011a;
    public static final int home = 0x7f08011b;
    public static final int icon = 0x7f08011d;
    public static final int icon_group = 0x7f08011e;
    public static final int image = 0x7f080120;
    public static final int imageView;
    public static final int imgFlip;
    public static final int info = 0x7f080123;
    public static final int italic = 0x7f080124;
    public static final int item_touch_helper_previous_elevation = 0x7f080125;
    public static final int labeled = 0x7f080126;
    public static final int largeLabel = 0x7f080127;
    public static final int left = 0x7f080128;
    public static final int line1 = 0x7f080129;
    public static final int line3 = 0x7f08012a;
    /**
     * The linearLayout fields are ordered by the characters of their names, not by the number they
     * end in. linearLayout10 at 0x7f08012c comes right after linearLayout1 at 0x7f08012b and
     * before linearLayout2 at 0x7f08012d, and linearLayout68 and linearLayout69 precede
     * linearLayout7 at 0x7f080135.
     */
    public static final int linearLayout1 = 0x7f08012b;
    public static final int linearLayout10 = 0x7f08012c;
    public static final int linearLayout2 = 0x7f08012d;
    public static final int linearLayout25 = 0x7f08012e;
    public static final int linearLayout3 = 0x7f08012f;
    public static final int linearLayout4 = 0x7f080130;
    public static final int linearLayout5 = 0x7f080131;
    public static final int linearLayout6 = 0x7f080132;
    public static final int linearLayout68 = 0x7f080133;
    public static final int linearLayout69 = 0x7f080134;
    public static final int linearLayout7 = 0x7f080135;
    public static final int linearLayout8 = 0x7f080136;
    public static final int linearLayout9 = 0x7f080137;
    public static final int listMode = 0x7f080138;
    public static final int list_item = 0x7f080139;
    public static final int masked = 0x7f08013a;
    public static final int media_actions = 0x7f08013b;
    public static final int message = 0x7f08013c;
    public static final int mini = 0x7f08013e;
    public static final int mtrl_child_content_container = 0x7f08013f;
    public static final int mtrl_internal_children_alpha_tag = 0x7f080140;
    public static final int multiply = 0x7f080141;
    /**
     * The nav_ fields and navigation fill 0x7f080142 to 0x7f080150 from the static block without
     * gaps. nav_About, nav_ChangemPin, nav_DepoCalc and nav_EmiCalc come before nav_accounts
     * because uppercase letters sort before lowercase ones.
     */
    public static final int nav_About;
    public static final int nav_ChangemPin;
    public static final int nav_DepoCalc;
    public static final int nav_EmiCalc;
    public static final int nav_accounts;
    public static final int nav_branches;
    public static final int nav_features;
    public static final int nav_help;
    public static final int nav_login;
    public static final int nav_payments;
    public static final int nav_requests;
    public static final int nav_settings;
    public static final int nav_transaction;
    public static final int nav_view;
    public static final int navigation;
    /**
     * Inline constant at 0x7f080151, one past navigation, which the static block sets to
     * 0x7f080150.
     */
    public static final int navigation_header_container = 0x7f080151;
    public static final int none = 0x7f080153;
    public static final int normal = 0x7f080154;
    public static final int notification_background = 0x7f080155;
    public static final int notification_main_column = 0x7f080156;
    public static final int notification_main_column_container = 0x7f080157;
    public static final int outline = 0x7f080158;
    public static final int parallax = 0x7f080159;
    public static final int parentPanel = 0x7f08015a;
    public static final int parent_matrix = 0x7f08015b;
    public static final int pin = 0x7f08015c;
    public static final int progress_circular = 0x7f08015d;
    public static final int progress_horizontal = 0x7f08015e;
    public static final int radio = 0x7f08015f;
    public static final int right = 0x7f080160;
    public static final int right_icon = 0x7f080161;
    public static final int right_side = 0x7f080162;
    public static final int save_image_matrix = 0x7f080163;
    public static final int save_non_transition_alpha = 0x7f080164;
    public static final int save_scale_type = 0x7f080165;
    public static final int screen = 0x7f080166;
    public static final int scrollIndicatorDown = 0x7f080168;
    public static final int scrollIndicatorUp = 0x7f080169;
    public static final int scrollView = 0x7f08016a;
    /**
     * scrollView1 and scrollViewLayout are blank finals at 0x7f08016b and 0x7f08016c, right after
     * the inline scrollView at 0x7f08016a.
     */
    public static final int scrollView1;
    public static final int scrollViewLayout;
    public static final int scrollable = 0x7f08016d;
    public static final int search_badge = 0x7f08016e;
    public static final int search_bar = 0x7f08016f;
    public static final int search_button = 0x7f080170;
    public static final int search_close_btn = 0x7f080171;
    public static final int search_edit_frame = 0x7f080172;
    public static final int search_go_btn = 0x7f080173;
    public static final int search_mag_icon = 0x7f080174;
    public static final int search_plate = 0x7f080175;
    public static final int search_src_text = 0x7f080176;
    public static final int search_voice_btn = 0x7f080177;
    public static final int select_dialog_listview = 0x7f080178;
    public static final int selected = 0x7f080179;
    public static final int shortcut = 0x7f08017a;
    public static final int smallLabel = 0x7f08017e;
    public static final int snackbar_action = 0x7f08017f;
    public static final int snackbar_text = 0x7f080180;
    public static final int spacer = 0x7f080183;
    public static final int split_action_bar = 0x7f080184;
    public static final int src_atop = 0x7f080185;
    public static final int src_in = 0x7f080186;
    public static final int src_over = 0x7f080187;
    public static final int start = 0x7f080188;
    public static final int status_bar_latest_event_content = 0x7f080189;
    public static final int stretch = 0x7f08018a;
    public static final int submenuarrow = 0x7f08018b;
    public static final int submit_area = 0x7f08018c;
    public static final int tabMode = 0x7f08018d;
    /**
     * Set in the static block to 0x7f08018e, between tabMode at 0x7f08018d and
     * tag_transition_group at 0x7f08018f. tabMode sorts first because uppercase M precedes
     * lowercase s.
     */
    public static final int tabs;
    public static final int tag_transition_group = 0x7f08018f;
    public static final int tag_unhandled_key_event_manager = 0x7f080190;
    public static final int tag_unhandled_key_listeners = 0x7f080191;
    public static final int text = 0x7f080192;
    public static final int text2 = 0x7f080193;
    public static final int textSpacerNoButtons = 0x7f080194;
    public static final int textSpacerNoTitle = 0x7f080195;
    /**
     * Gets 0x7f080197 from the static block. It comes before text_input_password_toggle at
     * 0x7f080198 because uppercase V sorts before the underscore. No field holds 0x7f080196, the
     * value after textSpacerNoTitle.
     */
    public static final int textView;
    public static final int text_input_password_toggle = 0x7f080198;
    public static final int textinput_counter = 0x7f080199;
    public static final int textinput_error = 0x7f08019a;
    public static final int textinput_helper_text = 0x7f08019b;
    public static final int time = 0x7f08019c;
    public static final int title = 0x7f08019d;
    public static final int titleDividerNoCustom = 0x7f08019e;
    public static final int title_template = 0x7f08019f;
    /**
     * Blank final at 0x7f0801a0, between title_template at 0x7f08019f and top at 0x7f0801a1.
     */
    public static final int toolbar;
    public static final int top = 0x7f0801a1;
    public static final int topPanel = 0x7f0801a2;
    public static final int touch_outside = 0x7f0801a3;
    public static final int transition_current_scene = 0x7f0801a4;
    public static final int transition_layout_save = 0x7f0801a5;
    public static final int transition_position = 0x7f0801a6;
    public static final int transition_scene_layoutid_cache = 0x7f0801a7;
    public static final int transition_transform = 0x7f0801a8;
    public static final int uniform = 0x7f0801a9;
    public static final int unlabeled = 0x7f0801aa;
    public static final int up = 0x7f0801ab;
    public static final int view_offset_helper = 0x7f0801ad;
    /**
     * Takes 0x7f0801ae, after view_offset_helper at 0x7f0801ad, because the underscore sorts
     * before lowercase p.
     */
    public static final int viewpager;
    public static final int visible = 0x7f0801af;
       /**
        * Holds the largest value in the class, 0x7f0801b1. visible is 0x7f0801af, and no field
        * holds 0x7f0801b0.
        */
       public static final int wrap_content = 0x7f0801b1;

    static {
        // Runs once, when the class is initialized. That happens on the first read of any of these
        // blank finals from another class. Reading only the inline constants does not trigger it,
        // because javac has already copied those numbers into the caller. Each blank final needs
        // exactly one assignment here, so a new blank field needs its own line or the class will
        // not compile.
        _btnAddBnfAddBenf = 0x7f080009;
        _btnAddBnfConfirm = 0x7f08000a;
        _btnAddBnfContinue = 0x7f08000b;
        _btnAddBnfReset = 0x7f08000c;
        _btnBackup = 0x7f08000d;
        _btnCancelMMID = 0x7f08000e;
        _btnChangeMPinConfirm = 0x7f08000f;
        _btnClearing = 0x7f080010;
        _btnConfirm = 0x7f080011;
        _btnDashboard = 0x7f080012;
        _btnDepCalculate = 0x7f080013;
        _btnFundTrfConfirm = 0x7f080014;
        _btnFundTrfIMPS = 0x7f080015;
        _btnFundTrfNEFT = 0x7f080016;
        _btnFundTrfProceed = 0x7f080017;
        _btnGrievance = 0x7f080018;
        _btnIMPSBalance = 0x7f080019;
        _btnIMPSCbsStat = 0x7f08001a;
        _btnIMPSMiniStat = 0x7f08001b;
        _btnLoanCalculate = 0x7f08001c;
        _btnLogin = 0x7f08001d;
        _btnProceed = 0x7f08001e;
        // _depAmount to _depType continue straight on from the inline _dep4, taking 0x7f080023
        // through 0x7f08002c in declaration order.
        _depAmount = 0x7f080023;
        _depCMat = 0x7f080024;
        _depHYS = 0x7f080025;
        _depMIS = 0x7f080026;
        _depPeriod = 0x7f080027;
        _depQIS = 0x7f080028;
        _depRD = 0x7f080029;
        _depRate = 0x7f08002a;
        _depSMat = 0x7f08002b;
        _depType = 0x7f08002c;
        _imgViewBBPS = 0x7f08002f;
        _loanAmount = 0x7f080034;
        _loanEMI = 0x7f080035;
        _loanIntRate = 0x7f080036;
        _loanPeriod = 0x7f080037;
        _loanType = 0x7f080038;
        // The eight _lv fields take the consecutive values 0x7f080039 to 0x7f080040, just after
        // _loanType at 0x7f080038.
        _lvAcExtract = 0x7f080039;
        _lvAcListAc = 0x7f08003a;
        _lvAcListDep = 0x7f08003b;
        _lvAcListLoan = 0x7f08003c;
        _lvBcListBc = 0x7f08003d;
        _lvBnfList = 0x7f08003e;
        _lvClearingList = 0x7f08003f;
        _lvRechargeList = 0x7f080040;
        _rdbtnDays = 0x7f080041;
        _rdbtnHyrly = 0x7f080042;
        _rdbtnMonths = 0x7f080043;
        _rdbtnQtr = 0x7f080044;
        _rdbtnYrly = 0x7f080045;
        _rechargeLayout = 0x7f080046;
        _spnrBillers = 0x7f080047;
        _spnrCircles = 0x7f080048;
        _spnrClearingAcList = 0x7f080049;
        _spnrClearingType = 0x7f08004a;
        _spnrDebitAc = 0x7f08004b;
        _spnrFundTrfDebitAc = 0x7f08004c;
        _spnrLang = 0x7f08004d;
        _spnrPlanTypes = 0x7f08004e;
        _txtAddBnfSearch = 0x7f08004f;
        _txtAmount = 0x7f080050;
        _txtAuthenticator1 = 0x7f080051;
        _txtAuthenticator2 = 0x7f080052;
        _txtAuthenticator3 = 0x7f080053;
        _txtBnfAcNumber = 0x7f080054;
        _txtBnfBank = 0x7f080055;
        _txtBnfBranch = 0x7f080056;
        _txtBnfMob = 0x7f080057;
        _txtBnfName = 0x7f080058;
        _txtBnfOTP = 0x7f080059;
        _txtConfMpin = 0x7f08005a;
        _txtDepAmount = 0x7f08005b;
        _txtDepPeriod = 0x7f08005c;
        _txtDepRate = 0x7f08005d;
        _txtFromDate = 0x7f08005e;
        _txtFundTrfAcNumber = 0x7f08005f;
        _txtFundTrfAmount = 0x7f080060;
        _txtFundTrfBenfName = 0x7f080061;
        _txtFundTrfIfscORMmid = 0x7f080062;
        _txtFundTrfMobile = 0x7f080063;
        _txtFundTrfMpin = 0x7f080064;
        _txtFundTrfNarration = 0x7f080065;
        _txtFundTrfOTP = 0x7f080066;
        _txtFundTrfType = 0x7f080067;
        _txtIFSC = 0x7f080068;
        _txtLoanPeriod = 0x7f080069;
        _txtLoanRate = 0x7f08006a;
        _txtMMID = 0x7f08006b;
        _txtMpin = 0x7f08006c;
        _txtRegAcNumber = 0x7f08006d;
        _txtRemarks = 0x7f08006e;
        _txtToDate = 0x7f08006f;
        // The _txtView assignments from here mostly ascend by one per line. Where a step of two
        // appears, such as 0x7f08007d to 0x7f08007f, an inline constant declared above holds the
        // value skipped, here _txtViewAcContractLayoutHeader at 0x7f08007e.
        _txtViewAcBalanceLayoutAvblBal = 0x7f080070;
        _txtViewAcBalanceLayoutHeader = 0x7f080071;
        _txtViewAcContractLayoutContractDetails1 = 0x7f080072;
        _txtViewAcContractLayoutContractDetails2 = 0x7f080073;
        _txtViewAcContractLayoutContractDetails3 = 0x7f080074;
        _txtViewAcContractLayoutContractDetails4 = 0x7f080075;
        _txtViewAcContractLayoutContractDetails5 = 0x7f080076;
        _txtViewAcContractLayoutContractDetails6 = 0x7f080077;
        _txtViewAcContractLayoutDetails1 = 0x7f080078;
        _txtViewAcContractLayoutDetails2 = 0x7f080079;
        _txtViewAcContractLayoutDetails3 = 0x7f08007a;
        _txtViewAcContractLayoutDetails4 = 0x7f08007b;
        _txtViewAcContractLayoutDetails5 = 0x7f08007c;
        _txtViewAcContractLayoutDetails6 = 0x7f08007d;
        _txtViewAcDescription = 0x7f08007f;
        _txtViewAcDetailsLayoutAcBalance = 0x7f080080;
        _txtViewAcDetailsLayoutAcNumber = 0x7f080081;
        _txtViewAcDetailsLayoutAcType = 0x7f080082;
        _txtViewAcExtractAmt = 0x7f080083;
        _txtViewAcExtractDate = 0x7f080084;
        _txtViewAcExtractIn1 = 0x7f080085;
        _txtViewAcExtractNarration = 0x7f080086;
        _txtViewAcPlanId = 0x7f080087;
        _txtViewAcRechargeAmount = 0x7f080088;
        _txtViewAcValidity = 0x7f080089;
        _txtViewAmount = 0x7f08008a;
        _txtViewAuthenticator1 = 0x7f08008b;
        _txtViewAuthenticator2 = 0x7f08008c;
        _txtViewAuthenticator3 = 0x7f08008d;
        _txtViewBBPS = 0x7f08008e;
        _txtViewBankName = 0x7f08008f;
        _txtViewBillers = 0x7f080090;
        _txtViewBnfDetails = 0x7f080091;
        _txtViewBnfID = 0x7f080092;
        _txtViewBnfName = 0x7f080093;
        _txtViewBnfStatus = 0x7f080094;
        _txtViewBranchDetailsLayoutAddress = 0x7f080095;
        _txtViewBranchDetailsLayoutBranchCode = 0x7f080096;
        _txtViewBranchDetailsLayoutBranchName = 0x7f080097;
        _txtViewBranchDetailsLayoutIFSCode = 0x7f080098;
        _txtViewBranchDetailsLayoutMICRCode = 0x7f080099;
        _txtViewBranchDetailsLayoutPhone = 0x7f08009a;
        _txtViewBtnDepCalc = 0x7f08009c;
        _txtViewCategory = 0x7f08009f;
        _txtViewCircles = 0x7f0800a1;
        _txtViewClearingAmt = 0x7f0800a2;
        _txtViewClearingIn1 = 0x7f0800a3;
        _txtViewClearingNarration = 0x7f0800a4;
        _txtViewDebitAc = 0x7f0800a5;
        _txtViewDepCalc = 0x7f0800a7;
        _txtViewFromDate = 0x7f0800a8;
        _txtViewFundTrfAcNumber = 0x7f0800a9;
        _txtViewFundTrfAmount = 0x7f0800aa;
        _txtViewFundTrfBenfName = 0x7f0800ab;
        _txtViewFundTrfDebitAc = 0x7f0800ac;
        _txtViewFundTrfHeader = 0x7f0800ad;
        _txtViewFundTrfIfscORMmid = 0x7f0800ae;
        _txtViewFundTrfMobile = 0x7f0800af;
        _txtViewFundTrfMpin = 0x7f0800b0;
        _txtViewFundTrfNarration = 0x7f0800b1;
        _txtViewFundTrfOTP = 0x7f0800b2;
        _txtViewFundTrfType = 0x7f0800b3;
        _txtViewLoanCalc = 0x7f0800b5;
        _txtViewLogin = 0x7f0800b6;
        _txtViewLoginDetails = 0x7f0800b7;
        _txtViewLoginMMID = 0x7f0800b8;
        _txtViewLoginName = 0x7f0800b9;
        _txtViewLoginParentBranch = 0x7f0800ba;
        _txtViewLoginPrimaryAc = 0x7f0800bb;
        _txtViewLoginTime = 0x7f0800bc;
        _txtViewLoginUCIC = 0x7f0800bd;
        _txtViewLoginWelcome = 0x7f0800be;
        _txtViewMpin = 0x7f0800bf;
        _txtViewOperation = 0x7f0800c0;
        _txtViewPlanTypes = 0x7f0800c1;
        _txtViewRemarks = 0x7f0800c3;
        _txtViewResendOTP = 0x7f0800c4;
        _txtViewResendOTPCounter = 0x7f0800c5;
        _txtViewRunningBal = 0x7f0800c6;
        _txtViewTalkTIme = 0x7f0800c7;
        _txtViewToDate = 0x7f0800c8;
        _txtloanAmount = 0x7f0800c9;
        _webView = 0x7f0800ca;
        // From here the static block assigns the blank finals declared after action0. Each value
        // fills a gap left between inline constants, for example action_logout at 0x7f0800d7 and
        // the card_ fields at 0x7f0800ee to 0x7f0800f1.
        action_logout = 0x7f0800d7;
        bottom_nav_features = 0x7f0800e9;
        bottom_nav_home = 0x7f0800ea;
        bottom_nav_transaction = 0x7f0800eb;
        card_dth = 0x7f0800ee;
        card_mobile_postpaid = 0x7f0800ef;
        card_mobile_prepaid = 0x7f0800f0;
        card_mseb = 0x7f0800f1;
        drawer_layout = 0x7f080108;
        frame_container = 0x7f080117;
        imageView = 0x7f080121;
        imgFlip = 0x7f080122;
        nav_About = 0x7f080142;
        nav_ChangemPin = 0x7f080143;
        nav_DepoCalc = 0x7f080144;
        nav_EmiCalc = 0x7f080145;
        nav_accounts = 0x7f080146;
        nav_branches = 0x7f080147;
        nav_features = 0x7f080148;
        nav_help = 0x7f080149;
        nav_login = 0x7f08014a;
        nav_payments = 0x7f08014b;
        nav_requests = 0x7f08014c;
        nav_settings = 0x7f08014d;
        nav_transaction = 0x7f08014e;
        nav_view = 0x7f08014f;
        navigation = 0x7f080150;
        // scrollView1 and scrollViewLayout are assigned one after the other, and tabs, textView,
        // toolbar and viewpager each fill a single slot between inline constants.
        scrollView1 = 0x7f08016b;
        scrollViewLayout = 0x7f08016c;
        tabs = 0x7f08018e;
        textView = 0x7f080197;
        toolbar = 0x7f0801a0;
        viewpager = 0x7f0801ae;
    }

    /**
     * Public and empty. An instance carries no state, and creating one does not rerun the static
     * block, which runs at most once per class initialization.
     */
    public ResourceIds2() {

    }
}
