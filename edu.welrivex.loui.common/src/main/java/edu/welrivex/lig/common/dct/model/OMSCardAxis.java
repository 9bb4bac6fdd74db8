/*
 * Configuration of one OMS axis that Simple XML writes as an axis element inside stage commands.
 * Each element is optional, so a missing one keeps its default. The two scale factors default to
 * 1, the limits and velocity to 0, and the texts to null. The axis carries its card's name and
 * address itself, so an axis read from a command needs no card object. It has no equals override,
 * so two axes with equal values are still different keys.
 */
package edu.welrivex.lig.common.dct.model;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * One axis of an OMS motion-control card, as configured under
 * {@code joe.oms-cards.oms-card(i).axes.axis(j)}. It travels inside the stage commands published
 * on {@code joeStage}, together with the name and address of its card so that JOE can route the
 * command. Equality is identity: axes serve as hash keys of view widgets.
 */
@Root(name = "axis", strict = false)
public class OMSCardAxis {

	@Element(required = false)
	private String cardName;

	@Element(required = false)
	private String address;

	@Element(required = false)
	private String name;

	@Element(required = false)
	private String function;

	@Element(required = false)
	private String description;

	@Element(required = false)
	private String unit;

	@Element(required = false)
	private float motorScale = 1f;

	@Element(required = false)
	private float conversionFactor = 1f;

	@Element(required = false)
	private float minValue;

	@Element(required = false)
	private float maxValue;

	@Element(required = false)
	private int velocity;

	@Element(required = false)
	private String initCommand;

	@Element(required = false)
	private String homeCommand;

	public OMSCardAxis() {
	}

	public void setCardName(String cardName) {
		this.cardName = cardName;
	}

	/**
	 * @return the address of the card the axis belongs to, {@code host:port}
	 */
	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	/**
	 * @return the OMS axis selector, e.g. "AX"
	 */
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return what the axis drives, unique in the installation, e.g. "FM1" or "IC"
	 */
	public String getFunction() {
		return function;
	}

	public void setFunction(String function) {
		this.function = function;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * @return the {@link java.text.DecimalFormat} pattern of position readouts, e.g. "#0.00"
	 */
	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	/**
	 * @return the divisor that turns a reported motor position into user units
	 */
	public float getMotorScale() {
		return motorScale;
	}

	public void setMotorScale(float motorScale) {
		this.motorScale = motorScale;
	}

	/**
	 * @return motor steps per user unit (mm)
	 */
	public float getConversionFactor() {
		return conversionFactor;
	}

	public void setConversionFactor(float conversionFactor) {
		this.conversionFactor = conversionFactor;
	}

	/**
	 * @return the lower travel limit, user units (mm)
	 */
	public float getMinValue() {
		return minValue;
	}

	public void setMinValue(float minValue) {
		this.minValue = minValue;
	}

	/**
	 * @return the upper travel limit, user units (mm)
	 */
	public float getMaxValue() {
		return maxValue;
	}

	public void setMaxValue(float maxValue) {
		this.maxValue = maxValue;
	}

	/**
	 * @return the normal velocity, steps per second
	 */
	public int getVelocity() {
		return velocity;
	}

	public void setVelocity(int velocity) {
		this.velocity = velocity;
	}

	/**
	 * @return the OMS command that initialises the axis, e.g. "AX; VL2000; AC8000;"
	 */
	public String getInitCommand() {
		return initCommand;
	}

	public void setInitCommand(String initCommand) {
		this.initCommand = initCommand;
	}

	/**
	 * @return the OMS command that sends the axis home, e.g. "AX; HM;"
	 */
	public String getHomeCommand() {
		return homeCommand;
	}

	public void setHomeCommand(String homeCommand) {
		this.homeCommand = homeCommand;
	}

	@Override
	public String toString() {
		return "OMSCardAxis[" + cardName + " " + address + " " + name + " " + function + "]";
	}
}
