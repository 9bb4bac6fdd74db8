/*
 * Model of one stage command that Simple XML writes as a stage-command element holding an axis and
 * a command text. composeCommand builds the move text from the axis selector (axisPrefix) and a
 * step count. The axis must therefore be set first, or the command loses its selector.
 * GwavesGenericCommand reuses axisPrefix for free-form bodies.
 */
package edu.welrivex.lig.common.dct.model;

import edu.welrivex.lig.common.model.BaseModel;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * An OMS command for one stage axis, published as XML on {@code joeStage} for JOE to pass to the
 * axis's card:
 * 
 * <pre>
 * &lt;stage-command&gt;
 *   &lt;axis&gt;&lt;cardName&gt;OMS1&lt;/cardName&gt;&lt;address&gt;127.0.0.1:4001&lt;/address&gt;&lt;name&gt;AX&lt;/name&gt;...&lt;/axis&gt;
 *   &lt;command&gt;AX; MA12500; GO; &lt;/command&gt;
 * &lt;/stage-command&gt;
 * </pre>
 * 
 * The command text is OMS syntax: {@code ;}-terminated instructions, the first selecting the axis.
 */
@Root(name = "stage-command", strict = false)
public class GwavesStageCommand extends BaseModel {

	/**
	 * Both elements are optional on reading. A message without an axis yields a command with a
	 * null axis and an empty prefix.
	 */
	@Element(required = false)
	private OMSCardAxis axis;

	@Element(required = false)
	private String command;

	public GwavesStageCommand() {
	}

	public OMSCardAxis getAxis() {
		return axis;
	}

	public void setAxis(OMSCardAxis axis) {
		this.axis = axis;
	}

	/**
	 * @return the OMS command text; null until set or composed
	 */
	public String getCommand() {
		return command;
	}

	public void setCommand(String command) {
		this.command = command;
	}

	/**
	 * Sets the command that moves the axis and starts the move:
	 * {@code <axis>; MA<steps>; GO; } (absolute) or {@code <axis>; MR<steps>; GO; } (relative), e.g.
	 * "AX; MA12500; GO; ".
	 * 
	 * @param steps target position (absolute) or distance (relative) in motor steps
	 * @param relative true for a relative move
	 */
	public void composeCommand(int steps, boolean relative) {
		// The step count is written as a plain int, sign included. For example, relative with -300
		// on axis AX gives "AX; MR-300; GO; ". Without an axis the result is "MA12500; GO; ", with
		// no selector.
		command = axisPrefix() + (relative ? "MR" : "MA") + steps + "; GO; ";
	}

	/**
	 * @return "&lt;axis name&gt;; ", or "" when there is no axis
	 */
	String axisPrefix() {
		// An axis whose name is null counts as no axis. The method is package-private so that
		// GwavesGenericCommand can build the same prefix.
		return (axis == null || axis.getName() == null) ? "" : axis.getName() + "; ";
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "[" + axis + ", " + command + "]";
	}
}
