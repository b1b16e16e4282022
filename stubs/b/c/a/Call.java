// Stand-in for OkHttp 2.x's Call (execute = b); hands on to com.squareup.okhttp 2.7.5.
package b.c.a;

import java.io.IOException;

public class Call {
	final com.squareup.okhttp.Call c;
	Call(com.squareup.okhttp.Call c) { this.c = c; }
	public Response b() throws IOException { return new Response(c.execute()); }
}
