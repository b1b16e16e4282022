// Stand-in for iText 5's Chunk (short name h); hands on to OpenPDF's com.lowagie.text.Chunk.
package b.a.b;

import com.lowagie.text.Chunk;

public class h {
	final Chunk c;
	public h(String s, p f) { c = new Chunk(s, f.f); }
	public StringBuffer a(String s) { return c.append(s); }
}
