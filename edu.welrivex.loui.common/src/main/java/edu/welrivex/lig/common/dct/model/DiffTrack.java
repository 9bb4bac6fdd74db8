/*
 * Serialisable pair of differential tracking rates that Simple XML writes as a diffTrack element.
 * The element is read leniently, so unknown children are ignored.
 */
package edu.welrivex.lig.common.dct.model;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Differential tracking rates of a moving target in RA and Dec (arcsec/hour). Written as an
 * element of an observer target.
 */
@Root(name = "diffTrack", strict = false)
public class DiffTrack {

	/**
	 * Both elements are optional. When one is missing on reading, the field keeps 0, which is the
	 * same as the no-argument constructor's no tracking.
	 */
	@Element(required = false)
	private double dRA;

	@Element(required = false)
	private double dDec;

	/**
	 * No differential tracking.
	 */
	public DiffTrack() {
	}

	/**
	 * @param dRA rate in RA, arcsec/hour
	 * @param dDec rate in Dec, arcsec/hour
	 */
	public DiffTrack(double dRA, double dDec) {
		this.dRA = dRA;
		this.dDec = dDec;
	}

	public double getdRA() {
		return dRA;
	}

	public void setdRA(double dRA) {
		this.dRA = dRA;
	}

	public double getdDec() {
		return dDec;
	}

	public void setdDec(double dDec) {
		this.dDec = dDec;
	}

	@Override
	public String toString() {
		return "DiffTrack[dRA=" + dRA + ", dDec=" + dDec + "]";
	}
}
