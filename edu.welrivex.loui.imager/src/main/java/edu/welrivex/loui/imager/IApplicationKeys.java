package edu.welrivex.loui.imager;

/**
 * Interface used by <b>Application</b> to serve the default values of image detail views.
 *
 */
public interface IApplicationKeys {
	/**
	 * These are compile-time constants inlined into callers, so a change needs those callers
	 * recompiled.
	 */
	public static final int SIZE_DETAIL = 128;
	public static final int ZOOM_FACTOR_DETAIL = 8;
	public static final int PIXEL_DUMP_SIZE = 4;
	//Delay between mouse events in ms.
	public static final int EVENT_DELAY = 128;
}
