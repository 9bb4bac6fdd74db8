// Stand-in for the Nebula PGroup widget: the plain title style (toggle, text and a rule).
package org.eclipse.nebula.widgets.pgroup;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;

/** Title drawn as a toggle and the text, followed by a horizontal rule; no frame. */
public class SimpleGroupStrategy extends AbstractGroupStrategy {

	@Override
	public void paint(GC gc, PGroup group, int width, int height, int titleHeight) {
		gc.setForeground(group.getForeground());
		int x = paintText(gc, group, paintToggle(gc, group, PAD, titleHeight), titleHeight) + PAD;
		if (x < width) {
			gc.setForeground(group.getDisplay().getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW));
			gc.drawLine(x, titleHeight / 2, width - 1, titleHeight / 2);
		}
	}
}
