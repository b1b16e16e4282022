// Stand-in for iText 5's Element (short name m); gives the OpenPDF element it hands on to.
package b.a.b;

public interface m {
	com.lowagie.text.Element el();
}
