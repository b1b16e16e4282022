/*
 * Builds OkHttp clients and sends JSON POST requests through the client held by an AppSession.
 * Each post returns a small JSONObject built from the server's reply, or null when a caught error
 * occurs. Both post methods take the session's client, set its protocol, timeouts and retry flag
 * in place, then make one blocking call and parse the body as JSON. postEncrypted also encrypts
 * two request fields and decrypts the reply's d value with the session's key and IV. On timeouts,
 * both clear ServerResolver's static verified flag and URL.
 */
package app.core;

import android.content.Context;
import android.util.Log;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Protocol;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiClient {

	/**
	 * Any failure while building the TLS context or client reaches the caller as a
	 * RuntimeException wrapping the cause.
	 */
	public static OkHttpClient createClient() {
		try{
   			// Default trust managers validate the server certificate chain
   			SSLContext sslContext = SSLContext.getInstance("TLS");
   			// Null key managers and a null random source select the platform defaults for those
   			// too.
   			sslContext.init(null, null, null);
   			final SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();
   			sslSocketFactory.createSocket();
   			OkHttpClient okHttpClient = new OkHttpClient();
            // Cookies from responses are kept in this manager's in-memory store and sent back on
            // later calls made with the same client; ACCEPT_ALL accepts every cookie.
            CookieManager cookieManager = new CookieManager();
            cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ALL);
            okHttpClient.setCookieHandler(cookieManager);
   			okHttpClient.setSslSocketFactory(sslSocketFactory);
			return okHttpClient;
                } catch (Exception e) {
			throw new RuntimeException(e);
              }
	}

	/**
	 * Sends postData as a JSON POST to the absolute URL in path. Returns a new object holding only
	 * the reply's d value under d and, when present, the Set-Cookie header under c; ctx is not
	 * read. A bad URL, timeout, other I/O error, unparsable body or missing d is logged and yields
	 * null, so callers must check for null.
	 */
	public static JSONObject postJson(Context ctx, AppSession session, String path, JSONObject postData, int sendTimeout, int responseTimeout) {
      OkHttpClient client = null;
      Request request = null;
      Response response = null;
      try {
         client = session.getHttpClient();
         // These setters change the session's client object itself, so the settings remain on it
         // after this call returns.
         client.setProtocols(Arrays.asList(Protocol.HTTP_1_1));
         // Values are in seconds and derived from the arguments. For example, sendTimeout 30 and
         // responseTimeout 20 give 60, 30 and 60.
         client.setConnectTimeout(2*sendTimeout, TimeUnit.SECONDS);
         client.setWriteTimeout(sendTimeout, TimeUnit.SECONDS);
         client.setReadTimeout(3*responseTimeout, TimeUnit.SECONDS);
         // With retries disabled, a failed connection is reported at once instead of being tried
         // again.
         client.setRetryOnConnectionFailure(false);
         MediaType JSON = MediaType.parse("application/json; charset=utf-8");
         RequestBody body = RequestBody.create(JSON, postData.toString());
         URL url = new URL(path);
         // The jMobileSessionID header is sent only when the session id is non-empty.
         if (session.getSessionId().equals("")) {
            request = new Request.Builder()
                  .url(url)
                  .post(body)
                  .build();
         } else {
            request = new Request.Builder()
                  .url(url)
                  .post(body)
                  .header("jMobileSessionID",session.getSessionId())
                  .build();
         }
		 response = client.newCall(request).execute();
		 // The body string is read once; a non-JSON body or one without a d field raises
		 // JSONException, handled below.
		 JSONObject data = new JSONObject(response.body().string());
         String dataString = data.getString("d");
         JSONObject jsonResponse = new JSONObject();
         jsonResponse.put("d",dataString);
         // headers().get returns the last value when several Set-Cookie headers arrive, so only
         // that one reaches c.
         if (response.headers().get("Set-Cookie") !=null)
          	jsonResponse.put("c",response.headers().get("Set-Cookie"));
		 return jsonResponse;
	  } catch (MalformedURLException  e) {
		 e.printStackTrace();
         Log.d("Error",e.toString());
         return null;
	  } catch (ConnectTimeoutException cte) {
 		 ServerResolver.urlVerified = false;
 		 ServerResolver.verifiedUrl = "";
		 client.cancel(request);
		 cte.printStackTrace();
		 Log.d("Error",cte.toString());
		 return null;
	  } catch (SocketTimeoutException ste) {
 		 ServerResolver.urlVerified = false;
 		 ServerResolver.verifiedUrl = "";
		 client.cancel(request);
		 ste.printStackTrace();
		 Log.d("Error",ste.toString());
		 return null;
      } catch (IOException e) {
		 client.cancel(request);
		 e.printStackTrace();
		 Log.d("Error",e.toString());
		 return null;
      } catch (JSONException e) {
		 client.cancel(request);
         e.printStackTrace();
         Log.d("Error",e.toString());
         return null;
      }
	}

	/**
	 * Like postJson, but a non-null postData has its val1 and val2 strings encrypted with the
	 * session's key and IV, only those two fields are posted, and the reply's d is decrypted
	 * before being returned with any Set-Cookie value. A null postData sends a GET with no body or
	 * session header and returns the parsed reply unchanged.
	 */
	public static JSONObject postEncrypted(Context ctx, AppSession session, String path, JSONObject postData, int sendTimeout, int responseTimeout) {
		Request request = null;
		Response response = null;
		OkHttpClient client = session.getHttpClient();
		try {
           String encParams1 = "";
           String encParams2 = "";
           JSONObject encPostData = null;
           CryptoHelper cryptoHelper = null;
           // A missing val1 or val2 key throws JSONException, which is caught below and yields
           // null.
           if (postData!=null) {
        	   cryptoHelper = new CryptoHelper();
        	   encParams1 = cryptoHelper.encrypt(postData.getString("val1"), session.getCryptoKey(), session.getCryptoIv());
        	   encParams2 = cryptoHelper.encrypt(postData.getString("val2"), session.getCryptoKey(), session.getCryptoIv());
        	   encPostData = new JSONObject();
        	   encPostData.put("val1",encParams1);
        	   encPostData.put("val2",encParams2);
           }
		   client.setProtocols(Arrays.asList(Protocol.HTTP_1_1));
           client.setConnectTimeout(2*sendTimeout, TimeUnit.SECONDS);
           client.setWriteTimeout(sendTimeout, TimeUnit.SECONDS);
           client.setReadTimeout(3*responseTimeout, TimeUnit.SECONDS);
           client.setRetryOnConnectionFailure(false);
		   URL url = new URL(path);
		   if(encPostData!=null) {
			  MediaType JSON = MediaType.parse("application/json; charset=utf-8");
			  RequestBody body = RequestBody.create(JSON, encPostData.toString());
			  if (session.getSessionId().equals("")) {
				 request = new Request.Builder()
					   .url(url)
					   .post(body)
					   .build();
			  } else {
				 request = new Request.Builder()
					   .url(url)
					   .post(body)
					   .header("jMobileSessionID",session.getSessionId())
					   .build();
			  }
		   } else {
			// With no method set, Request.Builder builds a GET.
			request = new Request.Builder()
		  			.url(url)
		  			.build();
		   }
           response = client.newCall(request).execute();
           JSONObject data = new JSONObject(response.body().string());
           if (encPostData!=null) {
        	   // cryptoHelper is non-null here because it is created in the same branch that makes
        	   // encPostData non-null.
        	   String responseDecrypted = cryptoHelper.decrypt(data.getString("d"), session.getCryptoKey(), session.getCryptoIv());
        	   JSONObject jsonResponse = new JSONObject();
        	   jsonResponse.put("d",responseDecrypted);
			   if (response.headers().get("Set-Cookie") !=null)
        	      jsonResponse.put("c",response.headers().get("Set-Cookie"));
        	   return jsonResponse;
           } else {
        	   // Here the whole parsed body is returned, not just d, and Set-Cookie is not copied.
        	   return data;
           }
		} catch (MalformedURLException  e) {
		 	e.printStackTrace();
            Log.d("Error",e.toString());
            return null;
		} catch (ConnectTimeoutException cte) {
 		 	ServerResolver.urlVerified = false;
 		 	ServerResolver.verifiedUrl = "";
		 	client.cancel(request);
		 	cte.printStackTrace();
		 	Log.d("Error",cte.toString());
		 	return null;
		} catch (SocketTimeoutException ste) {
 		 	ServerResolver.urlVerified = false;
 		 	ServerResolver.verifiedUrl = "";
		 	client.cancel(request);
		 	ste.printStackTrace();
		 	Log.d("Error",ste.toString());
		 	return null;
		} catch (IOException e) {
		 	// Other I/O errors, such as a refused connection, leave ServerResolver's state
		 	// unchanged.
		 	client.cancel(request);
		 	e.printStackTrace();
		 	Log.d("Error",e.toString());
		 	return null;
        } catch (JSONException e) {
		 client.cancel(request);
         e.printStackTrace();
         Log.d("Error",e.toString());
         return null;
        }
	}

}
