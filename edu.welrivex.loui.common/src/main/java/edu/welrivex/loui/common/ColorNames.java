/*
 * Fixed RGB triples for three named colours; they only describe colours, so nothing here needs
 * disposing.
 */
package edu.welrivex.loui.common;

import org.eclipse.swt.graphics.RGB;

/**
 * Named colours (X11 rgb.txt names) that SWT has no system colour for.
 */
public final class ColorNames {
	public static final RGB ORANGE = new RGB(255, 165, 0);
	public static final RGB KHAKI = new RGB(240, 230, 140);
	public static final RGB GRAY80 = new RGB(204, 204, 204);

	private ColorNames() {
	}
}
