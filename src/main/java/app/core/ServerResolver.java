/*
 * Picks the first reachable back-end URL from up to three Base64-stored hosts and probes each with
 * a test-service request, keeping the verified URL in static fields for the whole process. A
 * successful probe also copies the server's dotted version string into the session as version,
 * revision and build. It also toggles screen capture protection on an activity's window, parses
 * keyed JSON response arrays into maps, and describes the device's Android release. Its nested
 * enums hold the two- or three-digit codes that requests and responses use in place of readable
 * names and values.
 */
package app.core;

import android.app.Activity;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.util.Base64;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerResolver
{
	/**
	 * Supplies the hosts, protocol choice, service path and context for probing, and receives the
	 * parsed server version; it must be non-null before isServerReachable or resolveServerUrl
	 * runs.
	 */
	private AppSession session = null;
	/**
	 * Static, so one successful probe is shared by every ServerResolver instance until the process
	 * ends; nothing in this class sets it back to false.
	 */
	public static boolean urlVerified = false;
	public static String verifiedUrl = "";
	
	public ServerResolver(AppSession session)
	{
		this.session = session;
	}
	
	// Each entry holds a key in its first field and a nested object in its second; non-object values map to null
	public static HashMap<String,Object> parseResponseMap(JSONArray responseArray)
	{
		// Keys come from the entries' first fields, so a key that appears twice keeps only the
		// later entry's map.
		HashMap<String,Object> responseMap = new HashMap<String, Object>();
		for(int i = 0; i < responseArray.length(); i++)
		{
			// Stays null unless the value is a non-empty JSON object, so an empty object and a
			// plain value both come back as a null map under their key.
			HashMap<String, Object> map = null;
			// An entry that is not an object, has fewer than two fields or fails any lookup throws
			// JSONException, and the empty catch drops it, leaving no key for it in the result.
			try
			{
				JSONObject obj = responseArray.getJSONObject(i);
				// The first field's value is read as a string and becomes the key; the second
				// field's value is the payload.
				String key = obj.getString(obj.names().getString(0));
				Object val = obj.get(obj.names().getString(1));
				if(val instanceof JSONObject)
				{
					JSONObject jObj = (JSONObject) val;
					JSONArray names = jObj.names();
					if(jObj.length() > 0)
					{
						map = new HashMap<String, Object>();
						for(int j = 0; j < names.length(); j++)
						{
							map.put(names.getString(j), jObj.get(names.getString(j)));
						}
					}
				}
				responseMap.put(key, map);
			}
			catch (JSONException e)
			{
				
			}
		}
		return responseMap;
	}
	
	/**
	 * Turns window capture protection on or off, returning early when the flag already has the
	 * requested state so the decor view is not re-attached needlessly.
	 */
	public static void setSecureScreen(Activity activity, boolean secure)
	{
		Window window = activity.getWindow();
		WindowManager windowManager = activity.getWindowManager();
		int flags = window.getAttributes().flags;
		if(secure && (flags & WindowManager.LayoutParams.FLAG_SECURE) != 0)
		{
			return;
		}
		if(!secure && (flags & WindowManager.LayoutParams.FLAG_SECURE) == 0)
		{
			return;
		}
		if(secure)
		{
			window.addFlags(WindowManager.LayoutParams.FLAG_SECURE);
		}
		else
		{
			window.clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
		}
		// Re-attach the decor view so the flag change takes effect
		if(ViewCompat.isAttachedToWindow(window.getDecorView()))
		{
			// Removing and re-adding with the updated attributes makes the window manager apply
			// the changed flag to a window that is already showing; a detached window is left
			// alone.
			windowManager.removeViewImmediate(window.getDecorView());
			windowManager.addView(window.getDecorView(), window.getAttributes());
		}
	}
	
	/**
	 * Returns true at once for the cached URL; otherwise sends one test request and, on a "True"
	 * result, caches this URL so later calls skip the network.
	 */
	private boolean isServerReachable(String url)
	{
		if(url.equals(verifiedUrl) && urlVerified == true)
		{
			return true;
		}
		String err = "";
		// Once any URL is verified, every other URL reports unreachable without a request, so
		// resolveServerUrl keeps falling back past hosts that differ from the cached one.
		if(urlVerified == true)
		{
			return false;
		}
		
		try
		{
			// The body carries the service code as a JSON string under "val1" (function-code key
			// "97", test-service code "29") and the device description under "val2".
			JSONObject val1 = new JSONObject();
			val1.put(FieldKey.JSONFUNCTIONCODE.toString(), ServiceCode.TESTSERVICE.toString());
			
			JSONObject data = new JSONObject();
			data.put("val1", val1.toString());
			data.put("val2", buildDeviceInfo());
			
			JSONObject response = ApiClient.postJson(session.getApplicationContext(), session, url, data, 5, 5);
			
			if(response != null)
			{
				// The reply's "d" field is itself a JSON string that holds the result ("99") and
				// response ("98") fields, so it is parsed a second time.
				JSONObject resp = new JSONObject(response.getString("d"));
				String result = resp.getString(FieldKey.RESULT.toString());
				String serverResponse = resp.getString(FieldKey.RESPONSE.toString());
				
				// The result is compared as the exact text "True"; any other text, such as "true",
				// leaves the URL unverified and returns false.
				if(result.equals("True"))
				{
					// Response is four dot-separated parts
					String[] subStrings = serverResponse.split("\\.");
					if (subStrings.length == 4)
					{
						session.setServerBuild(Integer.parseInt(subStrings[subStrings.length-1]));
						session.setServerRevision(Integer.parseInt(subStrings[subStrings.length-2]));
			        	// A non-numeric build or revision part makes parseInt throw, which the
			        	// generic catch below turns into a false result before the URL is cached.
			        	session.setServerVersion(subStrings[subStrings.length-4]+"."+subStrings[subStrings.length-3]);
					}
					verifiedUrl = url;
					urlVerified = true;
					return true;
				}
			}
		}
		catch(JSONException e)
		{
			e.printStackTrace();
			err = e.toString();
			Log.d("JSON Error", err);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			err = e.toString();
			Log.d("Error", err);
		}
		// Reached on a null response, a non-"True" result or any caught exception, leaving the
		// static cache unchanged.
		return false;
	}
	
	/**
	 * Tries the primary host first, then the secondary, then takes the tertiary without probing
	 * it; all three share the same protocol and service path.
	 */
	public String resolveServerUrl()
	{
		String server = decodeBase64(session.getPrimaryHost());
		String protocol = "http://";
		// The session's secure-protocol setting alone picks https over http for every candidate
		// host.
		if(session.isSecureProtocol())
			protocol = "https://";
		if (!isServerReachable(protocol + server + session.getServicePath()))
		{
			server = decodeBase64(session.getSecondaryHost());
			// With no tertiary host configured, the secondary URL is returned even when its probe
			// failed, so callers get a URL that may be unreachable.
			if(!isServerReachable(protocol + server + session.getServicePath()) && !session.getTertiaryHost().isEmpty())
			{
				server = decodeBase64(session.getTertiaryHost());
			}
		}
		return protocol + server + session.getServicePath();
	}
	
	/**
	 * Decodes with the platform's default charset, so non-ASCII host text depends on the device's
	 * default.
	 */
	public String decodeBase64(final String base64)
	{
		byte[] data = Base64.decode(base64, Base64.DEFAULT);
		return new String(data);
	}
	
	/**
	 * Builds text such as "android-6.0-M": the release string plus the name of each VERSION_CODES
	 * constant equal to the running SDK level, so several aliases for one level all get appended.
	 */
	public String buildDeviceInfo()
	{
		StringBuilder builder = new StringBuilder();
        builder.append("android-").append(Build.VERSION.RELEASE);

        // getFields lists the public constants of VERSION_CODES, one per known API level, plus any
        // aliases that share a level.
        Field[] fields = Build.VERSION_CODES.class.getFields();
        for (Field field : fields) {
	        String fieldName = field.getName();
	        // Stays -1 when reading the field fails, and -1 never equals a real SDK level, so that
	        // field is just skipped.
	        int fieldValue = -1;
	
	        try {
	            fieldValue = field.getInt(new Object());
	        } catch (IllegalArgumentException e) {
	            e.printStackTrace();
	        } catch (IllegalAccessException e) {
	            e.printStackTrace();
	        } catch (NullPointerException e) {
	            e.printStackTrace();
	        }
		
	        if (fieldValue == Build.VERSION.SDK_INT) {
	            builder.append("-").append(fieldName);
		        }
        }
		return builder.toString();
	}
	
	/**
	 * Base64.DEFAULT wraps long output and ends it with a newline, so the result is not a single
	 * bare line.
	 */
	public String encodeBase64(String value)
	{
		return Base64.encodeToString(value.getBytes(), Base64.DEFAULT);
	}
	
	/**
	 * Each constant's toString gives its wire code, while name() still gives the Java name; code
	 * that needs the code must use toString.
	 */
	public enum RequestCategory
	{
		REGISTRATION {
			public String toString() { return "00"; } 
		}, TRANSACTIONAL {
			public String toString() { return "01"; } 
		}, OPERATIONAL {
			public String toString() { return "02"; } 
		}
	}
	
	/**
	 * Codes are sent as the function code of a request; TESTSERVICE ("29") is the one this class
	 * uses for its reachability probe.
	 */
	public enum ServiceCode
	{
		REGISTERUSER {
			public String toString() { return "00"; } 
		}, LOGIN {
			public String toString() { return "01"; } 
		}, IFSCVALIDATE { 
			public String toString() { return "02"; } 
		}, GETREGISTREDACCOUNTS { 
			public String toString() { return "03"; } 
		}, GETALLACCOUNTS { 
			public String toString() { return "04"; } 
		}, ADDBENEFICIARY { 
			public String toString() { return "05"; } 
		}, GETBENEFICIARY { 
			public String toString() { return "06"; } 
		}, GENERATEOTP { 
			public String toString() { return "07"; } 
		},VERIFYMPIN { 
			public String toString() { return "08"; } 
		}, TRANSACTION { 
			public String toString() { return "09"; } 
		}, GETMINI10TRX { 
			public String toString() { return "10"; } 
		}, GETMINIDATE { 
			public String toString() { return "11"; } 
		}, VALIDATEBENF { 
			public String toString() { return "12"; } 
		}, GETCONTRACT { 
			public String toString() { return "13"; } 
		}, IOCHEQUES { 
			public String toString() { return "14"; } 
		}, SEARCHIFSC { 
			public String toString() { return "15"; } 
		}, BLOCKATMCARD { 
			public String toString() { return "16"; } 
		}, GETACBALANCE { 
			public String toString() { return "17"; } 
		}, CHANGEMPIN { 
			public String toString() { return "18"; }
		}, DELETEBENEFICIARY { 
			public String toString() { return "19"; } 
		}, BONJOUR { 
			public String toString() { return "20"; } 
		}, LOANAVBLLIMIT { 
			public String toString() { return "21"; }
		}, GETBRLIST { 
			public String toString() { return "22"; }
		}, GETBILLERS {  
			public String toString() { return "26"; } 
		}, VALIDATEBEFOREPAY {  
			public String toString() { return "27"; } 
		}, MAKEPAYMENT {  
			public String toString() { return "28"; } 
		}, TESTSERVICE {
			public String toString() { return "29"; } 
		}
	}

	/**
	 * Codes are compared as strings, so PS and PG both produce "07" and cannot be told apart from
	 * their code.
	 */
	public enum AccountType
	{
		SB {
			public String toString() { return "00"; } 
		}, CA {
			public String toString() { return "01"; } 
		}, TD { 
			public String toString() { return "02"; } 
		}, TL { 
			public String toString() { return "03"; } 
		}, CC { 
			public String toString() { return "04"; } 
		}, SH { 
			public String toString() { return "05"; } 
		}, VR { 
			public String toString() { return "06"; } 
		}, PS { 
			public String toString() { return "07"; } 
		}, SL { 
			public String toString() { return "08"; } 
		},JL { 
			public String toString() { return "09"; } 
		}, VL{ 
			public String toString() { return "10"; } 
		}, PG{ 
			public String toString() { return "07"; } 
		}
	}
	
	/**
	 * Codes start at "01", unlike most of the other enums here, which start at "00".
	 */
	public enum PaymentMode
	{
		NEFT {
			public String toString() { return "01"; } 
		}, RTGS {
			public String toString() { return "02"; } 
		}, INTERBRANCH { 
			public String toString() { return "03"; } 
		}, BALANCEENQUIERY { 
			public String toString() { return "04"; } 
		}, MINISTATEMENT { 
			public String toString() { return "05"; } 
		}, CHEQUEBOOK { 
			public String toString() { return "06"; } 
		}, IMPSP2P { 
			public String toString() { return "07"; } 
		}, IMPSP2A { 
			public String toString() { return "08"; } 
		}, IMPSP2U { 
			public String toString() { return "09"; } 
		}, IMPSGENERATEMMID { 
			public String toString() { return "10"; } 
		}, IMPSRETRIEVEMMID { 
			public String toString() { return "11"; } 
		}, IMPSGENERATEMPIN { 
			public String toString() { return "12"; } 
		}, IMPSCANCELMMID { 
			public String toString() { return "13"; } 
		}, IMPSTRXENQUIERYP2P { 
			public String toString() { return "14"; } 
		},IMPSTRXENQUIERYP2A { 
			public String toString() { return "15"; } 
		},IMPSTRXENQUIERYP2U { 
			public String toString() { return "16"; } 
		},IMPSBALANCEENQUIERY { 
			public String toString() { return "17"; } 
		},IMPSMINISTATEMENT { 
			public String toString() { return "18"; } 
		},IMPSMINISTATEMENTCBS { 
			public String toString() { return "19"; } 
		}
	}
	
	/**
	 * Codes run "01" to "04", and of maps a code back to its constant.
	 */
	public enum BillCategory
	{
		MOBILEPREPAID {
			public String toString() { return "01"; } 
		}, MOBILEPOSTPAID {
			public String toString() { return "02"; } 
		}, DTHRECHARGE { 
			public String toString() { return "03"; } 
		}, ELECTRICITYBILL { 
			public String toString() { return "04"; } 
		};

		/** The category whose code is given, as the screens keep it in their arguments. */
		public static BillCategory of(String code)
		{
			// A linear scan over the four constants that compares each toString code with the
			// given text, case-sensitively.
			for (BillCategory category : values())
				if (category.toString().equals(code))
					return category;
			// An unknown or null code gives null, so callers must check before using the result.
			return null;
		}
	}
	
	/**
	 * Codes serve as the JSON field names in requests and responses; the probe reads RESULT and
	 * RESPONSE and writes JSONFUNCTIONCODE.
	 */
	public enum FieldKey
	{
		/**
		 * RESULT, RESPONSE and JSONFUNCTIONCODE use "99", "98" and "97", above the data keys "00"
		 * to "96", and codes continue from "100" after BILLAMOUNT.
		 */
		RESULT {
			public String toString() { return "99"; }
		}, RESPONSE { 
			public String toString() { return "98"; }
		}, JSONFUNCTIONCODE {
			public String toString() { return "97"; }
		}, ORGCODE {  
			public String toString() { return "00"; } 
		}, MOBILEID {
			public String toString() { return "01"; }
		}, MOBILEPIN {
			public String toString() { return "02"; }
		}, IMEI1 {
			public String toString() { return "03"; }
		}, IMEI2 {
			public String toString() { return "04"; }
		}, CATEGORY {
			public String toString() { return "05"; }
		}, CUSTOMERNAME {  
			public String toString() { return "06"; } 
		}, LANGUAGE {
			public String toString() { return "07"; }
		}, BANKNAME {
			public String toString() { return "08"; }
		}, PARENTBRANCH {
			public String toString() { return "09"; }
		}, AOTYPE {
			public String toString() { return "10"; } 
		}, ACNUMBER {
			public String toString() { return "11"; }
		}, IFSCCODE {
			public String toString() { return "12"; }
		}, CARDNUMBER {
			public String toString() { return "13"; }
		}, OTP {
			public String toString() { return "14"; }
		}, SMSMASK {
			public String toString() { return "15"; }
		}, BENIFSC {  
			public String toString() { return "16"; } 
		}, BENMMID {
			public String toString() { return "17"; }
		}, BENNAME {
			public String toString() { return "18"; }
		}, BENAC {
			public String toString() { return "19"; }
		}, IFSCDETAILS {
			public String toString() { return "20"; }
		}, BENRNO {
			public String toString() { return "21"; } 
		}, BENBANK {
			public String toString() { return "22"; }
		}, BENNANKBRNM {
			public String toString() { return "23"; }
		}, BENBANKADDR {
			public String toString() { return "24"; } 
		}, BENBANKCITY {
			public String toString() { return "25"; }
		}, BENBANKDISTITRICT {
			public String toString() { return "26"; }
		}, BENBANKSTATE {
			public String toString() { return "27"; }
		}, ALLACCOUNTSLIST {
			public String toString() { return "28"; }
		}, REGACCOUNTSLIST {
			public String toString() { return "29"; }
		}, BENEFICIARYLIST {
			public String toString() { return "30"; }
		}, UCNO {
			public String toString() { return "31"; }
		}, TRXTYPE {
			public String toString() { return "32"; }
		}, TRXDETAILS {
			public String toString() { return "33"; }
		}, TRXAMT {
			public String toString() { return "34"; }
		}, BALANCE {
			public String toString() { return "35"; }
		}, CLEARBALANCE {
			public String toString() { return "36"; }
		}, LEDGERBALANCE {
			public String toString() { return "37"; }
		}, SHADOWBALANCE {
			public String toString() { return "38"; }
		}, UNCLEARED {
			public String toString() { return "39"; }
		}, UNAUTHORIZED {
			public String toString() { return "40"; } 
		}, PRIMARYAC {
			public String toString() { return "41"; }
		}, CUSTMOBILE {
			public String toString() { return "42"; }
		}, BENFMOBILE {
			public String toString() { return "43"; }
		}, FROMDATE {
			public String toString() { return "44"; }
		}, TODATE {
			public String toString() { return "45"; }
		}, TRXDATE {
			public String toString() { return "46"; }
		}, INSTRUMENTNO {
			public String toString() { return "47"; }
		}, CONTRACTDETAILS {
			public String toString() { return "48"; } 
		}, RECEIPTDATE {
			public String toString() { return "49"; }
		}, RECEIPTAMT {
			public String toString() { return "50"; }
		}, MATURITYDATE {
			public String toString() { return "51"; }
		}, MATURITYAMT {
			public String toString() { return "52"; }
		}, INTERESTRATE {
			public String toString() { return "53"; } 
		}, RECEIPTPERIOD {
			public String toString() { return "54"; }
		}, RECEIPTTYPE {
			public String toString() { return "55"; }
		}, LOANAMOUNT {
			public String toString() { return "56"; }
		}, DUEDATE {
			public String toString() { return "57"; }
		}, DISBURSEDATE {
			public String toString() { return "58"; }
		}, FIRSTINSTALLMENTDATE {
			public String toString() { return "59"; } 
		}, INSTALLMENTS {
			public String toString() { return "60"; } 
		}, INSTALLMETAMOUNT {
			public String toString() { return "61"; }
		}, USABLELIMIT {
			public String toString() { return "62"; }
		}, LOANTYPE {
			public String toString() { return "63"; } 
		}, TRXLIST {
			public String toString() { return "64"; } 
		}, BENFADHAAR {
			public String toString() { return "65"; } 
		}, TRXREFNO {
			public String toString() { return "66"; } 
		}, CLGTYPE {
			public String toString() { return "67"; } 
		}, PRINCIPALBALANCE {
			public String toString() { return "68"; } 
		}, ODUEAMT {
			public String toString() { return "69"; } 
		}, ODUEINS {
			public String toString() { return "70"; }
		}, SIMSERIALNO {
			public String toString() { return "71"; }
		}, ISTRXALLOWED {
			public String toString() { return "72"; }
		}, ISIMPSALLOWED {
			public String toString() { return "73"; }
		}, ISNEFTALLOWED {
			public String toString() { return "74"; }
		}, SMSTYPE {
			public String toString() { return "75"; }
		}, PUBLICKEY {
			public String toString() { return "76"; }
		}, AESKEY {
			public String toString() { return "77"; }
		}, BRCODE {
			public String toString() { return "78"; }
		}, BRNAME {
			public String toString() { return "79"; }
		}, BRADDRESS {
			public String toString() { return "80"; }
		}, BRMICR {
			public String toString() { return "81"; }
		}, BRTEL {
			public String toString() { return "82"; }
		}, BRIFSC {
			public String toString() { return "83"; }
		}, BRLIST {
			public String toString() { return "84"; }
		}, CERT_NO {
			public String toString() { return "85"; }
		}, DISTINCT_NO {
			public String toString() { return "86"; }
		}, SHRQTY {
			public String toString() { return "87"; }
		}, ACNUMBERLEN {
			public String toString() { return "88"; }
		}, FORCEDTRX {
			public String toString() { return "89"; }
		}, NEFTLIMIT {
			public String toString() { return "90"; }
		}, IMPSLIMIT {
			public String toString() { return "91"; }
		}, IBTLIMIT {
			public String toString() { return "92"; }
		}, BILLERTYPE {
			public String toString() { return "93"; }
		}, BILLERLIST {
			public String toString() { return "94"; }
		}, BILLERID {   
			public String toString() { return "95"; }
		}, BILLAMOUNT { 
			public String toString() { return "96"; }
		}, AUTHENTICATOR1 {
			// The three-digit codes follow "99", so any code that assumes two-digit keys must
			// allow for them.
			public String toString() { return "100"; }
		}, AUTHENTICATOR2 {
			public String toString() { return "101"; }
		}, AUTHENTICATOR3 {
			public String toString() { return "102"; }
		}, FILLER {
			public String toString() { return "103"; }
		}, BILLRECEIPT {
			public String toString() { return "104"; }
		}, PLANDETAILS {
			public String toString() { return "105"; }
		}, RECHARGEPLANS {
			public String toString() { return "106"; }
		}, TOPUPPLANS {
			public String toString() { return "107"; }
		}, ISPRODUCTION {
			public String toString() { return "108"; }
		}, CIRCLESLIST {
			public String toString() { return "109"; }
		}, CATEGORYLIST {
			public String toString() { return "110"; }
		}, BNFCOOLINGTIME {
			public String toString() { return "111"; }
		}, BENTIMESTAMP {
			public String toString() { return "112"; }
		}, MAXLOGINATTEMPTS {
			public String toString() { return "113"; }
		}, APPINFO {
			// APPINFO's "114" is the highest code in this enum.
			public String toString() { return "114"; }
		}
	}
	
}
