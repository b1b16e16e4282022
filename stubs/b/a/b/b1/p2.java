// Stand-in for iText 5's PdfPTable (short name p2); hands on to OpenPDF's com.lowagie.text.pdf.PdfPTable.
package b.a.b.b1;

import b.a.b.m;
import com.lowagie.text.Element;
import com.lowagie.text.pdf.PdfPTable;

public class p2 implements m {
	final PdfPTable t;
	public p2(int cols) { t = new PdfPTable(cols); }
	public void d(float pct) { t.setWidthPercentage(pct); }
	public void f(float pt) { t.setSpacingBefore(pt); }
	public void a(l2 cell) { t.addCell(cell.c); }
	public Element el() { return t; }
}
