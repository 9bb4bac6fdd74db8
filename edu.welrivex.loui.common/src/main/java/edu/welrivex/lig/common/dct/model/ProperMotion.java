/*
 * Holds a target's proper motion as three plain doubles that Simple XML maps to optional child
 * elements named after the fields. With strict false, unknown elements in a document being read
 * are ignored. Because the fields are primitives, they are always written, and an element missing
 * on reading keeps the value the no-argument constructor set.
 */
package edu.welrivex.lig.common.dct.model;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Proper motion of a target: the epoch of its coordinates (years) and the motion in RA and Dec
 * (mas/yr). Written as an element of an observer target.
 */
@Root(name = "properMotion", strict = false)
public class ProperMotion {

	@Element(required = false)
	private double epoch;

	@Element(required = false)
	private double ra;

	@Element(required = false)
	private double dec;

	/**
	 * No motion, epoch 2000.0.
	 */
	public ProperMotion() {
		// A reader that gets no values from the XML sees epoch 2000.0 and zero motion.
		this(2000.0, 0.0, 0.0);
	}

	/**
	 * @param epoch epoch of the coordinates, years
	 * @param ra proper motion in RA, mas/yr
	 * @param dec proper motion in Dec, mas/yr
	 */
	public ProperMotion(double epoch, double ra, double dec) {
		this.epoch = epoch;
		this.ra = ra;
		this.dec = dec;
	}

	public double getEpoch() {
		return epoch;
	}

	public void setEpoch(double epoch) {
		this.epoch = epoch;
	}

	/**
	 * @return proper motion in RA, mas/yr
	 */
	public double getRa() {
		return ra;
	}

	public void setRa(double ra) {
		this.ra = ra;
	}

	/**
	 * @return proper motion in Dec, mas/yr
	 */
	public double getDec() {
		return dec;
	}

	public void setDec(double dec) {
		this.dec = dec;
	}

	@Override
	public String toString() {
		return "ProperMotion[epoch=" + epoch + ", ra=" + ra + ", dec=" + dec + "]";
	}
}
