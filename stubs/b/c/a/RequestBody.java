// Stand-in for OkHttp 2.x's RequestBody (create = a); hands on to com.squareup.okhttp 2.7.5.
package b.c.a;

public class RequestBody {
	final com.squareup.okhttp.RequestBody b;
	RequestBody(com.squareup.okhttp.RequestBody b) { this.b = b; }
	public static RequestBody a(MediaType t, String s) { return new RequestBody(com.squareup.okhttp.RequestBody.create(t.m, s)); }
}
