// Stand-in for iText 5's Image (short name t); hands on to OpenPDF's com.lowagie.text.Image.
package b.a.b;

import com.lowagie.text.Element;
import com.lowagie.text.Image;

public class t implements m {
	final Image i;
	t(Image i) { this.i = i; }
	public static t b(byte[] png) throws Exception { return new t(Image.getInstance(png)); }
	public void k(float pct) { i.scalePercent(pct); }
	public void d(int align) { i.setAlignment(align); }
	public Element el() { return i; }
}
