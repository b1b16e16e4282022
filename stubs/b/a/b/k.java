// Stand-in for iText 5's Document (short name k); hands on to OpenPDF's com.lowagie.text.Document.
package b.a.b;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;

public class k {
	public final Document d;
	public k(i0 size) { d = new Document(size.r); }
	public k(Document d) { this.d = d; }
	public void a(float l, float r, float t, float b) { d.setMargins(l, r, t, b); }
	public boolean k() { return d.isOpen(); }
	public void d() { d.open(); }
	public void a(m x) throws DocumentException { d.add(x.el()); }
	public void close() { d.close(); }
	public i0 j() { return new i0(d.getPageSize()); }
}
