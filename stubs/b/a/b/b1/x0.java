// Stand-in for iText 5's PdfContentByte (short name x0); hands on to OpenPDF's com.lowagie.text.pdf.PdfContentByte.
package b.a.b.b1;

import com.lowagie.text.pdf.PdfContentByte;

public class x0 {
	final PdfContentByte b;
	x0(PdfContentByte b) { this.b = b; }
	public void a(float x, float y, float w, float h) { b.rectangle(x, y, w, h); }
	public void R() { b.stroke(); }
}
