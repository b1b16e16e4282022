// Stand-in for OkHttp 2.x's OkHttpClient (members renamed); hands on to com.squareup.okhttp 2.7.5.
package b.c.a;

import java.net.CookieHandler;
import java.util.List;
import java.util.concurrent.TimeUnit;
import javax.net.ssl.SSLSocketFactory;

public class OkHttpClient {
	final com.squareup.okhttp.OkHttpClient c = new com.squareup.okhttp.OkHttpClient();

	public void a(CookieHandler h) { c.setCookieHandler(h); }
	public void a(SSLSocketFactory f) { c.setSslSocketFactory(f); }
	public void a(List<com.squareup.okhttp.Protocol> p) { c.setProtocols(p); }
	public void a(long t, TimeUnit u) { c.setConnectTimeout(t, u); }
	public void b(long t, TimeUnit u) { c.setReadTimeout(t, u); }
	public void c(long t, TimeUnit u) { c.setWriteTimeout(t, u); }
	public void a(boolean r) { c.setRetryOnConnectionFailure(r); }
	public Call a(Request r) { return new Call(c.newCall(r.r)); }
	public void a(Object tag) { c.cancel(tag instanceof Request ? ((Request) tag).r : tag); }
}
