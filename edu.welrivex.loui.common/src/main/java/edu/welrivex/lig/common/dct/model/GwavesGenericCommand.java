/*
 * Stage command with free OMS text as its body. It reuses the parent's axis prefix and command
 * field, and only adds a way to put an arbitrary body after the axis selector.
 */
package edu.welrivex.lig.common.dct.model;

import org.simpleframework.xml.Root;

/**
 * A stage command whose body is free OMS text typed by an engineer (or a fixed command such as
 * "KL;"). Its XML has the same form as {@link GwavesStageCommand}'s, so either class reads what the
 * other writes.
 */
@Root(name = "stage-command", strict = false)
public class GwavesGenericCommand extends GwavesStageCommand {

	public GwavesGenericCommand() {
	}

	/**
	 * Sets the command to the body addressed to the axis: {@code <axis name>; <body>}, e.g. "AX; "
	 * + "LP0; " gives "AX; LP0; ". Without an axis the body is used as it is.
	 * 
	 * @param body OMS command text
	 */
	public void composeCommand(String body) {
		// A null body gives the prefix alone, e.g. "AX; ". With neither an axis nor a body the
		// command becomes "".
		setCommand(axisPrefix() + (body == null ? "" : body));
	}
}
