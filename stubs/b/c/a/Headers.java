// Stand-in for OkHttp 2.x's Headers (get = a); hands on to com.squareup.okhttp 2.7.5.
package b.c.a;

public class Headers {
	final com.squareup.okhttp.Headers h;
	Headers(com.squareup.okhttp.Headers h) { this.h = h; }
	public String a(String name) { return h.get(name); }
}
