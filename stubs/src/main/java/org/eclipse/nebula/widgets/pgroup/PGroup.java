// Stand-in for the Nebula PGroup widget: a Composite with a clickable title bar that hides/shows its children.
package org.eclipse.nebula.widgets.pgroup;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;

/**
 * A titled group whose children sit below a title bar. Clicking the title bar collapses the group
 * (its children are hidden and it shrinks to the title bar) or expands it again; the window is laid
 * out anew either way. The look of the title bar comes from the strategy.
 */
public class PGroup extends Composite {

	private String text = "";
	private boolean expanded = true;
	private AbstractGroupStrategy strategy = new SimpleGroupStrategy();
	private int titleHeight = -1;
	/** The children that were visible when the group was collapsed. */
	private final List<Control> hiddenChildren = new ArrayList<Control>();

	/** {@code style} is accepted for compatibility (e.g. SWT.SMOOTH) and otherwise ignored. */
	public PGroup(Composite parent, int style) {
		super(parent, SWT.DOUBLE_BUFFERED);
		addListener(SWT.Paint, e -> {
			Point size = getSize();
			strategy.paint(e.gc, this, size.x, size.y, getTitleHeight());
		});
		addListener(SWT.MouseUp, e -> {
			// A click toggles the group without any SWT.Expand or SWT.Collapse event, unlike
			// Nebula's PGroup, which sends these events to its expand listeners.
			if (e.button == 1 && e.y < getTitleHeight()) {
				setExpanded(!expanded);
			}
		});
		addListener(SWT.MouseMove, this::updateCursor);
		addListener(SWT.MouseExit, e -> setCursor(null));
		addListener(SWT.Resize, e -> redraw());
	}

	private void updateCursor(Event e) {
		setCursor(e.y < getTitleHeight() ? getDisplay().getSystemCursor(SWT.CURSOR_HAND) : null);
	}

	public String getText() {
		checkWidget();
		return text;
	}

	public void setText(String text) {
		checkWidget();
		this.text = text == null ? "" : text;
		redraw();
	}

	public boolean getExpanded() {
		checkWidget();
		return expanded;
	}

	/** Shows or hides the children and lays the window out again. */
	public void setExpanded(boolean expand) {
		checkWidget();
		if (expand == expanded) {
			return;
		}
		expanded = expand;
		if (expand) {
			for (Control child : hiddenChildren) {
				if (!child.isDisposed()) {
					child.setVisible(true);
				}
			}
			hiddenChildren.clear();
		} else {
			for (Control child : getChildren()) {
				if (child.getVisible()) {
					child.setVisible(false);
					hiddenChildren.add(child);
				}
			}
		}
		redraw();
		getShell().layout(new Control[] { this });
	}

	public void setStrategy(AbstractGroupStrategy strategy) {
		checkWidget();
		this.strategy = strategy == null ? new SimpleGroupStrategy() : strategy;
		titleHeight = -1;
		redraw();
	}

	@Override
	public void setFont(Font font) {
		super.setFont(font);
		titleHeight = -1;
		redraw();
	}

	/** The client area is what lies below the title bar and inside the frame; empty when collapsed. */
	@Override
	public Rectangle getClientArea() {
		Rectangle area = super.getClientArea();
		if (strategy == null) {
			return area; // still being constructed
		}
		int border = strategy.getBorderWidth();
		int top = getTitleHeight();
		int height = expanded ? Math.max(0, area.height - top - border) : 0;
		return new Rectangle(area.x + border, area.y + top, Math.max(0, area.width - 2 * border), height);
	}

	@Override
	public Rectangle computeTrim(int x, int y, int width, int height) {
		Rectangle trim = super.computeTrim(x, y, width, height);
		if (strategy == null) {
			return trim; // still being constructed
		}
		int border = strategy.getBorderWidth();
		int top = getTitleHeight();
		return new Rectangle(trim.x - border, trim.y - top, trim.width + 2 * border, trim.height + top + border);
	}

	@Override
	public Point computeSize(int wHint, int hHint, boolean changed) {
		Point size = super.computeSize(wHint, hHint, changed);
		if (!expanded) {
			size.y = getTitleHeight();
		}
		if (wHint == SWT.DEFAULT) {
			size.x = Math.max(size.x, getTitleWidth());
		}
		return size;
	}

	private int getTitleHeight() {
		if (titleHeight < 0) {
			GC gc = new GC(this);
			gc.setFont(strategy.getTitleFont(this));
			titleHeight = Math.max(gc.getFontMetrics().getHeight(), AbstractGroupStrategy.TOGGLE)
					+ 2 * AbstractGroupStrategy.PAD;
			gc.dispose();
		}
		return titleHeight;
	}

	private int getTitleWidth() {
		GC gc = new GC(this);
		gc.setFont(strategy.getTitleFont(this));
		int width = gc.textExtent(text).x;
		gc.dispose();
		return width + AbstractGroupStrategy.TOGGLE + 4 * AbstractGroupStrategy.PAD;
	}
}
