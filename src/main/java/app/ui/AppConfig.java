package app.ui;

/**
 * Process-wide mutable settings shared through static fields.
 */
public class AppConfig {

    /**
     * Null until assigned elsewhere, unlike the two hosts below, which start as empty strings.
     */
    public static String servicePath;
    public static String bankCode;

    public static String secondaryHost = "";
    public static String primaryHost = "";

    /**
     * Starts true.
     */
    public static boolean useHttps = true;

}
