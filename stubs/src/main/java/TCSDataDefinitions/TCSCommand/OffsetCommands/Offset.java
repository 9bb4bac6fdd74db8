// Stand-in for the TCS data definitions' Offset, the base of the target offset commands (the TCS library is not served by any registry).
package TCSDataDefinitions.TCSCommand.OffsetCommands;

import org.simpleframework.xml.Element;

/**
 * A command that offsets one of the telescope's targets; the subclass (its XML root name) says which target. A new
 * command already holds an {@link OffsetDef} with zero offsets. {@code commandID} is left out of the XML until set.
 */
public abstract class Offset {

	@Element(required = false)
	private Long commandID;

	@Element(required = false)
	private OffsetDef offsetDef = new OffsetDef();

	public void setCommandID(long commandID) {
		this.commandID = commandID;
	}

	public OffsetDef getOffsetDef() {
		return offsetDef;
	}

	public void setOffsetDef(OffsetDef offsetDef) {
		this.offsetDef = offsetDef;
	}
}
