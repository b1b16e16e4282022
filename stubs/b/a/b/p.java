// Stand-in for iText 5's Font (short name p); hands on to OpenPDF's com.lowagie.text.Font.
package b.a.b;

public class p {
	final com.lowagie.text.Font f;
	p(com.lowagie.text.Font f) { this.f = f; }
}
