// Stand-in for the TCS data definitions' ClearOffset, the base of the commands that clear a target's offsets (the TCS library is not served by any registry).
package TCSDataDefinitions.TCSCommand.OffsetCommands;

import org.simpleframework.xml.Element;

/**
 * A command that clears the offsets of one of the telescope's targets; the subclass (its XML root name) says which
 * target. {@code commandID} is left out of the XML until set.
 */
public abstract class ClearOffset {

	@Element(required = false)
	private Long commandID;

	public void setCommandID(long commandID) {
		this.commandID = commandID;
	}
}
