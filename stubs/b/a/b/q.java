// Stand-in for iText 5's FontFactory (short name q); hands on to OpenPDF's com.lowagie.text.FontFactory.
package b.a.b;

import com.lowagie.text.FontFactory;

public class q {
	public static p a(String name, float size) { return new p(FontFactory.getFont(name, size)); }
}
