/*
 * Keeps the app's session state as the Application object, so every screen that casts
 * getApplicationContext reads the same values. Login and registration code fill the customer
 * fields, flags and limits through setters, and screens read them back through getters whose names
 * often differ from the setters'. Server hosts, the service path, the protocol and the bank code
 * are read from AppConfig on each call, not stored. Nothing here is written to storage: fields
 * keep their defaults until set, and clearSession resets only the session id and the logged-in
 * flag.
 */
package app.core;

import android.app.Application;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

import java.util.HashMap;

import app.ui.AppConfig;
import app.ui.StringRes;
import com.squareup.okhttp.OkHttpClient;

/**
 * Process-wide session: server settings, device identity, what registration and login store, and
 * values handed from one screen to the next.
 */
public class AppSession extends Application {

    private OkHttpClient httpClient;
    /**
     * Starts empty and returns to empty on clearSession; it holds whatever setSessionId last
     * stored.
     */
    private String sessionId = "";
    private String serverVersion = "";
    private int serverRevision;
    private int serverBuild;
    private String mobileId;
    private String imei;
    private String customerMobile;
    private String mpin;
    private String otp;
    private String primaryAcNumber;
    private String customerName;
    private String ucNo;
    private String category;
    private String parentBranch;
    private String bankName;
    private String smsMask;
    private String lastLogin;
    /**
     * Defaults to "1" until setLanguage is called.
     */
    private String language = "1";
    /**
     * The four permission flags start as "N", so every transfer kind counts as not allowed until
     * the login reply sets them.
     */
    private String trxAllowed = "N";
    private String impsAllowed = "N";
    private String neftAllowed = "N";
    private String forcedTrx = "N";
    private double neftLimit;
    private double impsLimit;
    private double ibtLimit;
    private int acNumberLen;
    private int bnfCoolingTime;
    /**
     * Starts true, so test and backup features stay hidden unless setProduction(false) is called.
     */
    private boolean production = true;
    private boolean loggedIn;
    private boolean pinSet;
    private boolean beneficiariesLoaded;
    /**
     * Raised by one on each getRemainingAttempts call and zeroed by setLoggedIn(true). It is not
     * touched by clearSession, so failures still count after a logout.
     */
    private int failedLogins;
    private String pendingMobile = "";
    /**
     * The map is stored and returned as the same object, so a screen that changes it after handing
     * it over changes what the next screen reads.
     */
    private HashMap<String, Object> selectedBiller;
    private String selectedBillerId = "";
    private HashMap<String, Object> selectedCircle;
    private String planType = "";
    private String planCircle = "";
    private HashMap<String, String> rechargePlan;
    private boolean planSelected;

    // Server: hosts are Base64 text read from AppConfig on every call.
    public String getPrimaryHost() { return AppConfig.primaryHost; }
    public String getSecondaryHost() { return AppConfig.secondaryHost; }
    public String getTertiaryHost() { return ""; }
    public String getServicePath() { return AppConfig.servicePath; }
    public boolean isSecureProtocol() { return AppConfig.useHttps; }

    /**
     * Builds the client on the first call through ApiClient.createClient, and every later call
     * returns that same instance.
     */
    public OkHttpClient getHttpClient() {
        if (httpClient == null)
            httpClient = ApiClient.createClient();
        return httpClient;
    }

    // Pre-shared with the server.
    public String getCryptoKey() { return "jm0a8fxBkiHfb577"; }
    public String getCryptoIv() { return "jm0b1leAesIv0128"; }

    public String getSessionId() { return sessionId; }
    /** Takes the login reply's Set-Cookie ("c"), sent back as jMobileSessionID. */
    public void setSessionId(String cookie) { sessionId = cookie; }

    /**
     * Used by the logout menu item. Customer fields, flags, limits and the failure count keep
     * their values until they are overwritten.
     */
    public void clearSession() {
        sessionId = "";
        loggedIn = false;
    }

    public String getServerVersion() { return serverVersion; }
    public void setServerVersion(String v) { serverVersion = v; }
    public int getServerRevision() { return serverRevision; }
    public void setServerRevision(int v) { serverRevision = v; }
    public int getServerBuild() { return serverBuild; }
    public void setServerBuild(int v) { serverBuild = v; }

    /** Database name and password: the bank code. */
    public String getDbName() { return AppConfig.bankCode; }

    public String getAppName() { return getString(StringRes.app_name); }

    /**
     * Returns this package's versionName, or an empty string if the package manager cannot find
     * the package.
     */
    public String getAppInfo() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    // Device
    public String getImei() {
        // The value is cached once it is non-null. A null result from TelephonyManager is fetched
        // again on the next call, and setImei1 replaces the cached value.
        if (imei == null)
            imei = getSystemService(TelephonyManager.class).getImei();
        return imei;
    }
    public void setImei1(String v) { imei = v; }
    /**
     * Unlike getImei, nothing is cached: each call asks TelephonyManager again.
     */
    public String getSimSerialNo() { return getSystemService(TelephonyManager.class).getSimSerialNumber(); }

    // Customer (registration, login)
    public String getMobileId() { return mobileId; }
    public void setMobileId(String v) { mobileId = v; }
    public String getCustomerMobile() { return customerMobile; }
    /**
     * The pair is getCustomerMobile and setCustMobile. Further down, setPrimaryAccount fills
     * getPrimaryAcNumber and setLoginTime fills getLastLogin.
     */
    public void setCustMobile(String v) { customerMobile = v; }
    public String getMpin() { return mpin; }
    public void setMpin(String v) { mpin = v; }
    public String getOtp() { return otp; }
    public void setOtp(String v) { otp = v; }
    public String getPrimaryAcNumber() { return primaryAcNumber; }
    public void setPrimaryAccount(String v) { primaryAcNumber = v; }
    public String getCustomerName() { return customerName; }
    public void setCustomerName(String v) { customerName = v; }
    public String getUcNo() { return ucNo; }
    public void setUcNo(String v) { ucNo = v; }
    public String getCategory() { return category; }
    public void setCategory(String v) { category = v; }
    public String getParentBranch() { return parentBranch; }
    public void setParentBranch(String v) { parentBranch = v; }
    public String getBankName() { return bankName; }
    public void setBankName(String v) { bankName = v; }
    public void setSmsMask(String v) { smsMask = v; }
    public String getLastLogin() { return lastLogin; }
    public void setLoginTime(String v) { lastLogin = v; }
    public String getLanguage() { return language; }
    public void setLanguage(String v) { language = v; }

    // Permissions ("Y"/"N") and limits from the login reply
    public String getSameBankFlag() { return trxAllowed; }
    /**
     * Stores the value getSameBankFlag returns. In this block the getter names differ from the
     * setters': getImpsFlag reads setImpsAllowed and getOtherBankFlag reads setNeftAllowed.
     */
    public void setTrxAllowed(String v) { trxAllowed = v; }
    public String getImpsFlag() { return impsAllowed; }
    public void setImpsAllowed(String v) { impsAllowed = v; }
    public String getOtherBankFlag() { return neftAllowed; }
    public void setNeftAllowed(String v) { neftAllowed = v; }
    /** "Y" offers cash-credit (AO 04) accounts for debit. */
    public String getType04AccountFlag() { return forcedTrx; }
    /**
     * Stores the value getType04AccountFlag returns.
     */
    public void setForcedTrx(String v) { forcedTrx = v; }
    /**
     * Returns what setNeftLimit stores. In the same way, getSbaLimit returns setIbtLimit's value
     * and getBeneficiaryActivationMinutes returns setBnfCoolingTime's.
     */
    public double getP2aLimit() { return neftLimit; }
    public void setNeftLimit(double v) { neftLimit = v; }
    public double getImpsLimit() { return impsLimit; }
    public void setImpsLimit(double v) { impsLimit = v; }
    public double getSbaLimit() { return ibtLimit; }
    public void setIbtLimit(double v) { ibtLimit = v; }
    public int getAcNumberLen() { return acNumberLen; }
    public void setAcNumberLen(int v) { acNumberLen = v; }
    public int getBeneficiaryActivationMinutes() { return bnfCoolingTime; }
    public void setBnfCoolingTime(int v) { bnfCoolingTime = v; }
    /** False on a test server: test and backup features are shown. */
    public boolean isProduction() { return production; }
    public void setProduction(boolean v) { production = v; }
    /**
     * Both this and isBsnlOptionEnabled return false on every call, whatever the login reply held.
     */
    public boolean isLocalBank() { return false; }
    public boolean isBsnlOptionEnabled() { return false; }

    // State
    public boolean isLoggedIn() { return loggedIn; }
    /**
     * Setting true also zeroes the failed-login count. Setting false leaves the count as it was.
     */
    public void setLoggedIn(boolean v) {
        loggedIn = v;
        if (v)
            failedLogins = 0;
    }
    /** True when the PIN must be changed before going on. */
    public boolean isPinSet() { return pinSet; }
    public void setPinSet(boolean v) { pinSet = v; }
    public boolean isBeneficiariesLoaded() { return beneficiariesLoaded; }
    public void setBeneficiariesLoaded(boolean v) { beneficiariesLoaded = v; }
    /**
     * getRemainingAttempts subtracts a pre-incremented failure count from this fixed 3. The first
     * failure returns 2, the third returns 0 and a fourth returns -1, until setLoggedIn(true)
     * zeroes the count.
     */
    public int getLoginAttempts() { return 3; }
    /** Called once per failed login. */
    public int getRemainingAttempts() { return getLoginAttempts() - ++failedLogins; }

    // Bill payment / recharge hand-over
    public String getPendingMobile() { return pendingMobile; }
    public void setPendingMobile(String v) { pendingMobile = v; }
    public HashMap<String, Object> getSelectedBiller() { return selectedBiller; }
    public void setSelectedBiller(HashMap<String, Object> v) { selectedBiller = v; }
    public String getSelectedBillerId() { return selectedBillerId; }
    public void setSelectedBillerId(String v) { selectedBillerId = v; }
    public HashMap<String, Object> getSelectedCircle() { return selectedCircle; }
    public void setSelectedCircle(HashMap<String, Object> v) { selectedCircle = v; }
    public String getPlanType() { return planType; }
    public void setPlanType(String v) { planType = v; }
    /**
     * Returns an empty string on every call; no field backs it.
     */
    public String getPlanOperator() { return ""; }
    public String getPlanCircle() { return planCircle; }
    /**
     * Stores the value getPlanCircle returns. Likewise, setSelectedPlan below fills
     * getRechargePlan.
     */
    public void setCircleName(String v) { planCircle = v; }
    public HashMap<String, String> getRechargePlan() { return rechargePlan; }
    public void setSelectedPlan(HashMap<String, String> v) { rechargePlan = v; }
    public void setPlanSelected(boolean v) { planSelected = v; }
}
