package app.ui;

/**
 * Integer layout resource identifiers.
 */
public final class LayoutIds2 {

    /** main */ public static final int main = 2131492866;
    /** activity_main_drawer */ public static final int activity_main_drawer = 2131492864;
    /** bottom_menu_layout */ public static final int bottom_menu_layout = 2131492865;

}
