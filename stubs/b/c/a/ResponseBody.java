// Stand-in for OkHttp 2.x's ResponseBody (string = r); hands on to com.squareup.okhttp 2.7.5.
package b.c.a;

import java.io.IOException;

public class ResponseBody {
	final com.squareup.okhttp.ResponseBody b;
	ResponseBody(com.squareup.okhttp.ResponseBody b) { this.b = b; }
	public String r() throws IOException { return b.string(); }
}
