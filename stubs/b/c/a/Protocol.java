// Stand-in for OkHttp 2.x's Protocol; hands on to com.squareup.okhttp 2.7.5.
package b.c.a;

public class Protocol {
	public static final com.squareup.okhttp.Protocol HTTP_1_1 = com.squareup.okhttp.Protocol.HTTP_1_1;
}
