// Stand-in for iText 5's PdfPCell (short name l2); hands on to OpenPDF's com.lowagie.text.pdf.PdfPCell.
package b.a.b.b1;

import b.a.b.m;
import com.lowagie.text.pdf.PdfPCell;
import java.awt.Color;

public class l2 {
	final PdfPCell c = new PdfPCell();
	public void a(boolean noWrap) { c.setNoWrap(noWrap); }
	public void h(float pad) { c.setPadding(pad); }
	public void n(float pad) { c.setPaddingRight(pad); }
	public void a(m x) { c.addElement(x.el()); }
	public void b(Color col) { c.setBorderColor(col); }
	public void e(float w) { c.setBorderWidth(w); }
}
