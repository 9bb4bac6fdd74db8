/*
 * Builds the facility display snapshot in two passes over one PacketReader of the TCS status.
 * First fill copies every property that already has the field's type, or is text for a String
 * field. Then the constructor overwrites the String fields that need a chosen display form with
 * the formatted numbers. Last it derives sUtc and sLst when the status has only plain utc and lst.
 * The view then sets the four values from other systems through the setters, so the snapshot is
 * complete only after those calls.
 */
package edu.welrivex.lig.common.dct.model;

import TCSDataDefinitions.TCSPublicStatus.TCSTcsStatus;

/**
 * Display snapshot of the TCS status plus a few values from other systems (the AOS focus offset,
 * the dome's azimuth difference and occultation warning, the LMI filters), which the view sets
 * after construction. The view shows one row per declared field, labelled by name, in declaration
 * order, so this class declares exactly these fields and no others.
 * <p>
 * Text forms: right ascensions (hours) as "hh:mm:ss.sss", declinations (degrees) and the hour angle
 * (hours) as "+dd:mm:ss.ss", angles, distances, air mass and times to limits (minutes, negative when
 * never reached) with two decimals, states and modes by their names. A value the status does not
 * carry stays null and shows as "---".
 */
public class FacilitySummary {

	private String state;
	private String health;
	private Long heartbeat;
	private String sUtc;
	private String sLst;
	private Double jd;
	private String targetName;
	private String currentHA;
	private String demandRA;
	private String demandDec;
	private String currentRA;
	private String currentDec;
	private String demandAz;
	private String demandEl;
	private String currentAz;
	private String currentEl;
	private String demandRotPA;
	private String currentRotPA;
	private String currentRotIPA;
	private String currentRotIAA;
	private String azCurrentWrap;
	private String rotCurrentWrap;
	private String azError;
	private String elError;
	private String currentZd;
	private Boolean inBlindSpot;
	private String elZenithLimit;
	private String currentTimeToUnobservable;
	private String currentTimeToObservable;
	private String timeToRotlim;
	private String timeToAzlim;
	private String mountDomeAzDiff;
	private boolean occultationWarning;
	private String timeToBlindSpot;
	private String timeToBlindSpotExit;
	private String sunDistance;
	private boolean sunProximity;
	private String moonDistance;
	private boolean moonProximity;
	private Boolean inPosition;
	private String m1CoverState;
	private String mountGuideMode;
	private String accessMode;
	private String currentParAngle;
	private String airmass;
	private String rotatorFrame;
	private String targetFrame;
	private Boolean externalTargetCfgCmdPreviewIsTrue;
	private String lst;
	private String utc;
	private String mountTemperature;
	private String totalFocusOffset;
	private String lmiCurrentFilters;

	/**
	 * An empty summary: every value null (false for the flags).
	 */
	public FacilitySummary() {
	}

	/**
	 * Copies the values of the same names from a TCS status (see the class comment for their text
	 * forms). The focus offset, dome azimuth difference, occultation warning and LMI filters are not
	 * part of the status; set them afterwards. Never throws.
	 * 
	 * @param status the TCS status, may be null
	 */
	public FacilitySummary(TCSTcsStatus status) {
		PacketReader p = new PacketReader(status);
		// Numeric properties are skipped here for String fields because PacketReader.convert
		// returns null for them. Every String field holding a number must therefore be set by one
		// of the lines below, or it stays null.
		p.fill(this); // all but the numbers shown as text, which follow

		// The raw lst value is read once and used twice: its plain text goes into lst, and its
		// hours form may go into sLst further down.
		Object lstHours = p.get("lst");
		// For a number this gives Java's default text, e.g. 5.25 becomes "5.25". A property that
		// is missing leaves lst null.
		lst = (lstHours == null) ? null : lstHours.toString();
		// The hour angle goes through signed rather than hours, so a negative angle keeps its sign
		// instead of being wrapped into 0-24 h.
		currentHA = PacketReader.signed(p.get("currentHA"));
		demandRA = PacketReader.hours(p.get("demandRA"));
		currentRA = PacketReader.hours(p.get("currentRA"));
		demandDec = PacketReader.signed(p.get("demandDec"));
		currentDec = PacketReader.signed(p.get("currentDec"));

		// Each of these lines replaces whatever fill put in the field. A number becomes
		// two-decimal text, e.g. 123.456 becomes "123.46". Text passes through unchanged, and a
		// missing property gives null.
		demandAz = PacketReader.decimal(p.get("demandAz"), 2);
		demandEl = PacketReader.decimal(p.get("demandEl"), 2);
		currentAz = PacketReader.decimal(p.get("currentAz"), 2);
		currentEl = PacketReader.decimal(p.get("currentEl"), 2);
		demandRotPA = PacketReader.decimal(p.get("demandRotPA"), 2);
		currentRotPA = PacketReader.decimal(p.get("currentRotPA"), 2);
		currentRotIPA = PacketReader.decimal(p.get("currentRotIPA"), 2);
		currentRotIAA = PacketReader.decimal(p.get("currentRotIAA"), 2);
		azError = PacketReader.decimal(p.get("azError"), 2);
		elError = PacketReader.decimal(p.get("elError"), 2);
		currentZd = PacketReader.decimal(p.get("currentZd"), 2);
		currentTimeToUnobservable = PacketReader.decimal(p.get("currentTimeToUnobservable"), 2);
		currentTimeToObservable = PacketReader.decimal(p.get("currentTimeToObservable"), 2);
		timeToRotlim = PacketReader.decimal(p.get("timeToRotlim"), 2);
		timeToAzlim = PacketReader.decimal(p.get("timeToAzlim"), 2);
		timeToBlindSpot = PacketReader.decimal(p.get("timeToBlindSpot"), 2);
		timeToBlindSpotExit = PacketReader.decimal(p.get("timeToBlindSpotExit"), 2);
		sunDistance = PacketReader.decimal(p.get("sunDistance"), 2);
		moonDistance = PacketReader.decimal(p.get("moonDistance"), 2);
		currentParAngle = PacketReader.decimal(p.get("currentParAngle"), 2);
		airmass = PacketReader.decimal(p.get("airmass"), 2);
		mountTemperature = PacketReader.decimal(p.get("mountTemperature"), 2);

		// display forms of UTC and LST when the status has only the plain values
		if (sUtc == null && utc != null) {
			// With no 'T' in utc, t is -1 and the whole text is used.
			int t = utc.indexOf('T');
			// The length check makes sure eight characters follow the 'T'. For "...T04:05:06.789"
			// this takes "04:05:06". A shorter text is kept whole rather than cut short.
			sUtc = (t >= 0 && utc.length() >= t + 9) ? utc.substring(t + 1, t + 9) : utc;
		}
		if (sLst == null) {
			// hours returns null when lst is missing or not finite, so sLst can stay null.
			sLst = PacketReader.hours(lstHours);
		}
	}

	public void setTotalFocusOffset(String totalFocusOffset) {
		this.totalFocusOffset = totalFocusOffset;
	}

	public void setMountDomeAzDiff(String mountDomeAzDiff) {
		this.mountDomeAzDiff = mountDomeAzDiff;
	}

	/**
	 * occultationWarning is a primitive, so it reads false until the view sets it.
	 */
	public void setOccultationWarning(boolean occultationWarning) {
		this.occultationWarning = occultationWarning;
	}

	public boolean isOccultationWarning() {
		return occultationWarning;
	}

	public void setLmiCurrentFilters(String lmiCurrentFilters) {
		this.lmiCurrentFilters = lmiCurrentFilters;
	}

	/**
	 * The proximity flags are filled only from boolean properties of the same name. Without one
	 * they stay false.
	 */
	public boolean isSunProximity() {
		return sunProximity;
	}

	public boolean isMoonProximity() {
		return moonProximity;
	}

	@Override
	public String toString() {
		return "FacilitySummary[" + targetName + ", " + sUtc + ", heartbeat=" + heartbeat + "]";
	}
}
