/*
 * Receives the LOIS camera report by Simple XML reading of a cam_struct element. Every value is an
 * optional String, so numbers arrive as the text that was sent and any parsing falls to the
 * caller. With strict false, the report may carry elements this class has no field for. Only the
 * exposure time, exposure number and exposure count have getters.
 */
package edu.welrivex.lig.common.model;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * The LOIS camera report. Views read the fields by name through reflection, in declaration order,
 * so this class declares no other fields.
 */
@Root(name = "cam_struct", strict = false)
public class CameraStructure {

	/**
	 * The element name is the field name, so renaming a field means its element is no longer read,
	 * with no error raised since nothing is required.
	 */
	@Element(required = false)
	private String title;

	@Element(required = false)
	private String utDate;

	@Element(required = false)
	private String comment1;

	@Element(required = false)
	private String comment2;

	@Element(required = false)
	private String startTime;

	@Element(required = false)
	private String endTime;

	@Element(required = false)
	private String mode;

	@Element(required = false)
	private String frame;

	@Element(required = false)
	private String expTime;

	@Element(required = false)
	private String interval;

	@Element(required = false)
	private String numExp;

	@Element(required = false)
	private String expNumber;

	@Element(required = false)
	private String rowBin;

	@Element(required = false)
	private String colBin;

	@Element(required = false)
	private String oscans;

	@Element(required = false)
	private String amplifier;

	@Element(required = false)
	private String curSub;

	@Element(required = false)
	private String sublist;

	@Element(required = false)
	private String subno;

	@Element(required = false)
	private String x1;

	@Element(required = false)
	private String xsize;

	@Element(required = false)
	private String y1;

	@Element(required = false)
	private String ysize;

	@Element(required = false)
	private String defRow;

	@Element(required = false)
	private String defCol;

	@Element(required = false)
	private String pscans;

	@Element(required = false)
	private String gain;

	@Element(required = false)
	private String speed;

	@Element(required = false)
	private String pixTime;

	@Element(required = false)
	private String row;

	@Element(required = false)
	private String col;

	@Element(required = false)
	private String camtemp;

	@Element(required = false)
	private String coldhead;

	@Element(required = false)
	private String settemp;

	@Element(required = false)
	private String pixSize;

	@Element(required = false)
	private String pixScale;

	/**
	 * Simple creates the object through this no-argument constructor when reading.
	 */
	public CameraStructure() {
	}

	/**
	 * @return the exposure time in milliseconds, as text
	 */
	public String getExpTime() {
		// Null when the report has no expTime element. The text is not checked, so a caller that
		// parses it must handle null and non-numeric values.
		return expTime;
	}

	/**
	 * @return the number of the current exposure, as text
	 */
	public String getExpNumber() {
		return expNumber;
	}

	/**
	 * @return the number of exposures in the series, as text
	 */
	public String getNumExp() {
		return numExp;
	}
}
