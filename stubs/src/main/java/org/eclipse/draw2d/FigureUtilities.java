// Stand-in for draw2d's FigureUtilities (only getFontMetrics), measuring a font with an SWT GC.
package org.eclipse.draw2d;

import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

/** Font measuring helpers. */
public class FigureUtilities {

	/**
	 * Measures a font. Call on the UI thread (or any thread once a Display exists).
	 *
	 * @param font the font; null measures the display's system font
	 * @return the metrics of the font (average character width, height, ...)
	 */
	public static FontMetrics getFontMetrics(Font font) {
		Display display = Display.getCurrent();
		if (display == null) {
			display = Display.getDefault();
		}
		// This stub makes a fresh GC on every call; draw2d reuses one shared GC and caches the
		// metrics.
		Image image = new Image(display, 1, 1);
		GC gc = new GC(image);
		try {
			gc.setFont(font != null ? font : display.getSystemFont());
			return gc.getFontMetrics();
		} finally {
			gc.dispose();
			image.dispose();
		}
	}
}
