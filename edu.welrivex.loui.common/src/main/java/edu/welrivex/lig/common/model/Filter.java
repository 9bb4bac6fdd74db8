/*
 * Holds one filter's configuration in plain fields with getters and setters. Only
 * getTooltipContent computes anything, building a tool-tip when none was configured.
 */
package edu.welrivex.lig.common.model;

import edu.welrivex.lig.common.utils.ApplicationConstants;

/**
 * One filter of a filter wheel, as configured in the instrument configuration.
 */
public class Filter {

	private int position;
	private String displayName;
	private float focusOffset;
	private String fitsHeaderValue;
	private String tooltipContent;

	public Filter() {
	}

	/**
	 * @return the 1-based position in the wheel
	 */
	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	/**
	 * @return the focus offset in metres
	 */
	public float getFocusOffset() {
		return focusOffset;
	}

	public void setFocusOffset(float focusOffset) {
		this.focusOffset = focusOffset;
	}

	/**
	 * @return the value LOIS writes into the FITS header for this filter
	 */
	public String getFitsHeaderValue() {
		return fitsHeaderValue;
	}

	public void setFitsHeaderValue(String fitsHeaderValue) {
		this.fitsHeaderValue = fitsHeaderValue;
	}

	/**
	 * @return the configured tool-tip, else one built from the display name, FITS value and focus
	 *         offset; never null
	 */
	public String getTooltipContent() {
		if (tooltipContent != null) {
			return tooltipContent;
		}
		// Display name "V", FITS value "V-Bessel" and offset 1.0E-4f give the three lines "V",
		// "FITS: V-Bessel" and "Focus offset: 1.0E-4 m", because float printing switches to
		// exponent form below 0.001. Unset text fields print as "null".
		return displayName + ApplicationConstants.CR + "FITS: " + fitsHeaderValue + ApplicationConstants.CR
				+ "Focus offset: " + focusOffset + " m";
	}

	public void setTooltipContent(String tooltipContent) {
		this.tooltipContent = tooltipContent;
	}
}
