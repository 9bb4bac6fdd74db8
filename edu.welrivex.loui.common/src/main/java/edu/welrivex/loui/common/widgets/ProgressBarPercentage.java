/*
 * Paints a progress bar from three groups of state: the range and selection, set on the UI thread;
 * the exposure values, written from any thread through volatile fields; and an optional status
 * text. getLabelText chooses between the status text and a label built from the exposure values,
 * and paint draws the bar and the text lines from them. The newExposure flag links the two sides:
 * any exposure setter raises it, and the next setSelection clears the status text.
 */
package edu.welrivex.loui.common.widgets;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;

/**
 * The exposure progress bar of the Info view. It paints a horizontal bar and, centred on it, two
 * lines of text: the exposure label ("Exposure 2 of 5 (30.0 s)") or the status text given to
 * {@link #displayText(String, boolean)}, and the percentage of the bar ("42%").
 * 
 * The exposure setters ({@link #setExposureTime(float)}, {@link #setNumExposures(int)},
 * {@link #setExposureNum(int)}) may be called from any thread: they only store the values, which
 * show at the next repaint. They also mark a new exposure, so the next
 * {@link #setSelection(int)} drops the status text of the previous one. All other methods must be
 * called on the UI thread.
 */
public class ProgressBarPercentage extends Canvas {
	private static final Logger logger = Logger.getLogger(ProgressBarPercentage.class);

	/** Space in pixels between the border of the bar and its text. */
	private static final int MARGIN = 4;

	/**
	 * The setters keep 0 <= minimum < maximum and minimum <= selection <= maximum, so maximum -
	 * minimum is never zero in the divisions below.
	 */
	private int minimum = 0;
	private int maximum = 100;
	private int selection = 0;

	// Written by the message-listener thread, read when painting.
	private volatile float exposureTime = 0f;
	private volatile int numExposures = 0;
	private volatile int exposureNum = 0;
	private volatile boolean newExposure = false;

	/** Status text replacing the exposure label; null shows the exposure label. */
	private String statusText = null;

	/**
	 * @param parent the parent composite
	 * @param style SWT.BORDER for a border around the control (the bar is continuous)
	 */
	public ProgressBarPercentage(Composite parent, int style) {
		// Only the BORDER bit of the caller's style is kept; double buffering avoids flicker on
		// frequent repaints.
		super(parent, (style & SWT.BORDER) | SWT.DOUBLE_BUFFERED);
		addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent e) {
				paint(e.gc);
			}
		});
	}

	/**
	 * Sets the lowest value of the bar; ignored when negative or not below the maximum.
	 */
	public void setMinimum(int value) {
		checkWidget();
		// E.g. with maximum 100, setMinimum(100) is ignored.
		if (value < 0 || value >= maximum) {
			return;
		}
		minimum = value;
		selection = Math.max(selection, minimum);
		redraw();
	}

	/**
	 * Sets the highest value of the bar; ignored when not above the minimum.
	 */
	public void setMaximum(int value) {
		checkWidget();
		if (value <= minimum) {
			return;
		}
		maximum = value;
		selection = Math.min(selection, maximum);
		redraw();
	}

	/**
	 * Sets the position of the bar, kept between minimum and maximum. The first call after a new
	 * exposure was set clears the status text, so the exposure label shows again.
	 */
	public void setSelection(int value) {
		checkWidget();
		if (newExposure) {
			newExposure = false;
			statusText = null;
		}
		// E.g. with range 0 to 100, 150 becomes 100 and -5 becomes 0.
		selection = Math.max(minimum, Math.min(maximum, value));
		redraw();
	}

	/**
	 * @param exposureTime the exposure time in seconds; only stored (any thread)
	 */
	public void setExposureTime(float exposureTime) {
		this.exposureTime = exposureTime;
		// No redraw here, since these setters may run off the UI thread; the value shows at the
		// next repaint.
		newExposure = true;
	}

	/**
	 * @param numExposures the number of exposures of the series; only stored (any thread)
	 */
	public void setNumExposures(int numExposures) {
		this.numExposures = numExposures;
		newExposure = true;
	}

	/**
	 * @param exposureNum the one-based number of the current exposure; only stored (any thread)
	 */
	public void setExposureNum(int exposureNum) {
		this.exposureNum = exposureNum;
		newExposure = true;
	}

	/**
	 * Shows a status text in place of the exposure label.
	 * 
	 * @param text the text
	 * @param append true to add the text to the label shown now (e.g. " - Closing Shutter"),
	 *            false to replace it (e.g. "Readout is Complete.")
	 */
	public void displayText(String text, boolean append) {
		checkWidget();
		if (logger.isDebugEnabled()) {
			logger.debug("displayText(String, boolean) - " + text + ", append=" + append);
		}
		String t = (text == null) ? "" : text;
		// E.g. appending " - Closing Shutter" to "Exposure 2 of 5 (30.0 s)" gives "Exposure 2 of 5
		// (30.0 s) - Closing Shutter"; since a status text is itself the current label, repeated
		// appends accumulate.
		statusText = append ? getLabelText() + t : t;
		redraw();
	}

	/**
	 * @return the first text line: the status text, else the exposure label, else ""
	 */
	private String getLabelText() {
		checkWidget();
		if (statusText != null) {
			return statusText;
		}
		// Read once into a local so the check and the text agree even if another thread writes
		// meanwhile.
		int total = numExposures;
		if (total <= 0) {
			return "";
		}
		return "Exposure " + exposureNum + " of " + total + " (" + exposureTime + " s)";
	}

	/**
	 * @return the percentage of the bar, 0 to 100
	 */
	private int getPercentage() {
		checkWidget();
		// E.g. range 0 to 200 with selection 50 gives 100 * 50 / 200 = 25.
		return Math.round(100f * (selection - minimum) / (maximum - minimum));
	}

	/** {@inheritDoc} */
	@Override
	public Point computeSize(int wHint, int hHint, boolean changed) {
		checkWidget();
		// Measures with the control's own font; the GC must be disposed before returning.
		GC gc = new GC(this);
		int lineHeight = gc.getFontMetrics().getHeight();
		// "100%" is the widest percentage, so the width never shrinks as the bar fills.
		int textWidth = Math.max(gc.textExtent(getLabelText()).x, gc.textExtent("100%").x);
		gc.dispose();
		int border = 2 * getBorderWidth();
		// E.g. a label 100 px wide gives max(160, 108) = 160 plus the border on both sides.
		int width = (wHint == SWT.DEFAULT) ? Math.max(160, textWidth + 2 * MARGIN) + border : wHint;
		int height = (hHint == SWT.DEFAULT) ? 2 * lineHeight + 2 * MARGIN + border : hHint;
		return new Point(width, height);
	}

	/**
	 * Paints the empty track, the filled part of the bar and the text, which is drawn twice so it
	 * stays readable over both parts.
	 */
	private void paint(GC gc) {
		Rectangle area = getClientArea();
		// Too small to hold the frame and an inner area.
		if (area.width <= 2 || area.height <= 2) {
			return;
		}
		Color shadow = getDisplay().getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW);
		Color track = getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND);
		Color trackText = getDisplay().getSystemColor(SWT.COLOR_LIST_FOREGROUND);
		Color bar = getDisplay().getSystemColor(SWT.COLOR_LIST_SELECTION);
		Color barText = getDisplay().getSystemColor(SWT.COLOR_LIST_SELECTION_TEXT);

		// Inside of the one-pixel frame.
		Rectangle inner = new Rectangle(area.x + 1, area.y + 1, area.width - 2, area.height - 2);
		gc.setBackground(track);
		gc.fillRectangle(inner);
		gc.setForeground(shadow);
		gc.drawRectangle(area.x, area.y, area.width - 1, area.height - 1);

		// E.g. inner width 198 with selection 50 of 0 to 100 fills round(198 * 50 / 100) = 99 px.
		int filled = Math.round((float) inner.width * (selection - minimum) / (maximum - minimum));
		gc.setBackground(bar);
		gc.fillRectangle(inner.x, inner.y, filled, inner.height);

		String[] lines = { getLabelText(), getPercentage() + "%" };
		// An empty label is dropped so the percentage alone is centred vertically.
		if (lines[0].length() == 0) {
			lines = new String[] { lines[1] };
		}
		Rectangle filledArea = new Rectangle(inner.x, inner.y, filled, inner.height);
		Rectangle emptyArea = new Rectangle(inner.x + filled, inner.y, inner.width - filled, inner.height);
		// Each pass is clipped to one part, so the text takes the track colour over the empty part
		// and the selection text colour over the filled part.
		drawLines(gc, lines, inner, emptyArea, trackText);
		drawLines(gc, lines, inner, filledArea, barText);
		// Clears the clip so later drawing on this GC is not limited to the filled part.
		gc.setClipping((Rectangle) null);
	}

	/**
	 * Draws the lines centred in the bar, clipped to one part of it, in the given colour.
	 */
	private void drawLines(GC gc, String[] lines, Rectangle inner, Rectangle clip, Color color) {
		// At 0% the filled part has no width, and at 100% the empty part has none; that pass is
		// skipped.
		if (clip.width <= 0) {
			return;
		}
		gc.setClipping(clip);
		gc.setForeground(color);
		int lineHeight = gc.getFontMetrics().getHeight();
		// E.g. inner height 40 and two 15 px lines start 5 px down, centring the block.
		int y = inner.y + (inner.height - lines.length * lineHeight) / 2;
		for (String line : lines) {
			Point extent = gc.textExtent(line);
			// Drawn transparent so the fill painted behind the text shows through.
			gc.drawText(line, inner.x + (inner.width - extent.x) / 2, y, true);
			y += lineHeight;
		}
	}
}
