// Stand-in for the Nebula PGroup widget: the form-like title style (shaded bold title bar, framed contents).
package org.eclipse.nebula.widgets.pgroup;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Display;

/** Title drawn bold on a shaded bar, with a one-pixel frame round the whole group. */
public class FormGroupStrategy extends AbstractGroupStrategy {

	@Override
	public Font getTitleFont(PGroup group) {
		return JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT);
	}

	@Override
	public int getBorderWidth() {
		return 1;
	}

	@Override
	public void paint(GC gc, PGroup group, int width, int height, int titleHeight) {
		Display display = group.getDisplay();
		gc.setForeground(display.getSystemColor(SWT.COLOR_LIST_BACKGROUND));
		gc.setBackground(display.getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
		gc.fillGradientRectangle(0, 0, width, titleHeight, true);
		gc.setForeground(display.getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW));
		gc.drawRectangle(0, 0, width - 1, height - 1);
		if (group.getExpanded()) {
			gc.drawLine(0, titleHeight - 1, width - 1, titleHeight - 1);
		}
		int x = paintToggle(gc, group, PAD + 1, titleHeight);
		gc.setForeground(display.getSystemColor(SWT.COLOR_TITLE_BACKGROUND));
		paintText(gc, group, x, titleHeight);
	}
}
