package edu.welrivex.loui.common;

import org.eclipse.swt.SWT;

/**
 * This class holds all the constants used across the application.
 */
public class ApplicationKeys {
	/**
	 * The constructor.
	 */
	private ApplicationKeys() {
	}

	public static final int TOOLTIP_SHIFT_X = 5;
	public static final int TOOLTIP_SHIFT_Y = 5;
	public static final int TOOLTIP_DISPLAY_DELAY_TIME = 100;
	public static final int TOOLTIP_TIME_DISPLAYED = 5000;

	// This is the height of the User Button spinners.
	public static final int USER_BUTTON_ROW_HEIGHT = 20;
	public static final int USER_BUTTON_ROW_WIDTH = 50;
	public static final int USER_BUTTON_SEPARATOR_WIDTH = 3;
	public static final String USER_BUTTON_DEFAULT_SAVE_FILE = "DefaultUserButtonScripts.tcl";
	public static final String OBS_CONFIG_BUTTON_DEFAULT_SAVE_FILE = "observationConfiguration.xml";

	// The pixel dimensions of the focus widget.
	public static final int FOCUS_IMAGE_WIDTH = 202;
	public static final int FOCUS_IMAGE_HEIGHT = 12;
	/**
	 * Inset by 2 pixels from the image: 202x12 gives a 200x10 rectangle.
	 */
	public static final int FOCUS_RECTANGLE_HEIGHT = FOCUS_IMAGE_HEIGHT - 2;
	public static final int FOCUS_RECTANGLE_WIDTH = FOCUS_IMAGE_WIDTH - 2;
	// The pixel dimensions of the focus bar.
	public static final int FOCUS_BAR_WIDTH = 2;
	/**
	 * The bar spans the full image height, 12 pixels.
	 */
	public static final int FOCUS_BAR_HEIGHT = FOCUS_IMAGE_HEIGHT;

	// The pixel dimensions of the filter wheel widget.
	public static final int FW_IMAGE_WIDTH = 120;
	public static final int FW_FILTER_IMAGE_WIDTH = 20;

	// Filterwheel spin interval
	public static final int FW_TIMER_INTERVAL = 100;

	// Other Constants
	public static final int SIZE_DETAIL = 128; // Size of image (Width & Hight) in details view.
	public static final int ZOOM_FACTOR_DETAIL = 8; // Zoom factor for image in details view.
	public static final int PIXEL_DUMP_SIZE = 4; // Size of pixel dump table in details view (Width/Height).
	public static final int EVENT_DELAY = 128; // Queue ticks before event occurs.

	public static final int FITS_KEYWORD_MAX_LENGTH = 72;

	// Validation decoration constants
	public static final int VALIDATOR_DECORATOR_POSITION = SWT.TOP | SWT.LEFT;
	public static final int VALIDATOR_DECORATOR_MARGIN_WIDTH = 1;
}
