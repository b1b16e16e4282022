package app.ui;

/**
 * Process-wide mutable settings shared through static fields.
 */
public class AppConfig {

    /**
     * Null until assigned elsewhere, unlike the two keys below, which start as empty strings.
     */
    public static String mobileKey;
    public static String deviceKey;

    public static String userKey = "";
    public static String sessionKey = "";

    /**
     * Starts true.
     */
    public static boolean useEncryption = true;

}
