// Stand-in for iText 5's Paragraph (short name j0); hands on to OpenPDF's com.lowagie.text.Paragraph.
package b.a.b;

import com.lowagie.text.Element;
import com.lowagie.text.Paragraph;

public class j0 implements m {
	final Paragraph g;
	public j0(h c) { g = new Paragraph(c.c); }
	public void a(int align) { g.setAlignment(align); }
	public Element el() { return g; }
}
