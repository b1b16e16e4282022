// Stand-in for OkHttp 2.x's Response (body = a, headers = f); hands on to com.squareup.okhttp 2.7.5.
package b.c.a;

public class Response {
	final com.squareup.okhttp.Response r;
	Response(com.squareup.okhttp.Response r) { this.r = r; }
	public ResponseBody a() { return new ResponseBody(r.body()); }
	public Headers f() { return new Headers(r.headers()); }
}
