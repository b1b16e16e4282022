// Stand-in for OkHttp 2.x's MediaType (parse = a); hands on to com.squareup.okhttp 2.7.5.
package b.c.a;

public class MediaType {
	final com.squareup.okhttp.MediaType m;
	MediaType(com.squareup.okhttp.MediaType m) { this.m = m; }
	public static MediaType a(String s) { return new MediaType(com.squareup.okhttp.MediaType.parse(s)); }
}
