// Stand-in for iText 5's PageSize (short name i0), whose values also stand for Rectangle (getWidth = E, getHeight = z); hands on to OpenPDF.
package b.a.b;

import com.lowagie.text.PageSize;
import com.lowagie.text.Rectangle;

public class i0 {
	public static final i0 a = new i0(PageSize.A4);
	final Rectangle r;
	i0(Rectangle r) { this.r = r; }
	public float E() { return r.getWidth(); }
	public float z() { return r.getHeight(); }
}
