// Stand-in for iText 5's PdfPageEventHelper (short name y2; onStartPage = a); OpenPDF's writer calls it.
package b.a.b.b1;

import b.a.b.k;
import com.lowagie.text.Document;
import com.lowagie.text.pdf.PdfPageEventHelper;
import com.lowagie.text.pdf.PdfWriter;

public class y2 extends PdfPageEventHelper {
	public void a(t3 writer, k document) {}
	@Override
	public void onStartPage(PdfWriter w, Document d) { a(new t3(w), new k(d)); }
}
