// Stand-in for OkHttp 2.x's Request and Request.Builder (url/post/header/build = a); hands on to com.squareup.okhttp 2.7.5.
package b.c.a;

import java.net.URL;

public class Request {
	final com.squareup.okhttp.Request r;
	Request(com.squareup.okhttp.Request r) { this.r = r; }

	public static class Builder {
		final com.squareup.okhttp.Request.Builder b = new com.squareup.okhttp.Request.Builder();
		public Builder a(URL u) { b.url(u); return this; }
		public Builder a(RequestBody body) { b.post(body.b); return this; }
		public Builder a(String n, String v) { b.header(n, v); return this; }
		public Request a() { return new Request(b.build()); }
	}
}
