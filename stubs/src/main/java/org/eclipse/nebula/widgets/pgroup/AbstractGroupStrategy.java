// Stand-in for the Nebula PGroup widget: the base of the strategies that draw a PGroup's title bar.
package org.eclipse.nebula.widgets.pgroup;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;

/** Draws the title bar (and any frame) of a {@link PGroup}. */
public abstract class AbstractGroupStrategy {

	/** Space around the title text, in pixels. */
	protected static final int PAD = 4;
	/** Width and height of the expand/collapse toggle. */
	protected static final int TOGGLE = 9;

	/** The font of the title. */
	public Font getTitleFont(PGroup group) {
		return group.getFont();
	}

	/** Width of the frame drawn round the group's contents (0: none). */
	public int getBorderWidth() {
		return 0;
	}

	/** Paints the title bar, {@code titleHeight} pixels high, across the group's full width. */
	public abstract void paint(GC gc, PGroup group, int width, int height, int titleHeight);

	/** The x position after the toggle, where the title text starts. */
	protected int paintToggle(GC gc, PGroup group, int x, int titleHeight) {
		int top = (titleHeight - TOGGLE) / 2;
		int[] triangle = group.getExpanded()
				? new int[] { x, top + 2, x + TOGGLE, top + 2, x + TOGGLE / 2, top + TOGGLE - 1 }
				: new int[] { x + 2, top, x + 2, top + TOGGLE, x + TOGGLE - 1, top + TOGGLE / 2 };
		gc.setBackground(group.getDisplay().getSystemColor(SWT.COLOR_WIDGET_DARK_SHADOW));
		gc.fillPolygon(triangle);
		return x + TOGGLE + PAD;
	}

	/** Draws the title text, vertically centred; returns the x position after it. */
	protected int paintText(GC gc, PGroup group, int x, int titleHeight) {
		gc.setFont(getTitleFont(group));
		int textHeight = gc.getFontMetrics().getHeight();
		gc.drawText(group.getText(), x, (titleHeight - textHeight) / 2, true);
		return x + gc.textExtent(group.getText()).x;
	}
}
