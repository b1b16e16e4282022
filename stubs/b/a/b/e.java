// Stand-in for iText 5's BaseColor (short name e); OpenPDF takes java.awt.Color.
package b.a.b;

import java.awt.Color;

public class e {
	public static final Color b_4 = Color.WHITE;
}
