// Stand-in for iText 5's PdfWriter (short name t3); hands on to OpenPDF's com.lowagie.text.pdf.PdfWriter.
package b.a.b.b1;

import b.a.b.k;
import com.lowagie.text.DocumentException;
import com.lowagie.text.pdf.PdfWriter;
import java.io.OutputStream;

public class t3 {
	final PdfWriter w;
	t3(PdfWriter w) { this.w = w; }
	public static t3 a(k doc, OutputStream out) throws DocumentException { return new t3(PdfWriter.getInstance(doc.d, out)); }
	public void a(y2 event) { w.setPageEvent(event); }
	public x0 n() { return new x0(w.getDirectContent()); }
}
